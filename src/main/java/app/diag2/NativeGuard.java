package app.diag2;

/**
 * Front of the app's native guard library: the tag values the Sky login puts into its "otherInfo"
 * text, the guard loops and the report upload (which the library sends back through
 * SkyClientWrapper.p). Where the library is not there (as under Robolectric, or a build without it),
 * nothing is loaded: tag values are the caller's defaults and the other calls do nothing.
 */
public final class NativeGuard {
    public static final NativeGuard instance = new NativeGuard();

    private static final boolean loaded;

    static {
        boolean ok;
        try {
            System.loadLibrary("nativeguard");
            ok = true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            ok = false;
        }
        loaded = ok;
    }

    private NativeGuard() {
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The guard's value for a tag, or the default when the guard has none. */
    public static String fetchTagValue(String tag, String defaultValue) {
        if (!loaded) {
            return defaultValue;
        }
        String value = nativeFetchTag(tag);
        return value == null ? defaultValue : value;
    }

    /** Lets the guard start its idle work once the Sky module is set up. */
    public static void onIdle() {
        if (loaded) {
            nativeIdle();
        }
    }

    public static void invokeGuardLoop() {
        if (loaded) {
            nativeGuardLoop(0);
        }
    }

    public static void invokeGuardLoopAlt() {
        if (loaded) {
            nativeGuardLoop(1);
        }
    }

    static void upload() {
        if (loaded) {
            nativeUpload();
        }
    }

    private static native String nativeFetchTag(String tag);

    private static native void nativeIdle();

    private static native void nativeGuardLoop(int which);

    private static native void nativeUpload();
}
