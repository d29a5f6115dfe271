/*
 * Shows and controls one heating valve, which comes from one of two sources: a Device2 under the
 * "device" argument or a cloud room Device under "cloudRoomDevice". onCreate picks the source, and
 * whether cloudRoomDevice is null decides the path every later method takes. onResume starts
 * loader 0 (DeviceLoader) or loader 1 (CloudRoomDeviceLoader). onLoadFinished stores each result
 * and calls the matching refresh method, which gathers channel values into locals and writes them
 * into the views and into the circular seek bar, whose progress is the setpoint times two. The
 * plus and minus buttons read the displayed number, step it and send it through CommandSender or
 * Device.sendState.
 */
package app.thermostat.view;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.cloud.CommandSender;
import app.loader.CloudRoomDeviceLoader;
import app.loader.DeviceLoader;
import app.model.BitFrame;
import app.model.Channel2;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceChannel;
import app.model.DeviceChannel2;
import app.model.DeviceCommand;
import app.prefs.FeatureFlags;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

/**
 * The fragment is both the loader callback for ids 0 and 1 and the click listener that setupViews
 * registers on every control.
 */
public class HeatValveDialogFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {


    /**
     * Page 0 is the first control page and page 1 the second; onClick switches between them and
     * hides or shows the right button to match.
     */
    public ViewFlipper controlFlipper;
    public CircularSeekBar tempSeekBar;
    public Paint arcPaint, progressPaint;
    public Drawable thumbDrawable;
    /**
     * Set to true by armPendingTimer; within this class it goes back to false only through
     * setCommandPending.
     */
    public boolean commandPending = false;
    /**
     * onCreate sets exactly one of device and cloudRoomDevice from the arguments, and the null
     * test on cloudRoomDevice selects the path in onResume, setupViews and the adjust methods.
     */
    public Device2 device;
    public Device cloudRoomDevice;
    /**
     * Makes sure the first DeviceLoader result is drawn even when its states equal those already
     * held.
     */
    public boolean initialLoadDone = false;
    /**
     * Set in onCreateView before any refresh can run, because both refresh methods pick their
     * drawables from it.
     */
    public boolean whiteTheme;

    @Override
    public void onPause() {
        super.onPause();
        // Only loader 0 is destroyed here; loader 1, used in cloud room mode, is not touched.
        getLoaderManager().destroyLoader(0);
    }


    @Override
    public void onResume() {
        super.onResume();
        // In cloud room mode the argument state is drawn at once, so the view is filled before the
        // first loader result arrives.
        if (cloudRoomDevice == null) {
            getLoaderManager().initLoader(0, null, this);
        } else {
            refreshCloudRoomView();
            getLoaderManager().initLoader(1, null, this);
        }
    }

    public final void refreshCloudRoomView() {
        // With no states or no view yet, nothing is written and the views keep their previous
        // content.
        if (cloudRoomDevice.states != null && getView() != null) {
            // -1 marks a value as unknown and makes the views show "- %" or the unknown string;
            // actTemp instead defaults to 0 and then shows as "0,0°C".
            double actTemp = 0;
            double tempSetTo = -1;
            double valveOpen = -1;
            boolean battery = false;
            boolean windowOpen = false;
            int windowSensitivity = -1;
            int windowOffTime = -1;

            // Later entries override earlier ones: the combined state channel fills five values at
            // once, and a single-value channel met afterwards overwrites just its own value.
            for (DeviceChannel2 state : cloudRoomDevice.states) {
                switch (state.type) {
                    case state:
                        battery = state.getValueFor(DeviceChannel2.ChannelType.battery) > 0;
                        // The raw value is halved, so a raw 137 gives 68.5, which is shown with
                        // one decimal and a percent sign.
                        valveOpen = state.getValueFor(DeviceChannel2.ChannelType.openValve) / 2.0;
                        windowOpen = state.getValueFor(DeviceChannel2.ChannelType.openWindow) > 0;
                        windowSensitivity = state.getValueFor(DeviceChannel2.ChannelType.openWindowSensitivity);
                        // toPercent with a null command returns its input unchanged, so this line
                        // only converts the value back to int.
                        windowSensitivity = (int) toPercent(windowSensitivity, null);
                        windowOffTime = state.getValueFor(DeviceChannel2.ChannelType.openWindowOffTime);
                        windowOffTime = (int) toPercent(windowOffTime, null);
                        break;
                    case battery:
                        battery = state.getValueFor(DeviceChannel2.ChannelType.battery) > 0;
                        break;
                    case openValve:
                        valveOpen = state.getValueFor(DeviceChannel2.ChannelType.openValve) / 2.0;
                        break;
                    case openWindow:
                        windowOpen = state.getValueFor(DeviceChannel2.ChannelType.openWindow) > 0;
                        break;
                    case openWindowSensitivity:
                        windowSensitivity = state.getValueFor(DeviceChannel2.ChannelType.openWindowSensitivity);
                        windowSensitivity = (int) toPercent(windowSensitivity, null);
                        break;
                    case openWindowOffTime:
                        windowOffTime = state.getValueFor(DeviceChannel2.ChannelType.openWindowOffTime);
                        windowOffTime = (int) toPercent(windowOffTime, null);
                        break;
                    case temperatures:
                        // Setpoint is halved and actual temperature divided by 100: raw 43 gives
                        // 21.5 and raw 2150 gives 21.5.
                        tempSetTo = state.getValueFor(DeviceChannel2.ChannelType.temperatureSet) / 2.0;
                        actTemp = state.getValueFor(DeviceChannel2.ChannelType.temperatureAct) / 100.0;
                        break;
                    case temperatureSet:
                        tempSetTo = state.getValueFor(DeviceChannel2.ChannelType.temperatureSet) / 2.0;
                        break;
                    case temperatureAct:
                        actTemp = state.getValueFor(DeviceChannel2.ChannelType.temperatureAct) / 100.0;
                        break;
                }
            }

            ((ImageView) getView().findViewById(R.id.baterry)).setImageResource(battery ?
                    whiteTheme ? R.drawable.w_topeni_stav_baterie_nabito : R.drawable.stav_baterie_nabito :
                    whiteTheme ? R.drawable.w_topeni_stav_baterie_vybito : R.drawable.stav_baterie_vybito);
            ((ImageView) getView().findViewById(R.id.ventilImg)).setImageResource(whiteTheme ? R.drawable.w_topeni_otevreni_hlavice : R.drawable.otevreni_hlavice);
            TextView valve = (TextView) getView().findViewById(R.id.ventil);
            // Zero is a real reading; only the untouched default -1 falls into the "- %" branch.
            if (valveOpen >= 0.0) {
                 valve.setText("" + String.format("%.1f", valveOpen) + "%");
            } else {
                 valve.setText("- %");
            }

            ((ImageView) getView().findViewById(R.id.window)).setImageResource(windowOpen ?
                    whiteTheme ? R.drawable.w_topeni_stav_okna_otevreno : R.drawable.stav_okna_otevreno :
                    whiteTheme ? R.drawable.w_topeni_stav_okna_zavreno : R.drawable.stav_okna_zavreno);
            ((TextView) getView().findViewById(R.id.sensValue)).setText(windowSensitivity >= 0 ? "" + windowSensitivity : getString(R.string.heat_valve_dialog_unknown));
            ((TextView) getView().findViewById(R.id.sensTime)).setText(windowOffTime >= 0 ? "" + windowOffTime : getString(R.string.heat_valve_dialog_unknown));

            ((TextView) getView().findViewById(R.id.deviceName)).setText(cloudRoomDevice.name);
            ((TextView) getView().findViewById(R.id.actualTempValue)).setText(String.valueOf(actTemp).replace(".", ",") + "\u00b0C");
            ((TextView) getView().findViewById(R.id.tempValue)).setText(Application.getDecimalFormat().format(tempSetTo));
            // Progress counts half degrees, so a setpoint of 21.5 becomes 43, against the maximum
            // of 64 that setupViews gives cloud mode.
            tempSeekBar.setProgress((int) (tempSetTo * 2));


        }
    }


    /**
     * Same layout as refreshCloudRoomView, but built from Device2.currentStates; channels whose
     * valid flag is false are skipped, and values are used as delivered (active, doubleValue,
     * intValue) with no scaling.
     */
    public void refreshDeviceView() {
        if (device.currentStates != null && getView() != null) {
            double actTemp = 0;
            double tempSetTo = -1;
            double valveOpen = -1;
            boolean battery = false;
            boolean windowOpen = false;
            int windowSensitivity = -1;
            int windowOffTime = -1;

            // When several valid channels share a type, the last one in the list wins.
            for (Channel2 state : device.currentStates) {
                if (state.valid) {
                    switch (state.type) {
                        case battery:
                            battery = state.active;
                            break;
                        case openWindow:
                            windowOpen = state.active;
                            break;
                        case openValve:
                            valveOpen = state.doubleValue;
                            break;
                        case openWindowSensitivity:
                            DeviceCommand cmd = device.findActionByType(DeviceCommand.CommandKind.openWindowSensitivity);
                            windowSensitivity = state.intValue;
                            toPercent(windowSensitivity, cmd);
                            break;
                        case openWindowOffTime:
                            cmd = device.findActionByType(DeviceCommand.CommandKind.openWindowOffTime);
                            windowOffTime = state.intValue;
                            toPercent(windowOffTime, cmd);
                            break;
                        case requestTemperature:
                            tempSetTo = state.doubleValue;
                            break;
                        case temperature:
                            actTemp = state.doubleValue;
                            break;
                    }
                }
            }

            ((ImageView) getView().findViewById(R.id.baterry)).setImageResource(battery ?
                    whiteTheme ? R.drawable.w_topeni_stav_baterie_nabito : R.drawable.stav_baterie_nabito :
                    whiteTheme ? R.drawable.w_topeni_stav_baterie_vybito : R.drawable.stav_baterie_vybito);
            ((ImageView) getView().findViewById(R.id.ventilImg)).setImageResource(whiteTheme ? R.drawable.w_topeni_otevreni_hlavice : R.drawable.otevreni_hlavice);
            // As in the cloud path, only an unreported valve keeps -1 and shows "- %".
            TextView valve = (TextView) getView().findViewById(R.id.ventil);
            if (valveOpen >= 0.0) {
                valve.setText("" + String.format("%.1f", valveOpen) + "%");
            } else {
                valve.setText("- %");
            }

            ((ImageView) getView().findViewById(R.id.window)).setImageResource(windowOpen ?
                    whiteTheme ? R.drawable.w_topeni_stav_okna_otevreno : R.drawable.stav_okna_otevreno
                    : whiteTheme ? R.drawable.w_topeni_stav_okna_zavreno : R.drawable.stav_okna_zavreno);
            ((TextView) getView().findViewById(R.id.sensValue)).setText(windowSensitivity >= 0 ? windowSensitivity + "" : getString(R.string.heat_valve_dialog_unknown));
            ((TextView) getView().findViewById(R.id.sensTime)).setText(windowOffTime >= 0 ? windowOffTime + "" : getString(R.string.heat_valve_dialog_unknown));
            ((TextView) getView().findViewById(R.id.deviceName)).setText(device.label);
            ((TextView) getView().findViewById(R.id.actualTempValue)).setText(String.valueOf(actTemp).replace(".", ",") + "\u00b0C");
            ((TextView) getView().findViewById(R.id.tempValue)).setText(Application.getDecimalFormat().format(tempSetTo));
            // Half-degree steps again, matching the maximum of realMax times two that setupViews
            // derives from the requested temperature command.
            tempSeekBar.setProgress((int) (tempSetTo * 2));
        }


    }

    /**
     * new Handler() binds to the looper of the calling thread, so this must run on a thread with a
     * looper; RefreshRunnable receives this fragment 1500 ms later.
     */
    public final void armPendingTimer() {
        commandPending = true;
        new Handler().postDelayed(new RefreshRunnable(this), 1500);
    }

    @Override
    public void onClick(View v) {
        // Left button: from page 1 it returns to page 0 and shows the right button again; from
        // page 0 it leaves the dialog, hiding the side panel on a tablet (the activity must then
        // be ActivityMainTablet) or finishing the activity on a phone.
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                if (controlFlipper.getDisplayedChild() == 1) {
                    controlFlipper.setDisplayedChild(0);
                    getView().findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
                } else {
                    if (Application.isTablet()) {
                        ((ActivityMainTablet) getActivity()).hideSidePanel();
                    } else {
                        getActivity().finish();
                    }
                }
                break;
            case R.id.controlBoxRight:
                // The right button only acts from page 0; INVISIBLE keeps its layout space so the
                // bar does not shift.
                if (controlFlipper.getDisplayedChild() == 0) {
                    if (controlFlipper != null) {
                        controlFlipper.setDisplayedChild(1);
                        getView().findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // The direction is passed as "plus" or "minus", compared case-insensitively in the
            // adjust methods.
            case R.id.sensMinus:
                adjustSensitivity("minus");
                break;
            case R.id.timeMinus:
                adjustOffTime("minus");
                break;
            case R.id.sensPlus:
                adjustSensitivity("plus");
                break;
            case R.id.timePlus:
                adjustOffTime("plus");
                break;

        }
    }


    @Override
    public android.support.v4.content.Loader<Object> onCreateLoader(int id, Bundle args) {
        // Id 0 loads the Device2 by deviceId; any other id loads the cloud room device by name and
        // gateway id.
        if (id == 0) {
            return new DeviceLoader(getActivity(), device.deviceId);
        } else {
            return new CloudRoomDeviceLoader(getActivity(), cloudRoomDevice.name, cloudRoomDevice.gatewayId);
        }
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Object> loader, Object data) {
        // A null result is ignored, so the last drawn state stays on screen.
        if (data != null) {
            if (loader.getId() == 0) {
                Device2 oldDevice = device;
                Device2 nevDevice = (Device2) data;
                // A Device2 result replaces the held one only when its states differ, except for
                // the first result, which is always taken once; cloud room results are always
                // stored and redrawn.
                if (Device2.hasDifferentStates(oldDevice, nevDevice)) {
                    device = nevDevice;
                    refreshDeviceView();
                } else {
                    if (!initialLoadDone) {
                        device = nevDevice;
                        refreshDeviceView();
                        initialLoadDone = true;
                    }
                }
            } else {
                cloudRoomDevice = (Device) data;
                refreshCloudRoomView();
            }
        }
    }

    /**
     * Metoda pro prepocet hodnoty na procenta z rozsahu akce
     *
     * @param value   hodnota kterou chceme prepocist
     * @param command akce, obsahuje IntMin/Max; pri null se hodnota vraci beze zmeny
     * @return hodnota prepocitana na procenta
     */
    public double toPercent(double value, DeviceCommand command) {
        // Without a command the value passes through. Otherwise it is divided by the span intMax -
        // intMin with no offset by intMin: span 3 and value 2 give 66.67; a zero span yields
        // Infinity or NaN under double division instead of an exception.
        if (command == null) {
            return value;
        } else {
            double max = (command.intMax - command.intMin);
            double res = value / max * 100.0;
            return res;
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Object> loader) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, which the newInstance factories ensure; if the
        // "cloudRoomDevice" key is present it wins and device stays null.
        if (getArguments().containsKey("cloudRoomDevice")) {
            cloudRoomDevice = (Device) getArguments().getSerializable("cloudRoomDevice");
        } else {
            device = (Device2) getArguments().getSerializable("device");
        }
    }


    /**
     * The argument key must match the one onCreate reads for the Device2 path.
     */
    public static HeatValveDialogFragment newInstance(Device2 device) {
        HeatValveDialogFragment f = new HeatValveDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        f.setArguments(args);
        return f;
    }

    /**
     * The argument key must match the one onCreate tests first.
     */
    public static HeatValveDialogFragment newInstance(Device cloudRoomDevice) {
        HeatValveDialogFragment f = new HeatValveDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("cloudRoomDevice", cloudRoomDevice);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag chooses the layout here and later the drawables, colours and dash gaps, so it
        // must be read before setupViews.
        whiteTheme = FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));
        View v = inflater.inflate(whiteTheme ? R.layout.white_heat_dialog_valve : R.layout.heat_dialog_valve, container, false);
        setupViews(v);
        return v;
    }


    /**
     * Sets the label and arrow image of the left box and routes its clicks to onClick.
     */
    public final void setupLeftControl(View v, int stringId) {
        ((TextView) v.findViewById(R.id.controlBoxLeftText)).setText(getString(stringId));
        ((ImageView) v.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    public final void setupRightControl(View v, int stringId) {
        ((TextView) v.findViewById(R.id.controlBoxRightText)).setText(getString(stringId));
        ((ImageView) v.findViewById(R.id.controlBoxRightImage)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
        v.findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }

    public final void setupViews(View v) {
        setupLeftControl(v, R.string.back);
        setupRightControl(v, R.string.next);

        // The action label is lowercased from whatever text the layout gives it.
        TextView action = (TextView) v.findViewById(R.id.action);
        ((TextView) v.findViewById(R.id.action)).setText(action.getText().toString().toLowerCase());

        v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
        v.findViewById(R.id.controlBoxRight).setOnClickListener(this);

        controlFlipper = (ViewFlipper) v.findViewById(R.id.ventilControll);

        v.findViewById(R.id.sensPlus).setOnClickListener(this);
        v.findViewById(R.id.timePlus).setOnClickListener(this);
        v.findViewById(R.id.sensMinus).setOnClickListener(this);
        v.findViewById(R.id.timeMinus).setOnClickListener(this);
        v.findViewById(R.id.onOffPress).setOnClickListener(this);

        // Dashes 3 px long with 25 or 30 px gaps draw the background arc as ticks; the progress
        // paint has no dash, so it is solid.
        arcPaint = new Paint();
        arcPaint.setColor(whiteTheme ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, whiteTheme ? 25 : 30}, 0));


        progressPaint = new Paint();
        progressPaint.setColor(whiteTheme ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);

        tempSeekBar = (CircularSeekBar) v.findViewById(R.id.temp);
        // 64 is a first value; the maximum is set again below once the mode is known.
        tempSeekBar.setmMax(64);
        tempSeekBar.setSmallThumb(false);
        // The arc starts at 50 degrees and sweeps 260, rotated by 90, so 100 degrees of the circle
        // carry no track.
        tempSeekBar.setStartAngle(50);
        tempSeekBar.setSweepAngle(260);
        tempSeekBar.setArcRotation(90);
        tempSeekBar.setTouchInSide(false);
        tempSeekBar.setmArcPaint(arcPaint);
        tempSeekBar.setmProgressPaint(progressPaint);


        thumbDrawable = tempSeekBar.getmThumb();
        // Only a GradientDrawable thumb is recoloured, purple in the white theme and orange
        // otherwise; any other thumb drawable keeps its own look.
        if (thumbDrawable instanceof GradientDrawable) {
            ((GradientDrawable) thumbDrawable).setColor(whiteTheme ? getResources().getColor(R.color.purple) : Color.rgb(245, 134, 60));
        }
        tempSeekBar.setmThumb(thumbDrawable);

        // In Device2 mode the maximum is realMax times two, so a realMax of 30 gives 60
        // half-degree steps; with no such command the earlier 64 stays. Cloud mode always uses 64.
        if (cloudRoomDevice == null) {
            DeviceCommand reqTempAction = device.findActionByType(DeviceCommand.CommandKind.requestedTemperatue);
            if (reqTempAction != null) {
                tempSeekBar.setmMax((int) (reqTempAction.realMax * 2));
            }
        } else {
            tempSeekBar.setmMax(64);
        }
        // The listener is handed this fragment; the static accessors at the end of the class reach
        // its fields through a fragment reference.
        tempSeekBar.setOnSeekArcChangeListener(new SeekBarListener(this));
    }

    /**
     * Steps window sensitivity by one within 0 to 3. The current value is parsed from the
     * displayed text, so while it shows the unknown string parsing fails and nothing is sent. At 3
     * plus and at 0 minus are ignored; 2 plus sends 3. The text view is not changed here; it
     * changes when a later load result is drawn.
     */
    public final void adjustSensitivity(String state) {
        int actValue;
        try {
            actValue = Integer.parseInt(((TextView) getView().findViewById(R.id.sensValue)).getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        if ((actValue == 3 && state.equalsIgnoreCase("plus")) || (actValue == 0 && state.equalsIgnoreCase("minus"))) {
            return;
        }

        int sensitivity = actValue;
        if (state.equalsIgnoreCase("plus")) {
            sensitivity += 1;
        } else {
            sensitivity -= 1;
        }

        // Device2 mode sends the value with the openWindowSensitivity command through
        // CommandSender.
        if (cloudRoomDevice == null) {
            DeviceCommand cmd = device.findActionByType(DeviceCommand.CommandKind.openWindowSensitivity);
            CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{cmd}, sensitivity);
        } else {

            // Cloud mode builds a frame from the combined state channel with the new sensitivity,
            // packs it into a long and sends it to the index of the state address; with no state
            // address nothing is sent.
            DeviceChannel2 stateVal = cloudRoomDevice.findState(DeviceChannel2.ChannelType.state);
            if (cloudRoomDevice.findAddress(DeviceChannel.ChannelType.state) != null) {
                Device.sendState(cloudRoomDevice, null,
                        cloudRoomDevice.findAddress(DeviceChannel.ChannelType.state).index,
                        BitFrame.toLong(stateVal.createFrameFor(sensitivity, DeviceChannel2.ChannelType.openWindowSensitivity)));
            }
        }
    }

    /**
     * Steps window off time by 10 within 0 to 60, using the same parse and guard as
     * adjustSensitivity: 50 plus sends 60, 60 plus and 0 minus are ignored, and unknown text sends
     * nothing.
     */
    public final void adjustOffTime(String state) {
        int actValue;
        try {
            actValue = Integer.parseInt(((TextView) getView().findViewById(R.id.sensTime)).getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        if ((actValue == 60 && state.equalsIgnoreCase("plus")) || (actValue == 0 && state.equalsIgnoreCase("minus"))) {
            return;
        }

        int offTime = actValue;
        if (state.equalsIgnoreCase("plus")) {
            offTime += 10;
        } else {
            offTime -= 10;
        }

        // Same two send paths as adjustSensitivity, with the openWindowOffTime command or frame
        // type.
        if (cloudRoomDevice == null) {

            DeviceCommand cmd = device.findActionByType(DeviceCommand.CommandKind.openWindowOffTime);
            CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{cmd}, offTime);
        } else {
            DeviceChannel2 stateVal = cloudRoomDevice.findState(DeviceChannel2.ChannelType.state);
            if (cloudRoomDevice.findAddress(DeviceChannel.ChannelType.state) != null) {
                Device.sendState(cloudRoomDevice, null,
                        cloudRoomDevice.findAddress(DeviceChannel.ChannelType.state).index,
                        BitFrame.toLong(stateVal.createFrameFor(offTime, DeviceChannel2.ChannelType.openWindowOffTime)));
            }
        }
    }

    /**
     * These static accessors read and write the fragment's fields for any code that holds a
     * fragment reference.
     */
    public static Device getCloudRoomDevice(HeatValveDialogFragment fragment) {
        return fragment.cloudRoomDevice;
    }

    public static Device2 getDevice(HeatValveDialogFragment fragment) {
        return fragment.device;
    }

    public static CircularSeekBar getTempSeekBar(HeatValveDialogFragment fragment) {
        return fragment.tempSeekBar;
    }

    public static boolean isCommandPending(HeatValveDialogFragment fragment) {
        return fragment.commandPending;
    }

    /**
     * Setting this back to false is the only way, within this class, to clear the flag that
     * armPendingTimer raises.
     */
    public static void setCommandPending(HeatValveDialogFragment fragment, boolean commandPending) {
        fragment.commandPending = commandPending;
    }

    /**
     * Delegates to armPendingTimer, so the same looper requirement and 1500 ms delay apply.
     */
    public static void startPendingTimer(HeatValveDialogFragment fragment) {
        fragment.armPendingTimer();
    }
}
