package common;

import dev.master.superudp.vpn.R;

/** The hidden strings of the screen code, see {@link util.Strings}, and the text attributes it reads. */
public class Strings extends util.Strings {

    /** android:textAppearance, android:lineHeight, the app's lineHeight; ascending ids. */
    public static final int[] TEXT_VIEW_ATTRS = {
            android.R.attr.textAppearance, android.R.attr.lineHeight, R.attr.lineHeight
    };

    /** Indexes 1 and 2 are the same two line heights. */
    public static final int[] TEXT_APPEARANCE_ATTRS = TEXT_VIEW_ATTRS;
}
