/*
 * Keeps only a hue. setColor reduces any colour to its hue, and onDraw paints the rainbow strip
 * with a line at that hue. Touches map the x position to a hue and report the full-saturation,
 * full-brightness colour.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue strip for a scene's RGB colour: touching it picks the fully saturated colour under the
 * finger, which is marked and handed to the listener.
 */
public class SceneRgbPicker extends View {

    public interface OnColorChangeListener {
        void onColorChanged(int newColor);
    }

    public final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue in degrees, 0..360; the marker's x is hue / 360 of the width.
     */
    public float hue;
    public OnColorChangeListener listener;

    public SceneRgbPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.WHITE);
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Saturation and value are dropped, so a dark red set here reads back from getColor as
        // pure red.
        hue = hsv[0];
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Built here because the gradient spans the current width; red at both ends matches hue 0
        // and 360.
        stripPaint.setShader(new LinearGradient(0, 0, w, 0, new int[]{
                Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED
        }, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, stripPaint);
        // Hue 120 on a 300 px strip puts the marker at x 100, on green.
        float x = hue / 360f * getWidth();
        canvas.drawLine(x, 0, x, getHeight(), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero width would divide by zero below.
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
            // Down falls through, so the first touch also picks a colour.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Clamped so touches beyond either edge stay on the strip; x 150 of 300 gives hue
                // 180, cyan.
                hue = Math.max(0f, Math.min(359.9f, event.getX() / getWidth() * 360f));
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(getColor());
                }
                return true;
        }
        return false;
    }
}
