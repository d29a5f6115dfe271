package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small arc of a list row. In temperature mode the progress arc runs from the middle of the
 * scale (no correction) to the progress.
 */
public class CircularSeekBarSmall extends CircularSeekBar {

    public CircularSeekBarSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never locks the bar, so the thumb stays drawn whatever touch is set to.
     */
    public void setTouchEnable(boolean enabled) {
        setTouchEnabled(enabled, false);
    }

    public void setShowTempMode(boolean showTempMode) {
        mFromCenter = showTempMode;
        invalidate();
    }
}
