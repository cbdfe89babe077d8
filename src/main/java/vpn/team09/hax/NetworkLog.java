package vpn.team09.hax;

import android.util.Log;

public final class NetworkLog {
    private static final String TAG = "hax";

    private NetworkLog() {
    }

    public static void state(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
