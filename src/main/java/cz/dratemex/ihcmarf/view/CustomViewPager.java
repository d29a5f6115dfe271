/*
 * A ViewPager that only forwards its constructor and adds no behaviour of its own.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
