/*
 * Shows the advanced settings: two check rows switch their feature flags when tapped, and two rows
 * open the other-settings and energy-settings screens. onCreate picks the white or dark layout,
 * sends every row's click to onClick and sets each check from its stored flag. onClick then flips
 * the tapped check and writes its new state back.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

import app.prefs.FeatureFlags;
import app.smarthome.core.ui.BaseActivity;

/**
 * The advanced settings: full screen, the main screen's alarm page, the energy meters, and the other
 * settings.
 */
public class ActivityAdvancedSettings extends BaseActivity {

    public CheckedTextView fullscreen;
    public CheckedTextView alarm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView. Through Application it records this activity as the current
        // one and adds the full-screen window flag when that setting is on.
        Application.applyStyle(this);

        // Both layouts must carry the same view ids, because every lookup below uses them
        // whichever theme is chosen.
        setContentView(isWhiteTheme() ? R.layout.white_activity_advanced_settings : R.layout.activity_advanced_settings);

        setLeftControlText(R.string.back);
        findViewById(R.id.othersSettings).setOnClickListener(this);
        findViewById(R.id.energySettings).setOnClickListener(this);

        fullscreen = (CheckedTextView) findViewById(R.id.fullscreen);
        fullscreen.setOnClickListener(this);
        // The check starts from the stored flag, so reopening the screen shows the value saved by
        // the last tap.
        fullscreen.setChecked(FeatureFlags.INSTANCE.isEnabled(getString(R.string.fullscreenKey)));

        alarm = (CheckedTextView) findViewById(R.id.alarm);
        alarm.setOnClickListener(this);
        alarm.setChecked(FeatureFlags.INSTANCE.isEnabled(getString(R.string.alarmKey)));
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.applyStyle(getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left control, labelled Back by setLeftControlText, simply leaves the screen.
            case R.id.controlBoxLeft:
                onBackPressed();
                break;
            case R.id.othersSettings:
                startActivity(new Intent(this, ActivityOthersSettings.class));
                break;
            case R.id.energySettings:
                startActivity(new Intent(this, ActivityEnergySettings.class));
                break;
            case R.id.fullscreen:
                // The check is flipped first and its new state is then stored, so the saved flag
                // always matches what the row shows.
                fullscreen.setChecked(!fullscreen.isChecked());
                FeatureFlags.INSTANCE.setBoolean(getString(R.string.fullscreenKey), fullscreen.isChecked());
                // recreate() rebuilds the activity, so onCreate and onResume run again and apply
                // the full-screen setting anew instead of waiting for the next visit.
                recreate();
                break;
            case R.id.alarm:
                alarm.setChecked(!alarm.isChecked());
                // The alarm flag is only stored, with no recreate, because nothing on this screen
                // depends on it.
                FeatureFlags.INSTANCE.setBoolean(getString(R.string.alarmKey), alarm.isChecked());
                break;
        }
    }
}
