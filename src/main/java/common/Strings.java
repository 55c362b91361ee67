package common;

/** The hidden strings of the screen code; see {@link util.Strings}. */
public class Strings extends util.Strings {
}
