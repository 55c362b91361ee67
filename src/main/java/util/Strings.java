package util;

/** The hidden strings of the tunnel and list code; see {@link t2.Strings}. */
public class Strings extends t2.Strings {
}
