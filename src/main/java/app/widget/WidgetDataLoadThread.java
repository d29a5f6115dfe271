/*
 * Fetches the widget's data off the caller's thread and stores each result on the factory through
 * its static setters: devices, rooms, climate devices, holiday records and scenes. rebuildItems
 * runs last because it reads the four arrays set before it. onDataSetChanged starts this thread
 * and joins it, so the factory is filled before that method returns.
 */
package app.widget;

import cz.dratemex.ihcmarf.common.Application;

import app.prefs.FeatureFlags;
import app.loader.CloudRoomDeviceContract;
import app.loader.CloudSceneContract;
import app.loader.DeviceTable;
import app.loader.SceneTable;
import app.loader.ScheduleLoader;

public class WidgetDataLoadThread extends Thread {

    public final WidgetRemoteViewsFactory factory;

    public WidgetDataLoadThread(WidgetRemoteViewsFactory factory) {
        this.factory = factory;
    }

    @Override
    public void run() {
        WidgetRemoteViewsFactory.setDevices(factory, DeviceTable.getWidgetDevices(Application.getResolver()));
        WidgetRemoteViewsFactory.setRooms(factory, ScheduleLoader.loadAll());
        WidgetRemoteViewsFactory.setClimateDevices(factory, CloudRoomDeviceContract.findWidgets(Application.getResolver()));
        WidgetRemoteViewsFactory.setHolidayScenes(factory, CloudSceneContract.findWidgets(Application.getResolver()));
        // Scenes are loaded differently depending on the CLOUD_CONNECTED flag.
        WidgetRemoteViewsFactory.setScenes(factory, SceneTable.queryWidgets(Application.getResolver(), FeatureFlags.INSTANCE.getFlag("CLOUD_CONNECTED")));
        WidgetRemoteViewsFactory.rebuildItems(factory);
    }

}
