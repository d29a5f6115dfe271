package app.room.adapter;

import android.app.Activity;
import android.content.DialogInterface;

import cz.dratemex.ihc_marf_us.R;

import android.support.v7.app.AlertDialog;

/**
 * A question that the user answers with yes or no; the runnable of the answer is run, a null one
 * only closes the dialog.
 */
public class DialogUtils {

    /**
     * Note the order: the "no" runnable comes before the "yes" one.
     */
    public static AlertDialog showConfirmDialog(Activity activity, String message, Runnable onNo, Runnable onYes) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MaterialDialog)
                .setMessage(message)
                .setPositiveButton(R.string.answerYes, new AnswerClickListener(onYes))
                .setNegativeButton(R.string.answerNo, new AnswerClickListener(onNo))
                .create();
        dialog.show();
        return dialog;
    }

    public static class AnswerClickListener implements DialogInterface.OnClickListener {

        public final Runnable answer;

        public AnswerClickListener(Runnable answer) {
            this.answer = answer;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is closed before the answer runs, so the runnable may open another
            // dialog.
            dialog.dismiss();
            if (answer != null) {
                answer.run();
            }
        }
    }
}
