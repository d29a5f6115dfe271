/*
 * Dialog click handler that does nothing when a button is pressed.
 */
package app.prefs;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
