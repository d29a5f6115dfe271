/*
 * Activity base that wires the header. setLeftControlText and setHeaderTitle each fill a control's
 * text and theme-dependent icon and register the activity as its listener, so header taps reach
 * onClick.
 */
package app.smarthome.core.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;

import app.prefs.FeatureFlags;

/**
 * Base of the app's screens: a fragment activity whose header carries a left control (back) and a
 * right control, both handed to the screen's onClick. Unless the screen says otherwise, back
 * closes it.
 */
public class BaseActivity extends android.support.v4.app.FragmentActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Only the left control is handled here. A subclass overriding onClick calls super to keep
        // it.
        if (view.getId() == R.id.controlBoxLeft) {
            finish();
        }
    }

    /**
     * Reads the flag named by the enableWhite string resource. Both setters use it to pick
     * white-theme or default icons.
     */
    public final boolean isWhiteTheme() {
        return FeatureFlags.INSTANCE.getFlag(getString(R.string.enableWhite));
    }

    public void setLeftControlText(int resId) {
        setControl(R.id.controlBoxLeft, R.id.controlBoxLeftText, R.id.controlBoxLeftImage, resId,
                isWhiteTheme() ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
    }

    public void setHeaderTitle(int resId) {
        setControl(R.id.controlBoxRight, R.id.controlBoxRightText, R.id.controlBoxRightImage, resId,
                isWhiteTheme() ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
    }

    public final void setControl(int controlId, int textId, int imageId, int resId, int imageRes) {
        View control = findViewById(controlId);
        // A layout without this control is skipped, so the setters can be called from any screen.
        if (control == null) {
            return;
        }
        // Text and image are each optional; only a child of the right view type is set.
        if (control.findViewById(textId) instanceof TextView) {
            ((TextView) control.findViewById(textId)).setText(resId);
        }
        if (control.findViewById(imageId) instanceof ImageView) {
            ((ImageView) control.findViewById(imageId)).setImageResource(imageRes);
        }
        // Registering the listener here is what routes header taps to onClick.
        control.setOnClickListener(this);
    }
}
