/*
 * Handles the button of the dialog that reports a cloud pairing's result. It closes that dialog
 * and the fragment's wait dialog, if there is one. When goHome is set, it also starts the main
 * activity, using the tablet class or the phone class as Application.isTablet() decides.
 */
package app.elan.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;

/**
 * Closes the pairing's result and the pairing dialog; after a pairing that worked the main screen
 * opens.
 */
public class ConfigureDialogClickListener implements DialogInterface.OnClickListener {
    public final AddElanFragment fragment;
    public final boolean goHome;

    public ConfigureDialogClickListener(AddElanFragment fragment, boolean goHome) {
        this.fragment = fragment;
        this.goHome = goHome;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The getter can return null, so it is checked before the wait dialog is dismissed.
        if (AddElanFragment.getWaitDialog(fragment) != null) {
            AddElanFragment.getWaitDialog(fragment).dismiss();
        }
        if (goHome) {
            fragment.getActivity().startActivity(new Intent(fragment.getActivity(), Application.isTablet() ? ActivityMainTablet.class : ActivityMain.class));
        }
    }
}
