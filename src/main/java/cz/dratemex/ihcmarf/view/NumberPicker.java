/*
 * Combines two platform wheels into one value in seconds. getSeconds reads minutes times 60 plus
 * seconds, and setSeconds clamps to minSeconds..maxSeconds before splitting the value back.
 * applyLimits keeps the minutes wheel range in step with the limits. onValueChange clamps again
 * after each wheel turn and then passes the change on.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A time span picker in seconds: a minutes wheel and a seconds wheel, kept within min..max seconds.
 */
public class NumberPicker extends LinearLayout implements android.widget.NumberPicker.OnValueChangeListener {

    public interface OnValueChangeListener {
        /** picker is 0 for the minutes wheel and 1 for the seconds wheel. */
        void onValueChange(int picker, int oldVal, int newVal);
    }

    public final android.widget.NumberPicker minutes;
    public final android.widget.NumberPicker seconds;
    public int minSeconds = 0;
    public int maxSeconds = 3600;
    public OnValueChangeListener listener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        minutes = new android.widget.NumberPicker(context);
        seconds = new android.widget.NumberPicker(context);
        seconds.setMaxValue(59);
        seconds.setFormatter(new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        TextView colon = new TextView(context);
        colon.setText(":");
        addView(minutes);
        addView(colon);
        addView(seconds);
        minutes.setOnValueChangedListener(this);
        seconds.setOnValueChangedListener(this);
        // Sets the minutes range from the default limits 0..3600, i.e. 0..60.
        applyLimits();
    }

    public void setOnSecondsChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public int getSeconds() {
        return minutes.getValue() * 60 + seconds.getValue();
    }

    /**
     * Example: 125 becomes 2 minutes and 5 seconds; with maxSeconds 3600 the top is 60:00.
     */
    public void setSeconds(int value) {
        value = Math.max(minSeconds, Math.min(maxSeconds, value));
        minutes.setValue(value / 60);
        seconds.setValue(value % 60);
    }

    public void setMinSeconds(int value) {
        minSeconds = value;
        applyLimits();
    }

    public void setMaxSeconds(int value) {
        maxSeconds = value;
        applyLimits();
    }

    public void applyLimits() {
        // The current total is read before the ranges change, since changing a wheel's range can
        // move its value.
        int value = getSeconds();
        minutes.setMinValue(minSeconds / 60);
        // max(min, max) keeps the range from inverting when max is below min; min 30 and max 90
        // give minutes 0..1.
        minutes.setMaxValue(Math.max(minSeconds, maxSeconds) / 60);
        setSeconds(value);
    }

    @Override
    public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
        int value = getSeconds();
        // Each wheel can be in range while the total is not: with max 90, 1:45 is 105 and is reset
        // to 1:30.
        if (value < minSeconds || value > maxSeconds) {
            setSeconds(value);
        }
        if (listener != null) {
            // The listener gets the turned wheel's own old and new values, not total seconds.
            listener.onValueChange(picker == minutes ? 0 : 1, oldVal, newVal);
        }
    }
}
