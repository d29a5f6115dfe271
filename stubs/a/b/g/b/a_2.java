// Stand-in for the support library's android.support.v4.content.AsyncTaskLoader under its shrunk
// name: z() is loadInBackground, c(data) onCanceled.
package a.b.g.b;

import android.content.Context;

public abstract class a_2<D> extends e_2<D> {

    public a_2(Context context) {
        super(context);
    }

    @Override
    public D loadInBackground() {
        return z();
    }

    public abstract D z();

    @Override
    public void onCanceled(D data) {
        c(data);
    }

    public void c(D data) {
        super.onCanceled(data);
    }
}
