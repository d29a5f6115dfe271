/*
 * Draws an arc-shaped slider and turns touches on it into progress. The angles in mStartAngle,
 * mRotation and mSweepAngle feed arcStart and progressSweep. onDraw uses these to place the track,
 * the progress arc and the thumb, and updateOnTouch inverts them to map a finger position back to
 * progress. onSizeChanged must run before drawing or touch handling, because it sets mRadius and
 * mArcRect from the view size. Both progress setters clamp to 0..mMax; updateProgress also reports
 * to the listener and setmProgress does not.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Arc shaped seek bar. The arc starts at startAngle + rotation degrees clockwise from the top and
 * spans sweepAngle degrees; progress 0..max runs along it and the thumb sits at the progress end.
 */
public class CircularSeekBar extends View {

    /**
     * Gets onStartTrackingTouch when a touch-down is accepted and onStopTrackingTouch on up or
     * cancel. onProgressChanged comes after each clamped update, with fromUser true for touches
     * and false for setProgress.
     */
    public interface OnSeekChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    public int mMax = 100;
    public int mProgress;
    public int mStartAngle;
    public int mSweepAngle = 360;
    public int mRotation;
    public boolean mTouchInside = true;
    public boolean mTouchEnabled = true;
    public boolean mLocked;
    public boolean mRoundedEdges;
    public boolean mSmallThumb = true;
    public boolean mFromCenter;
    public Paint mArcPaint;
    public Paint mProgressPaint;
    public Drawable mThumb;
    public OnSeekChangeListener mListener;
    public final RectF mArcRect = new RectF();
    /**
     * Radius of the arc's centre line, set in onSizeChanged; the thumb centre lies on it.
     */
    public float mRadius;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint = strokePaint(Color.GRAY);
        mProgressPaint = strokePaint(Color.WHITE);
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setColor(Color.WHITE);
        mThumb = thumb;
    }

    /**
     * Builds an anti-aliased stroke paint 2 dp wide; the cap comes later from setRoundedEdges.
     */
    public Paint strokePaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(2));
        return paint;
    }

    /**
     * Converts dp to pixels with the screen density, e.g. 7 dp at density 3 gives 21 px.
     */
    public float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * onSizeChanged always reserves room for the larger 11 dp case, whichever size is current.
     */
    public float thumbRadius() {
        return dp(mSmallThumb ? 7 : 11);
    }

    public void setOnSeekArcChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    /**
     * Goes through updateProgress, so the listener is told, with fromUser false.
     */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    /**
     * Clamps like updateProgress but does not notify the listener.
     */
    public void setmProgress(int progress) {
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    public int getmProgress() {
        return mProgress;
    }

    public void setmMax(int max) {
        mMax = max;
        invalidate();
    }

    public Drawable getmThumb() {
        return mThumb;
    }

    public void setmThumb(Drawable thumb) {
        mThumb = thumb;
        invalidate();
    }

    /**
     * Re-applies the current cap setting so the new paint gets it too.
     */
    public void setmArcPaint(Paint paint) {
        mArcPaint = paint;
        setRoundedEdges(mRoundedEdges);
    }

    public void setmProgressPaint(Paint paint) {
        mProgressPaint = paint;
        setRoundedEdges(mRoundedEdges);
    }

    public void setStartAngle(int angle) {
        mStartAngle = angle;
        invalidate();
    }

    public void setSweepAngle(int angle) {
        mSweepAngle = angle;
        invalidate();
    }

    public void setArcRotation(int rotation) {
        mRotation = rotation;
        invalidate();
    }

    public void setTouchInSide(boolean touchInside) {
        mTouchInside = touchInside;
    }

    public void setRoundedEdges(boolean roundedEdges) {
        mRoundedEdges = roundedEdges;
        Paint.Cap cap = roundedEdges ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        mArcPaint.setStrokeCap(cap);
        mProgressPaint.setStrokeCap(cap);
        invalidate();
    }

    public void setSmallThumb(boolean smallThumb) {
        mSmallThumb = smallThumb;
        requestLayout();
        invalidate();
    }

    /** Touch follows enabled; a locked bar (holiday) also hides its thumb. */
    public void setTouchEnabled(boolean enabled, boolean locked) {
        mTouchEnabled = enabled;
        mLocked = locked;
        invalidate();
    }

    public void setActive(boolean enabled, boolean locked) {
        setTouchEnabled(enabled, locked);
    }

    public void setControlEnabled(boolean enabled, boolean locked) {
        setTouchEnabled(enabled, locked);
    }

    public void setInteractive(boolean enabled, boolean locked) {
        setTouchEnabled(enabled, locked);
    }

    public void setTouchMode(boolean enabled, boolean locked) {
        setTouchEnabled(enabled, locked);
    }

    public void setUpdateEnabled(boolean enabled, boolean locked) {
        setTouchEnabled(enabled, locked);
    }

    public void setSeekEnabled(boolean enabled, boolean locked) {
        setTouchEnabled(enabled, locked);
    }

    public void setEnabled(boolean enabled, boolean locked) {
        setTouchEnabled(enabled, locked);
    }

    public void updateProgress(int progress, boolean fromUser) {
        mProgress = Math.max(0, Math.min(mMax, progress));
        if (mListener != null) {
            mListener.onProgressChanged(this, mProgress, fromUser);
        }
        invalidate();
    }

    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so subtracting 90 puts angle 0 at the
     * top; start 30 with rotation 0 gives -60.
     */
    public float arcStart() {
        return mStartAngle + mRotation - 90;
    }

    /**
     * Fraction of mSweepAngle covered by progress, and 0 when mMax is 0 or less instead of
     * dividing by zero; progress 25 of 100 on a 270 degree arc gives 67.5.
     */
    public float progressSweep() {
        return mMax > 0 ? (float) mProgress / mMax * mSweepAngle : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centre of the padded content area.
        float cx = (getPaddingLeft() + w - getPaddingRight()) / 2f;
        float cy = (getPaddingTop() + h - getPaddingBottom()) / 2f;
        // Half the wider stroke, since a stroke extends half its width on each side of the arc.
        float stroke = Math.max(mArcPaint.getStrokeWidth(), mProgressPaint.getStrokeWidth()) / 2;
        // The radius is inset by the larger of the big-thumb radius and the half stroke so neither
        // is clipped; a 200 px square without padding at density 1 gives 100 - 11 = 89. Stroke
        // widths are read only here, so a later width change takes effect on the next size change.
        mRadius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f
                - Math.max(dp(11), stroke);
        mArcRect.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = arcStart();
        float sweep = progressSweep();
        // Background track over the whole sweep, drawn first so the progress arc covers it.
        canvas.drawArc(mArcRect, start, mSweepAngle, false, mArcPaint);
        if (mFromCenter) {
            float center = mSweepAngle / 2f;
            // Draws between the middle of the scale and the progress end, starting from whichever
            // comes first. On a 270 degree arc the middle is 135, so a progress sweep of 90 draws
            // from start + 90 for 45 degrees and one of 200 draws from start + 135 for 65.
            canvas.drawArc(mArcRect, start + Math.min(center, sweep), Math.abs(sweep - center), false, mProgressPaint);
        } else {
            canvas.drawArc(mArcRect, start, sweep, false, mProgressPaint);
        }
        if (mThumb != null && !mLocked) {
            // The thumb sits where the progress arc ends; cos and sin of that angle on mRadius
            // give its centre in canvas coordinates.
            double angle = Math.toRadians(start + sweep);
            int x = Math.round(mArcRect.centerX() + mRadius * (float) Math.cos(angle));
            int y = Math.round(mArcRect.centerY() + mRadius * (float) Math.sin(angle));
            int r = Math.round(thumbRadius());
            mThumb.setBounds(x - r, y - r, x + r, y + r);
            mThumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass on while touch is off.
        if (!mTouchEnabled || !isEnabled()) {
            return false;
        }
        float dx = event.getX() - mArcRect.centerX();
        float dy = event.getY() - mArcRect.centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down-touches too near the centre are refused. With mTouchInside only the inner
                // quarter of the radius is refused; otherwise everything closer than two thumb
                // radii inside the arc is, so radius 89 with a 7 px thumb refuses under 75 px.
                // After a refused down the rest of the gesture is not delivered here.
                float ignoreRadius = mTouchInside ? mRadius / 4 : mRadius - 2 * thumbRadius();
                if (Math.hypot(dx, dy) < ignoreRadius) {
                    return false;
                }
                // Keeps scrolling parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // The down-touch itself already moves the progress to the touched point.
                updateOnTouch(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    /**
     * atan2 of the offset from the centre gives the canvas angle, and subtracting arcStart makes
     * it relative to the arc start.
     */
    public void updateOnTouch(float dx, float dy) {
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - arcStart();
        // Brings the angle into 0..360 even when the remainder is negative, e.g. -30 becomes 330.
        angle = ((angle % 360) + 360) % 360;
        if (angle > mSweepAngle) {
            // Touches in the gap outside the sweep snap to the nearer end. On a 270 degree arc,
            // 300 is 30 past the end and 60 before the start, so it becomes 270, while 340 becomes
            // 0.
            angle = (angle - mSweepAngle < 360 - angle) ? mSweepAngle : 0;
        }
        // Scales the angle to 0..mMax; 135 on a 270 degree arc with max 100 gives 50.
        updateProgress((int) Math.round(angle / mSweepAngle * mMax), true);
    }
}
