/*
 * decode and reveal are interchangeable pass-throughs: each returns its first argument and never
 * reads the key.
 */
package util;

/**
 * The app's hidden strings. No decoder ships with this build: each hidden string stays as it is
 * written, so {@code decode("", "")} is "" at run time.
 */
public class Strings {

    public static String decode(String text, String key) {
        return text;
    }

    public static String reveal(String text, String key) {
        return text;
    }
}
