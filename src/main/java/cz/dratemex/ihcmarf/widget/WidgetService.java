package cz.dratemex.ihcmarf.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.WidgetRemoteViewsFactory;

/**
 * Hands the widget's list its rows: one WidgetRemoteViewsFactory per widget.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A new factory per request. Which widget it serves comes from the intent, which
        // ActivityWidget.onUpdate makes distinct per widget.
        return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
    }

}
