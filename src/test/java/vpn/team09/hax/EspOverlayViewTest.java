package vpn.team09.hax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class EspOverlayViewTest {
    @Before
    public void setUp() {
        EspEntityStore.INSTANCE.reset();
        EspEntityStore.INSTANCE.updateLocal(1, 10f, 0f, 10f);
    }

    private static ShadowLegacyCanvas draw() {
        EspOverlayView view = new EspOverlayView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 1080, 1920);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    private static ShadowCanvas.TextHistoryEvent text(ShadowLegacyCanvas canvas, String value) {
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            if (canvas.getDrawnTextEvent(i).text.equals(value)) return canvas.getDrawnTextEvent(i);
        }
        return null;
    }

    @Test
    public void radarTurnsEntitiesToTheLocalPlayersFacing() {
        EspOverlayManager.setRadarEnabled(true);
        EspOverlayManager.setEspEnabled(false);
        EspOverlayManager.setRadarScale(100);
        EspEntityStore.INSTANCE.updateYaw((float) (Math.PI / 2));
        EspEntityStore.INSTANCE.updateEntity(2, 30f, 0f, 10f);
        EspEntityStore.INSTANCE.updateEntity(3, 10f, 0f, -10f);

        ShadowLegacyCanvas canvas = draw();
        ShadowCanvas.CirclePaintHistoryEvent centre = canvas.getDrawnCircle(1);
        assertEquals(90f, canvas.getDrawnCircle(0).radius, 0.01f);
        ShadowCanvas.TextHistoryEvent ahead = text(canvas, "E2");
        ShadowCanvas.TextHistoryEvent right = text(canvas, "E3");
        assertTrue(ahead.y < centre.centerY - 20f);
        assertEquals(centre.centerX, ahead.x, 10f);
        assertTrue(right.x > centre.centerX + 20f);
        assertEquals(centre.centerY, right.y, 10f);
    }

    @Test
    public void espProjectsEntitiesAheadAndSkipsThoseBehind() {
        EspOverlayManager.setRadarEnabled(false);
        EspOverlayManager.setEspEnabled(true);
        EspEntityStore.INSTANCE.updateDirection(0f, 0f, 1f);
        EspEntityStore.INSTANCE.updateEntity(2, 10f, 0f, 30f);
        EspEntityStore.INSTANCE.updateEntity(3, 10f, 0f, -10f);

        ShadowLegacyCanvas canvas = draw();
        ShadowCanvas.TextHistoryEvent ahead = text(canvas, "E2");
        assertNotNull(ahead);
        assertEquals(540f, ahead.x, 40f);
        assertNotNull(text(canvas, "20m"));
        assertNull(text(canvas, "E3"));
        assertEquals(3, canvas.getRectPaintHistoryCount());
        EspOverlayManager.setEspEnabled(false);
    }
}
