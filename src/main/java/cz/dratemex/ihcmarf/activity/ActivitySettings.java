/*
 * Shows the settings screen in the white or dark layout. Its back control closes the screen, and
 * its advanced row opens ActivityAdvancedSettings.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.smarthome.core.ui.BaseActivity;

/**
 * The settings, opened from the login screens and the main screen's menu.
 */
public class ActivitySettings extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so that the full-screen window flag is set and this activity
        // is recorded as the current one.
        Application.applyStyle(this);

        setContentView(isWhiteTheme() ? R.layout.white_activity_settings : R.layout.activity_settings);

        setLeftControlText(R.string.back);
        findViewById(R.id.advancedSettings).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.applyStyle(getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left control, labelled Back, closes the screen.
            case R.id.controlBoxLeft:
                onBackPressed();
                break;
            case R.id.advancedSettings:
                startActivity(new Intent(this, ActivityAdvancedSettings.class));
                break;
        }
    }
}
