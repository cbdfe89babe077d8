package vpn.team09.hax;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicLong;

public final class EspOverlayManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicLong uplinkPackets = new AtomicLong();
    private static final AtomicLong downlinkPackets = new AtomicLong();

    private static Context applicationContext;
    private static WindowManager windowManager;
    private static EspOverlayView overlayView;

    private static volatile boolean radarEnabled = false;
    private static volatile boolean espEnabled = false;
    private static volatile boolean captureActive = false;
    private static volatile boolean hudAvailable = false;
    private static volatile int radarScale = 100;

    private EspOverlayManager() {
    }

    public static void initialize(Context context) {
        if (context == null) return;
        applicationContext = context.getApplicationContext();
        refreshPermission();
    }

    public static void setRadarEnabled(boolean enabled) {
        radarEnabled = enabled;
        refreshVisibility();
    }

    public static void setEspEnabled(boolean enabled) {
        espEnabled = enabled;
        refreshVisibility();
    }

    public static boolean isRadarEnabled() {
        return radarEnabled;
    }

    public static boolean isEspEnabled() {
        return espEnabled;
    }

    public static boolean isAnyVisualEnabled() {
        return radarEnabled || espEnabled;
    }

    public static void setRadarScale(int percent) {
        radarScale = Math.max(70, Math.min(180, percent));
        MAIN.post(() -> {
            EspOverlayView view = overlayView;
            if (view != null) view.invalidate();
        });
    }

    public static int getRadarScale() {
        return radarScale;
    }

    public static boolean isHudAvailable() {
        Context context = applicationContext;
        return context != null && Settings.canDrawOverlays(context);
    }

    public static void refreshPermission() {
        Context context = applicationContext;
        hudAvailable = context != null && Settings.canDrawOverlays(context);
        refreshVisibility();
    }

    public static void startCapture(Context context) {
        initialize(context);
        captureActive = true;
        refreshVisibility();
    }

    public static void stopCapture() {
        captureActive = false;
        MAIN.post(EspOverlayManager::removeOverlay);
    }

    public static void recordPacket(boolean downlink) {
        (downlink ? downlinkPackets : uplinkPackets).incrementAndGet();
    }

    public static String getStatus() {
        return "↑" + uplinkPackets.get()
                + " ↓" + downlinkPackets.get()
                + " · radar=" + radarEnabled
                + " · esp=" + espEnabled
                + " · targets=" + EspEntityStore.INSTANCE.entityCount()
                + " · " + radarScale + "%"
                + (isHudAvailable() ? " · HUD" : " · cần quyền cửa sổ nổi");
    }

    public static void reset() {
        uplinkPackets.set(0);
        downlinkPackets.set(0);
    }

    private static void refreshVisibility() {
        MAIN.post(() -> {
            Context context = applicationContext;
            hudAvailable = context != null && Settings.canDrawOverlays(context);
            if (captureActive && isAnyVisualEnabled() && hudAvailable) {
                ensureOverlay();
            } else {
                removeOverlay();
            }
        });
    }

    private static void ensureOverlay() {
        EspOverlayView current = overlayView;
        if (current != null && current.getParent() != null) return;
        Context context = applicationContext;
        if (context == null || !Settings.canDrawOverlays(context)) return;

        removeOverlay();
        try {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (manager == null) return;
            EspOverlayView view = new EspOverlayView(context);
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            manager.addView(view, params);
            windowManager = manager;
            overlayView = view;
            NetworkLog.state("ESP/Radar application overlay attached");
        } catch (RuntimeException e) {
            windowManager = null;
            overlayView = null;
            NetworkLog.error("ESP/Radar application overlay attach failed", e);
        }
    }

    private static void removeOverlay() {
        EspOverlayView view = overlayView;
        WindowManager manager = windowManager;
        overlayView = null;
        windowManager = null;
        if (view == null || manager == null) return;
        try {
            manager.removeViewImmediate(view);
        } catch (RuntimeException ignored) {
        }
        NetworkLog.state("ESP/Radar application overlay detached");
    }
}
