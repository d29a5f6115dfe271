// Stand-in for the support library's android.support.v4.app.LoaderManager under its shrunk name,
// over the real LoaderManager of a fragment; V.a_2 stands for LoaderManager.LoaderCallbacks.
package a.b.g.a;

import a.b.g.b.e_2;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public class V {

    public interface a_2<D> {
        e_2<D> onCreateLoader(int id, Bundle args);

        void a(e_2<D> loader, D data);

        void a(e_2<D> loader);
    }

    public final LoaderManager manager;

    public V(LoaderManager manager) {
        this.manager = manager;
    }

    public void a(int id) {
        manager.destroyLoader(id);
    }

    @SuppressWarnings("unchecked")
    public <D> e_2<D> b(int id) {
        return (e_2<D>) manager.<D>getLoader(id);
    }

    public <D> e_2<D> a(int id, Bundle args, a_2<D> callbacks) {
        return (e_2<D>) manager.initLoader(id, args, callbacks(callbacks));
    }

    public <D> e_2<D> b(int id, Bundle args, a_2<D> callbacks) {
        return (e_2<D>) manager.restartLoader(id, args, callbacks(callbacks));
    }

    static <D> LoaderManager.LoaderCallbacks<D> callbacks(final a_2<D> callbacks) {
        return new LoaderManager.LoaderCallbacks<D>() {
            @Override
            public Loader<D> onCreateLoader(int id, Bundle args) {
                return callbacks.onCreateLoader(id, args);
            }

            @Override
            public void onLoadFinished(Loader<D> loader, D data) {
                callbacks.a((e_2<D>) loader, data);
            }

            @Override
            public void onLoaderReset(Loader<D> loader) {
                callbacks.a((e_2<D>) loader);
            }
        };
    }
}
