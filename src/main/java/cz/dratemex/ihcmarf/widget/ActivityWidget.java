/*
 * Draws the home-screen widget and answers its broadcasts. onUpdate binds each widget's list to
 * WidgetService and gives its rows one ACTION_CLICK template; onReceive turns ACTION_UPDATE into a
 * redraw posted to the main thread and ACTION_CLICK into onItemClick. A click builds a fresh
 * WidgetRemoteViewsFactory and loads it, so the row position in the broadcast is looked up in a
 * list read at tap time. The type of the item found there picks the action: a command, a scene run
 * or an applied state.
 */
package cz.dratemex.ihcmarf.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.voice.VoicePopUp;

import app.cloud.CommandSender;
import app.model.Device;
import app.model.Device2;
import app.model.Scene;
import app.widget.WidgetRemoteViewsFactory;
import app.widget.WidgetUpdateRunnable;

/**
 * The home-screen widget: a list of the devices and scenes chosen in ActivityWidgetSettings, filled
 * by WidgetService. A tap on a row comes back here as ACTION_CLICK with the row's position and
 * switches the item behind it; ACTION_UPDATE redraws every widget.
 */
public class ActivityWidget extends AppWidgetProvider {

    /**
     * Broadcast by ActivityWidgetSettings after Save; onReceive answers it by redrawing every
     * widget of this provider.
     */
    public static final String ACTION_UPDATE = "cz.dratemex.ihcmarf.widget.ACTION_UPDATE";
    public static final String ACTION_CLICK = "cz.dratemex.ihcmarf.widget.ACTION_CLICK";
    /**
     * onReceive reads this extra as the tapped row's position for onItemClick; a missing extra
     * gives -1, which the range check in onItemClick drops.
     */
    public static final String EXTRA_WIDGET_ID = "cz.dratemex.ihcmarf.widget.EXTRA_WIDGET_ID";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets its own RemoteViews; an empty array redraws nothing.
        for (int appWidgetId : appWidgetIds) {
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // A distinct data uri per widget, so each widget gets its own factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.activity_widget);
            // The list's rows come from WidgetService, which builds a WidgetRemoteViewsFactory
            // from this intent.
            widget.setRemoteAdapter(R.id.words, serviceIntent);

            Intent clickIntent = new Intent(context, ActivityWidget.class).setAction(ACTION_CLICK);
            // Rows fill in this template, so each row tap comes back to onReceive as ACTION_CLICK;
            // with request code 0 and the same intent, every widget shares one PendingIntent.
            widget.setPendingIntentTemplate(R.id.words, PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // The voice button starts VoicePopUp as a service directly and does not pass through
            // this provider.
            widget.setOnClickPendingIntent(R.id.voiceButton, PendingIntent.getService(context, 0, new Intent(context, VoicePopUp.class), 0));

            appWidgetManager.updateAppWidget(appWidgetId, widget);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes the standard widget actions, such as the update that calls
        // onUpdate, so the two custom actions are checked after it.
        super.onReceive(context, intent);

        if (ACTION_UPDATE.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // The ids of every widget of this provider, not only the one that sent the broadcast.
            int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, ActivityWidget.class));
            // The redraw is queued on the main looper instead of running inside onReceive.
            new Handler(Looper.getMainLooper()).post(new WidgetUpdateRunnable(this, context, manager, widgetIds));
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            onItemClick(context, intent, intent.getIntExtra(EXTRA_WIDGET_ID, -1));
        }
    }

    /**
     * Loads the rows as the widget's factory does and switches the one at the position.
     */
    public void onItemClick(Context context, Intent intent, int position) {
        // Built from the click intent and loaded at once, so the position is matched against the
        // items as stored now.
        WidgetRemoteViewsFactory factory = new WidgetRemoteViewsFactory(context, intent);
        factory.onDataSetChanged();

        // Drops the -1 of a missing extra and any position past the end of the reloaded list.
        if (position < 0 || position >= factory.items.size()) {
            return;
        }

        Object item = factory.items.get(position);

        if (item instanceof Device2) {
            Device2.sendCommand((Device2) item);
        } else if (item instanceof Scene) {
            Scene scene = (Scene) item;
            Toast.makeText(context, R.string.sceneInProgress, Toast.LENGTH_SHORT).show();
            CommandSender.INSTANCE.runScene(scene.key, "http://" + scene.group + "/api/scenes/");
        } else if (item instanceof Device) {
            Device.applyState((Device) item, false, -1);
        }
    }

}
