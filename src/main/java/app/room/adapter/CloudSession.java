package app.room.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * The wait dialog shown while a request to the cloud or the eLAN runs: a spinner with a message
 * that can be changed while it is shown.
 */
public class CloudSession extends android.support.v4.app.DialogFragment {

    public static CloudSession create(int messageId, boolean animation) {
        CloudSession session = createFor(messageId);
        // The flag is kept in the arguments, so a recreated dialog keeps it.
        session.getArguments().putBoolean("animation", animation);
        return session;
    }

    public static CloudSession createFor(int messageId) {
        CloudSession session = new CloudSession();
        session.setArguments(new Bundle());
        session.getArguments().putInt("messageId", messageId);
        return session;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(getArguments().getInt("messageId")));
        // Without the flag the default is true, so dialogs made by createFor() animate. Zero turns
        // off the window's show and hide animation.
        if (!getArguments().getBoolean("animation", true)) {
            dialog.getWindow().setWindowAnimations(0);
        }
        return dialog;
    }

    public void update(int messageId) {
        // The id is also stored in the arguments, so a recreated dialog shows the latest message.
        // If the dialog does not exist yet, only the arguments change.
        getArguments().putInt("messageId", messageId);
        if (getDialog() != null) {
            ((ProgressDialog) getDialog()).setMessage(getString(messageId));
        }
    }
}
