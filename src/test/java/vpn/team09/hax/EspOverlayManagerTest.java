package vpn.team09.hax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class EspOverlayManagerTest {
    @Test
    public void statusCountsPacketsTargetsAndHoldsTheScale() {
        EspOverlayManager.reset();
        EspEntityStore.INSTANCE.reset();
        EspOverlayManager.recordPacket(false);
        EspOverlayManager.recordPacket(false);
        EspOverlayManager.recordPacket(true);
        EspEntityStore.INSTANCE.updateEntity(1, 10f, 0f, 10f);
        EspEntityStore.INSTANCE.updateEntity(2, 20f, 0f, 20f);
        String status = EspOverlayManager.getStatus();
        assertTrue(status, status.startsWith("↑2 ↓1 "));
        assertTrue(status, status.contains("targets=2"));

        EspOverlayManager.reset();
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        status = EspOverlayManager.getStatus();
        assertTrue(status, status.startsWith("↑0 ↓0 "));
        assertTrue(status, status.contains("targets=0"));

        EspOverlayManager.setRadarScale(10);
        assertEquals(70, EspOverlayManager.getRadarScale());
        EspOverlayManager.setRadarScale(500);
        assertEquals(180, EspOverlayManager.getRadarScale());
        EspOverlayManager.setRadarScale(100);
    }
}
