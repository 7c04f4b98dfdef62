package airquality;

/**
 * Placeholder: the project keeps this encoding hidden, so no decoder is written here.
 * decode returns its input unchanged.
 */
public class StringDecoder {
    /**
     * Callers get back the same reference they passed, null included.
     */
    public static String decode(String encoded) {
        return encoded;
    }
}
