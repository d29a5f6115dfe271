// Stand-in for the support library's android.support.v4.app.LoaderManager under its shrunk name,
// over the real LoaderManager of a fragment; V.a_2 stands for LoaderManager.LoaderCallbacks.
package a.b.g.a;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public class V {

    public interface a_2<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void a(Loader<D> loader, D data);

        void a(Loader<D> loader);
    }

    public final LoaderManager manager;

    public V(LoaderManager manager) {
        this.manager = manager;
    }

    public void a(int id) {
        manager.destroyLoader(id);
    }

    @SuppressWarnings("unchecked")
    public <D> Loader<D> b(int id) {
        return (Loader<D>) manager.<D>getLoader(id);
    }

    public <D> Loader<D> a(int id, Bundle args, a_2<D> callbacks) {
        return (Loader<D>) manager.initLoader(id, args, callbacks(callbacks));
    }

    public <D> Loader<D> b(int id, Bundle args, a_2<D> callbacks) {
        return (Loader<D>) manager.restartLoader(id, args, callbacks(callbacks));
    }

    static <D> LoaderManager.LoaderCallbacks<D> callbacks(final a_2<D> callbacks) {
        return new LoaderManager.LoaderCallbacks<D>() {
            @Override
            public Loader<D> onCreateLoader(int id, Bundle args) {
                return callbacks.onCreateLoader(id, args);
            }

            @Override
            public void onLoadFinished(Loader<D> loader, D data) {
                callbacks.a(loader, data);
            }

            @Override
            public void onLoaderReset(Loader<D> loader) {
                callbacks.a(loader);
            }
        };
    }
}
