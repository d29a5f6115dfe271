/*
 * Runs the widget provider's onUpdate for the given widget ids, then marks their R.id.words
 * collection as changed, which makes the framework call onDataSetChanged on each widget's factory
 * and redraw its rows.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.widget.ActivityWidget;

public class WidgetUpdateRunnable implements Runnable {

    public final ActivityWidget widget;
    public final Context context;
    public final AppWidgetManager manager;
    public final int[] widgetIds;

    public WidgetUpdateRunnable(ActivityWidget widget, Context context, AppWidgetManager manager, int[] widgetIds) {
        this.widget = widget;
        this.context = context;
        this.manager = manager;
        this.widgetIds = widgetIds;
    }

    @Override
    public void run() {
        Log.e("onUpdate RUNNABLE", "true");
        widget.onUpdate(context, manager, widgetIds);
        manager.notifyAppWidgetViewDataChanged(widgetIds, R.id.words);
    }

}
