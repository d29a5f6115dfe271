/*
 * Bridges the form's terms dialog to the browser: the picked value is compared with the
 * termsOfService text, and the matching URL resource opens with ACTION_VIEW.
 */
package app.activity;

import android.content.Intent;
import android.net.Uri;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;

import app.device.listener.ActionListener;

/**
 * Opens the document picked in the form's terms dialog: the terms of service or the privacy
 * policy.
 */
public class TermsDialogListener implements ActionListener {
    public final ActivityAppLoginForm form;

    public TermsDialogListener(ActivityAppLoginForm form) {
        this.form = form;
    }

    @Override
    public void onEvent(CallbackEvent event, Object value) {
        // A null value means nothing was picked, so no page opens.
        if (value == null) {
            return;
        }
        // Every value other than the termsOfService text, not only the privacy label, opens the
        // privacy policy URL.
        int url = value.equals(form.getString(R.string.termsOfService)) ? R.string.terms_of_service_url : R.string.privacy_policy_url;
        form.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(form.getString(url))));
    }

    /**
     * Multi-value events are ignored, so only a single pick opens a page.
     */
    @Override
    public void onEvent(CallbackEvent event, Object... values) {
    }
}
