package app.prefs;

import a.b.g.j.i;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * Bitmap cache for image loading, sized in bytes, not entries.
 */
public class BitmapLruCache extends i<String, Bitmap> implements ImageLoader.ImageCache{
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int c(String key, Bitmap value) {
        // Size is bytes per row times height; a 100x100 ARGB_8888 bitmap counts 40000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String key) {
        return b(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        a(key, bitmap);
    }
}
