/*
 * Maps pager positions onto two lists: positions below the cloud list's size are cloud entries,
 * and the rest index into the eLAN list. On each selection the activity's index fields, current
 * item and key are set for that kind of entry. The dot whose tag equals the position is drawn as
 * on in the current theme. The three labels then show the page and its neighbours through
 * pageName.
 */
package app.smarthome.core.ui;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import java.util.List;

/**
 * Follows the room pager: the selected room becomes the current one, its dot is lit and the room
 * names above the pager show it and its neighbours. Pages are the local rooms first, then the
 * cloud units.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final ActivityMainTablet activity;
    public final TextView actualRoom;
    /**
     * Each dot's tag is compared with the boxed Integer position, so tags must be Integers equal
     * to page positions.
     */
    public final List<ImageView> dots;
    public final LinearLayout.LayoutParams params;
    public final TextView leftRoom;
    public final TextView rightRoom;

    public PageChangeListener(ActivityMainTablet activity, TextView actualRoom, List<ImageView> dots,
                              LinearLayout.LayoutParams params, TextView leftRoom, TextView rightRoom) {
        this.activity = activity;
        this.actualRoom = actualRoom;
        this.dots = dots;
        this.params = params;
        this.leftRoom = leftRoom;
        this.rightRoom = rightRoom;
    }

    /**
     * Returns "" outside both lists, so the left label is blank on the first page and the right
     * label is blank on the last. With 2 cloud entries and 3 eLANs, position 3 gives the second
     * eLAN's host in upper case.
     */
    public final String pageName(int position) {
        if (position < 0 || position >= activity.cloudList.size() + activity.elanList.size()) {
            return "";
        }
        if (position < activity.cloudList.size()) {
            return activity.cloudList.get(position).label.toUpperCase();
        }
        return activity.elanList.get(position - activity.cloudList.size()).host.toUpperCase();
    }

    @Override
    public void onPageSelected(int position) {
        activity.selectedPage = position;
        // Afterwards exactly one of currentIndex and currentLocalIndex is non-negative, with -1
        // marking the other kind; currentItem is null for cloud pages.
        if (position < activity.cloudList.size()) {
            activity.currentIndex = position;
            activity.currentLocalIndex = -1;
            activity.currentItem = null;
            activity.currentKey = activity.cloudList.get(position).label;
        } else {
            activity.currentIndex = -1;
            activity.currentLocalIndex = position - activity.cloudList.size();
            activity.currentItem = activity.elanList.get(activity.currentLocalIndex);
            // An eLAN page's key joins host and serial, so host "hall" and serial "A1" give
            // "hall:A1".
            activity.currentKey = activity.currentItem.host + ":" + activity.currentItem.serial;
        }

        for (ImageView dot : dots) {
            // equals compares the tag with the boxed position, so a tag stored as the String "2"
            // would never match.
            if (dot.getTag().equals(position)) {
                dot.setImageResource(activity.whiteTheme ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
            } else {
                dot.setImageResource(activity.whiteTheme ? R.drawable.w_tecky_stranky_off : R.drawable.tecky_stranky_off);
            }
        }

        actualRoom.setText(pageName(position));
        leftRoom.setText(pageName(position - 1));
        rightRoom.setText(pageName(position + 1));
    }

    /**
     * Scroll progress is not tracked; only settled selections change state.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
