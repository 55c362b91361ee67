#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes
# and makes R (the app's and each library's) and the resource APK with Debian's aapt.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
res=(-S src/main/res)
pkgs=()
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/test-libs"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    case $name in
      monitor*|espresso*) cp "$dir/classes.jar" "$target/test-libs/${name%%-[0-9]*}.jar" ;;
      *) unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' ;;
    esac
  fi
  case $name in monitor*|espresso*) continue ;; esac
  [ -f "$dir/res/values/values.xml" ] && sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$dir/res/values/values.xml"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets "${res[@]}" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/app.ap_"
