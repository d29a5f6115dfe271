/*
 * Fetches camera images on a background thread and draws the latest one scaled to fit the view.
 * startStream stores the camera and starts a reader thread. readFrames loops on that thread,
 * opening connections, decoding frames and handing each to show, which stores the bitmap and
 * schedules a redraw. The reader and connection fields are shared with pauseStream, which stops
 * the loop by clearing reader, interrupting the thread and disconnecting. The loop compares reader
 * with itself to know when it has been replaced.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.CameraInfo;

/**
 * Shows a camera picture frame by frame. A classic source is an MJPEG stream
 * (multipart/x-mixed-replace of JPEG frames); a helios source is a JPEG snapshot URL that is
 * fetched again fps times a second. The camera gives the URL in model, the user name in
 * snapshotUrl and the password in streamUrl.
 */
public class MjpegView extends View {

    public enum SourceType {
        classic,
        helios
    }

    public CameraInfo camera;
    public int fps;
    public SourceType sourceType;
    /**
     * Written by the reader thread and read in onDraw, hence volatile.
     */
    public volatile Bitmap frame;
    public volatile Thread reader;
    public volatile HttpURLConnection connection;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Rect target = new Rect();

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startStream(CameraInfo camera, int fps, SourceType sourceType) {
        // Stops the current reader before the camera and settings change, so a fresh thread starts
        // with them.
        pauseStream();
        this.camera = camera;
        this.fps = fps;
        this.sourceType = sourceType;
        resumeStream();
    }

    public void resumeStream() {
        // Nothing to start without a camera or while a reader already runs.
        if (camera == null || reader != null) {
            return;
        }
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread passes itself so readFrames can tell when pauseStream has cleared or
                // replaced it.
                readFrames(Thread.currentThread());
            }
        }, "MjpegView");
        reader.start();
    }

    public void pauseStream() {
        Thread thread = reader;
        // Clearing reader first makes the loop condition fail; the interrupt wakes a sleep and the
        // disconnect unblocks a read in progress.
        reader = null;
        if (thread != null) {
            thread.interrupt();
        }
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public void readFrames(Thread self) {
        while (reader == self) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(camera.model).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                // Basic authentication is added only when a user name is set; a null password
                // becomes empty.
                if (!TextUtils.isEmpty(camera.snapshotUrl)) {
                    String login = camera.snapshotUrl + ":" + (camera.streamUrl == null ? "" : camera.streamUrl);
                    conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP));
                }
                // Published so pauseStream can disconnect it from another thread.
                connection = conn;
                try {
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    if (sourceType == SourceType.helios) {
                        // A snapshot source yields one image per connection.
                        show(BitmapFactory.decodeStream(in));
                    } else {
                        byte[] jpeg;
                        // Reads frames until the stream ends or this thread is no longer the
                        // reader; then the outer loop connects again.
                        while (reader == self && (jpeg = nextJpeg(in)) != null) {
                            show(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
                        }
                    }
                } finally {
                    conn.disconnect();
                }
                if (sourceType == SourceType.helios) {
                    // Waits between snapshots: fps 5 gives 200 ms, and fps 0 or less counts as 1,
                    // giving 1000 ms.
                    Thread.sleep(1000 / Math.max(1, fps));
                }
            } catch (IOException e) {
                // A failed connection or read is retried after a second; an interrupt during that
                // wait ends the thread.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Reads the next JPEG (from its FFD8 start marker to its FFD9 end marker) of a stream. */
    public static byte[] nextJpeg(InputStream in) throws IOException {
        int prev = 0;
        int b;
        // Skips bytes until an FF followed by D8; if the stream ends first, null is returned.
        while ((b = in.read()) != -1 && !(prev == 0xFF && b == 0xD8)) {
            prev = b;
        }
        if (b == -1) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xD8);
        prev = 0;
        while ((b = in.read()) != -1) {
            out.write(b);
            if (prev == 0xFF && b == 0xD9) {
                return out.toByteArray();
            }
            prev = b;
        }
        // A stream that ends inside a frame returns null and the partial frame is dropped.
        return null;
    }

    public void show(Bitmap bitmap) {
        // A failed decode leaves the previous frame on screen.
        if (bitmap != null) {
            frame = bitmap;
            // postInvalidate because this runs on the reader thread.
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = frame;
        if (bitmap == null) {
            return;
        }
        // Uniform scale that fits the whole image, which is then centred: a 640x480 frame in a
        // 400x400 view scales by 0.625 to 400x300 and sits between y 50 and 350.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        int w = Math.round(bitmap.getWidth() * scale);
        int h = Math.round(bitmap.getHeight() * scale);
        target.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(bitmap, null, target, paint);
    }
}
