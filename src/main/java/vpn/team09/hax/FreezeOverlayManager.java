package vpn.team09.hax;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public final class FreezeOverlayManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context applicationContext;
    private static WindowManager windowManager;
    private static TextView button;
    private static WindowManager.LayoutParams params;
    private static volatile boolean enabled;
    private static volatile boolean captureActive;

    private FreezeOverlayManager() {
    }

    public static void initialize(Context context) {
        if (context != null) applicationContext = context.getApplicationContext();
        refreshPermission();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isOverlayRequired() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            FreezeController.setManualFreeze(false);
            NativeBridge.setFreezeEnabledSafe(false);
        }
        refreshVisibility();
    }

    public static void startCapture(Context context) {
        initialize(context);
        captureActive = true;
        refreshVisibility();
    }

    public static void stopCapture() {
        captureActive = false;
        FreezeController.setManualFreeze(false);
        NativeBridge.setFreezeEnabledSafe(false);
        MAIN.post(FreezeOverlayManager::removeButton);
    }

    public static void refreshPermission() {
        refreshVisibility();
    }

    private static void refreshVisibility() {
        MAIN.post(() -> {
            Context context = applicationContext;
            if (enabled && captureActive && context != null && Settings.canDrawOverlays(context)) {
                ensureButton();
            } else {
                removeButton();
            }
        });
    }

    private static void ensureButton() {
        if (button != null && button.getParent() != null) return;
        Context context = applicationContext;
        if (context == null || !Settings.canDrawOverlays(context)) return;
        removeButton();
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) return;

            button = new TextView(context);
            button.setTextColor(Color.WHITE);
            button.setTextSize(11);
            button.setGravity(Gravity.CENTER);
            button.setText("FREEZE");
            updateBackground(false);

            // 64dp square button
            int size = (int) (64 * context.getResources().getDisplayMetrics().density + 0.5f);
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            params = new WindowManager.LayoutParams(size, size, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            SharedPreferences prefs = context.getSharedPreferences("proxy_read", Context.MODE_PRIVATE);
            params.x = prefs.getInt("freeze_x", 200);
            params.y = prefs.getInt("freeze_y", 600);
            installTouchHandler(context);
            windowManager.addView(button, params);
            NetworkLog.state("Freeze floating button attached");
        } catch (RuntimeException e) {
            removeButton();
            NetworkLog.error("Freeze floating button attach failed", e);
        }
    }

    private static void installTouchHandler(Context context) {
        button.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            int startX;
            int startY;
            boolean moved;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                WindowManager wm = windowManager;
                WindowManager.LayoutParams p = params;
                if (p == null || wm == null) return true;
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = p.x;
                    startY = p.y;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int dx = Math.round(event.getRawX() - downX);
                    int dy = Math.round(event.getRawY() - downY);
                    if (Math.abs(dx) > 8 || Math.abs(dy) > 8) moved = true;
                    if (moved) {
                        p.x = startX + dx;
                        p.y = startY + dy;
                        wm.updateViewLayout(button, p);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        context.getSharedPreferences("proxy_read", Context.MODE_PRIVATE)
                                .edit().putInt("freeze_x", p.x).putInt("freeze_y", p.y).apply();
                    } else {
                        boolean newState = !FreezeController.isManualFreeze();
                        FreezeController.setManualFreeze(newState);
                        NativeBridge.setFreezeEnabledSafe(newState);
                        updateBackground(newState);
                    }
                    return true;
                default:
                    return true;
                }
            }
        });
    }

    private static void updateBackground(boolean frozen) {
        if (button == null) return;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(frozen ? Color.rgb(210, 45, 45) : Color.rgb(20, 23, 30));
        drawable.setStroke(2, Color.rgb(56, 189, 248));
        button.setBackground(drawable);
        button.setText(frozen ? "ON" : "FREEZE");
    }

    private static void removeButton() {
        TextView oldButton = button;
        WindowManager wm = windowManager;
        button = null;
        windowManager = null;
        params = null;
        if (oldButton != null && wm != null) {
            try {
                wm.removeViewImmediate(oldButton);
            } catch (RuntimeException ignored) {
            }
            NetworkLog.state("Freeze floating button detached");
        }
    }
}
