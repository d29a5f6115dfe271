/*
 * Collapse listener that hides the activity's choose view whenever any group collapses, whatever
 * its position. INVISIBLE keeps the view's layout space.
 */
package app.weather;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

public class WeatherGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

    public final ActivityWeatherSettings settings;

    public WeatherGroupCollapseListener(ActivityWeatherSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        settings.findViewById(R.id.choose).setVisibility(View.INVISIBLE);
    }
}
