package vpn.team09.hax;

// Java side of the native runtime; the library itself is not part of these sources.
public final class NativeBridge {
    private static boolean loadTried;
    private static boolean loaded;

    private NativeBridge() {
    }

    public static synchronized void setFreezeEnabledSafe(boolean enabled) {
        if (!BuildConfig.ENABLE_NATIVE_RUNTIME) return;
        try {
            if (!loadTried) {
                loadTried = true;
                System.loadLibrary("hax");
                loaded = true;
            }
            if (loaded) setFreezeEnabled(enabled);
        } catch (UnsatisfiedLinkError e) {
            NetworkLog.error("Native runtime unavailable", e);
        }
    }

    private static native void setFreezeEnabled(boolean enabled);
}
