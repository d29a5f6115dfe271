/*
 * Base for support-library screens with a back and next control box. A subclass sets each side's
 * label; that same call picks the side's arrow icon from the enableWhite feature flag and
 * registers the activity as the click listener. Both sides therefore end in the one onClick, which
 * has to tell them apart by view id.
 */
package app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;

import app.prefs.FeatureFlags;

/**
 * A screen with the control box at its foot: a left (back) and a right (next) button, whose clicks
 * go to the screen's onClick.
 */
public abstract class ControlBoxFragmentActivity extends android.support.v4.app.FragmentActivity implements View.OnClickListener {

    /**
     * Public access to the support fragment manager, so objects outside the activity can show
     * dialog fragments on this screen.
     */
    public android.support.v4.app.FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }

    public void setRightControlText(int resId) {
        // The flag is read on every call, so the icon follows the flag's value at the time the
        // label is set.
        boolean whiteMode = FeatureFlags.INSTANCE.getBoolean(getString(R.string.enableWhite));
        ((TextView) findViewById(R.id.controlBoxRightText)).setText(getString(resId));
        ((ImageView) findViewById(R.id.controlBoxRightImage)).setImageResource(whiteMode ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
        // Until this runs the right side has no listener; the layout must hold controlBoxRight and
        // its text and image views, or findViewById yields null and the call throws.
        findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }

    public void setLeftControlText(int resId) {
        boolean whiteMode = FeatureFlags.INSTANCE.getBoolean(getString(R.string.enableWhite));
        ((TextView) findViewById(R.id.controlBoxLeftText)).setText(getString(resId));
        ((ImageView) findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteMode ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        // Same rule for the left side: nothing reacts to it before this call.
        findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }
}
