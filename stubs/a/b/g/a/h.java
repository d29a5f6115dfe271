// Stand-in for the support library's android.support.v4.app.DialogFragment under its shrunk name.
package a.b.g.a;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class h extends l {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return n(savedInstanceState);
    }

    public Dialog n(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public void ja() {
        dismiss();
    }

    public void na() {
        dismissAllowingStateLoss();
    }

    public void j(boolean cancelable) {
        setCancelable(cancelable);
    }

    public final Dialog ka() {
        return getDialog();
    }

    public final int la() {
        return getTheme();
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
