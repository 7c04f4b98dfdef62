package airquality;

/**
 * Initialisation entry of the native library that LibrariesLoader loads.
 */
public class NativeInit {
    /**
     * Calling this before the library is loaded throws UnsatisfiedLinkError.
     */
    public static native void init();
}
