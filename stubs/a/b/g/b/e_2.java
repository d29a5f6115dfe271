// Stand-in for the support library's android.support.v4.content.Loader under its shrunk name. It is
// built on the real AsyncTaskLoader, because every loader of the app (a_2, d_2) loads in the
// background and each must be an e_2 as well. e_2.a_2 stands for Loader.ForceLoadContentObserver.
package a.b.g.b;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

public abstract class e_2<D> extends AsyncTaskLoader<D> {

    public final class a_2 extends ContentObserver {
        public a_2() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    public e_2(Context context) {
        super(context);
    }

    public final void e() {
        forceLoad();
    }

    public final Context f() {
        return getContext();
    }

    public final int g() {
        return getId();
    }

    public final boolean i() {
        return isReset();
    }

    public final boolean j() {
        return isStarted();
    }

    public final void u() {
        stopLoading();
    }

    public final boolean v() {
        return takeContentChanged();
    }

    @Override
    public void deliverResult(D data) {
        b(data);
    }

    public void b(D data) {
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        p();
    }

    public void p() {
        super.onStartLoading();
    }

    @Override
    protected void onStopLoading() {
        q();
    }

    public void q() {
        super.onStopLoading();
    }

    @Override
    protected void onReset() {
        o();
    }

    public void o() {
        super.onReset();
    }
}
