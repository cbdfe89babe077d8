package vpn.team09.hax;

public final class FreezeController {
    private static volatile boolean manualFreeze;

    private FreezeController() {
    }

    public static boolean isManualFreeze() {
        return manualFreeze;
    }

    public static void setManualFreeze(boolean value) {
        manualFreeze = value;
    }
}
