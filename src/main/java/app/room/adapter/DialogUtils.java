package app.room.adapter;

import android.app.Activity;
import android.content.DialogInterface;

import cz.dratemex.ihc_marf_us.R;

import a.b.h.a.k;

/**
 * A question that the user answers with yes or no; the runnable of the answer is run, a null one
 * only closes the dialog.
 */
public class DialogUtils {

    public static k showConfirmDialog(Activity activity, String message, Runnable onNo, Runnable onYes) {
        k dialog = new k.a_2(activity, R.style.MaterialDialog)
                .a(message)
                .c(R.string.answerYes, new AnswerClickListener(onYes))
                .a(R.string.answerNo, new AnswerClickListener(onNo))
                .a();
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
            dialog.dismiss();
            if (answer != null) {
                answer.run();
            }
        }
    }
}
