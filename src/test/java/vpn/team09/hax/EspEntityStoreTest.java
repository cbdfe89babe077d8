package vpn.team09.hax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class EspEntityStoreTest {
    private final EspEntityStore store = EspEntityStore.INSTANCE;

    @Before
    public void setUp() {
        store.reset();
    }

    private static void advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    private EspEntityStore.Entity entity(int id) {
        for (EspEntityStore.Entity entity : store.snapshot().entities) {
            if (entity.id == id) return entity;
        }
        return null;
    }

    @Test
    public void localPlayerGetsVelocityAndYawAndDropsEntitiesItStandsOn() {
        store.updateLocal(7, 10f, 0f, 10f);
        store.updateEntity(3, 13f, 0f, 10f);
        store.updateEntity(4, 40f, 0f, 40f);
        advance(500);
        store.updateLocal(7, 13f, 0f, 10.2f);

        EspEntityStore.Snapshot snapshot = store.snapshot();
        assertEquals(7, store.localEntityId());
        assertEquals(6f, snapshot.localPlayer.vx, 0.01f);
        assertEquals(0.4f, snapshot.localPlayer.vz, 0.01f);
        assertEquals((float) Math.atan2(6, 0.4), snapshot.yawRadians, 0.001f);
        assertNull(entity(3));
        assertEquals(1, store.entityCount());

        advance(700);
        store.updateLocal(7, 14f, 0f, 10.2f);
        assertEquals(0f, store.snapshot().localPlayer.vx, 0f);
        assertEquals((float) Math.atan2(6, 0.4), store.snapshot().yawRadians, 0.001f);
    }

    @Test
    public void entityUpdatesAreValidatedSmoothedAndRestarted() {
        store.updateEntity(0, 10f, 0f, 10f);
        store.updateEntity(65, 10f, 0f, 10f);
        store.updateEntity(5, Float.NaN, 0f, 10f);
        store.updateEntity(5, 0.1f, 0f, 0.1f);
        store.updateEntity(5, 10f, 600f, 10f);
        assertEquals(0, store.entityCount());

        store.updateEntity(5, 10f, 0f, 10f);
        advance(100);
        store.updateEntity(5, 11f, 0f, 10f);
        assertEquals(10f, entity(5).vx, 0.01f);
        advance(50);
        store.updateEntity(5, 11f, 0f, 10f);
        assertEquals(2.2f, entity(5).vx, 0.01f);

        advance(100);
        store.updateEntity(5, 30f, 0f, 10f);
        assertEquals(30f, entity(5).x, 0f);
        assertEquals(0f, entity(5).vx, 0f);

        advance(100);
        store.updateEntity(5, 33f, 0f, 10f);
        assertEquals(0f, entity(5).vx, 0f);
    }

    @Test
    public void namesTeamsAndDamage() {
        store.updateEntity(2, 20f, 0f, 20f);
        assertEquals("E2", entity(2).name);
        store.updateName(2, "Bob");
        store.updateTeam(2, 3);
        store.applyDamage(2, 50);
        EspEntityStore.Entity hurt = entity(2);
        assertEquals("Bob", hurt.name);
        assertEquals(3, hurt.team);
        assertEquals(150, hurt.health);
        assertFalse(hurt.dead);

        store.applyDamage(2, 500);
        assertTrue(entity(2).dead);
        assertEquals(200, entity(2).health);
    }

    @Test
    public void snapshotPredictsAtMost100msAndDropsStaleEntries() {
        store.updateLocal(1, 10f, 0f, 10f);
        store.updateEntity(2, 20f, 0f, 20f);
        advance(100);
        store.updateEntity(2, 21f, 0f, 20f);
        advance(300);
        assertEquals(22f, entity(2).x, 0.01f);

        advance(1701);
        assertEquals(0, store.entityCount());
        assertEquals(1, store.snapshot().localPlayer.id);
        advance(500);
        assertNull(store.snapshot().localPlayer);
    }

    @Test
    public void directionAndYaw() {
        store.updateDirection(0f, 0f, 0f);
        assertTrue(Float.isNaN(store.snapshot().yawRadians));

        store.updateDirection(3f, 0f, 4f);
        EspEntityStore.Snapshot snapshot = store.snapshot();
        assertEquals(0.6f, snapshot.directionX, 0.0001f);
        assertEquals(0.8f, snapshot.directionZ, 0.0001f);
        assertEquals((float) Math.atan2(3, 4), snapshot.yawRadians, 0.0001f);

        store.updateYaw(Float.NaN);
        assertEquals((float) Math.atan2(3, 4), store.snapshot().yawRadians, 0.0001f);
        store.updateYaw(7f);
        assertEquals(7f - (float) (2 * Math.PI), store.snapshot().yawRadians, 0.0001f);
    }

    @Test
    public void nativeSnapshotDecodesItsLayout() {
        assertNull(EspEntityStore.fromNativeSnapshot(new float[4]));

        EspEntityStore.Snapshot snapshot = EspEntityStore.fromNativeSnapshot(new float[] {
                1f, 2f, 3f, 0.5f, 2f,
                9f, 4f, 5f, 6f, 1f, 2f,
                10f, 7f, 8f, 9f, 1f});
        assertEquals(1f, snapshot.localPlayer.x, 0f);
        assertEquals(3f, snapshot.localPlayer.z, 0f);
        assertEquals(0.5f, snapshot.yawRadians, 0f);
        assertEquals(1, snapshot.entities.size());
        EspEntityStore.Entity entity = snapshot.entities.get(0);
        assertEquals(9, entity.id);
        assertEquals(4f, entity.x, 0f);
        assertEquals(5f, entity.y, 0f);
        assertEquals(6f, entity.z, 0f);
        assertEquals(1f, entity.vx, 0f);
        assertEquals(2f, entity.vz, 0f);
    }
}
