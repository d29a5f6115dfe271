/*
 * Expand listener that keeps at most one group of the activity's expandable list open and shows
 * the choose view. The index of the open group lives on the activity, and -1 there skips the
 * collapse step.
 */
package app.weather;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

public class WeatherGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

    public final ActivityWeatherSettings settings;

    public WeatherGroupExpandListener(ActivityWeatherSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Keep only one group open at a time
        if (ActivityWeatherSettings.getExpandedGroup(settings) != -1
                && groupPosition != ActivityWeatherSettings.getExpandedGroup(settings)) {
            // Re-expanding the group that is already open skips this, so it is not collapsed
            // against itself.
            ActivityWeatherSettings.getExpandableList(settings).collapseGroup(ActivityWeatherSettings.getExpandedGroup(settings));
        }
        ActivityWeatherSettings.setExpandedGroup(settings, groupPosition);
        // This comes after the collapse, so a collapse callback that hides choose cannot leave it
        // hidden for the new group.
        settings.findViewById(R.id.choose).setVisibility(View.VISIBLE);
    }
}
