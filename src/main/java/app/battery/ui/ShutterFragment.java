/*
 * Shows a dialog for controlling one shutter device, either a local Device2 or a cloud room
 * Device, depending on which argument key the factory method put into the bundle. onCreate reads
 * that argument and onCreateView inflates the themed layout, wires click and touch listeners and
 * sets the seconds picker limits. onResume fills the views from the held device and starts loader
 * 0 (local) or 1 (cloud). onLoadFinished swaps in fresh device data and refreshes the views again.
 * Taps and holds send commands through CommandSender for local devices, or BitFrames through
 * Device.sendState for cloud devices, and both paths share the shuttersUp, automatOn and seconds
 * fields with the refresh methods.
 */
package app.battery.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.NumberPicker;

import app.cloud.CommandSender;
import app.loader.CloudRoomDeviceLoader;
import app.loader.DeviceLoader;
import app.loader.ScheduleContract;
import app.model.BitFrame;
import app.model.Channel2;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceChannel;
import app.model.DeviceChannel2;
import app.model.DeviceCommand;
import app.prefs.FeatureFlags;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ShutterFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener, android.support.v4.app.LoaderManager.LoaderCallbacks<Object>, View.OnTouchListener {

    /**
     * Set only for a local device; whenever cloudDevice is null, every handler takes the local
     * branch and reads this field.
     */
    public Device2 device;
    /**
     * A non-null value selects the cloud branch in onResume, onClick, onTouch and onCreateView.
     */
    public Device cloudDevice;
    /**
     * Filled from the schedule database in onCreateView; the automat click lets a local device
     * toggle automat only if the device is in this list.
     */
    public List<Device2> devices;

    /**
     * Mirrors of the device state, rewritten by refreshLocalDevice or refreshCloudDevice and read
     * by the icon update and the click handlers.
     */
    public boolean shuttersUp = false;
    public boolean powerOn = false;
    public boolean automatOn = false;
    public ViewFlipper flipper;
    /**
     * Last time value read from the device; it is pushed into secondsPicker at the end of each
     * refresh.
     */
    public int seconds;
    public NumberPicker secondsPicker;
    /**
     * Lets the first local loader result be applied even when its states equal the held ones; it
     * is set to true once and is not reset in this class.
     */
    public boolean reloaded = false;
    /**
     * Read in onCreate, before onCreateDialog and onCreateView, which both use it to choose
     * styles, layouts and drawables.
     */
    public boolean whiteTheme = false;

    /**
     * Stores the device under "device"; onCreate takes this branch only when the "cloudRoomDevice"
     * key is absent.
     */
    public static ShutterFragment newInstance(Device2 device) {
        final ShutterFragment fragment = new ShutterFragment();
        final Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the device under "cloudRoomDevice", whose presence makes onCreate fill cloudDevice
     * and leave device null.
     */
    public static ShutterFragment newInstance(final Device cloudDevice) {
        final ShutterFragment fragment = new ShutterFragment();
        final Bundle args = new Bundle();
        args.putSerializable("cloudRoomDevice", cloudDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drop both loaders; onResume() starts the needed one again
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Shows the held data at once, then starts the matching loader; because onPause destroyed
        // both loaders, initLoader creates a fresh one here.
        if (this.cloudDevice == null) {

            refreshLocalDevice();
            getLoaderManager().initLoader(0, null, this);
        } else {

            refreshCloudDevice();
            getLoaderManager().initLoader(1, null, this);

        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whiteTheme = FeatureFlags.INSTANCE.getBoolean(getString(R.string.enableWhite));
        // getArguments() is assumed non-null, so the fragment must be created through one of the
        // newInstance methods.
        if (getArguments().containsKey("cloudRoomDevice")) {
            this.cloudDevice = (Device) getArguments().getSerializable("cloudRoomDevice");
        } else {
            this.device = (Device2) getArguments().getSerializable("device");
        }
    }

    /**
     * Refresh data from Cloud Device
     */
    public final void refreshCloudDevice() {
        DeviceChannel2[] states = cloudDevice.states;
        // With no states the method returns before touching any flag or view, so the picker and
        // icons keep their earlier values.
        if (states == null) {
            return;
        }
        // Default of 2 seconds, the cloud picker minimum; it stays 2 only if no rollDown channel
        // is present.
        seconds = 2;
        boolean up;
        for (DeviceChannel2 channel : states) {
            switch (channel.type) {
                case rollDown :
                    // The rollDown channel supplies both automatOn and seconds through different
                    // getChannelValue flag pairs; if several rollDown channels exist, the last one
                    // in the array wins.
                    automatOn = channel.getChannelValue(true,false) > 0;
                    seconds = channel.getChannelValue(false,true);
                    break;
                case rollUp :
                    // Any positive value counts as up; zero or a negative value leaves shuttersUp
                    // false.
                    up = channel.getChannelValue(false,false) > 0;
                    if(up){
                        shuttersUp = true;
                    }else{
                        shuttersUp = false;
                    }
                    break;
                default:
                    break;
            }
        }
        // Touches views, so this must run only after the view exists. onResume() calls it from resume,
        // after view creation.
        secondsPicker.setSeconds(seconds);
        ((TextView) getView().findViewById(R.id.deviceName)).setText(cloudDevice.name);
        updateShutterIcons();
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The white theme uses its own dialog style; otherwise the fragment's theme is used and
        // the window gets a black background.
        final Dialog dialog = new Dialog(getActivity(),whiteTheme?R.style.WhiteDialogTheme:getTheme());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(!whiteTheme){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        // DialogFragment is itself an OnDismissListener, so dismissing the dialog is routed back
        // to this fragment.
        dialog.setOnDismissListener(this);

        return dialog;
    }

    /**
     * Refresh shutter statuses
     */
    public final void refreshLocalDevice() {

        // Each known channel type overwrites its field, so with duplicate channels of one type the
        // last one decides; types that are not listed are ignored.
        final Channel2[] states = device.currentStates;
        if (states == null) {
            return;
        }
        for (Channel2 state : states) {
            switch (state.type) {
                case on:
                    powerOn = state.active;
                    break;
                case automat:
                    automatOn = state.active;
                    break;
                case setTime:
                    seconds = state.intValue;
                    break;
                case rollUp:
                    shuttersUp = state.active;
                    break;
                default:
                    break;
            }
        }
        // In hold-controls mode the images of the visible control pair are swapped so that the two
        // controls reflect shuttersUp.
        if(Application.usesHoldControls()){
            // A null style is written back into the device as "vertical", so later checks here and
            // in onCreateView see the same value.
            if( device.styleControl == null){
                device.styleControl = "vertical";
            }

            // "vertical" uses the upper and bottom controls, and any other value uses the left and
            // right controls; this matches the pair onCreateView left visible.
            switch( device.styleControl) {
                case "vertical":
                    if (shuttersUp) {
                        //Update UI
                        ((ImageView) getActivity().findViewById(R.id.upperControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_nahoru_modra : R.drawable.sipka_nahoru_modra);
                        ((ImageView) getActivity().findViewById(R.id.bottomControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_dolu_seda : R.drawable.sipka_dolu_bila);
                    } else {
                        //Update UI
                        ((ImageView) getActivity().findViewById(R.id.upperControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_nahoru_seda : R.drawable.sipka_nahoru_bila);
                        ((ImageView) getActivity().findViewById(R.id.bottomControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_dolu_modra : R.drawable.sipka_dolu_modra);
                    }
                    break;
                default:
                    if (shuttersUp) {
                        //Update UI
                        ((ImageView) getActivity().findViewById(R.id.leftControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_vlevo_modra : R.drawable.sipka_vlevo_modra);
                        ((ImageView) getActivity().findViewById(R.id.rightControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_vpravo_seda : R.drawable.sipka_vpravo_bila);
                    } else {

                        ((ImageView) getActivity().findViewById(R.id.leftControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_vlevo_seda : R.drawable.sipka_vlevo_bila);
                        ((ImageView) getActivity().findViewById(R.id.rightControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_vpravo_modra : R.drawable.sipka_vpravo_modra);
                    }
                    break;
            }


        }
        // Needs onCreateView to have run, since secondsPicker and the device name view come from
        // the inflated layout.
        secondsPicker.setSeconds(seconds);
        ((TextView) getView().findViewById(R.id.deviceName)).setText(device.label);

        updateShutterIcons();
    }

    /**
     * Sets the state image, the automat box background and the automat text colour from
     * shuttersUp, automatOn and whiteTheme; for example, with shuttersUp true and whiteTheme
     * false, the outer ternary takes its first branch and the inner one picks the non-white
     * drawable.
     */
    public final void updateShutterIcons() {
        //Fragment view not created yet
        if( getView() == null){
            // Returning here lets the method be called safely from either refresh method before
            // the view exists.
            return;
        }
        ((ImageView) getActivity().findViewById(R.id.shuttersState)).setImageResource(shuttersUp ? whiteTheme ? R.drawable.w_zaluzie_nahore : R.drawable.zaluzie_nahore : whiteTheme ? R.drawable.w_zaluzie : R.drawable.zaluzie);
        //Update UI
        ((RelativeLayout)getView().findViewById(R.id.automat)).setBackgroundResource(automatOn ? whiteTheme ? R.drawable.purple_solid_button : R.drawable.blue_solid_button : whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
        ((TextView)getView().findViewById(R.id.automatTxt)).setTextColor(automatOn ? getResources().getColorStateList(R.color.white_color) : whiteTheme ? getResources().getColorStateList(R.color.white_grey_to_white_click) : getResources().getColorStateList(R.color.white_color));
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // On any page after the first, the flipper steps back and the right box reappears; on
            // the first page, a tablet hides its side panel and a phone finishes the activity.
            case R.id.controlBoxLeft:
                if (flipper.getDisplayedChild() > 0) {
                    flipper.showPrevious();
                    getView().findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
                } else {
                    if(Application.isTablet()){
                        ((ActivityMainTablet) getActivity()).hideSidePanel();
                    }else{
                        getActivity().finish();
                    }

                }
                break;
            // Always jumps to child 1 and hides the right box, so a second page is the furthest
            // forward step.
            case R.id.controlBoxRight:
                flipper.setDisplayedChild(1);
                if (flipper.getDisplayedChild() > 0) {
                    getView().findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
                }
                break;
            // In hold-controls mode a click does nothing here, because onTouch already sends the
            // move on press and stop on release.
            case R.id.leftControll:
            case R.id.upBtn:
            case R.id.upperControll:
                if(!Application.usesHoldControls()){
                    // A local device gets its rollUp action with JSONObject.NULL as the value; a
                    // cloud device gets a frame of value 1 built from its rollUp channel and sent
                    // to that channel's address index.
                    if(cloudDevice == null) {
                        CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{device.findActionByType(DeviceCommand.CommandKind.rollUp)}, JSONObject.NULL);
                    }else{
                        final DeviceChannel2 ch = cloudDevice.findState(DeviceChannel2.ChannelType.rollUp);
                        // If the cloud device has no rollUp channel, the click is ignored without
                        // feedback.
                        if(ch == null){
                            return;
                        }
                        final BitFrame frame = ch.createFrame(1,false,false);
                        Device.sendState(cloudDevice,null,cloudDevice.findAddress(DeviceChannel.ChannelType.rollUp).index,BitFrame.toLong(frame));
                    }

                }
                break;
            // Mirrors the up case with the rollDown action, channel and address.
            case R.id.downBtn:
            case R.id.bottomControll:
            case R.id.rightControll:
                if(!Application.usesHoldControls()){
                    if(cloudDevice == null) {
                        CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{device.findActionByType(DeviceCommand.CommandKind.rollDown)}, JSONObject.NULL);
                    }else{
                        final DeviceChannel2 ch = cloudDevice.findState(DeviceChannel2.ChannelType.rollDown);
                        if(ch == null){
                            return;
                        }
                        final BitFrame frame = ch.createFrame(1,false,false);
                        Device.sendState(cloudDevice,null,cloudDevice.findAddress(DeviceChannel.ChannelType.rollDown).index,BitFrame.toLong(frame));
                    }
                }
                break;
            // Stop is not gated by hold controls; for a cloud device it is a frame of value 0 on
            // the rollUp channel, the same as the touch release in onTouch.
            case R.id.stopBtn:
            case R.id.middleButton:
                if(cloudDevice == null) {
                    CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{device.findActionByType(DeviceCommand.CommandKind.stop)}, JSONObject.NULL);
                }else{
                    final DeviceChannel2 ch = cloudDevice.findState(DeviceChannel2.ChannelType.rollUp);
                    if(ch == null){
                        return;
                    }
                    final BitFrame frame = ch.createFrame(0,false,false);
                    Device.sendState(cloudDevice,null,cloudDevice.findAddress(DeviceChannel.ChannelType.rollUp).index,BitFrame.toLong(frame));
                }
                break;
            // A local device may toggle automat only if it is in devices (contains uses equals);
            // the value sent is the negation of the current automatOn, and a toast is shown
            // otherwise.
            case R.id.automat:
                if(cloudDevice == null) {
                    //Send command
                    if (devices.contains(device)) {
                        final DeviceCommand action = device.findActionByType(DeviceCommand.CommandKind.automat);
                        CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{action}, Boolean.valueOf(!automatOn));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                    }
                }else{
                    // For a cloud device the toggle is allowed only when the channel reports an
                    // open window or automat is already on; the frame value is 0 if the channel is
                    // locked, else 1, with the third createFrame flag set.
                    final DeviceChannel2 ch = cloudDevice.findState(DeviceChannel2.ChannelType.rollDown);
                    if(ch == null){
                        return;
                    }
                    if(ch.isOpenWindow() || automatOn) {
                        final BitFrame frame = ch.createFrame(ch.isLocked() ? 0 : 1, false, true);
                        Device.sendState(cloudDevice, null, cloudDevice.findAddress(DeviceChannel.ChannelType.rollDown).index, BitFrame.toLong(frame));

                    }else{
                        Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // A local device refuses the time action while automat is on; the cloud branch sends
            // the picker seconds with the second createFrame flag set and no automat check.
            case R.id.setTimeBtn:
                if(cloudDevice == null) {
                    if (!automatOn) {
                        CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{device.findActionByType(DeviceCommand.CommandKind.timeAction)}, Integer.valueOf(secondsPicker.getSeconds()));
                    }else{
                        Toast.makeText(getActivity(),getActivity().getString(R.string.automat_is_on),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    final DeviceChannel2 ch = cloudDevice.findState(DeviceChannel2.ChannelType.rollDown);
                    if(ch == null){
                        return;
                    }
                    final BitFrame frame = ch.createFrame(secondsPicker.getSeconds(), true, false);
                    Device.sendState(cloudDevice, null, cloudDevice.findAddress(DeviceChannel.ChannelType.rollDown).index, BitFrame.toLong(frame));}
                break;
        }
    }

    /**
     * text is a string resource id; the method sets the label and the theme icon and routes the
     * box's clicks to onClick.
     */
    public final void bindLeftBox(final View rootView, final int text) {
        ((TextView) rootView.findViewById(R.id.controlBoxLeftText)).setText(getString(text));
        ((ImageView) rootView.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        rootView.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Same as bindLeftBox for the right box, whose visibility onClick later toggles.
     */
    public final void bindRightBox(final View rootView, final int text) {
        ((TextView) rootView.findViewById(R.id.controlBoxRightText)).setText(getString(text));
        ((ImageView) rootView.findViewById(R.id.controlBoxRightImage)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
        rootView.findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Both layouts must contain every id looked up below, or findViewById returns null and the
        // listener calls fail.
        final View rootView = inflater.inflate(whiteTheme ? R.layout.white_fragment_shutters : R.layout.fragment_shutters, container, false);

        // Setup controls
        bindLeftBox(rootView, R.string.back);
        bindRightBox(rootView, R.string.next);

        rootView.findViewById(R.id.upBtn).setOnClickListener(this);
        rootView.findViewById(R.id.downBtn).setOnClickListener(this);
        rootView.findViewById(R.id.stopBtn).setOnClickListener(this);
        rootView.findViewById(R.id.automat).setOnClickListener(this);

        rootView.findViewById(R.id.setTimeBtn).setOnClickListener(this);


        // upBtn and downBtn get touch listeners only in hold mode, while the four direction
        // controls below always get one; onTouch returns false, so their clicks still reach
        // onClick.
        if(Application.usesHoldControls()){
            rootView.findViewById(R.id.upBtn).setOnTouchListener(this);
            rootView.findViewById(R.id.downBtn).setOnTouchListener(this);
        }


        rootView.findViewById(R.id.upperControll).setOnClickListener(this);
        rootView.findViewById(R.id.leftControll).setOnClickListener(this);
        rootView.findViewById(R.id.bottomControll).setOnClickListener(this);
        rootView.findViewById(R.id.rightControll).setOnClickListener(this);
        rootView.findViewById(R.id.middleButton).setOnClickListener(this);


        rootView.findViewById(R.id.upperControll).setOnTouchListener( this);
        rootView.findViewById(R.id.leftControll).setOnTouchListener( this);
        rootView.findViewById(R.id.bottomControll).setOnTouchListener( this);
        rootView.findViewById(R.id.rightControll).setOnTouchListener( this);


        //Get all devices for rooms
        devices = ScheduleContract.loadAllDevices(Application.getDatabase());

        flipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
        secondsPicker = (NumberPicker) rootView.findViewById(R.id.numberPickerSetTime);
        // For a local device the picker bounds come from the timeAction command's intMin and
        // intMax when that command exists; otherwise the picker keeps its own defaults.
        if(cloudDevice  == null ) {
            final DeviceCommand timeAction = device.findActionByType(DeviceCommand.CommandKind.timeAction);
            if (timeAction != null) {
                secondsPicker.setMinSeconds(timeAction.intMin);
                secondsPicker.setMaxSeconds(timeAction.intMax);

            }
            // By default the control layout is hidden and the state image is shown; hold mode
            // reverses this and then hides the direction pair that the style does not use.
            rootView.findViewById(R.id.shuttersControllLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.shuttersState).setVisibility(View.VISIBLE);



            if (Application.usesHoldControls()) {
                rootView.findViewById(R.id.shuttersControllLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.shuttersState).setVisibility(View.GONE);

                if( device.styleControl == null){
                    device.styleControl = "vertical";
                }
                switch( device.styleControl) {
                    case "vertical":
                        rootView.findViewById(R.id.leftControll).setVisibility(View.GONE);
                        rootView.findViewById(R.id.rightControll).setVisibility(View.GONE);
                        break;
                    default:
                        rootView.findViewById(R.id.upperControll).setVisibility(View.GONE);
                        rootView.findViewById(R.id.bottomControll).setVisibility(View.GONE);
                        break;
                }

            }

        }else{
            // Cloud devices get fixed bounds of 2 to 240 seconds, matching the default of 2 in
            // refreshCloudDevice.
            secondsPicker.setMinSeconds(2);
            secondsPicker.setMaxSeconds(240);
        }

        return rootView;
    }

    @Override
    public android.support.v4.content.Loader<Object> onCreateLoader(final int id, final Bundle args) {
        // Id 0 loads the local device by deviceId; any other id builds the cloud loader from the
        // device name and gateway id.
        if (id == 0) {
            final android.support.v4.content.Loader<Object> loader = new DeviceLoader(getActivity(), device.deviceId);
            return loader;
        }else {
            return new CloudRoomDeviceLoader(getActivity(), cloudDevice.name, cloudDevice.gatewayId);
        }
    }

    @Override
    public void onLoadFinished(final android.support.v4.content.Loader<Object> objectLoader, final Object object) {
        // A null result is dropped, so the views keep showing the previous data.
        if (object != null) {
            // Loader id 0 is the local DeviceLoader and id 1 is the cloud loader, matching
            // onCreateLoader and onResume().
            if(objectLoader.getId() == 0) {
                // Local data is applied only when its states differ, or once on the first equal
                // result; for example, a first equal result is applied and sets reloaded, and
                // later equal results are skipped. Cloud results are always applied.
                if (Device2.hasDifferentStates(device, (Device2) object)) {
                    this.device = (Device2) object;
                    refreshLocalDevice();
                } else if (!reloaded) {
                    this.device = (Device2) object;
                    refreshLocalDevice();
                    reloaded = true;
                }
            }else{
                this.cloudDevice = (Device) object;
                refreshCloudDevice();
            }

        }
    }

    @Override
    public void onLoaderReset(final android.support.v4.content.Loader<Object> objectLoader) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("onTouch","Event> "+event.getAction());
        // On press, local devices use the "deviceInAction" flag in FeatureFlags as a lock that
        // expires after 10000 ms; with the last press at 1000 and now at 12000, 11000 < 12000
        // clears the lock.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.leftControll:
                case R.id.upBtn:
                case R.id.upperControll:
                    if(cloudDevice == null) {
                        if(FeatureFlags.INSTANCE.getLong("deviceInActionLastTime") + 10000 < Calendar.getInstance().getTimeInMillis()){
                            FeatureFlags.INSTANCE.setBoolean("deviceInAction",false);
                        }
                        // Only an unlocked press records the time, sets the lock and sends the
                        // command; a locked press shows a toast and sends nothing.
                        if (!FeatureFlags.INSTANCE.getBoolean("deviceInAction")) {
                            FeatureFlags.INSTANCE.setLong("deviceInActionLastTime", Calendar.getInstance().getTimeInMillis());
                            FeatureFlags.INSTANCE.setBoolean("deviceInAction", true);

                            CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{device.findActionByType(DeviceCommand.CommandKind.rollUp)}, JSONObject.NULL);
                        } else {
                            Toast.makeText(Application.getInstance().getApplicationContext(),Application.getInstance().getString(R.string.deviceInProgress),Toast.LENGTH_LONG).show();
                        }
                    }else{
                        // Cloud presses skip the lock and send value 1 on the rollUp channel, or
                        // send nothing if that channel is missing.
                        final DeviceChannel2 ch = cloudDevice.findState(DeviceChannel2.ChannelType.rollUp);
                        if(ch != null){
                            final BitFrame frame = ch.createFrame(1,false,false);
                            Device.sendState(cloudDevice,null,cloudDevice.findAddress(DeviceChannel.ChannelType.rollUp).index,BitFrame.toLong(frame));
                        }
                    }
                    break;

                case R.id.downBtn:
                case R.id.bottomControll:
                case R.id.rightControll:
                    if(cloudDevice == null) {
                        // Same lock logic as the up case, sending the rollDown action instead.
                        if (FeatureFlags.INSTANCE.getLong("deviceInActionLastTime") + 10000 < Calendar.getInstance().getTimeInMillis()) {
                            FeatureFlags.INSTANCE.setBoolean("deviceInAction", false);
                        }
                        if (!FeatureFlags.INSTANCE.getBoolean("deviceInAction")) {
                            FeatureFlags.INSTANCE.setLong("deviceInActionLastTime", Calendar.getInstance().getTimeInMillis());
                            FeatureFlags.INSTANCE.setBoolean("deviceInAction", true);
                            CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{device.findActionByType(DeviceCommand.CommandKind.rollDown)}, JSONObject.NULL);
                        } else {
                            Toast.makeText(Application.getInstance().getApplicationContext(), Application.getInstance().getString(R.string.deviceInProgress), Toast.LENGTH_LONG).show();
                        }
                    }else {
                        final DeviceChannel2 ch = cloudDevice.findState(DeviceChannel2.ChannelType.rollDown);
                        if (ch != null) {
                            final BitFrame frame = ch.createFrame(1, false, false);
                            Device.sendState(cloudDevice, null, cloudDevice.findAddress(DeviceChannel.ChannelType.rollDown).index, BitFrame.toLong(frame));
                        }
                    }
                    break;


            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if(cloudDevice == null) {

                CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{device.findActionByType(DeviceCommand.CommandKind.stop)}, JSONObject.NULL);
            }else{
                DeviceChannel2 ch = cloudDevice.findState(DeviceChannel2.ChannelType.rollUp);
                if(ch != null){
                    final BitFrame frame = ch.createFrame(0,false,false);
                    Device.sendState(cloudDevice,null,cloudDevice.findAddress(DeviceChannel.ChannelType.rollUp).index,BitFrame.toLong(frame));
                }

            }

        }
        // Returning false leaves the event unconsumed, so the view's normal click handling still
        // runs afterwards.
        return false;
    }
}
