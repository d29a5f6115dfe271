/*
 * Shows and changes the state of one on/off device as a dialog, working either on a local device
 * (Device2) or a cloud device (Device), depending on which argument key newInstance stored.
 * onCreate reads the theme flag and the device, and onCreateView inflates the layout and wires the
 * buttons. onResume paints the state already held, then starts a loader (id 0 local, id 1 cloud).
 * Each loader result replaces the held device and repaints through applyDeviceState or
 * applyCloudState, both of which end in updateButtonStyles. Clicks and touches only send commands,
 * through CommandSender or static Device/Device2 calls; the on and automatOn flags change only
 * when a reload reports the new state. onPause destroys both loaders.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.NumberPicker;

import app.cloud.CommandSender;
import app.loader.CloudRoomDeviceLoader;
import app.loader.DeviceLoader;
import app.loader.ScheduleContract;
import app.model.BitFrame;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceChannel;
import app.model.DeviceChannel2;
import app.model.DeviceCommand;
import app.model.Channel2;
import app.prefs.FeatureFlags;
import app.prefs.IconResolver;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class BooleanDeviceFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener, android.support.v4.app.LoaderManager.LoaderCallbacks<Object>, View.OnTouchListener {

    /**
     * automatOn and on mirror the device's reported state; they are written only by
     * applyCloudState and applyDeviceState, and read by updateButtonStyles and onClick to choose
     * styles and which command to send.
     */
    public boolean automatOn = false;
    public boolean on = false;
    /**
     * Filled in onCreateView from the database; for a local device, the automat click proceeds
     * only if this list contains the device, so it relies on Device2 equality.
     */
    public List<Device2> devices;
    public ImageView iconImage;
    public NumberPicker timedOffPicker;
    public NumberPicker timedOnPicker;
    public boolean whiteTheme = false;
    /**
     * Only one of cloudDevice and device is set by onCreate; cloudDevice == null is the test every
     * method uses to pick the local path.
     */
    public Device cloudDevice;
    public Device2 device;
    /**
     * Set once the first local reload without a state change has been applied, so later identical
     * reloads are ignored.
     */
    public boolean fallbackLoaded = false;

    /**
     * Stores the local device under "device"; onCreate() reads it back when "cloudRoomDevice" is absent.
     */
    public static BooleanDeviceFragment newInstance(Device2 device2) {
        BooleanDeviceFragment fragment = new BooleanDeviceFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the cloud device under "cloudRoomDevice", which onCreate() checks first, so this key selects
     * the cloud paths everywhere else.
     */
    public static BooleanDeviceFragment newInstance(Device cloudDevice) {
        BooleanDeviceFragment fragment = new BooleanDeviceFragment();
        Bundle args = new Bundle();
        args.putSerializable("cloudRoomDevice", cloudDevice);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the back box's label from string id i and its arrow per theme; its clicks reach
     * onClick's controlBoxLeft case.
     */
    public final void setupControlBox(View v, int i) {
        ((TextView) v.findViewById(R.id.controlBoxLeftText)).setText(getString(i));
        ((ImageView) v.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteTheme ?
                R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // whiteTheme must already be set by onCreate() here, since it picks the layout and every drawable
        // below.
        View v = inflater.inflate(whiteTheme ? R.layout.white_fragment_bool : R.layout.fragment_bool, container, false);
        setupControlBox(v, R.string.back);

        timedOffPicker = (NumberPicker) v.findViewById(R.id.numberPickerTimedOff);
        timedOnPicker = (NumberPicker) v.findViewById(R.id.numberPickerTimedOn);
        iconImage = (ImageView) v.findViewById(R.id.iconImage);

        v.findViewById(R.id.setTimedOff).setOnClickListener(this);
        v.findViewById(R.id.setTimedOn).setOnClickListener(this);
        v.findViewById(R.id.automat).setOnClickListener(this);
        v.findViewById(R.id.automatPressedOn).setOnClickListener(this);
        v.findViewById(R.id.on).setOnClickListener(this);
        v.findViewById(R.id.off).setOnClickListener(this);
        v.findViewById(R.id.pressedOn).setOnClickListener(this);
        // Defaults: on/off and icon rows shown, automat button shown, pressed-on row hidden;
        // pressed-on mode below swaps the automat button for that row.
        v.findViewById(R.id.onOffLayout).setVisibility(View.VISIBLE);
        v.findViewById(R.id.onOffIconLayout).setVisibility(View.VISIBLE);

        v.findViewById(R.id.automatLayout).setVisibility(View.VISIBLE);
        v.findViewById(R.id.automatPressedOnLayout).setVisibility(View.GONE);

        if (Application.isPressedOnMode()) {
            v.findViewById(R.id.automatPressedOnLayout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.automat).setVisibility(View.GONE);
            // Only a touch listener is added here; the click listener set earlier on pressedOn
            // falls to onClick's default case, so press and release are handled in onTouch.
            v.findViewById(R.id.pressedOn).setOnTouchListener(this);
        }
        // Loaded with the view, so the schedule check in onClick sees the list as of the last view
        // creation.
        devices = ScheduleContract.loadAllDevices(Application.getDatabase());

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme is read from whiteTheme, so this also relies on onCreate() having run first.
        Dialog dialog = new Dialog(getActivity(), whiteTheme ? R.style.WhiteDialogTheme : getTheme());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!whiteTheme) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        // The fragment itself is the dismiss listener, so closing the dialog reaches the
        // DialogFragment's own onDismiss handling.
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whiteTheme = FeatureFlags.INSTANCE.getBoolean(getString(R.string.enableWhite));
        // Arguments must come from one of the newInstance methods; with no arguments,
        // getArguments() is null and this line throws.
        if (getArguments().containsKey("cloudRoomDevice")) {
            this.cloudDevice = (Device) getArguments().getSerializable("cloudRoomDevice");
        } else {
            this.device = (Device2) getArguments().getSerializable("device");
        }
    }

    /**
     * Needs the view and pickers from onCreateView, since it writes to them and calls getView().
     * With null states it returns at once and leaves the layout as it was. For the on channel,
     * getRawValue(false) gives on and getRawValue(true) gives automatOn, each counting as set when
     * above 0. Timer rows are first hidden, then shown only if the matching channel exists, with a
     * fixed range of 2 to 3600 seconds. Showing a timer hides the icon.
     */
    public final void applyCloudState() {
        if (cloudDevice.states == null) {
            return;
        }
        for (DeviceChannel2 deviceChannel : cloudDevice.states) {
            switch (deviceChannel.type) {
                case on:
                    on = deviceChannel.getRawValue(false) > 0;
                    automatOn = deviceChannel.getRawValue(true) > 0;
                    break;
                case delayed_on:
                    timedOnPicker.setSeconds(deviceChannel.getRawValue(false));
                    break;
                case delayed_off:
                    timedOffPicker.setSeconds(deviceChannel.getRawValue(false));
                    break;
            }
        }

        getView().findViewById(R.id.timedOnLayout).setVisibility(View.GONE);
        getView().findViewById(R.id.timedOffLayout).setVisibility(View.GONE);
        getView().findViewById(R.id.onOffLayout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.onOffIconLayout).setVisibility(View.VISIBLE);

        if (cloudDevice.findState(DeviceChannel2.ChannelType.delayed_off) != null) {
            timedOffPicker.setMaxSeconds(3600);
            timedOffPicker.setMinSeconds(2);
            getView().findViewById(R.id.timedOffLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.iconImage).setVisibility(View.GONE);
        }
        if (cloudDevice.findState(DeviceChannel2.ChannelType.delayed_on) != null) {
            timedOnPicker.setMaxSeconds(3600);
            timedOnPicker.setMinSeconds(2);
            getView().findViewById(R.id.timedOnLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.iconImage).setVisibility(View.GONE);
        }
        // Takes the first entry of the icon resources resolved from the cloud device's icon.
        iconImage.setImageResource(IconResolver.getIconResources(cloudDevice.icon)[0]);
        updateButtonStyles();
    }

    /**
     * The local counterpart of applyCloudState. Here on and automat come from each channel's
     * active flag. Timer values come from channels of unknown type, matched by a "delayed off" or
     * "delayed on" substring in rawType. Their rawValue is parsed with Integer.valueOf, which
     * throws NumberFormatException for text that is not an integer. Picker ranges come from the
     * intMin and intMax of the matching "set time" action; without that action, the row stays
     * hidden.
     */
    public final void applyDeviceState() {
        if (device.currentStates == null) {
            return;
        }
        for (Channel2 deviceChannel : device.currentStates) {
            switch (deviceChannel.type) {
                case on:
                    on = deviceChannel.active;
                    break;
                case automat:
                    automatOn = deviceChannel.active;
                    break;
                case unknown:
                    if (deviceChannel.rawType.contains("delayed off"))
                        timedOffPicker.setSeconds(Integer.valueOf(deviceChannel.rawValue));
                    if (deviceChannel.rawType.contains("delayed on"))
                        timedOnPicker.setSeconds(Integer.valueOf(deviceChannel.rawValue));
                    break;
            }
        }

        getView().findViewById(R.id.timedOnLayout).setVisibility(View.GONE);
        getView().findViewById(R.id.timedOffLayout).setVisibility(View.GONE);
        getView().findViewById(R.id.onOffLayout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.onOffIconLayout).setVisibility(View.VISIBLE);

        if (device.findActionByName("delayed off: set time") != null) {
            timedOffPicker.setMaxSeconds(device.findActionByName("delayed off: set time").intMax);
            timedOffPicker.setMinSeconds(device.findActionByName("delayed off: set time").intMin);
            getView().findViewById(R.id.timedOffLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.iconImage).setVisibility(View.GONE);
        }
        if (device.findActionByName("delayed on: set time") != null) {
            timedOnPicker.setMaxSeconds(device.findActionByName("delayed on: set time").intMax);
            timedOnPicker.setMinSeconds(device.findActionByName("delayed on: set time").intMin);
            getView().findViewById(R.id.timedOnLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.iconImage).setVisibility(View.GONE);
        }
        iconImage.setImageResource(IconResolver.getIconResources(device.type)[0]);
        updateButtonStyles();
    }

    /**
     * A solid drawable marks the active button and an outlined one the inactive. Active text is
     * always white_color; inactive text is white_grey_to_white_click in the white theme and
     * white_color otherwise. The on and off buttons mirror each other. For example, with on true,
     * "on" is solid and reads isOn while "off" is outlined and reads off. With on false, "off" is
     * solid and reads isOff.
     */
    public final void updateButtonStyles() {
        // Loader callbacks can arrive when the view is gone; getView() is null then.
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.automat).setBackgroundResource(automatOn ?
                (whiteTheme ? R.drawable.purple_solid_button : R.drawable.blue_solid_button) :
                (whiteTheme ? R.drawable.purple_button : R.drawable.blue_button));
        ((Button) getView().findViewById(R.id.automat)).setTextColor(automatOn ?
                getResources().getColorStateList(R.color.white_color) :
                (whiteTheme ? getResources().getColorStateList(R.color.white_grey_to_white_click) : getResources().getColorStateList(R.color.white_color)));
        getView().findViewById(R.id.automatPressedOn).setBackgroundResource(automatOn ?
                (whiteTheme ? R.drawable.purple_solid_button : R.drawable.blue_solid_button) :
                (whiteTheme ? R.drawable.purple_button : R.drawable.blue_button));
        ((Button) getView().findViewById(R.id.automatPressedOn)).setTextColor(automatOn ?
                getResources().getColorStateList(R.color.white_color) :
                (whiteTheme ? getResources().getColorStateList(R.color.white_grey_to_white_click) : getResources().getColorStateList(R.color.white_color)));
        getView().findViewById(R.id.on).setBackgroundResource(on ?
                (whiteTheme ? R.drawable.purple_solid_button :  R.drawable.blue_solid_button) :
                (whiteTheme ? R.drawable.purple_button: R.drawable.blue_button));
        ((Button) getView().findViewById(R.id.on)).setTextColor(on ?
                getResources().getColorStateList(R.color.white_color) :
                (whiteTheme ? getResources().getColorStateList(R.color.white_grey_to_white_click) : getResources().getColorStateList(R.color.white_color)));
        getView().findViewById(R.id.off).setBackgroundResource(on ?
                (whiteTheme ? R.drawable.purple_button: R.drawable.blue_button) :
                (whiteTheme ? R.drawable.purple_solid_button :  R.drawable.blue_solid_button));
        ((Button) getView().findViewById(R.id.off)).setTextColor(on ?
                (whiteTheme ? getResources().getColorStateList(R.color.white_grey_to_white_click) : getResources().getColorStateList(R.color.white_color)) :
                getResources().getColorStateList(R.color.white_color));
        ((Button) getView().findViewById(R.id.on)).setText(on ? R.string.isOn : R.string.on);
        ((Button) getView().findViewById(R.id.off)).setText(on ?  R.string.off : R.string.isOff);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.automat:
            case R.id.automatPressedOn:
                // Local path: shows a toast and sends nothing unless the device is in the loaded
                // devices list. Otherwise it sends the automat action with !automatOn, so each
                // click asks for the opposite of the state shown.
                if (cloudDevice == null) {
                    if (!devices.contains(device)) {
                        Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                        return;
                    }
                    DeviceCommand action1 = device.findActionByType(DeviceCommand.CommandKind.automat);
                    CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{action1}, !automatOn);
                } else {
                    // Cloud path: it needs the on channel. When that channel is not an open window
                    // and automat is currently off, a toast is shown and nothing is sent, though
                    // switching automat off is still allowed. The frame value is 0 when the
                    // channel is locked and 1 otherwise, sent to the on address index.
                    DeviceChannel2 stateS2 = cloudDevice.findState(DeviceChannel2.ChannelType.on);
                    if (stateS2 == null) {
                        return;
                    }
                    if (!stateS2.isOpenWindow() && !automatOn) {
                        Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Device.sendState(cloudDevice, null, cloudDevice.findAddress(DeviceChannel.ChannelType.on).index, BitFrame.toLong(stateS2.buildFrame(stateS2.isLocked() ? 0L : 1L, false, true)));
                }
                return;
            case R.id.controlBoxLeft:
                // Tablets close the side panel and keep the activity; phones finish the activity.
                if (Application.isTablet()) {
                    ((ActivityMainTablet) getActivity()).hideSidePanel();
                    return;
                } else {
                    getActivity().finish();
                    return;
                }
            case R.id.off:
                // The on and off cases make the same call; the on flag only gates whether it is
                // made. Pressing the button for the state already shown therefore sends nothing.
                if (on) {
                    if (cloudDevice == null) {
                        Device2.sendCommand(device);
                        return;
                    } else {
                        Device.applyState(cloudDevice, false, -1L);
                        return;
                    }
                }
                return;
            case R.id.on:
                if (!on) {
                    if (cloudDevice == null) {
                        Device2.sendCommand(device);
                        return;
                    } else {
                        Device.applyState(cloudDevice, false, -1L);
                        return;
                    }
                }
                return;
            case R.id.setTimedOff:
                // Local path: two commands in order, first the "set time" action with the picker
                // seconds, then the "delayed off" action with JSONObject.NULL as its value. Cloud
                // path: one sendCommand with two frames in order, for example picker 30 gives a
                // frame built from 30 with flags (true, false), then one built from 1, both sent
                // to the delayed_off address index.
                int seconds = timedOffPicker.getSeconds();
                if (cloudDevice == null) {
                    DeviceCommand action2 = device.findActionByName("delayed off: set time");
                    CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{action2}, seconds);
                    CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{device.findActionByName("delayed off")}, JSONObject.NULL);
                } else {
                    DeviceChannel2 delayedOff = cloudDevice.findState(DeviceChannel2.ChannelType.delayed_off);
                    // With no delayed_off channel there is no frame to build, so nothing is sent.
                    if (delayedOff == null) {
                        return;
                    }
                    Device.sendCommand(cloudDevice, new long[]{BitFrame.toLong(delayedOff.buildFrame(seconds, true, false)), BitFrame.toLong(delayedOff.buildFrame(1L, false, false))}, cloudDevice.findAddress(DeviceChannel.ChannelType.delayed_off).index);
                }

                return;
            case R.id.setTimedOn:
                // Same two-step sequence as setTimedOff, using the "delayed on" actions and the
                // delayed_on channel and address.
                int seconds2 = timedOnPicker.getSeconds();
                if (cloudDevice == null) {
                    DeviceCommand action3 = device.findActionByName("delayed on: set time");
                    CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{action3}, seconds2);
                    CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{device.findActionByName("delayed on")}, JSONObject.NULL);
                } else {
                    DeviceChannel2 delayedOn = cloudDevice.findState(DeviceChannel2.ChannelType.delayed_on);
                    if (delayedOn == null) {
                        return;
                    }
                    Device.sendCommand(cloudDevice, new long[]{BitFrame.toLong(delayedOn.buildFrame(seconds2, true, false)), BitFrame.toLong(delayedOn.buildFrame(1L, false, false))}, cloudDevice.findAddress(DeviceChannel.ChannelType.delayed_on).index);
                }
                return;
            default:
        }
    }

    @Override
    public android.support.v4.content.Loader<Object> onCreateLoader(int i, Bundle bundle) {
        // Loader id 0 reloads the local device and any other id loads the cloud device; the ids
        // match those started in onResume().
        if (i == 0) {
            // The local loader is keyed by the deviceId of the device currently held, which may
            // already be a reloaded copy.
            return new DeviceLoader(getActivity(), this.device.deviceId);
        }
        return new CloudRoomDeviceLoader(getActivity(), this.cloudDevice.name, this.cloudDevice.gatewayId);
    }

    /**
     * Null results are ignored and the current display stays. Loader 0 replaces the local device
     * and repaints only when hasDifferentStates reports a change, or on the first unchanged
     * result. Any other id always replaces the cloud device and repaints.
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Object> loader, Object data) {
        if (data != null) {
            if (loader.getId() == 0) {
                Device2 oldDevice = this.device;
                Device2 newDevice = (Device2) data;
                if (!Device2.hasDifferentStates(oldDevice, newDevice)) {
                    // Without a state change, only the first loaded result is applied
                    if (!this.fallbackLoaded) {
                        this.device = newDevice;
                        applyDeviceState();
                        this.fallbackLoaded = true;
                        return;
                    }
                    return;
                }
                this.device = newDevice;
                applyDeviceState();
                return;
            }
            this.cloudDevice = (Device) data;
            applyCloudState();
        }
    }

    /**
     * No loader data is kept outside the device fields, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Object> loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The state from the arguments, or the last load, is painted first, so the dialog is
        // filled before any loader result arrives.
        if (cloudDevice == null) {
            applyDeviceState();
            getLoaderManager().initLoader(0, null, this);
        } else {
            applyCloudState();
            getLoaderManager().initLoader(1, null, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both ids are destroyed whichever one was started; a LoaderManager ignores ids it has no
        // loader for. Because of this, each onResume starts a fresh load.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Logs every touch action, including moves.
        Log.d("onTouch", "Event> "+event.getAction());
        // A press starts the momentary on; release and cancel end it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.pressedOn) {
                if (cloudDevice == null) {
                    // Local presses share a busy lock in FeatureFlags that goes stale after 10000
                    // ms. For example, a last time of 1000 and a current time of 12000 give 11000
                    // < 12000, so the lock is cleared. While the lock is fresh, a press only shows
                    // a toast.
                    if ((FeatureFlags.INSTANCE.getLong("deviceInActionLastTime") + 10000) < Calendar.getInstance().getTimeInMillis())
                        FeatureFlags.INSTANCE.putBoolean("deviceInAction", false);
                    if (!FeatureFlags.INSTANCE.getBoolean("deviceInAction")) {
                        FeatureFlags.INSTANCE.putLong("deviceInActionLastTime", Calendar.getInstance().getTimeInMillis());
                        FeatureFlags.INSTANCE.putBoolean("deviceInAction", true);
                        CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{device.findActionByType(DeviceCommand.CommandKind.on)}, true);
                    } else {
                        Toast.makeText(Application.getInstance().getApplicationContext(),
                                Application.getInstance().getString(R.string.deviceInProgress), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A press sends a frame built from 1 and a release a frame built from 0, both
                    // to the on address index.
                    DeviceChannel2 stateS = cloudDevice.findState(DeviceChannel2.ChannelType.on);
                    // The cloud path has no lock.
                    if (stateS == null) {
                        return false;
                    }
                    Device.sendState(cloudDevice, null, cloudDevice.findAddress(DeviceChannel.ChannelType.on).index, BitFrame.toLong(stateS.buildFrame(1L, false, false)));
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Release sends on=false on the local path whatever the lock says; the lock itself is
            // only cleared by the timeout check on the next press.
            if (cloudDevice == null) {
                CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{device.findActionByType(DeviceCommand.CommandKind.on)}, false);
            } else {
                DeviceChannel2 stateS = cloudDevice.findState(DeviceChannel2.ChannelType.on);
                if (stateS == null) {
                    return false;
                }
                Device.sendState(cloudDevice, null, cloudDevice.findAddress(DeviceChannel.ChannelType.on).index, BitFrame.toLong(stateS.buildFrame(0L, false, false)));
            }
        }

        // Returning false leaves the event unconsumed, so the button's own press feedback and
        // click handling still run.
        return false;
    }
}
