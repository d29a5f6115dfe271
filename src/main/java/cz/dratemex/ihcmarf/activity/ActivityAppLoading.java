package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.loader.ElanContract;
import app.prefs.FeatureFlags;

/**
 * The launcher and the root of the app's task. ActivityAppLogin's back key clears the task down to
 * it with the "EXIT" extra, which ends the app.
 */
public class ActivityAppLoading extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started with EXIT after the task was cleared down to this screen: it finishes before any
        // setup, so the app ends without showing anything.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }
        Application.setupActivity(this);
        setContentView(R.layout.activity_app_loading);
        // A first start opens the login choice; once an eLAN or a cloud account is set up, the
        // main screen.
        if (FeatureFlags.INSTANCE.getFlag("CLOUD_CONNECTED") || !ElanContract.getSelectedElans().isEmpty()) {
            // The tablet or phone hub is chosen by a smallest width of 600dp. This screen is not
            // finished, so it stays at the task's root.
            startActivity(new Intent(this, Application.isTablet() ? ActivityMainTablet.class : ActivityMain.class));
        } else {
            startActivity(new Intent(this, ActivityAppLogin.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the full screen decor flags on each resume.
        Application.setupDecorView(getWindow().getDecorView());
    }
}
