package vpn.team09.hax;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public final class MainActivity extends Activity {
    private static boolean capturing;

    private TextView status;
    private TextView scaleLabel;
    private Button captureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EspOverlayManager.initialize(this);
        FreezeOverlayManager.initialize(this);

        int padding = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);

        status = new TextView(this);
        column.addView(status);
        column.addView(toggle("Radar", EspOverlayManager.isRadarEnabled(),
                (view, on) -> EspOverlayManager.setRadarEnabled(on)));
        column.addView(toggle("ESP", EspOverlayManager.isEspEnabled(),
                (view, on) -> EspOverlayManager.setEspEnabled(on)));
        column.addView(toggle("Freeze button", FreezeOverlayManager.isEnabled(),
                (view, on) -> FreezeOverlayManager.setEnabled(on)));

        scaleLabel = new TextView(this);
        column.addView(scaleLabel);
        SeekBar scale = new SeekBar(this);
        scale.setMax(180 - 70);
        scale.setProgress(EspOverlayManager.getRadarScale() - 70);
        scale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                EspOverlayManager.setRadarScale(70 + progress);
                refreshStatus();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        column.addView(scale);

        Button permission = new Button(this);
        permission.setText("Overlay permission");
        permission.setOnClickListener(view -> startActivity(new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()))));
        column.addView(permission);

        captureButton = new Button(this);
        captureButton.setOnClickListener(view -> {
            if (capturing) {
                EspOverlayManager.stopCapture();
                FreezeOverlayManager.stopCapture();
            } else {
                EspOverlayManager.reset();
                EspEntityStore.INSTANCE.reset();
                EspOverlayManager.startCapture(this);
                FreezeOverlayManager.startCapture(this);
            }
            capturing = !capturing;
            refreshStatus();
        });
        column.addView(captureButton);

        setContentView(column);
        refreshStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EspOverlayManager.refreshPermission();
        FreezeOverlayManager.refreshPermission();
        refreshStatus();
    }

    private Switch toggle(String label, boolean checked, CompoundButton.OnCheckedChangeListener action) {
        Switch view = new Switch(this);
        view.setText(label);
        view.setChecked(checked);
        view.setOnCheckedChangeListener((button, on) -> {
            action.onCheckedChanged(button, on);
            refreshStatus();
        });
        return view;
    }

    private void refreshStatus() {
        status.setText(EspOverlayManager.getStatus());
        scaleLabel.setText("Radar size " + EspOverlayManager.getRadarScale() + "%");
        captureButton.setText(capturing ? "Stop" : "Start");
    }
}
