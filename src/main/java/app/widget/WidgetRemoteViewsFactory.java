/*
 * Supplies the rows of a home-screen collection widget. getViewAt renders each entry of items, a
 * mixed list of Device2, Scene, Device and StatusRecord objects, into one shared RemoteViews built
 * from widget_layout. When the framework calls onDataSetChanged, a WidgetDataLoadThread fetches
 * all sources, stores them through the static setters and calls rebuildItems, and onDataSetChanged
 * blocks until it finishes. getCount sets the empty flag that getViewAt reads, so an empty list
 * shows a single placeholder row. Each row carries its position in a fill-in intent for click
 * handling.
 */
package app.widget;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.widget.ActivityWidget;

import app.prefs.IconResolver;
import app.model.Channel2;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceChannel2;
import app.model.Scene;
import app.model.StatusRecord;
import app.model.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    public Context context = null;
    /**
     * Flat list rendered by getViewAt, in the order rebuildItems adds them; because it mixes four
     * classes, getViewAt tells entries apart with instanceof.
     */
    public List<Object> items = new ArrayList<Object>();
    /**
     * Used only to label Device2 rows; setRooms replaces the whole list, so this initial empty
     * list matters only before the first load.
     */
    public List<Zone> rooms = new ArrayList<Zone>();
    /**
     * Source arrays copied into items by rebuildItems; all four must be non-null by then, since
     * Collections.addAll throws NullPointerException on a null array.
     */
    public Device2[] devices;
    public Device[] climateDevices;
    public StatusRecord[] holidayScenes;
    public Scene[] scenes;
    public int appWidgetId;
    /**
     * Created lazily on the first getViewAt call and reused for every position after that.
     */
    public RemoteViews remoteViews;
    /**
     * Written by getCount and read by getViewAt, so it reflects the item count seen at the last
     * getCount call.
     */
    public boolean empty = false;

    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to AppWidgetManager.INVALID_APPWIDGET_ID when the launching intent carries no
        // widget id extra.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so the placeholder text appears instead of nothing;
        // for example 0 items gives count 1 with empty true, while 3 items gives 3 with empty
        // false.
        if (items.size() > 0) {
            empty = false;
            return items.size();
        } else {
            empty = true;
            return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so after a rebuild the same id can name a different item.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Because this single instance serves every row, a property set for one position stays set
        // for the next unless overwritten, which is why the branches below set visibilities
        // explicitly.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        }

        // Placeholder row: the text takes the device name slot and the other controls are hidden;
        // it depends on getCount having run first to set empty.
        if (empty) {
            remoteViews.setTextViewText(R.id.deviceName, "No devices or scenes");
            remoteViews.setViewVisibility(R.id.roomName, INVISIBLE);
            remoteViews.setViewVisibility(R.id.clickButton, INVISIBLE);
            remoteViews.setViewVisibility(R.id.tempValueLayout, GONE);
            remoteViews.setViewVisibility(R.id.tempTwoValueLayout, GONE);
            remoteViews.setViewVisibility(R.id.widgetAutomat, INVISIBLE);
        } else {
            // Hidden up front so that only a branch that finds an active or locked automat channel
            // shows it.
            remoteViews.setViewVisibility(R.id.widgetAutomat, INVISIBLE);

            if (items.get(position) instanceof Device2) {
                Device2 control = (Device2) items.get(position);

                remoteViews.setViewVisibility(R.id.roomName, INVISIBLE);
                // The first room whose sequence equals the control's uid supplies the label; with
                // no match the label stays hidden.
                for (Zone room : rooms) {
                    if (control.uid == room.sequence) {
                        remoteViews.setViewVisibility(R.id.roomName, VISIBLE);
                        remoteViews.setTextViewText(R.id.roomName, room.name);
                        break;
                    }
                }

                Channel2 channel;
                Channel2 automat;

                remoteViews.setTextViewText(R.id.deviceName, control.label);
                // The first entry of the kind's icon array is the device icon.
                remoteViews.setImageViewResource(R.id.deviceIcon, IconResolver.getIcons(control.type)[0]);
                remoteViews.setViewVisibility(R.id.clickButton, VISIBLE);
                remoteViews.setViewVisibility(R.id.tempValueLayout, GONE);
                remoteViews.setViewVisibility(R.id.tempTwoValueLayout, GONE);

                if (control.isLocked()) {
                    remoteViews.setViewVisibility(R.id.widgetLocked, VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.widgetLocked, INVISIBLE);
                }

                switch (Device2.detectControlTypeLegacy(control)) {
                    case white:
                    case rgb:
                    case integer:
                        channel = control.getState(Channel2.ChannelType.brightness);

                        if (channel != null) {
                            // Any brightness above zero shows the on button, e.g. 40 gives
                            // widget_on and 0 gives widget.
                            int icon = channel.intValue > 0 ? R.drawable.widget_on : R.drawable.widget;
                            remoteViews.setImageViewResource(R.id.clickButton, icon);
                        }

                        automat = control.getState(Channel2.ChannelType.automat);

                        if (automat != null && automat.active) {
                            remoteViews.setViewVisibility(R.id.widgetAutomat, VISIBLE);
                        }
                        break;

                    case heatTwoTemp:
                        remoteViews.setViewVisibility(R.id.clickButton, GONE);
                        remoteViews.setViewVisibility(R.id.tempValueLayout, GONE);
                        remoteViews.setViewVisibility(R.id.tempTwoValueLayout, VISIBLE);

                        // Inner and outer readings are printed as the raw double with a degree
                        // sign, e.g. 21.5 becomes "21.5°"; a missing channel shows "-".
                        Channel2 temp = control.getState(Channel2.ChannelType.temperatureIn);

                        if (temp != null) {
                            remoteViews.setTextViewText(R.id.tempValueOne, temp.doubleValue + "°");
                        } else {
                            remoteViews.setTextViewText(R.id.tempValueOne, "-");
                        }

                        temp = control.getState(Channel2.ChannelType.temperatureOut);

                        if (temp != null) {
                            remoteViews.setTextViewText(R.id.tempValueTwo, temp.doubleValue + "°");
                        } else {
                            remoteViews.setTextViewText(R.id.tempValueTwo, "-");
                        }
                        break;

                    case shutters:
                        // The rollUp channel is used when present, otherwise rollDown.
                        channel = control.getState(Channel2.ChannelType.rollUp);

                        if (channel == null) {
                            channel = control.getState(Channel2.ChannelType.rollDown);
                        }

                        if (channel != null) {
                            int[] icons = IconResolver.getStateIcons(control.type);
                            // An active channel picks index 3 of the state icons for shutters and
                            // blinds and index 1 for any other kind; an inactive one picks index
                            // 0.
                            int id = channel.active ? icons[control.type == Device2.DeviceKind.shutters || control.type == Device2.DeviceKind.blinds ? 3 : 1] : icons[0];
                            remoteViews.setImageViewResource(R.id.clickButton, id);
                        }

                        automat = control.getState(Channel2.ChannelType.automat);

                        if (automat != null && automat.active) {
                            remoteViews.setViewVisibility(R.id.widgetAutomat, VISIBLE);
                        }
                        break;

                    case heatCollArea:
                    case heatReal:
                    case heatThermoVentil:
                        remoteViews.setViewVisibility(R.id.clickButton, GONE);
                        remoteViews.setViewVisibility(R.id.tempValueLayout, VISIBLE);
                        remoteViews.setViewVisibility(R.id.tempTwoValueLayout, GONE);

                        // Single-temperature types show one reading, or "-" when the device has no
                        // temperature channel.
                        channel = control.getState(Channel2.ChannelType.temperature);

                        if (channel != null) {
                            remoteViews.setTextViewText(R.id.tempValue, channel.doubleValue + "°");
                        } else {
                            remoteViews.setTextViewText(R.id.tempValue, "-");
                        }
                        break;

                    default:
                        // Remaining types use the on channel's active flag to choose the button
                        // icon.
                        channel = control.getState(Channel2.ChannelType.on);

                        if (channel != null) {
                            int icon = channel.active ? R.drawable.widget_on : R.drawable.widget;
                            remoteViews.setImageViewResource(R.id.clickButton, icon);
                        }

                        automat = control.getState(Channel2.ChannelType.automat);

                        if (automat != null && automat.active) {
                            remoteViews.setViewVisibility(R.id.widgetAutomat, VISIBLE);
                        }
                        break;
                }
            }

            if (items.get(position) instanceof Device) {
                Device device = (Device) items.get(position);

                // The gateway MAC goes into the room field without changing that field's
                // visibility.
                remoteViews.setTextViewText(R.id.roomName, device.gatewayMac);

                remoteViews.setTextViewText(R.id.deviceName, device.name);
                remoteViews.setImageViewResource(R.id.deviceIcon, IconResolver.getIcons(device.icon)[0]);
                remoteViews.setViewVisibility(R.id.clickButton, VISIBLE);
                remoteViews.setViewVisibility(R.id.tempValueLayout, GONE);
                remoteViews.setViewVisibility(R.id.tempTwoValueLayout, GONE);

                if (device.readOnly) {
                    remoteViews.setViewVisibility(R.id.widgetLocked, VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.widgetLocked, INVISIBLE);
                }

                DeviceChannel2 channel;

                // Mirrors the Device2 cases using DeviceChannel2 values; here the automat marker
                // appears when the channel reports itself locked.
                switch (Device.detectType(device)) {
                    case white:
                    case rgb:
                    case integer:
                        channel = device.findState(DeviceChannel2.ChannelType.brightness);
                        // An output value above zero selects the on icon.
                        int icon = channel.getOutputValue(false, false) > 0 ? R.drawable.widget_on : R.drawable.widget;
                        remoteViews.setImageViewResource(R.id.clickButton, icon);

                        if (channel.isLocked()) {
                            remoteViews.setViewVisibility(R.id.widgetAutomat, VISIBLE);
                        }
                        break;

                    case heatTwoTemp:
                        remoteViews.setViewVisibility(R.id.clickButton, GONE);
                        remoteViews.setViewVisibility(R.id.tempValueLayout, GONE);
                        remoteViews.setViewVisibility(R.id.tempTwoValueLayout, VISIBLE);

                        channel = device.findState(DeviceChannel2.ChannelType.temperatureIN);

                        if (channel != null) {
                            // These temperatures are stored in hundredths, so 2150 displays as
                            // "21.5°".
                            remoteViews.setTextViewText(R.id.tempValueOne, channel.getStateFor(DeviceChannel2.ChannelType.temperatureIN) / 100.0 + "°");
                        } else {
                            remoteViews.setTextViewText(R.id.tempValueOne, "-");
                        }

                        channel = device.findState(DeviceChannel2.ChannelType.temperatureOUT);

                        if (channel != null) {
                            remoteViews.setTextViewText(R.id.tempValueTwo, channel.getStateFor(DeviceChannel2.ChannelType.temperatureIN) / 100.0 + "°");
                        } else {
                            remoteViews.setTextViewText(R.id.tempValueTwo, "-");
                        }
                        break;

                    case shutters:
                        channel = device.findState(DeviceChannel2.ChannelType.rollUp);
                        if (channel != null) {
                            int[] icons = IconResolver.getStateIcons(device.icon);
                            // Same icon choice as the Device2 branch, with a positive channel
                            // value counting as active.
                            int id = channel.getChannelValue(false, false) > 0 ? icons[device.icon == Device2.DeviceKind.shutters || device.icon == Device2.DeviceKind.blinds ? 3 : 1] : icons[0];
                            remoteViews.setImageViewResource(R.id.clickButton, id);
                        }

                        DeviceChannel2 rollDown = device.findState(DeviceChannel2.ChannelType.rollDown);
                        // The automat marker follows the lock state of the rollDown channel.
                        if (rollDown != null && rollDown.isLocked()) {
                            remoteViews.setViewVisibility(R.id.widgetAutomat, VISIBLE);
                        }
                        break;

                    case heatCollArea:
                    case heatReal:
                    case heatThermoVentil:
                        remoteViews.setViewVisibility(R.id.clickButton, GONE);
                        remoteViews.setViewVisibility(R.id.tempValueLayout, VISIBLE);
                        remoteViews.setViewVisibility(R.id.tempTwoValueLayout, GONE);

                        channel = device.findState(DeviceChannel2.ChannelType.temperature);

                        if (channel != null) {
                            remoteViews.setTextViewText(R.id.tempValue, channel.getStateFor(DeviceChannel2.ChannelType.temperatureIN) / 100.0 + "°");
                        } else {
                            // Falls back to the actual reading of the temperatures channel, and to
                            // "-" when neither channel exists.
                            channel = device.findState(DeviceChannel2.ChannelType.temperatures);

                            if (channel != null) {
                                remoteViews.setTextViewText(R.id.tempValue, channel.getStateFor(DeviceChannel2.ChannelType.temperatureAct) / 100.0 + "°");
                            } else {
                                remoteViews.setTextViewText(R.id.tempValue, "-");
                            }
                        }
                        break;

                    default:
                        channel = device.findState(DeviceChannel2.ChannelType.on);
                        // Any positive raw value of the on channel shows the on button.
                        icon = channel.getRawValue(false) > 0 ? R.drawable.widget_on : R.drawable.widget;
                        remoteViews.setImageViewResource(R.id.clickButton, icon);

                        if (channel.isLocked()) {
                            remoteViews.setViewVisibility(R.id.widgetAutomat, VISIBLE);
                        }
                        break;
                }
            }

            if (items.get(position) instanceof Scene) {
                Scene scene = (Scene) items.get(position);
                remoteViews.setTextViewText(R.id.deviceName, scene.label);
                // Scenes use index 2 of their icon set and carry the upper-cased scenes string in
                // the room field.
                remoteViews.setImageViewResource(R.id.deviceIcon, IconResolver.getSceneIcons(scene.icon, true)[2]);
                remoteViews.setViewVisibility(R.id.roomName, VISIBLE);
                remoteViews.setTextViewText(R.id.roomName, Application.getResString(R.string.scenes).toUpperCase());
                remoteViews.setViewVisibility(R.id.clickButton, VISIBLE);
                remoteViews.setViewVisibility(R.id.tempValueLayout, GONE);
                remoteViews.setViewVisibility(R.id.tempTwoValueLayout, GONE);
                // Scene and holiday rows always show the plain button and never the lock marker.
                remoteViews.setImageViewResource(R.id.clickButton, R.drawable.widget);
                remoteViews.setViewVisibility(R.id.widgetLocked, INVISIBLE);
            }

            if (items.get(position) instanceof StatusRecord) {
                StatusRecord holiday = (StatusRecord) items.get(position);

                remoteViews.setTextViewText(R.id.deviceName, holiday.text);
                // Holiday records use a fixed icon and show their text as the name.
                remoteViews.setImageViewResource(R.id.deviceIcon, R.drawable.nastaveni_sceny_dovolena);
                remoteViews.setViewVisibility(R.id.roomName, VISIBLE);
                remoteViews.setTextViewText(R.id.roomName, Application.getResString(R.string.scenes).toUpperCase());
                remoteViews.setViewVisibility(R.id.clickButton, VISIBLE);
                remoteViews.setViewVisibility(R.id.tempValueLayout, GONE);
                remoteViews.setViewVisibility(R.id.tempTwoValueLayout, GONE);
                remoteViews.setImageViewResource(R.id.clickButton, R.drawable.widget);
                remoteViews.setViewVisibility(R.id.widgetLocked, INVISIBLE);
            }
        }

        // Fill-in extras are merged into the collection's pending intent template, so a tap
        // reports which row was pressed; the row position is stored twice, under
        // ActivityWidget.EXTRA_WIDGET_ID and under "position", and is 0 on the placeholder row.
        final Intent fillInIntent = new Intent();
        final Bundle extras = new Bundle();
        extras.putInt(ActivityWidget.EXTRA_WIDGET_ID, position);
        fillInIntent.putExtras(extras);

        fillInIntent.putExtra("position", position);
        remoteViews.setOnClickFillInIntent(R.id.clickLayout, fillInIntent);

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the framework use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row inflates widget_layout, so there is one view type.
        return 1;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        Log.e("onDataSetChanged", "true");

        // The framework may block here: the loader fills the fields and calls rebuildItems, and
        // join makes this method return only once items is ready for the following getCount. An
        // interrupt is ignored and the method then returns without waiting further.
        final Thread thread = new WidgetDataLoadThread(this);
        thread.start();

        try {
            thread.join();
        } catch (InterruptedException e) { }
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Static setters used by WidgetDataLoadThread; each stores its value on the given factory and
     * returns it unchanged.
     */
    public static List setRooms(WidgetRemoteViewsFactory factory, List devices) {
        factory.rooms = devices;
        return devices;
    }

    public static Device2[] setDevices(WidgetRemoteViewsFactory factory, Device2[] devices) {
        factory.devices = devices;
        return devices;
    }

    public static Device[] setClimateDevices(WidgetRemoteViewsFactory factory, Device[] devices) {
        factory.climateDevices = devices;
        return devices;
    }

    public static StatusRecord[] setHolidayScenes(WidgetRemoteViewsFactory factory, StatusRecord[] scenes) {
        factory.holidayScenes = scenes;
        return scenes;
    }

    public static void rebuildItems(WidgetRemoteViewsFactory factory) {
        factory.rebuildItems();
    }

    public static Scene[] setScenes(WidgetRemoteViewsFactory factory, Scene[] scenes) {
        factory.scenes = scenes;
        return scenes;
    }

    /**
     * Rebuilds items from scratch in a fixed order: devices, scenes, climate devices, holiday
     * records. For example 2 devices, 1 scene, 1 climate device and no holidays give positions 0
     * and 1 as Device2, 2 as Scene and 3 as Device.
     */
    public final void rebuildItems() {
        items.clear();
        Collections.addAll(items, devices);
        Collections.addAll(items, scenes);
        Collections.addAll(items, climateDevices);
        Collections.addAll(items, holidayScenes);
    }

}
