package vpn.team09.hax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<View> windows(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    private static long overlays(Context context) {
        return windows(context).stream().filter(view -> view instanceof EspOverlayView).count();
    }

    @Test
    public void launcherStartsCaptureAndShowsTheOverlayOnlyWithPermission() {
        Context app = RuntimeEnvironment.getApplication();
        FreezeOverlayManager.setEnabled(false);
        EspOverlayManager.setEspEnabled(false);
        EspOverlayManager.setRadarEnabled(false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("vpn.team09.hax");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        find(root, "Radar").performClick();
        ShadowLooper.idleMainLooper();
        find(root, "Start").performClick();
        Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        View overlay = windows(app).get(windows(app).size() - 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, overlays(app));
        assertTrue(windows(app).contains(overlay));
        TextView status = (TextView) ((ViewGroup) find(root, "Stop").getParent()).getChildAt(0);
        assertTrue(status.getText().toString(), status.getText().toString().contains("radar=true"));
        find(root, "Stop").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, overlays(app));

        ShadowSettings.setCanDrawOverlays(false);
        find(root, "Start").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, overlays(app));
        assertTrue(status.getText().toString().contains("cần quyền cửa sổ nổi"));
        find(root, "Stop").performClick();
        ShadowLooper.idleMainLooper();
        EspOverlayManager.setRadarEnabled(false);
    }
}
