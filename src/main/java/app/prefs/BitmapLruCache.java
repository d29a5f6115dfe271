/*
 * Bitmap cache sized in bytes that serves as Volley's ImageLoader cache by delegating its get and
 * put calls to the LRU cache.
 */
package app.prefs;

import android.support.v4.util.LruCache;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache{
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        // Example: a 100×100 ARGB_8888 bitmap has 400 row bytes, so it counts 40000 toward
        // maxSize.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
