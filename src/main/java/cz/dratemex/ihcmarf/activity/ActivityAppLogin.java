/*
 * Shows the entry screen that sends the user to the application guide, the promo demo or the cloud
 * sign-in form, and to settings through the options menu. onCreate picks the themed layout, wires
 * the buttons to the shared onClick switch and applies tablet adjustments. onResume reapplies
 * decor view setup each time the screen returns.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;

import app.prefs.FeatureFlags;

public class ActivityAppLogin extends Activity implements View.OnClickListener{

    public Button btn_signin, btn_demo;

    @Override
    public void onBackPressed() {
        // Back does not finish this screen. It returns to the loading activity, and
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above it; the EXIT extra is
        // passed along for that screen.
        Intent i = new Intent(ActivityAppLogin.this, ActivityAppLoading.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EXIT", true);
        startActivity(i);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.signIn:
                startActivity(new Intent(ActivityAppLogin.this, ActivityApplicationGuide.class));
                break;
            case R.id.demo:
                startActivity(new Intent(ActivityAppLogin.this, ActivityPromo.class).setAction("cz.dratemex.ihcmarf.promo"));
                break;
            case R.id.cloud:
                startActivity(new Intent(ActivityAppLogin.this, ActivityAppLoginForm.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setupActivity(this);

        // Both layouts must define the signIn, demo, cloud and mainLayout ids, because the lookups
        // below use them without null checks.
        if (FeatureFlags.INSTANCE.getBoolean(getString(R.string.enableWhite)))
            setContentView(R.layout.white_activity_app_login);
        else
            setContentView(R.layout.activity_app_login);

        btn_signin = (Button)findViewById(R.id.signIn);
        btn_demo = (Button)findViewById(R.id.demo);
        btn_signin.setOnClickListener(this);
        btn_demo.setOnClickListener(this);

        findViewById(R.id.cloud).setOnClickListener(this);
        // The cloud button gets the shared listener but is set to GONE right after, so it takes no
        // taps while hidden.
        findViewById(R.id.cloud).setVisibility(View.GONE);
        //Tablet layout adjustments
        if (Application.isTablet()) {
            // The first child of the content frame is the root of the inflated layout, which is
            // what the tablet adjustment works on.
            ViewGroup group = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
            Application.applyTabletLayout(group, R.id.mainLayout);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Settings opens whenever the framework builds the options menu, and returning false keeps
        // any menu from being displayed.
        startActivity(new Intent(ActivityAppLogin.this, ActivitySettings.class));
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setupDecorView(getWindow().getDecorView());
    }
}
