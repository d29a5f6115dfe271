/*
 * Shows the scenes and devices of one selected room or controller in a RecyclerView grid, and
 * turns taps, long presses and press-and-hold gestures into device commands or detail screens.
 * onCreateView resolves currentRoomId, builds the adapter over the scene and device lists, and
 * starts three cursor loaders. onLoadFinished routes each cursor by loader id into loadScenes,
 * loadDevices or a reapplied selection. The loaders are recreated on every resume. currentRoomId
 * decides which device loader is built: a "host:serial" value selects a controller, and anything
 * else is a house id. While a device is held, touchActive makes loadDevices defer the adapter
 * refresh by setting pendingRefresh.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.devices.ActivityActionDevices;

import app.activity.DevicesRefreshListener;
import app.activity.DevicesTouchListener;
import app.activity.LoadingBeginReceiver;
import app.activity.LoadingFinishedReceiver;
import app.cloud.CommandSender;
import app.device.listener.RoomItemListener;
import app.device.listener.RoomPagingListener;
import app.loader.CloudRoomContract;
import app.loader.CloudRoomDeviceContract;
import app.loader.CursorMapper;
import app.loader.ElanContract;
import app.loader.PlaceTable;
import app.loader.SceneTable;
import app.loader.ScheduleLoader;
import app.model.BitFrame;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceChannel;
import app.model.DeviceChannel2;
import app.model.DeviceCommand;
import app.model.DeviceKey;
import app.model.Room;
import app.model.Scene;
import app.prefs.CloudRequestController;
import app.prefs.FeatureFlags;
import app.prefs.RefreshFinishedReceiver;
import app.room.adapter.RoomDetailAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment showing the devices and scenes of a room. Tapping a device switches it, a long tap opens its detail.
 */
public class FragDevices extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks<Cursor>, RoomItemListener, RoomPagingListener {

    /**
     * Inflated and then set to GONE in onCreateView; it still gets the tablet column count there.
     */
    public GridView devicesGrid;
    public RecyclerView deviceRecyclerView;
    /**
     * Filled in onCreateView and searched to resolve currentRoomId into selectedRoom.
     */
    public List<Room> rooms;
    /**
     * Filled in onCreateView; a "host:serial" currentRoomId is matched against these entries to
     * find selectedElan.
     */
    public List<DeviceKey> elans;
    /**
     * Device2 rows from loader 2 whose cursor has no "addresses" column. Click and touch handlers
     * index them at adapter position minus scenes.size().
     */
    public List<Device2> devices = new ArrayList<>();
    /**
     * Either a house id or a "host:serial" pair. onCreateLoader reads it only when loaders 0 and 2
     * are created, so a new value takes effect after those loaders are recreated.
     */
    public String currentRoomId = "";
    /**
     * Device rows from loader 2 whose cursor has an "addresses" column. The click and touch
     * handlers check these first, using the adapter position directly as the index.
     */
    public List<Device> switchDevices = new ArrayList<>();
    public List<Scene> scenes = new ArrayList<>();
    public RoomDetailAdapter deviceAdapter;
    public Room selectedRoom;
    public DeviceKey selectedElan;
    /**
     * Grid column count, raised to 5 on tablets. onCreateView sets it before the GridLayoutManager
     * is built.
     */
    public int spanCount = 3;
    public String selectedName;
    /**
     * True between a press and its release on a held switch or bool device, set by onDeviceTouch.
     */
    public boolean touchActive = false;
    /**
     * Set by loadDevices when new data arrives while touchActive is true, so the skipped adapter
     * refresh is recorded.
     */
    public boolean pendingRefresh = false;
    /**
     * Created on the first onStart and reused afterwards.
     */
    public RefreshFinishedReceiver loadingReceiver = null;

    /**
     * Static accessor for the fragment's adapter; it is null until onCreateView has run.
     */
    public static RoomDetailAdapter getAdapter(FragDevices frag) {
        return frag.deviceAdapter;
    }

    public SwipeRefreshLayout swipeContainer;

    /**
     * Stores roomId in the arguments. onCreateView applies it only when the counts of rooms and
     * controllers are not exactly one and zero, or zero and one.
     */
    public static FragDevices newInstance(String roomId) {
        FragDevices myFragment = new FragDevices();

        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receivers may not be registered if onResume() did not run, and unregistering an
        // unregistered receiver throws IllegalArgumentException.
        try {
            getActivity().unregisterReceiver(loadingBeginReceiver);
            getActivity().unregisterReceiver(loadingFinishedReceiver);
        } catch (IllegalArgumentException e) {
            //ignore
        }
        // Loaders 0 and 1 are destroyed while paused, and onResume() recreates all three, so data reloads
        // on every resume.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
        // Ends the CloudRequestController session when the screen leaves the foreground.
        CloudRequestController.INSTANCE.stopSession();
    }

    @Override
    public void onResume() {
        super.onResume();

        // These two receivers live from resume to pause. onStart registers loadingReceiver for
        // "loadingFinished" as well, so that action reaches two receivers.
        getActivity().registerReceiver(loadingBeginReceiver, new IntentFilter("LOADING_BEGIN"));
        getActivity().registerReceiver(loadingFinishedReceiver, new IntentFilter("loadingFinished"));

        // The old loader is destroyed so that a new one is created through onCreateLoader with the
        // current currentRoomId.
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().destroyLoader(0);

        }
        getLoaderManager().restartLoader(0, null, this);

        if (getLoaderManager().getLoader(1) != null) {
            getLoaderManager().destroyLoader(1);
        }
        getLoaderManager().restartLoader(1, null, this);


        if (getLoaderManager().getLoader(2) != null) {
            getLoaderManager().destroyLoader(2);
        }
        getLoaderManager().restartLoader(2, null, this);

        // Pull-to-refresh needs at least one selected controller. With an empty selection the
        // gesture is disabled.
        if (ElanContract.getSelectedElans().isEmpty()) {
            swipeContainer.setEnabled(false);
        } else {

            swipeContainer.setEnabled(true);
        }

        // The promo flag is compared case-insensitively, so "TRUE" also disables refresh, as does
        // Application.isRefreshDisabled() regardless of the controller check above.
        if (FeatureFlags.INSTANCE.getString("isPromo").equalsIgnoreCase("true") || Application.isRefreshDisabled()) {
            swipeContainer.setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receiver needs the activity both to be built and to be registered, so nothing
        // happens while the fragment is detached.
        if (getActivity() != null) {
            if (loadingReceiver == null) {
                // The receiver is created once and re-registered on each start; onStop() unregisters it
                // so registrations do not stack.
                loadingReceiver = new RefreshFinishedReceiver(getActivity(), swipeContainer);
            }
            getActivity().registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
        }
    }

    @Override
    public void onStop() {
        if (getActivity() != null) {
            // Paired with the registration in onStart.
            getActivity().unregisterReceiver(loadingReceiver);
        }
        // Clears any running refresh spinner so it does not stay visible when the screen returns.
        swipeContainer.setRefreshing(false);
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader ids: 0 = scenes, 1 = rooms, 2 = devices in the room
        switch (id) {
            case 0:
                // Scenes for the current room id.
                return PlaceTable.createLoader(getActivity(), currentRoomId);
            case 1:
                // The room list; its result is handled in onLoadFinished case 1.
                return CursorMapper.createLoader(getActivity());
            case 2:
                if (currentRoomId != null) {
                    // A colon marks a controller id. For example "hostA:123" splits into host
                    // "hostA" and serial "123" for the controller device loader.
                    if (currentRoomId.contains(":")) {
                        String[] split = currentRoomId.split(":");
                        return CloudRoomDeviceContract.createLoaderByRoomAndMac(getActivity(), split[0], split[1]);
                    } else {
                        return ScheduleLoader.createLoader(getActivity(), currentRoomId);
                    }
                } else {
                    // A null id falls back to the house loader with null as the id.
                    return ScheduleLoader.createLoader(getActivity(), currentRoomId);
                }
            default:
                // Unknown ids get no loader.
                return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {

        // Each host activity type keeps its own disconnectedElans list. A tapped device whose
        // groupId is in it only gets a toast.
        if(getActivity() instanceof ActivityRoomMain && ((ActivityRoomMain)getActivity()).disconnectedElans.size()>0 && ((ActivityRoomMain)getActivity()).disconnectedElans.contains(((Device2) view.getTag()).groupId)) {
            Toast.makeText(getActivity(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
            return;
        }

        if(getActivity() instanceof ActivityMain && ((ActivityMain)getActivity()).disconnectedElans.size()>0 && ((ActivityMain)getActivity()).disconnectedElans.contains(((Device2) view.getTag()).groupId)) {
            Toast.makeText(getActivity(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
            return;
        }

        // The view tag holds either a Device2 or a Device, and each kind has its own dispatch
        // below.
        if (view.getTag() instanceof Device2) {
            // IR devices open the IR controller screen with "config" set to false.
            if (((Device2) view.getTag()).productType.equals("IR")) {
                startActivity(new Intent(getActivity(), ActivityIRController.class).putExtra("device", (Device2) view.getTag()).putExtra("config", false));
            } else if(Device2.detectControlType(((Device2) view.getTag())) == Device2.ControlType.gate || Device2.detectControlType(((Device2) view.getTag())) == Device2.ControlType.heatCollArea || Device2.detectControlType(((Device2) view.getTag())) == Device2.ControlType.heatThermoVentil){
                if(Application.isTablet()){
                    ((ActivityMainTablet) getActivity()).showDevice(((Device2) view.getTag()).deviceId,null);
                }else {
                    startActivity(new Intent(getActivity(), ActivityActionDevices.class).putExtra("deviceId", ((Device2) view.getTag()).deviceId));
                }
            }else{
                // Parking sensors take no tap command. Every other Device2 type gets
                // Device2.sendCommand.
                if (((Device2) view.getTag()).type != Device2.DeviceKind.parkingSensor) {
                    Device2.sendCommand((Device2) view.getTag());
                }
            }
        } else if (((Device) view.getTag()).kind == Device.FunctionKind.heat_cool_area){
            if(Application.isTablet()){
                ((ActivityMainTablet) getActivity()).showDevice(((Device) view.getTag()).name,((Device) view.getTag()).gatewayId);
            }else{
                startActivity(new Intent(getActivity(), ActivityActionDevices.class).putExtra("deviceId", ((Device) view.getTag()).name).putExtra("deviceMac", ((Device) view.getTag()).gatewayId));
            }
        }else{
            // Any other Device is switched through applyState with false and -1.
            Device.applyState(((Device) view.getTag()), false, -1);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int i, long l) {

        // Same disconnected-controller check as onItemClick, returning true so the long press is
        // still consumed.
        if(getActivity() instanceof ActivityRoomMain && ((ActivityRoomMain)getActivity()).disconnectedElans.size()>0 && ((ActivityRoomMain)getActivity()).disconnectedElans.contains(((Device2) view.getTag()).groupId)) {
            Toast.makeText(getActivity(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
            return true;
        }

        if(getActivity() instanceof ActivityMain && ((ActivityMain)getActivity()).disconnectedElans.size()>0 && ((ActivityMain)getActivity()).disconnectedElans.contains(((Device2) view.getTag()).groupId)) {
            Toast.makeText(getActivity(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
            return true;
        }

        if (view.getTag() instanceof Device2) {
            // Safeon controls and parking sensors get no detail screen on long press.
            if (!Device2.detectControlType(((Device2) view.getTag())).equals(Device2.ControlType.safeon) && ((Device2) view.getTag()).type != Device2.DeviceKind.parkingSensor) {
                if(Application.isTablet()){
                    ((ActivityMainTablet) getActivity()).showDevice(((Device2) view.getTag()).deviceId,null);
                }else {
                    startActivity(new Intent(getActivity(), ActivityActionDevices.class).putExtra("deviceId", ((Device2) view.getTag()).deviceId));
                }
            }
        } else {
            if(Application.isTablet()){
                ((ActivityMainTablet) getActivity()).showDevice(((Device) view.getTag()).name,((Device) view.getTag()).gatewayId);
            }else{
                startActivity(new Intent(getActivity(), ActivityActionDevices.class).putExtra("deviceId", ((Device) view.getTag()).name).putExtra("deviceMac", ((Device) view.getTag()).gatewayId));
            }

        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.frag_devices, container, false);

        devicesGrid = (GridView) rootView.findViewById(R.id.devices);

        // On tablets the hidden grid gets 5 columns and spanCount becomes 5 before the layout
        // manager below reads it.
        devicesGrid.setVisibility(View.GONE);
        if (Application.isTablet()) {
            devicesGrid.setNumColumns(5);
            spanCount = 5;
        }

        deviceRecyclerView = (RecyclerView) rootView.findViewById(R.id.deviceRV);

        deviceRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));

        // The adapter receives the three lists that loadScenes and loadDevices clear and refill
        // before calling notifyDataSetChanged.
        deviceAdapter = new RoomDetailAdapter(getActivity(), devices, switchDevices, scenes);

        // The adapter reports clicks, long clicks and touches back to onDeviceClick,
        // onDeviceLongClick and onDeviceTouch.
        deviceAdapter.setItemListener(this);
        deviceAdapter.setPagingListener(this);

        deviceRecyclerView.setAdapter(deviceAdapter);

        rooms = CursorMapper.getAll();
        elans = CloudRoomContract.getForSelectedDevices();


        // In ActivityPromo no room is resolved here, and currentRoomId keeps its initial value.
        if (!(getActivity() instanceof ActivityPromo)) {
            // One house and no controllers selects that house. One controller and no houses
            // selects it as "host:serial". Any other mix prefers the first house, then the first
            // controller, and then lets the "roomId" argument override.
            if (CursorMapper.count() == 1 && CloudRoomContract.getCount() == 0) {
                currentRoomId = rooms.get(0).houseId;
            } else if (CursorMapper.count() == 0 && CloudRoomContract.getCount() == 1) {
                currentRoomId = elans.get(0).host + ":" + elans.get(0).serial;
            } else {
                if (CursorMapper.count() != 0) {
                    currentRoomId = rooms.get(0).houseId;
                } else {
                    currentRoomId = elans.get(0).host + ":" + elans.get(0).serial;
                }
                if( getArguments()!=null && getArguments().getString("roomId")!=null) {
                    currentRoomId = getArguments().getString("roomId");
                }
            }

            // Both selections are cleared and then set by matching currentRoomId. Only the last
            // match in each list is kept.
            selectedElan = null;
            selectedRoom = null;

            if (currentRoomId.contains(":")) {
                String[] split = currentRoomId.split(":");
                for (int i = 0; i < elans.size(); i++) {
                    if (elans.get(i).host.equals(split[0]) && elans.get(i).serial.equals(split[1])) {
                        selectedElan = elans.get(i);
                    }
                }
            } else {

                for (int i = 0; i < rooms.size(); i++) {
                    if (rooms.get(i).houseId.equals(currentRoomId)) {
                        selectedRoom = rooms.get(i);
                    }
                }
            }

            // setSelection also fills selectedName and restarts the scenes loader for the resolved
            // id.
            setSelection(selectedRoom, selectedElan);

        }

        final android.support.v4.app.FragmentActivity activity = getActivity();
        // Assigned after the selection above. onStart, onResume and onStop all use it, so it must
        // exist before they run.
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

        // Refresh stays disabled until onResume() decides whether it is allowed.
        swipeContainer.setEnabled(false);

        // Pull-to-refresh listener
        swipeContainer.setOnRefreshListener(new DevicesRefreshListener(this, activity));

        // The touch listener gets the fragment itself, so it can use the fragment's state and
        // callbacks.
        deviceRecyclerView.addOnItemTouchListener(new DevicesTouchListener(this));

        // Starts all three loaders with the currentRoomId resolved above.
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().destroyLoader(0);
        }
        getLoaderManager().restartLoader(0, null, this);

        if (getLoaderManager().getLoader(1) != null) {
            getLoaderManager().destroyLoader(1);
        }
        getLoaderManager().restartLoader(1, null, this);

        if (getLoaderManager().getLoader(2) != null) {
            getLoaderManager().destroyLoader(2);
        }
        getLoaderManager().restartLoader(2, null, this);

        return rootView;
    }

    /**
     * Built together with the fragment and registered only between onResume and onPause.
     */
    public BroadcastReceiver loadingBeginReceiver = new LoadingBeginReceiver(this);

    public BroadcastReceiver loadingFinishedReceiver = new LoadingFinishedReceiver(this);

    @Override
    public void onLoadingBegin() {
    }

    @Override
    public void onLoadingEnd() {
    }

    /**
     * Rebuilds the scene list from scratch each time, so a null cursor leaves it empty.
     */
    public final void loadScenes(Cursor data) {
        scenes.clear();
        if (data != null) {
            while (data.moveToNext()) {
                scenes.add(SceneTable.fromCursor(data));
            }
        }

        deviceAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDeviceLongClick(View v, int position) {

        // Negative adapter positions are ignored.
        if (position < 0) {
            return;
        }

        // Positions below switchDevices.size() address switch devices, which open their detail by
        // name and gateway id.
        if (switchDevices.size() > 0 && position < switchDevices.size()) {
            if(Application.isTablet()){
                ((ActivityMainTablet) getActivity()).showDevice(switchDevices.get(position).name,switchDevices.get(position).gatewayId);
            }else{
                startActivity(new Intent(getActivity(), ActivityActionDevices.class).putExtra("deviceId", switchDevices.get(position).name).putExtra("deviceMac", switchDevices.get(position).gatewayId));
            }

        } else {

            // Other positions map past the scenes. For example, with 2 scenes and 3 devices,
            // position 4 opens devices.get(2), while position 5 fails 5-2<3 and does nothing.
            if (position >= scenes.size() && devices.size()>0 && position-scenes.size()<devices.size()) {

                final Device2 d2 = devices.get(position - (scenes.size()));

                if(getActivity() instanceof ActivityRoomMain && ((ActivityRoomMain)getActivity()).disconnectedElans.size()>0 && ((ActivityRoomMain)getActivity()).disconnectedElans.contains(d2.groupId)) {
                    Toast.makeText(getActivity(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(getActivity() instanceof ActivityMain && ((ActivityMain)getActivity()).disconnectedElans.size()>0 && ((ActivityMain)getActivity()).disconnectedElans.contains(d2.groupId)) {
                    Toast.makeText(getActivity(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
                    return;
                }

                // As with onItemLongClick, safeon controls and parking sensors open no detail.
                if (!Device2.detectControlType(d2).equals(Device2.ControlType.safeon) && d2.type != Device2.DeviceKind.parkingSensor) {
                    if(Application.isTablet()){
                        ((ActivityMainTablet) getActivity()).showDevice(d2.deviceId,null);
                    }else {
                        startActivity(new Intent(getActivity(), ActivityActionDevices.class).putExtra("deviceId", d2.deviceId));
                    }
                }
            }
        }
    }

    /**
     * Both device lists are cleared and refilled from the cursor produced by whichever loader
     * onCreateLoader chose for id 2.
     */
    public final void loadDevices(Cursor a_data) {
        devices.clear();
        switchDevices.clear();
        if (a_data != null) {
            while (a_data.moveToNext()) {
                // A column index is the same for every row of a cursor, so all rows of one cursor
                // land in the same list.
                if (a_data.getColumnIndex("addresses") != -1) {
                    switchDevices.add(CloudRoomDeviceContract.fromCursor(a_data));
                } else {
                    devices.add(ScheduleLoader.fromCursor(a_data));
                }
            }
        }

        // While a device is held down the list is not refreshed; the refresh is remembered instead
        if (!touchActive) {
            // With no finger down the adapter refreshes at once and any remembered refresh is
            // dropped.
            pendingRefresh = false;
            deviceAdapter.notifyDataSetChanged();
        }else{
            pendingRefresh = true;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor a_data) {
        // Dispatches by the loader ids assigned in onCreateLoader.
        switch (objectLoader.getId()) {
            case 1:
                // The current selection is reapplied only when exactly one row comes back. If both
                // selections are set, the controller is applied last and wins.
                if (a_data.getCount() == 1) {
                    a_data.moveToFirst();
                    if (selectedRoom != null) {
                        setSelection(selectedRoom, null);
                    }

                    if (selectedElan != null) {
                        setSelection(null, selectedElan);
                    }


                }
                break;
            case 0:
                loadScenes(a_data);
                break;
            case 2:
                try{
                    // Logging the first device is wrapped so that any exception from reading the
                    // cursor is swallowed before loadDevices runs.
                    Log.e("DEVICE IN ROOM", ScheduleLoader.fromCursor(a_data).name);
                }
                catch (Exception e){

                }
                loadDevices(a_data);
                break;
        }
    }

    /**
     * A controller takes precedence over a room. For controller host "hostA" with serial "123",
     * currentRoomId becomes "hostA:123" and selectedName becomes "hostA".
     */
    public void setSelection(Room room, DeviceKey elan) {
        if (elan != null) {
            currentRoomId = elan.host + ":" + elan.serial;
            selectedName = elan.host;
        } else {
            currentRoomId = room.houseId;
            selectedName = room.label;
        }

        // The scenes loader is recreated so onCreateLoader picks up the new currentRoomId.
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().destroyLoader(0);
        }
        getLoaderManager().restartLoader(0, null, this);

        // The device loader is only restarted here in promo mode; otherwise devices are reloaded
        // by the lifecycle restarts in onCreateView() and onResume().
        if (FeatureFlags.INSTANCE.getString("isPromo").equalsIgnoreCase("true")) {

            if (getLoaderManager().getLoader(2) != null) {
                getLoaderManager().destroyLoader(2);
            }
            getLoaderManager().restartLoader(2, null, this);
        }
    }

    @Override
    public void onDeviceClick(View v, int position) {
        // Negative adapter positions are ignored.
        if (position < 0) {
            return;
        }

        // Switch devices come first. Heat/cool areas open their detail, and every other kind is
        // switched through applyState.
        if (switchDevices.size() > 0 && position < switchDevices.size()) {
            if(switchDevices.get(position).kind == Device.FunctionKind.heat_cool_area) {
                if(Application.isTablet()){
                    ((ActivityMainTablet) getActivity()).showDevice(switchDevices.get(position).name,switchDevices.get(position).gatewayId);
                }else{
                    startActivity(new Intent(getActivity(), ActivityActionDevices.class).putExtra("deviceId", switchDevices.get(position).name).putExtra("deviceMac", switchDevices.get(position).gatewayId));
                }
            } else {
                Device.applyState(switchDevices.get(position), false, -1);
            }
        } else {

            // Scenes occupy positions 0 to scenes.size()-1 in this branch.
            if (position < scenes.size()) {

                if (scenes.size() > 0) {
                    final Scene item = scenes.get(position);
                    // The scene is run against its group value, used as the host of the scene API
                    // URL, keyed by item.key.
                    String executionUrl = "http://" + item.group + "/api/scenes/";
                    // The toast appears before the scene command is handed to CommandSender.
                    Toast.makeText(getActivity(), R.string.sceneInProgress, Toast.LENGTH_SHORT).show();
                    CommandSender.INSTANCE.runScene(item.key, executionUrl);
                }
            }else if (position < scenes.size()+ devices.size()) {


                final Device2 d2 = devices.get(position - (scenes.size()));
                // A device on a disconnected controller only gets a toast and no command.
                if(getActivity() instanceof ActivityRoomMain && ((ActivityRoomMain)getActivity()).disconnectedElans.size()>0 && ((ActivityRoomMain)getActivity()).disconnectedElans.contains(d2.groupId)) {
                    Toast.makeText(getActivity(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(getActivity() instanceof ActivityMain && ((ActivityMain)getActivity()).disconnectedElans.size()>0 && ((ActivityMain)getActivity()).disconnectedElans.contains(d2.groupId)) {
                    Toast.makeText(getActivity(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The same dispatch as onItemClick: IR screen, detail for gates and heating types,
                // otherwise a command unless the device is a parking sensor.
                if(d2.productType.equals("IR")){
                    startActivity(new Intent(getActivity(), ActivityIRController.class).putExtra("device", d2).putExtra("config", false));
                }else if(Device2.detectControlType(d2) == Device2.ControlType.gate || Device2.detectControlType(d2) == Device2.ControlType.heatCollArea || Device2.detectControlType(d2) == Device2.ControlType.heatThermoVentil){
                    if(Application.isTablet()){
                        ((ActivityMainTablet) getActivity()).showDevice(d2.deviceId,null);
                    }else {
                        startActivity(new Intent(getActivity(), ActivityActionDevices.class).putExtra("deviceId", d2.deviceId));
                    }
                }else{
                    if (d2.type != Device2.DeviceKind.parkingSensor)
                        Device2.sendCommand(d2);
                }
            }
        }
    }

    @Override
    public void onDeviceTouch(View view, MotionEvent event, int i) {


        // Logs every touch event with its action code and position.
        Log.d("onTouch", "Event> " + event.getAction() + " Position> " + i);

        if(i<0){
            return;
        }
        // Switch devices are checked first, indexed by the raw position.
        if (switchDevices.size() > 0 && i < switchDevices.size()) {
            Device swDevice = switchDevices.get(i);
            // Only switchOnOff devices act while held: press sends a frame built with 1 for the on
            // channel, and release or cancel sends the same frame built with 0.
            if (swDevice.kind == Device.FunctionKind.switchOnOff) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The state frame is built from the on state and converted to a long. It is
                    // sent to the index of the on channel's address.
                    long resourceValue = BitFrame.toLong(swDevice.findState(DeviceChannel2.ChannelType.on).buildFrame(1, false, false));
                    Device.sendState(swDevice, null, swDevice.findAddress(DeviceChannel.ChannelType.on).index, resourceValue);
                    // Marks a press in progress so loadDevices defers its adapter refresh until
                    // release.
                    touchActive = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    long resourceValue = BitFrame.toLong(swDevice.findState(DeviceChannel2.ChannelType.on).buildFrame(0, false, false));
                    Device.sendState(swDevice, null, swDevice.findAddress(DeviceChannel.ChannelType.on).index, resourceValue);
                    touchActive = false;
                }
            }
        } else if (i >= scenes.size() && devices.size()>0 && i-scenes.size()<devices.size()) {

            // Device2 positions are offset by scenes.size(), as in onDeviceClick.
            final Device2 d2 = devices.get(i - (scenes.size()));
            // Only bool-type controls act on press and release.
            if (Device2.detectControlType(d2).equals(Device2.ControlType.bool)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A lock older than 10 seconds is treated as stale and released
                    if (FeatureFlags.INSTANCE.getLong("deviceInActionLastTime") + 10000L < Calendar.getInstance().getTimeInMillis()) {
                        FeatureFlags.INSTANCE.putBoolean("deviceInAction", false);
                    }
                    // The lock is one shared flag in FeatureFlags, not one per device. For
                    // example, a lock stamped at 1000 ms is released by a press at 12000 ms
                    // because 11000 < 12000, while a press at 9000 ms still finds it held and only
                    // shows a toast.
                    if (!FeatureFlags.INSTANCE.getBoolean("deviceInAction")) {
                        FeatureFlags.INSTANCE.putLong("deviceInActionLastTime", Calendar.getInstance().getTimeInMillis());
                        FeatureFlags.INSTANCE.putBoolean("deviceInAction", true);

                        // The press sends the device's on action with true. The release below
                        // sends the same action with false.
                        CommandSender.INSTANCE.sendActions(d2.deviceId, new DeviceCommand[]{d2.findActionByType(DeviceCommand.CommandKind.on)}, true);

                        touchActive = true;
                    } else {
                        // The toast uses the application context and string, so it does not depend
                        // on the fragment's activity.
                        Toast.makeText(Application.getInstance().getApplicationContext(), Application.getInstance().getString(R.string.deviceInProgress), Toast.LENGTH_LONG).show();
                    }


                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // In this method the release does not clear the deviceInAction flag; the
                    // 10-second check on the next press is what frees it.
                    CommandSender.INSTANCE.sendActions(d2.deviceId, new DeviceCommand[]{d2.findActionByType(DeviceCommand.CommandKind.on)}, false);

                    // Ends the press, so the next loadDevices refreshes the adapter immediately.
                    touchActive = false;
                }
            }
        }
    }
}
