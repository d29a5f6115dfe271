/*
 * Handles taps on a checkable row of the widget settings list: it flips the check mark, then
 * writes the new state into a flag on the matching item in the owner activity's lists. Kind 1
 * addresses the scenes list followed by the holiday scenes list; any other kind addresses the
 * devices list followed by the climate devices list.
 */
package app.widget;

import android.view.View;
import android.widget.CheckedTextView;

import cz.dratemex.ihcmarf.widget.ActivityWidgetSettings;

public class WidgetToggleClickListener implements View.OnClickListener {

    public final CheckedTextView view;
    public final int kind;
    public final int position;
    public final ActivityWidgetSettings.ItemAdapter owner;

    public WidgetToggleClickListener(ActivityWidgetSettings.ItemAdapter owner, CheckedTextView view, int kind, int position) {
        this.owner = owner;
        this.view = view;
        this.kind = kind;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Toggled first so the writes below store the new state.
        view.setChecked(!view.isChecked());

        // kind 1 is the scene list, anything else the device list
        if (kind != 1) {
            // Positions past the end of the first list continue into the second, e.g. with 3
            // devices position 4 is climate device 1.
            if (position < ActivityWidgetSettings.getDevices(owner.this$0).size()) {
                ActivityWidgetSettings.getDevices(owner.this$0).get(position).inProgress = view.isChecked();
            } else {
                ActivityWidgetSettings.getClimateDevices(owner.this$0).get(position - ActivityWidgetSettings.getDevices(owner.this$0).size()).updated = view.isChecked();
            }
        } else {
            if (position < ActivityWidgetSettings.getScenes(owner.this$0).size()) {
                ActivityWidgetSettings.getScenes(owner.this$0).get(position).selected = view.isChecked();
            } else {
                ActivityWidgetSettings.getHolidayScenes(owner.this$0).get(position - ActivityWidgetSettings.getScenes(owner.this$0).size()).changed = view.isChecked();
            }
        }
    }

}
