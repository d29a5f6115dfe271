// Stand-in for the support library's android.support.v4.util.LruCache under its shrunk name: b(key)
// is get, a(key, value) put, c(key, value) sizeOf.
package a.b.g.j;

import android.support.v4.util.LruCache;

public class i<K, V> extends LruCache<K, V> {

    public i(int maxSize) {
        super(maxSize);
    }

    public final V b(K key) {
        return get(key);
    }

    public final V a(K key, V value) {
        return put(key, value);
    }

    @Override
    protected int sizeOf(K key, V value) {
        return c(key, value);
    }

    public int c(K key, V value) {
        return super.sizeOf(key, value);
    }
}
