/*
 * Draws the whole view as one rounded rectangle in the colour given to setColor.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch: a filled rectangle with rounded corners.
 */
public class RoundRect extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundRect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Corner radius is a quarter of the shorter side: 40 by 20 px gives 5 px.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
    }
}
