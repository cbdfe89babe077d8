package vpn.team09.hax;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EspEntityStore {
    private static final long ENTITY_TTL_MS = 2000L;
    private static final long LOCAL_TTL_MS = 2500L;

    public static final EspEntityStore INSTANCE = new EspEntityStore();

    private final ConcurrentHashMap<Integer, Entity> entities = new ConcurrentHashMap<>();
    private volatile Entity localPlayer;
    private volatile float yawRadians = Float.NaN;
    private volatile float directionX = Float.NaN;
    private volatile float directionY = Float.NaN;
    private volatile float directionZ = Float.NaN;

    private EspEntityStore() {
    }

    public void reset() {
        entities.clear();
        localPlayer = null;
        yawRadians = Float.NaN;
        directionX = Float.NaN;
        directionY = Float.NaN;
        directionZ = Float.NaN;
    }

    public void updateLocal(int id, float x, float y, float z) {
        if (!validPosition(x, y, z)) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float vx = 0.0f;
        float vy = 0.0f;
        float vz = 0.0f;
        Entity previous = localPlayer;
        if (previous != null) {
            long age = now - previous.updatedAt;
            float distance = horizontalDistance(previous.x, previous.z, x, z);
            if (age > 0L && age <= 600L && distance <= 8.0f) {
                float seconds = age / 1000.0f;
                vx = (x - previous.x) / seconds;
                vy = (y - previous.y) / seconds;
                vz = (z - previous.z) / seconds;
                if (distance >= 0.08f) {
                    yawRadians = (float) Math.atan2(vx, vz);
                }
            }
        }
        localPlayer = new Entity(id, x, y, z, vx, vy, vz, now, "YOU", 200, 0, false);
        entities.entrySet().removeIf(entry -> horizontalDistance(
                entry.getValue().x, entry.getValue().z, x, z) < 0.35f);
    }

    public int localEntityId() {
        Entity value = localPlayer;
        return value == null ? -1 : value.id;
    }

    public void updateDirection(float x, float y, float z) {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (!Float.isFinite(length) || length < 0.0001f) {
            return;
        }
        directionX = x / length;
        directionY = y / length;
        directionZ = z / length;
        yawRadians = normalizeAngle((float) Math.atan2(directionX, directionZ));
    }

    public void updateYaw(float yaw) {
        if (Float.isFinite(yaw)) {
            yawRadians = normalizeAngle(yaw);
        }
    }

    public void updateName(int id, String name) {
        if (id <= 0 || name == null || name.length() == 0) {
            return;
        }
        entities.computeIfPresent(id, (key, item) -> new Entity(
                item.id, item.x, item.y, item.z, item.vx, item.vy, item.vz,
                item.updatedAt, name, item.health, item.team, item.dead));
    }

    public void updateTeam(int id, int team) {
        if (id <= 0) {
            return;
        }
        entities.computeIfPresent(id, (key, item) -> new Entity(
                item.id, item.x, item.y, item.z, item.vx, item.vy, item.vz,
                item.updatedAt, item.name, item.health, team, item.dead));
    }

    public void applyDamage(int id, int amount) {
        if (id <= 0 || amount <= 0) {
            return;
        }
        entities.computeIfPresent(id, (key, item) -> {
            int health = Math.max(0, item.health - Math.min(200, amount));
            boolean dead = health == 0;
            // A killed entity is marked dead and its health restored for the next life.
            if (dead) {
                health = 200;
            }
            return new Entity(item.id, item.x, item.y, item.z, item.vx, item.vy, item.vz,
                    item.updatedAt, item.name, health, item.team, dead);
        });
    }

    public void updateEntity(int id, float x, float y, float z) {
        if (id <= 0 || id > 64 || !validPosition(x, y, z)) {
            return;
        }
        Entity local = localPlayer;
        if (local != null && horizontalDistance(local.x, local.z, x, z) < 0.35f) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        entities.compute(id, (key, previous) -> {
            float vx = 0.0f;
            float vy = 0.0f;
            float vz = 0.0f;
            if (previous != null && now - previous.updatedAt <= 1000L) {
                if (horizontalDistance(previous.x, previous.z, x, z) > 12.0f) {
                    return new Entity(id, x, y, z, 0.0f, 0.0f, 0.0f, now, previous.name,
                            previous.health, previous.team, false);
                }
                long dt = Math.max(8L, now - previous.updatedAt);
                float seconds = dt / 1000.0f;
                float alpha = dt < 80L ? 0.78f : 1.00f;
                vx = ((x - previous.x) / seconds) * alpha + previous.vx * (1.0f - alpha);
                vy = ((y - previous.y) / seconds) * alpha + previous.vy * (1.0f - alpha);
                vz = ((z - previous.z) / seconds) * alpha + previous.vz * (1.0f - alpha);
                if (Math.hypot(vx, vz) > 20.0) {
                    vx = 0.0f;
                    vz = 0.0f;
                }
                return new Entity(id, x, y, z, vx, vy, vz, now, previous.name,
                        previous.health, previous.team, previous.dead);
            }
            return new Entity(id, x, y, z, vx, vy, vz, now, "E" + id, 200, 0, false);
        });
    }

    // Layout: local x, y, z, yaw, count, then per entity id, x, y, z, vx, vz.
    public static Snapshot fromNativeSnapshot(float[] values) {
        if (values == null || values.length < 5) {
            return null;
        }
        long now = SystemClock.uptimeMillis();
        Entity local = null;
        if (Float.isFinite(values[0]) && Float.isFinite(values[2])) {
            local = new Entity(0, values[0], values[1], values[2], 0f, 0f, 0f,
                    now, "YOU", 200, 0, false);
        }
        int declared = Math.max(0, Math.min(64, Math.round(values[4])));
        ArrayList<Entity> output = new ArrayList<>(declared);
        for (int index = 0; index < declared; index++) {
            int offset = index * 6;
            int idIndex = offset + 5;
            int vzIndex = offset + 10;
            if (vzIndex >= values.length) {
                break;
            }
            output.add(new Entity(Math.round(values[idIndex]),
                    values[offset + 6], values[offset + 7], values[offset + 8],
                    values[offset + 9], 0f, values[vzIndex], now,
                    "E" + Math.round(values[idIndex]), 200, 0, false));
        }
        return new Snapshot(local, output, values[3], Float.NaN, Float.NaN, Float.NaN);
    }

    public Snapshot snapshot() {
        long now = SystemClock.uptimeMillis();
        ArrayList<Entity> copy = new ArrayList<>();
        for (Map.Entry<Integer, Entity> entry : entities.entrySet()) {
            Entity value = entry.getValue();
            if (now - value.updatedAt > ENTITY_TTL_MS) {
                entities.remove(entry.getKey(), value);
            } else {
                copy.add(value.predict(now));
            }
        }
        Entity local = localPlayer;
        if (local != null && now - local.updatedAt > LOCAL_TTL_MS) {
            local = null;
        }
        return new Snapshot(local == null ? null : local.predict(now), copy,
                yawRadians, directionX, directionY, directionZ);
    }

    public int entityCount() {
        return snapshot().entities.size();
    }

    private static boolean validPosition(float x, float y, float z) {
        return Float.isFinite(x) && Float.isFinite(y) && Float.isFinite(z)
                && Math.abs(x) <= 8000.0f
                && Math.abs(z) <= 8000.0f
                && y >= -50.0f
                && y <= 500.0f
                && Math.hypot(x, z) >= 0.30;
    }

    private static float horizontalDistance(float ax, float az, float bx, float bz) {
        return (float) Math.hypot(bx - ax, bz - az);
    }

    private static float normalizeAngle(float angle) {
        while (angle > Math.PI) {
            angle -= (float) (Math.PI * 2.0);
        }
        while (angle < -Math.PI) {
            angle += (float) (Math.PI * 2.0);
        }
        return angle;
    }

    public static final class Entity {
        public final int id;
        public final float x;
        public final float y;
        public final float z;
        public final float vx;
        public final float vy;
        public final float vz;
        public final long updatedAt;
        public final String name;
        public final int health;
        public final int team;
        public final boolean dead;

        Entity(int id, float x, float y, float z, float vx, float vy, float vz,
                long updatedAt, String name) {
            this(id, x, y, z, vx, vy, vz, updatedAt, name, 200, 0, false);
        }

        Entity(int id, float x, float y, float z, float vx, float vy, float vz,
                long updatedAt, String name, int health, int team, boolean dead) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.z = z;
            this.vx = vx;
            this.vy = vy;
            this.vz = vz;
            this.updatedAt = updatedAt;
            this.name = name;
            this.health = health;
            this.team = team;
            this.dead = dead;
        }

        Entity predict(long now) {
            float delta = Math.max(0L, Math.min(100L, now - updatedAt)) / 1000.0f;
            return new Entity(id, x + vx * delta, y + vy * delta, z + vz * delta,
                    vx, vy, vz, updatedAt, name, health, team, dead);
        }
    }

    public static final class Snapshot {
        public final Entity localPlayer;
        public final List<Entity> entities;
        public final float yawRadians;
        public final float directionX;
        public final float directionY;
        public final float directionZ;

        Snapshot(Entity localPlayer, List<Entity> entities, float yawRadians) {
            this(localPlayer, entities, yawRadians, Float.NaN, Float.NaN, Float.NaN);
        }

        Snapshot(Entity localPlayer, List<Entity> entities, float yawRadians,
                float directionX, float directionY, float directionZ) {
            this.localPlayer = localPlayer;
            this.entities = entities;
            this.yawRadians = yawRadians;
            this.directionX = directionX;
            this.directionY = directionY;
            this.directionZ = directionZ;
        }
    }
}
