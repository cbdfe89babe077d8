package vpn.team09.hax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FreezeOverlayManagerTest {
    private static List<TextView> buttons(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews().stream()
                .filter(view -> view instanceof TextView).map(view -> (TextView) view)
                .collect(Collectors.toList());
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0L, 0L, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void buttonTogglesFreezeMovesAndGoesAway() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        FreezeController.setManualFreeze(false);
        FreezeOverlayManager.setEnabled(true);
        FreezeOverlayManager.startCapture(app);
        Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        TextView button = buttons(app).get(0);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(button), buttons(app));
        assertEquals("FREEZE", button.getText().toString());

        touch(button, MotionEvent.ACTION_DOWN, 10f, 10f);
        touch(button, MotionEvent.ACTION_UP, 10f, 10f);
        assertTrue(FreezeController.isManualFreeze());
        assertEquals("ON", button.getText().toString());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int startX = params.x;
        touch(button, MotionEvent.ACTION_DOWN, 10f, 10f);
        touch(button, MotionEvent.ACTION_MOVE, 60f, 40f);
        touch(button, MotionEvent.ACTION_UP, 60f, 40f);
        SharedPreferences prefs = app.getSharedPreferences("proxy_read", Context.MODE_PRIVATE);
        assertEquals(startX + 50, prefs.getInt("freeze_x", -1));
        assertEquals(params.y, prefs.getInt("freeze_y", -1));
        assertTrue(FreezeController.isManualFreeze());

        FreezeOverlayManager.setEnabled(false);
        ShadowLooper.idleMainLooper();
        assertFalse(FreezeController.isManualFreeze());
        assertEquals(0, buttons(app).size());

        FreezeOverlayManager.setEnabled(true);
        ShadowLooper.idleMainLooper();
        FreezeOverlayManager.stopCapture();
        ShadowLooper.idleMainLooper();
        assertEquals(0, buttons(app).size());
        FreezeOverlayManager.setEnabled(false);
    }
}
