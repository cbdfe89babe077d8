package vpn.team09.hax;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class EspOverlayView extends View {
    private static final float RADAR_RANGE_M = 60.0f;
    private static final float BASE_RADAR_RADIUS_DP = 90.0f;
    private static final float ENTITY_HEIGHT_M = 1.8f;
    private static final float FIELD_OF_VIEW_RADIANS = (float) Math.toRadians(90.0);
    private static final int[] TEAM_COLORS = {
            Color.rgb(255, 72, 72), Color.rgb(56, 189, 248), Color.rgb(250, 204, 21),
            Color.rgb(74, 222, 128), Color.rgb(232, 121, 249)};
    private static final int DEAD_COLOR = Color.rgb(150, 150, 150);

    private final float density;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EspOverlayView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        fill.setStyle(Paint.Style.FILL);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(2.0f * density);
        text.setColor(Color.WHITE);
        text.setTextSize(11.0f * density);
        text.setShadowLayer(3.0f, 0.0f, 0.0f, Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        EspEntityStore.Snapshot snapshot = EspEntityStore.INSTANCE.snapshot();
        if (EspOverlayManager.isRadarEnabled()) drawRadar(canvas, snapshot);
        if (EspOverlayManager.isEspEnabled()) drawEsp(canvas, snapshot);
        if (isAttachedToWindow()) postInvalidateOnAnimation();
    }

    private void drawRadar(Canvas canvas, EspEntityStore.Snapshot snapshot) {
        float margin = 12.0f * density;
        float radius = BASE_RADAR_RADIUS_DP * density * EspOverlayManager.getRadarScale() / 100.0f;
        float cx = getWidth() - margin - radius;
        float cy = margin + radius;
        fill.setColor(Color.argb(150, 10, 12, 18));
        canvas.drawCircle(cx, cy, radius, fill);
        EspEntityStore.Entity local = snapshot.localPlayer;
        if (local == null) return;
        fill.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, 4.0f * density, fill);

        // Turn the world so that the local player's facing points up; yaw 0 faces +z.
        float yaw = Float.isFinite(snapshot.yawRadians) ? snapshot.yawRadians : 0.0f;
        float forwardX = (float) Math.sin(yaw);
        float forwardZ = (float) Math.cos(yaw);
        for (EspEntityStore.Entity entity : snapshot.entities) {
            float dx = entity.x - local.x;
            float dz = entity.z - local.z;
            float ahead = dx * forwardX + dz * forwardZ;
            float right = dx * forwardZ - dz * forwardX;
            float distance = (float) Math.hypot(ahead, right);
            // Farther than the range: held at the rim.
            float scale = radius / Math.max(RADAR_RANGE_M, distance);
            float px = cx + right * scale;
            float py = cy - ahead * scale;
            fill.setColor(colorOf(entity));
            canvas.drawCircle(px, py, 3.5f * density, fill);
            canvas.drawText(entity.name, px + 5.0f * density, py + 4.0f * density, text);
        }
    }

    private void drawEsp(Canvas canvas, EspEntityStore.Snapshot snapshot) {
        EspEntityStore.Entity local = snapshot.localPlayer;
        if (local == null) return;
        float fx = snapshot.directionX;
        float fy = snapshot.directionY;
        float fz = snapshot.directionZ;
        if (!Float.isFinite(fx) || !Float.isFinite(fy) || !Float.isFinite(fz)) {
            float yaw = Float.isFinite(snapshot.yawRadians) ? snapshot.yawRadians : 0.0f;
            fx = (float) Math.sin(yaw);
            fy = 0.0f;
            fz = (float) Math.cos(yaw);
        }
        float level = (float) Math.hypot(fx, fz);
        if (level < 0.0001f) return;
        // Right is level with the ground; up completes the camera's frame.
        float rx = fz / level;
        float rz = -fx / level;
        float ux = fy * rz;
        float uy = fz * rx - fx * rz;
        float uz = -fy * rx;
        float focal = getWidth() / 2.0f / (float) Math.tan(FIELD_OF_VIEW_RADIANS / 2.0f);
        for (EspEntityStore.Entity entity : snapshot.entities) {
            float dx = entity.x - local.x;
            float dy = entity.y - local.y;
            float dz = entity.z - local.z;
            float depth = dx * fx + dy * fy + dz * fz;
            if (depth < 0.5f) continue;
            float screenX = getWidth() / 2.0f + (dx * rx + dz * rz) / depth * focal;
            float footY = getHeight() / 2.0f - (dx * ux + dy * uy + dz * uz) / depth * focal;
            float boxHeight = ENTITY_HEIGHT_M / depth * focal;
            float left = screenX - boxHeight / 4.0f;
            float right = screenX + boxHeight / 4.0f;
            float top = footY - boxHeight;
            stroke.setColor(colorOf(entity));
            canvas.drawRect(left, top, right, footY, stroke);

            float barLeft = left - 6.0f * density;
            float barRight = left - 2.0f * density;
            fill.setColor(Color.argb(170, 0, 0, 0));
            canvas.drawRect(barLeft, top, barRight, footY, fill);
            fill.setColor(Color.rgb(74, 222, 128));
            float health = Math.max(0, Math.min(200, entity.health)) / 200.0f;
            canvas.drawRect(barLeft, footY - boxHeight * health, barRight, footY, fill);

            int distance = Math.round((float) Math.sqrt(dx * dx + dy * dy + dz * dz));
            canvas.drawText(entity.name, left, top - 4.0f * density, text);
            canvas.drawText(distance + "m", left, footY + 12.0f * density, text);
        }
    }

    private static int colorOf(EspEntityStore.Entity entity) {
        if (entity.dead) return DEAD_COLOR;
        return TEAM_COLORS[Math.floorMod(entity.team, TEAM_COLORS.length)];
    }
}
