// Stand-in for the support library's android.support.v7.app.AlertDialog under its shrunk name.
// k.a_2 stands for AlertDialog.Builder: it keeps what it is given and sets it on a real AlertDialog
// (a k) through AlertDialog's own setters when the dialog is made.
package a.b.h.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class k extends AlertDialog {

    protected k(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class a_2 {
        private final Context context;
        private final int themeResId;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private boolean cancelable = true;
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];

        public a_2(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public a_2 b(CharSequence title) {
            this.title = title;
            return this;
        }

        public a_2 b(int titleId) {
            return b(context.getText(titleId));
        }

        public a_2 a(CharSequence message) {
            this.message = message;
            return this;
        }

        public a_2 a(int messageId) {
            return a(context.getText(messageId));
        }

        public a_2 b(View view) {
            this.view = view;
            return this;
        }

        public a_2 a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public a_2 c(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(0, text, listener);
        }

        public a_2 c(int textId, DialogInterface.OnClickListener listener) {
            return c(context.getText(textId), listener);
        }

        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            return button(1, context.getText(textId), listener);
        }

        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            return button(2, context.getText(textId), listener);
        }

        private a_2 button(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            buttonTexts[index] = text;
            buttonListeners[index] = listener;
            return this;
        }

        public k a() {
            k dialog = new k(context, themeResId);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < which.length; i++) {
                if (buttonTexts[i] != null) {
                    dialog.setButton(which[i], buttonTexts[i], buttonListeners[i]);
                }
            }
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            return dialog;
        }

        public k c() {
            k dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
