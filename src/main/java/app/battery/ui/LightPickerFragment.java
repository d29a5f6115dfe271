/*
 * Shows and controls one dimmable light, which is either a local Device2 or a cloud room Device,
 * depending on the argument key that newInstance stored. onCreate reads that argument and
 * onCreateView inflates a themed layout and wires it through setupViews. onResume then starts the
 * matching loader, and onLoadFinished feeds the result into loadDeviceState or applySchedules to
 * refresh the brightness arc, the value text, the timer pickers and the automat button. Button
 * clicks send commands through Device, Device2 or CommandSender, with the route chosen by whether
 * cloudRoomDevice is set. In hold mode, touches schedule delayed step tasks kept in handler and
 * pendingRunnable, and releasing the button cancels them.
 */
package app.battery.ui;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.NumberPicker;

import app.cloud.CommandSender;
import app.loader.CloudRoomDeviceLoader;
import app.loader.DeviceLoader;
import app.loader.ScheduleContract;
import app.model.BitFrame;
import app.model.DeviceChannel2;
import app.model.Device;
import app.model.DeviceChannel;
import app.model.DeviceCommand;
import app.model.Channel2;
import app.model.Device2;
import app.prefs.FeatureFlags;

import java.util.List;

import org.json.JSONObject;

public class LightPickerFragment extends android.support.v4.app.Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Object>, View.OnClickListener, View.OnTouchListener {
    /**
     * Loader ids; onCreateLoader treats any id other than DEVICE_LOADER as the cloud room loader.
     */
    public static final int DEVICE_LOADER = 0;
    public static final int SCHEDULER_CLOUD_ROOM_DEVICE_LOADER = 1;
    public Device cloudRoomDevice;
    /**
     * Set in setupViews when the device supports timed increase and decrease; loadDeviceState only
     * fills the pickers when this is true.
     */
    public boolean timedSetup = false;
    public Device2 device;
    /**
     * handler and pendingRunnable are set together by startHoldRepeat and cleared together by
     * cancelPendingHold, so both are non-null only while a step is scheduled.
     */
    public Handler handler;
    public Runnable pendingRunnable;
    public boolean automatOn = false;
    /**
     * Raised by startHold and lowered by stopHold; stopHold uses it to re-enable touch on the seek
     * bar.
     */
    public boolean pending = false;
    public TextView deviceNameText;
    public TextView brightnessText;
    public TextView actionText;
    public Drawable thumbDrawable;
    public CircularSeekBar brightnessSeekBar;
    public Paint arcPaint;
    public Paint progressPaint;
    public NumberPicker increaseNumberPicker;
    public NumberPicker decreaseNumberPicker;
    public TextView txtOnOffText;
    public ViewFlipper viewFlipper;
    /**
     * Becomes true after the first local load is adopted, so later loads with unchanged states are
     * ignored.
     */
    public boolean deviceChosen = false;
    /**
     * The local automat click only sends a command when the shown device is contained in this
     * list.
     */
    public List<Device2> roomDevices;
    public boolean whiteTheme = false;
    /**
     * Raw brightness value; the seek bar has max 10 and shows brightness / 10, so 70 gives step 7.
     */
    public int brightness;

    /**
     * Stores the device under "device", which onCreate reads only when no "cloudRoomDevice" key is
     * present.
     */
    public static LightPickerFragment newInstance(Device2 device) {
        LightPickerFragment fragment = new LightPickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The presence of the "cloudRoomDevice" key is what switches the whole fragment onto the cloud
     * code paths.
     */
    public static LightPickerFragment newInstance(Device cid) {
        LightPickerFragment fragment = new LightPickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("cloudRoomDevice", cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This flag selects the layout and drives every later colour and drawable choice in the
        // fragment.
        this.whiteTheme = FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));
        View view = inflater.inflate(this.whiteTheme ? R.layout.white_light_picker_dialog : R.layout.light_picker_dialog, container, false);
        // setupViews reads device or cloudRoomDevice, which onCreate has already filled by the
        // time onCreateView runs.
        setupViews(view);
        this.roomDevices = ScheduleContract.loadAllDevices(Application.getResolver());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments exist, which holds when the fragment is built through either
        // newInstance.
        if (getArguments().containsKey("cloudRoomDevice")) {
            cloudRoomDevice = (Device) getArguments().getSerializable("cloudRoomDevice");
        } else {
            device = (Device2) getArguments().getSerializable("device");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exactly one loader is started, matching whichever device onCreate set. onPause destroys
        // both, so each resume starts a fresh loader.
        if (cloudRoomDevice == null) {
            Bundle bundle = null;
            getLoaderManager().initLoader(DEVICE_LOADER, bundle, this);
        } else {
            Bundle bundle = null;
            getLoaderManager().initLoader(SCHEDULER_CLOUD_ROOM_DEVICE_LOADER, bundle, this);
        }
        // Recolours only a GradientDrawable thumb (purple in the white theme, white otherwise).
        // Any exception here is only printed, so the rest of onResume is unaffected.
        try {
            thumbDrawable = brightnessSeekBar.getmThumb();
            if (thumbDrawable instanceof GradientDrawable) {
                ((GradientDrawable) thumbDrawable).setColor(
                        whiteTheme ? getResources().getColor(R.color.purple) : Color.WHITE);
            }
            brightnessSeekBar.setmThumb(thumbDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(DEVICE_LOADER);
        getLoaderManager().destroyLoader(SCHEDULER_CLOUD_ROOM_DEVICE_LOADER);
    }

    /**
     * Copies the cloud device's channel states into the UI: the increase and decrease channels set
     * the picker seconds, and the brightness channel supplies both the brightness value and the
     * automat flag through different getOutputValue arguments.
     */
    public final void applySchedules() {
        // Without states the UI is left as it is.
        if (cloudRoomDevice.states == null) {
            return;
        }

        DeviceChannel2[] states = cloudRoomDevice.states;
        for (DeviceChannel2 state : states) {
            switch (state.type) {
                case increase:
                    increaseNumberPicker.setSeconds(state.getOutputValue(false,false));
                    break;
                case decrease:
                    decreaseNumberPicker.setSeconds(state.getOutputValue(false,false));
                    break;
                case brightness:
                    brightness = state.getOutputValue(false,false);
                    automatOn = state.getOutputValue(true,false) > 0;
                    break;
                default:
                    break;
            }
        }
        // Integer division, so 75 shows step 7 on the arc, while the text shows the exact 75.
        brightnessSeekBar.setProgress(brightness / 10);
        brightnessText.setText(String.valueOf(brightness));
        updateAutomatButton();
    }

    /**
     * Assumes the device always has a brightness state. A missing automat state keeps the previous
     * automatOn value, and the timer pickers are only touched when timedSetup is true.
     */
    public final void loadDeviceState() {
        brightness = device.getState(Channel2.ChannelType.brightness).intValue;
        brightnessSeekBar.setProgress(brightness / 10);
        brightnessText.setText(String.valueOf(brightness));

        Channel2 automat = device.getState(Channel2.ChannelType.automat);
        if (automat != null) {
            automatOn = automat.active;
        }

        if (timedSetup) {
            Channel2 increase = device.getState(Channel2.ChannelType.increaseSetTime);
            Channel2 decrease = device.getState(Channel2.ChannelType.decreaseSetTime);
            if (increase != null) {
                increaseNumberPicker.setSeconds(increase.intValue);
            }
            if (decrease != null) {
                decreaseNumberPicker.setSeconds(decrease.intValue);
            }
        }
        updateAutomatButton();
    }

    /**
     * Loader results can arrive when there is no view, so this returns early. The background has
     * four variants: solid or outline, in purple or blue. The text is white when automat is on;
     * when off, it is white-grey only in the white theme.
     */
    public final void updateAutomatButton() {
        if (getView() == null) {
            return;
        }

        ((RelativeLayout) getView().findViewById(R.id.automat))
                .setBackgroundResource(automatOn ? whiteTheme ? R.drawable.purple_solid_button : R.drawable.blue_solid_button : whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
        ((TextView) getView().findViewById(R.id.automatTxt)).setTextColor(
                automatOn ?
                        getResources().getColorStateList(R.color.white_color) : (whiteTheme ? getResources().getColorStateList(R.color.white_grey_to_white_click) : getResources().getColorStateList(R.color.white_color)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.automat:
                if (cloudRoomDevice != null) {
                    // On the cloud path a missing brightness state stops the click silently.
                    DeviceChannel2 state = cloudRoomDevice.findState(DeviceChannel2.ChannelType.brightness);
                    if (state == null) {
                        return;
                    }
                    // Shows a toast and sends nothing only when the window is not open and automat
                    // is currently off, so a switch-off request always goes through.
                    if (!state.isOpenWindow() && !this.automatOn) {
                        Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), 1).show();
                        return;
                    }

                    // Sends a single frame to the brightness channel's address index, with value 0
                    // when the state is locked and 1 otherwise.
                    Device.sendState(cloudRoomDevice, null,
                            cloudRoomDevice.findAddress(DeviceChannel.ChannelType.brightness).index,
                            BitFrame.toLong(
                                    state.createFrameExt(state.isLocked() ? 0 : 1, false, true, false))
                    );
                } else if (roomDevices.contains(device)) {
                    // The local path toggles automat by sending the automat action with the
                    // negation of the current automatOn. The UI itself is not changed here.
                    DeviceCommand action = device.findActionByType(DeviceCommand.CommandKind.automat);
                    CommandSender commandSender = CommandSender.INSTANCE;
                    String deviceId = device.deviceId;
                    DeviceCommand[] actions = new DeviceCommand[]{action};
                    boolean enable = !this.automatOn;
                    commandSender.send(deviceId, actions, Boolean.valueOf(enable));
                } else {
                    // Shown for a local device that is not in roomDevices.
                    Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), 1).show();
                }

                return;

            case R.id.controlBoxRight:
                // Switches to the second page (the timer settings) and hides the next button while
                // it is shown.
                this.viewFlipper.setDisplayedChild(1);
                if (this.viewFlipper.getDisplayedChild() > 0) {
                    getView().findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
                }
                return;

            case R.id.offBtn:
                // In hold mode the on and off buttons are handled by onTouch, so their clicks are
                // ignored here. Off also does nothing when brightness is already 0 or below.
                if (Application.isHoldMode() || this.brightness <= 0) {
                    return;
                }

                // Both cloud branches (off and on) issue the same applyState call, and both local
                // branches call Device2.sendCommand.
                if (cloudRoomDevice != null) {
                    Device.applyState(cloudRoomDevice, false, -1L);
                } else {
                    Device2.sendCommand(device);
                }
                return;
            case R.id.onBtn:
                // On only acts when brightness is exactly 0; any other value, including a negative
                // one, ignores the click.
                if (Application.isHoldMode() || this.brightness != 0) {
                    return;
                }

                if (cloudRoomDevice != null) {
                    Device.applyState(cloudRoomDevice, false, -1L);
                } else {
                    Device2.sendCommand(device);
                }
                return;
            case R.id.controlBoxLeft:
                // Back first returns from the timer page and shows the next button again. On the
                // first page it hides the tablet side panel, or on a phone finishes the activity.
                if (viewFlipper.getDisplayedChild() > 0) {
                    viewFlipper.showPrevious();
                    getView().findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
                } else if (Application.isTablet()) {
                    ((ActivityMainTablet) getActivity()).hideSidePanel();
                } else {
                    getActivity().finish();
                }
                return;
            case R.id.setTimedOff:
                // The seconds come from the picker, whose range setupViews set from the device's
                // action limits or the fixed cloud limits.
                int secondsDecrease = decreaseNumberPicker.getSeconds();

                if (cloudRoomDevice != null) {
                    DeviceChannel2 state = cloudRoomDevice.findState(DeviceChannel2.ChannelType.decrease);
                    if (state == null) {
                        return;
                    }

                    // Both frames go in one call to the decrease channel: the first carries the
                    // seconds with the second argument set to true, and the second carries the
                    // value 1.
                    Device.sendCommand(cloudRoomDevice, new long[]{
                            BitFrame.toLong(state.createFrameExt(secondsDecrease, true, false, false)),
                            BitFrame.toLong(state.createFrameExt(1, false, false, false))
                    }, cloudRoomDevice.findAddress(DeviceChannel.ChannelType.decrease).index);

                } else {
                    // The local path needs two separate sends: first the set-time action with the
                    // seconds, then the decrease action itself with a JSON null value.
                    DeviceCommand actionSetTimeDecrease = device.findActionByName("decrease: set time");
                    CommandSender.INSTANCE.send(device.deviceId,
                            new DeviceCommand[]{
                                    actionSetTimeDecrease
                            }, secondsDecrease);

                    DeviceCommand actionDecrease = device.findActionByName("decrease");
                    CommandSender.INSTANCE.send(device.deviceId,
                            new DeviceCommand[]{
                                    actionDecrease
                            }, JSONObject.NULL);
                }

                return;
            case R.id.setTimedOn:
                // Mirrors setTimedOff, using the increase picker, state, address and actions.
                int secondsIncrease = increaseNumberPicker.getSeconds();

                if (cloudRoomDevice != null) {
                    DeviceChannel2 state = cloudRoomDevice.findState(DeviceChannel2.ChannelType.increase);
                    if (state == null) {
                        return;
                    }

                    Device.sendCommand(cloudRoomDevice, new long[]{
                            BitFrame.toLong(state.createFrameExt(secondsIncrease, true, false, false)),
                            BitFrame.toLong(state.createFrameExt(1, false, false, false))
                    }, cloudRoomDevice.findAddress(DeviceChannel.ChannelType.increase).index);
                } else {
                    DeviceCommand actionSetTimeIncrease = device.findActionByName("increase: set time");
                    CommandSender.INSTANCE.send(device.deviceId,
                            new DeviceCommand[]{
                                    actionSetTimeIncrease
                            }, secondsIncrease);

                    DeviceCommand actionIncrease = device.findActionByName("increase");
                    CommandSender.INSTANCE.send(device.deviceId,
                            new DeviceCommand[]{
                                    actionIncrease
                            }, JSONObject.NULL);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public android.support.v4.content.Loader<Object> onCreateLoader(int id, Bundle args) {
        // The local loader is keyed by deviceId, and the cloud loader by the room device's name
        // and gateway id.
        if (id == DEVICE_LOADER) {
            DeviceLoader loader = new DeviceLoader(getActivity(), device.deviceId);
            return loader;
        }

        CloudRoomDeviceLoader loader = new CloudRoomDeviceLoader(getActivity(), cloudRoomDevice.name, cloudRoomDevice.gatewayId);
        return loader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Object> loader, Object data) {
        // Null results are ignored, so the last shown state stays on screen.
        if (data != null) {
            if (loader.getId() == DEVICE_LOADER) {
                // A result with different states replaces the device and redraws the UI. Otherwise
                // only the first result is adopted, so repeated identical reloads do not reset the
                // seek bar or any picker values the user has edited.
                if (Device2.hasDifferentStates(device, (Device2) data)) {
                    device = (Device2) data;
                    loadDeviceState();
                } else if (!deviceChosen) {
                    device = (Device2) data;
                    loadDeviceState();
                    deviceChosen = true;
                }
            } else {//schedule loader
                // Cloud results are always adopted and applied, without any comparison.
                cloudRoomDevice = (Device) data;
                applySchedules();
            }
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Object> loader) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.d("onTouch", "Event> " + event.getAction());

        // Always returns false, so the view still handles the touch and delivers the click, which
        // onClick ignores in hold mode.
        boolean retValue = false;
        // Pressing down on on or off schedules a step: brighter for on, dimmer for off.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.offBtn:
                    startHoldRepeat(false);
                    break;
                case R.id.onBtn:
                    startHoldRepeat(true);
                    break;
                default:
                    break;
            }
        }

        // Any event other than release or cancel leaves the scheduled step running.
        if (!(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            return retValue;
        }

        // Releasing or cancelling the touch removes the step if it has not run yet.
        cancelPendingHold();
        return retValue;
    }

    /**
     * Posts the reset task 1500 ms later on a fresh Handler that is not stored, so
     * cancelPendingHold cannot remove it.
     */
    public final void startHold() {
        pending = true;
        new Handler().postDelayed(new BrightnessResetTask(this), 1500);
    }

    /**
     * Cancels any earlier step first, so at most one tracked step is pending. The new step runs
     * after 200 ms.
     */
    public void startHoldRepeat(boolean brighter) {
        cancelPendingHold();
        handler = new Handler();
        pendingRunnable = new BrightnessStepTask(this, brighter);
        handler.postDelayed(pendingRunnable, 200);
    }

    public final void stopHold() {
        pending = false;
        // pending has just been cleared, so this passes true and touch on the seek bar is enabled
        // again.
        brightnessSeekBar.setTouchEnabled(!pending, false);
    }

    public void cancelPendingHold() {
        // Does nothing unless both fields are set, for example after a second release event.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            handler = null;
            pendingRunnable = null;
        }
    }

    /**
     * Builds the static UI: it lowercases the action label, hides the timed text labels, labels
     * the timer buttons, styles the brightness arc and decides whether the timer page is offered.
     */
    public final void setupViews(View view) {
        setupBackButton(view, R.string.back);
        ((TextView) view.findViewById(R.id.action)).setText(((TextView) view.findViewById(R.id.action)).getText().toString().toLowerCase());
        ((TextView) view.findViewById(R.id.timedOnTxt)).setText(R.string.actionIncrease);
        ((TextView) view.findViewById(R.id.timedOffTxt)).setText(R.string.actionDecrease);
        ((TextView) view.findViewById(R.id.timedOnTxt)).setTextSize(6);
        view.findViewById(R.id.timedOnTxt).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.timedOffTxt).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.setTimedOn)).setText(R.string.actionIncrease);
        ((Button) view.findViewById(R.id.setTimedOff)).setText(R.string.actionDecrease);
        this.increaseNumberPicker = (NumberPicker) view.findViewById(R.id.numberPickerTimedOn);
        this.decreaseNumberPicker = (NumberPicker) view.findViewById(R.id.numberPickerTimedOff);
        // Both modes register click listeners; hold mode also adds touch listeners for
        // press-and-hold stepping.
        if (Application.isHoldMode()) {
            view.findViewById(R.id.onBtn).setOnClickListener(this);
            view.findViewById(R.id.offBtn).setOnClickListener(this);
            view.findViewById(R.id.onBtn).setOnTouchListener(this);
            view.findViewById(R.id.offBtn).setOnTouchListener(this);
        } else {
            view.findViewById(R.id.onBtn).setOnClickListener(this);
            view.findViewById(R.id.offBtn).setOnClickListener(this);
        }
        view.findViewById(R.id.automat).setOnClickListener(this);

        view.findViewById(R.id.setTimedOn).setOnClickListener(this);
        view.findViewById(R.id.setTimedOff).setOnClickListener(this);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        actionText = (TextView) view.findViewById(R.id.action);
        brightnessText = (TextView) view.findViewById(R.id.brightnessValue);
        deviceNameText = (TextView) view.findViewById(R.id.deviceName);
        // Shows the local label or the cloud room device name, whichever device is set.
        deviceNameText.setText(cloudRoomDevice == null ? device.label : cloudRoomDevice.name);
        txtOnOffText = (TextView) view.findViewById(R.id.txtOnOff);
        arcPaint = new Paint();
        arcPaint.setColor(whiteTheme ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3.0f);
        // The background arc is dashed, with 3 px dashes and gaps of 25 px in the white theme or
        // 30 px otherwise.
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3.0f, (float) (whiteTheme ? 25 : 30)}, 0.0f));
        progressPaint = new Paint();
        progressPaint.setColor(whiteTheme ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3.0f);
        // The arc starts at 50 degrees, sweeps 260 degrees, is rotated by 90 degrees and has 10
        // steps, matching brightness / 10 elsewhere.
        brightnessSeekBar = (CircularSeekBar) view.findViewById(R.id.brightness);
        brightnessSeekBar.setSmallThumb(false);
        brightnessSeekBar.setStartAngle(50);
        brightnessSeekBar.setSweepAngle(260);
        brightnessSeekBar.setArcRotation(90);
        brightnessSeekBar.setTouchInSide(false);
        brightnessSeekBar.setmArcPaint(arcPaint);
        brightnessSeekBar.setmProgressPaint(progressPaint);
        brightnessSeekBar.setmMax(10);
        brightnessSeekBar.setOnSeekArcChangeListener(new BrightnessSeekListener(this));
        // A local device only gets the timer page when both set-time actions exist, and the picker
        // ranges come from those actions' min and max.
        if (cloudRoomDevice == null) {
            DeviceCommand actionSetTimeIncrease = device.findActionByName("increase: set time");
            DeviceCommand actionSetTimeDecrease = device.findActionByName("decrease: set time");

            if (actionSetTimeIncrease != null && actionSetTimeDecrease != null) {

                timedSetup = true;
                setupNextButton(view, R.string.next);

                increaseNumberPicker.setMinSeconds(actionSetTimeIncrease.intMin);
                increaseNumberPicker.setMaxSeconds(actionSetTimeIncrease.intMax);
                decreaseNumberPicker.setMinSeconds(actionSetTimeDecrease.intMin);
                decreaseNumberPicker.setMaxSeconds(actionSetTimeDecrease.intMax);
            }
        } else if (cloudRoomDevice.findState(DeviceChannel2.ChannelType.increase) != null) {
            timedSetup = true;
            setupNextButton(view, R.string.next);
            // fixed limits for cloud devices
            increaseNumberPicker.setMinSeconds(2);
            increaseNumberPicker.setMaxSeconds(1800);
            decreaseNumberPicker.setMinSeconds(2);
            decreaseNumberPicker.setMaxSeconds(1800);
        }
    }

    /**
     * Despite its name, viewId is a string resource for the label. The arrow drawable follows the
     * theme, and the fragment handles the click.
     */
    public final void setupBackButton(View v, int viewId) {
        ((TextView) v.findViewById(R.id.controlBoxLeftText)).setText(getString(viewId));
        ((ImageView) v.findViewById(R.id.controlBoxLeftImage)).setImageResource(this.whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Called only when a timer page exists; otherwise the next button has no click listener.
     */
    public final void setupNextButton(View v, int viewId) {
        ((TextView) v.findViewById(R.id.controlBoxRightText)).setText(getString(viewId));
        ((ImageView) v.findViewById(R.id.controlBoxRightImage)).setImageResource(this.whiteTheme ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
        v.findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }

    /**
     * Static bridges that call or expose members of a given fragment; they add no checks, so a
     * null fragment throws NullPointerException.
     */
    public static void callStartHold(LightPickerFragment fragment) {
        fragment.startHold();
    }

    public static void callStopHold(LightPickerFragment fragment) {
        fragment.stopHold();
    }

    public static int getBrightness(LightPickerFragment fragment) {
        return fragment.brightness;
    }

    /**
     * Writes only the field; the seek bar and value text are not updated by this call.
     */
    public static void setBrightness(LightPickerFragment fragment, int brightness) {
        fragment.brightness = brightness;
    }

    public static CircularSeekBar getBrightnessSeekBar(LightPickerFragment fragment) {
        return fragment.brightnessSeekBar;
    }

    public static TextView getBrightnessText(LightPickerFragment fragment) {
        return fragment.brightnessText;
    }

    public static Device getCloudRoomDevice(LightPickerFragment fragment) {
        return fragment.cloudRoomDevice;
    }

    public static Device2 getDevice(LightPickerFragment fragment) {
        return fragment.device;
    }

    /**
     * Returns null when no step is scheduled, for example after cancelPendingHold.
     */
    public static Handler getHandler(LightPickerFragment fragment) {
        return fragment.handler;
    }

    public static Runnable getPendingRunnable(LightPickerFragment fragment) {
        return fragment.pendingRunnable;
    }

    public static Drawable getThumbDrawable(LightPickerFragment fragment) {
        return fragment.thumbDrawable;
    }

    public static void setThumbDrawable(LightPickerFragment fragment, Drawable thumbDrawable) {
        fragment.thumbDrawable = thumbDrawable;
    }

    public static boolean isPending(LightPickerFragment fragment) {
        return fragment.pending;
    }

    public static void setPending(LightPickerFragment fragment, boolean pending) {
        fragment.pending = pending;
    }

    public static boolean isWhiteTheme(LightPickerFragment fragment) {
        return fragment.whiteTheme;
    }
}
