/*
 * Drives a thermostat control screen for one room in one of two modes, fixed by the fragment
 * arguments: a local Device2 polled through loaders 0 (child sensor list) and 1 (device state), or
 * a cloud Device polled through loader 2. Each loader result is drawn by updateDeviceView or
 * updateCloudRoomView, and then the loader is restarted, so the screen keeps polling from onResume
 * until onPause destroys the loaders. Both draw paths first reset every icon, then derive
 * heatingMode, coolingMode and holidayActive, which the schedule labels and later clicks read.
 * Taps become commands through CommandSender for the local device, or Device.sendState frames for
 * the cloud device. The busy flag blocks further local mode and control commands after a mode
 * command is answered, until it is cleared again.
 */
package app.battery.ui;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.cloud.CommandSender;
import app.loader.CloudRoomDeviceContract;
import app.loader.CloudRoomDeviceLoader;
import app.loader.DeviceLoader;
import app.loader.DeviceTable;
import app.loader.TempScheduleTable;
import app.loader.list.DeviceListLoader;
import app.model.BitFrame;
import app.model.Channel2;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceChannel;
import app.model.DeviceChannel2;
import app.model.DeviceCommand;
import app.model.ThermostatProgram;
import app.prefs.FeatureFlags;
import app.prefs.Formats;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves either a local device or a cloud room device, and nearly every handler
 * branches on whether clouadRoomDevice is null. It is its own click listener and its own Volley
 * response and error listener, so replies to mode commands come back to onResponse and
 * onErrorResponse here.
 */
public class HeatModeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Looked up by server id on each local redraw; when either is null, updateDeviceView leaves
     * the matching temperature labels as they were.
     */
    public ThermostatProgram mainSchedule;
    public ThermostatProgram holidaySchedule;
    /**
     * Recomputed on every redraw and true only while the control channel reads 2; sendMode refuses
     * to send while it is set, and the seek bar's control is disabled.
     */
    public boolean holidayActive = false;
    /**
     * Set after a mode command is answered and cleared by endBusy, setBusy or an error reply;
     * local sendMode and sendControl show a toast instead of sending while it is true.
     */
    public boolean busy = false;
    /**
     * heatingMode and coolingMode come from the power channel, the last known power state, or
     * which device lists are empty; heatingMode picks the minTemp of each schedule level and
     * otherwise maxTemp is shown.
     */
    public boolean heatingMode = false;
    public boolean coolingMode = false;
    /**
     * Taken from the device table by the temperature sensor key on each local redraw when the
     * device has a sensor.
     */
    public Device2 valveDevice;
    /**
     * Local device; its uid and deviceId feed loaders 0 and 1, and its commands back every local
     * action, so it must be non-null whenever clouadRoomDevice is null.
     */
    public Device2 device;
    /**
     * Cloud room device; when non-null, every handler takes its cloud branch and only loader 2 is
     * started.
     */
    public Device clouadRoomDevice;
    /**
     * Shared by loaders 1 and 2: after one unchanged result has been adopted it stays true, so
     * further unchanged results are ignored until a result of another type resets it.
     */
    public boolean deviceReloadPending = false;

    /**
     * Child 0 holds the thermostat controls and child 1 the window sensor settings; the left and
     * right header buttons move between them.
     */
    public ViewFlipper mControlFlipper;

    /**
     * The paints and thumb are kept in fields so the draw methods can recolour the thumb without
     * rebuilding the seek bar.
     */
    public CircularSeekBar mSeekBar;
    public Paint mArcPaint;
    public Paint mProgressPaint;
    public Drawable mThumb;
    /**
     * Read once in onCreateView; every drawable and colour choice below picks between two sets on
     * this flag.
     */
    public boolean whiteTheme = false;

    /**
     * Factory for local mode: the device is stored under the "device" key, which onCreate reads
     * when no cloud key is present.
     */
    public static HeatModeFragment newInstance(Device2 device) {
        HeatModeFragment fragment = new HeatModeFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for cloud mode: the "cloudRoomDevice" key makes onCreate fill clouadRoomDevice, and
     * device stays null.
     */
    public static HeatModeFragment newInstanceForCloudDevice(Device device) {
        HeatModeFragment fragment = new HeatModeFragment();
        Bundle args = new Bundle();
        args.putSerializable("cloudRoomDevice", device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the mode from the arguments; getArguments() must be non-null, so the fragment has to
     * be built through one of the two factories.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presence of the cloud key, not its value, selects cloud mode.
        if (getArguments().containsKey("cloudRoomDevice")) {
            clouadRoomDevice = (Device) getArguments().getSerializable("cloudRoomDevice");
        } else {
            device = (Device2) getArguments().getSerializable("device");
        }
    }

    /**
     * Inflates the theme's layout and wires every control before the view is returned, so the draw
     * methods can find their views once loaders deliver.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag must be set before setupControlBoxLeftAndTitle runs, because the paints, thumb
        // colour and header icons are all chosen from it.
        whiteTheme = FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));

        View v = inflater.inflate(whiteTheme ? R.layout.white_fragment_heat_mode : R.layout.fragment_heat_mode,
                container, false);
        setupControlBoxLeftAndTitle(v);
        return v;
    }

    /**
     * Wires every clickable view to onClick and builds the dial; it must run before any draw
     * method, since those methods use mSeekBar and mControlFlipper without null checks.
     */
    public final void setupControlBoxLeftAndTitle(View v) {
        setupControlBoxLeft(v, R.string.back);
        TextView action = (TextView) v.findViewById(R.id.action);
        // Shows the layout's action label in lower case.
        action.setText(action.getText().toString().toLowerCase());
        v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
        v.findViewById(R.id.controlBoxRight).setOnClickListener(this);

        // Kept so onClick can read and switch the displayed page.
        mControlFlipper = (ViewFlipper) v.findViewById(R.id.heatControll);

        v.findViewById(R.id.sensPlus).setOnClickListener(this);
        v.findViewById(R.id.timePlus).setOnClickListener(this);
        v.findViewById(R.id.sensMinus).setOnClickListener(this);
        v.findViewById(R.id.timeMinus).setOnClickListener(this);

        v.findViewById(R.id.title_minimum).setOnClickListener(this);
        v.findViewById(R.id.title_attentuation).setOnClickListener(this);
        v.findViewById(R.id.title_normal).setOnClickListener(this);
        v.findViewById(R.id.title_comfort).setOnClickListener(this);

        v.findViewById(R.id.onOffPress).setOnClickListener(this);

        v.findViewById(R.id.mode1Press).setOnClickListener(this);
        v.findViewById(R.id.mode2Press).setOnClickListener(this);
        v.findViewById(R.id.mode3Press).setOnClickListener(this);
        v.findViewById(R.id.mode4Press).setOnClickListener(this);
        v.findViewById(R.id.heatCoolMode).setOnClickListener(this);

        // The track paint is a thin stroke whose dash pattern is 3 pixels on, followed by 25
        // (white theme) or 30 pixels off.
        mArcPaint = new Paint();
        mArcPaint.setColor(whiteTheme ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3);
        // Dash Path
        mArcPaint.setPathEffect(new DashPathEffect(new float[]{3, whiteTheme ? 25 : 30}, 0));
        // The progress paint matches the track colour and width but has no dash, so the filled
        // part draws as a solid line.
        mProgressPaint = new Paint();
        mProgressPaint.setColor(whiteTheme ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(3);

        // The arc gets range 0..20 with start angle 50, sweep 260 and rotation 90; a progress of
        // 10 is where a correction of zero lands in the draw methods.
        mSeekBar = (CircularSeekBar) v.findViewById(R.id.temp);
        // A maximum of 20 matches progress = 10 + 2 × correction, which covers corrections from −5
        // to +5 in steps of 0.5.
        mSeekBar.setmMax(20);
        mSeekBar.setSmallThumb(false);
        mSeekBar.setStartAngle(50);
        mSeekBar.setSweepAngle(260);
        mSeekBar.setArcRotation(90);
        mSeekBar.setTouchInSide(false);
        mSeekBar.setmArcPaint(mArcPaint);
        mSeekBar.setmProgressPaint(mProgressPaint);
        // Drag events go to TemperatureSeekListener, which receives this fragment.
        mSeekBar.setOnSeekArcChangeListener(new TemperatureSeekListener(this));
        mThumb = mSeekBar.getmThumb();
        // The thumb is tinted only when it is a GradientDrawable; other drawables keep their own
        // colour.
        if (mThumb instanceof GradientDrawable) {
            GradientDrawable gradient = ((GradientDrawable) mThumb);
            gradient.setColor(whiteTheme ? Color.rgb(255, 197, 65) : Color.rgb(245, 134, 60));
        }

        mSeekBar.setmThumb(mThumb);
    }

    /**
     * Sets all four level icons and all four control icons to their off images and hides the
     * control highlights, so each draw method only has to switch on what is active; it does
     * nothing without a view.
     */
    public final void updateModeIcons() {
        if (getView() == null)
            return;

        ((ImageView) getView().findViewById(R.id.mode_min)).setImageResource(whiteTheme ? R.drawable.w_topeni_minimum_off : R.drawable.topeni_minimum_off);
        ((ImageView) getView().findViewById(R.id.mode_att)).setImageResource(whiteTheme ? R.drawable.w_topeni_utlum_off : R.drawable.topeni_utlum_off);
        ((ImageView) getView().findViewById(R.id.mode_normal)).setImageResource(whiteTheme ? R.drawable.w_topeni_normal_off : R.drawable.topeni_normal_off);
        ((ImageView) getView().findViewById(R.id.mode_comfort)).setImageResource(whiteTheme ? R.drawable.w_topeni_komfort_off : R.drawable.topeni_komfort_off);

        ((ImageView) getView().findViewById(R.id.mode1)).setImageResource(whiteTheme ? R.drawable.w_termostat_cas_off : R.drawable.cas_off);
        ((ImageView) getView().findViewById(R.id.mode2)).setImageResource(whiteTheme ? R.drawable.w_termostat_odchod_off : R.drawable.oschod_off);
        ((ImageView) getView().findViewById(R.id.mode3)).setImageResource(whiteTheme ? R.drawable.w_termostat_manual_off : R.drawable.manual_off);
        ((ImageView) getView().findViewById(R.id.mode4)).setImageResource(whiteTheme ? R.drawable.w_termostat_zpozdeni_off : R.drawable.zpozdeni_off);
        getView().findViewById(R.id.mode1On).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.mode2On).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.mode3On).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.mode4On).setVisibility(View.INVISIBLE);
    }

    /**
     * Starts polling for the current mode: loaders 0 and 1 locally, loader 2 in cloud mode. Any
     * existing loader is destroyed first, so restartLoader always builds a fresh one from
     * onCreateLoader.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (clouadRoomDevice == null) {
            if (getLoaderManager().getLoader(0) != null) {
                getLoaderManager().destroyLoader(0);
            }
            getLoaderManager().restartLoader(0, null, this);
            if (getLoaderManager().getLoader(1) != null) {
                getLoaderManager().destroyLoader(1);
            }
            getLoaderManager().restartLoader(1, null, this);
        } else {
            if (getLoaderManager().getLoader(2) != null) {
                getLoaderManager().destroyLoader(2);
            }
            getLoaderManager().restartLoader(2, null, this);
        }
    }

    /**
     * All three ids are destroyed whatever the mode, which stops the restart cycle in
     * onLoadFinished while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
        getLoaderManager().destroyLoader(2);
    }

    /**
     * Draws the cloud device: power state and heat/cool icons, heat/cool flags, the four schedule
     * temperatures, the active control and level, and the dial position, and finally the window
     * info. Each channel is checked for validity; invalid schedule data switches the labels to
     * their error views.
     */
    public final void updateCloudRoomView() {
        if (getView() == null) {
            return;
        }

        DeviceChannel2 powerChannel = clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.power);
        clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state);
        DeviceChannel2 modeChannel = clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.mode);
        DeviceChannel2 controllChannel = clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.control);
        TextView tempTextView = (TextView) getView().findViewById(R.id.tempValue);
        TextView deviceNameTextView = (TextView) getView().findViewById(R.id.deviceName);
        // The set point text is filled with the formatted value 0.0 in cloud mode.
        tempTextView.setText(Application.getTemperatureFormat().format(0.0));
        // Below, the temperature channel is divided by 100 and rounded to one decimal with a
        // comma: 2156 gives 21.56, then 215.6, rounds to 216, giving "21,6°C".
        deviceNameTextView.setText(clouadRoomDevice.name);
        ((TextView) getView().findViewById(R.id.actualTempValue)).setText(String.valueOf(
                Math.round((clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.temperature).getValue() / 100d) * 10) / 10d)
                .replace(".", ",") + "°C");
        updateModeIcons();
        // Power value below 1 means off: highlights and the on mark are hidden, the current heat
        // or cool icon is switched to its off image, and both mode flags are cleared. A value of 1
        // means heating, and any other value means cooling.
        if (powerChannel != null && powerChannel.valid) {
            if (powerChannel.getValue() < 1) {
                getView().findViewById(R.id.heatCoolModeOn).setVisibility(View.INVISIBLE);

                getView().findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
                ((ImageView) getView().findViewById(R.id.onOff)).setImageResource(whiteTheme
                        ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat);
                if (heatingMode) {
                    ((ImageView) getView().findViewById(R.id.heatCoolModeIcon)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_topi_off : R.drawable.stav_topeni_topi_off);
                    heatingMode = false;
                }
                if (coolingMode) {
                    ((ImageView) getView().findViewById(R.id.heatCoolModeIcon)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_chladi_off : R.drawable.stav_topeni_chladi_off);
                    coolingMode = false;
                }
            } else {
                getView().findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
                ((ImageView) getView().findViewById(R.id.onOff)).setImageResource(
                        whiteTheme ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);

                if (powerChannel.getValue() == 1) {
                    (getView().findViewById(R.id.heatCoolModeOn)).setVisibility(View.VISIBLE);
                    ((ImageView) getView().findViewById(R.id.heatCoolModeOn)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_vyber_cervena : R.drawable.cerveny_vyber);

                    ((ImageView) getView().findViewById(R.id.heatCoolModeIcon)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_topi_on : R.drawable.stav_topeni_topi_on);
                    heatingMode = true;
                    coolingMode = false;
                } else {
                    (getView().findViewById(R.id.heatCoolModeOn)).setVisibility(View.VISIBLE);
                    ((ImageView) getView().findViewById(R.id.heatCoolModeOn)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_vyber_modra : R.drawable.zvyrazneni_obdelnik_on);

                    ((ImageView) getView().findViewById(R.id.heatCoolModeIcon)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_chladi_on : R.drawable.stav_topeni_chladi_on);
                    heatingMode = false;
                    coolingMode = true;
                }
            }
        }
        // When the thermostat is off, the current power state can still say which mode was last
        // used; it only counts while the state channel's heat and cool flags are both 0.
        DeviceChannel2 onChannel = clouadRoomDevice.findCurrentState(DeviceChannel2.ChannelType.power);

        // Example: power reads 0 and the current state reads 2 while both flags are 0, so
        // coolingMode becomes true and the labels below show maxTemp values.
        if (onChannel != null && powerChannel != null && onChannel.valid) {
            if ((clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).valid)
                    && (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).getHeatCoolFlag(false) == 0)
                    && (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).getHeatCoolFlag(true) == 0)) {
                if (onChannel.getValue() == 1) {
                    heatingMode = true;
                    coolingMode = false;
                }
                if (onChannel.getValue() == 2) {
                    heatingMode = false;
                    coolingMode = true;
                }
            }
        }

        // Without a current state, the mode comes from the state channel's flags alone, and only
        // when exactly one of the two flags is 1; both set or both clear leave the mode flags
        // unchanged.
        if (onChannel == null && (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state) != null)
                && (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).valid)) {
            if ((clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).getHeatCoolFlag(false) == 1)
                    && (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).getHeatCoolFlag(true) == 0)) {
                heatingMode = true;
                coolingMode = false;
            }
            if ((clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).getHeatCoolFlag(true) == 1)
                    && (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).getHeatCoolFlag(false) == 0)) {
                heatingMode = false;
                coolingMode = true;
            }
        }

        if (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.correction).valid) {
            clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.correction).getValue();
            if (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.mainProgram).values != null && clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.mainProgram).valid) {
                Formats.toTemperature(clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.mainProgram).values[modeChannel.getValue() - 1], !heatingMode);
            }
        }

        // The four labels take entries 0 to 3 of the main program in the order minimum,
        // attenuation, normal, comfort, each divided by 100 with a comma decimal; the values array
        // needs at least four entries.
        if (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.mainProgram).valid) {
            showTempViews();
            if (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.mainProgram).values != null) {
                ((TextView) getView().findViewById(R.id.minimumTemp)).setText(String.valueOf(
                        Formats.toTemperature(clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.mainProgram).values[0], !heatingMode) / 100)
                        .replace(".", ","));
                ((TextView) getView().findViewById(R.id.attentuationTemp)).setText(String.valueOf(
                        Formats.toTemperature(clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.mainProgram).values[1], !heatingMode) / 100)
                        .replace(".", ","));
                ((TextView) getView().findViewById(R.id.normalTemp)).setText(String.valueOf(
                        Formats.toTemperature(clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.mainProgram).values[2], !heatingMode) / 100)
                        .replace(".", ","));
                ((TextView) getView().findViewById(R.id.comfortTemp)).setText(String.valueOf(
                        Formats.toTemperature(clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.mainProgram).values[3], !heatingMode) / 100)
                        .replace(".", ","));
            }
        } else {
            showErrorViews();
        }
        // Cleared before the switch, so it is true only when this draw finds control value 2.
        holidayActive = false;
        if (controllChannel != null && controllChannel.valid) {
            // Values outside 1..4 light no control icon, since updateModeIcons has already
            // switched all of them off.
            switch (controllChannel.getValue()) {
                case 1:
                    ((ImageView) getView().findViewById(R.id.mode1)).setImageResource(whiteTheme ? R.drawable.w_termostat_cas_on : R.drawable.cas_on);
                    (getView().findViewById(R.id.mode1On)).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ((ImageView) getView().findViewById(R.id.mode2)).setImageResource(whiteTheme ? R.drawable.w_termostat_odchod_on : R.drawable.oschod_on);
                    (getView().findViewById(R.id.mode2On)).setVisibility(View.VISIBLE);
                    holidayActive = true;
                    break;
                case 3:
                    ((ImageView) getView().findViewById(R.id.mode3)).setImageResource(whiteTheme ? R.drawable.w_termostat_manual_on : R.drawable.manual_on);
                    (getView().findViewById(R.id.mode3On)).setVisibility(View.VISIBLE);
                    break;

                case 4:
                    ((ImageView) getView().findViewById(R.id.mode4)).setImageResource(whiteTheme ? R.drawable.w_termostat_zpozdeni_on : R.drawable.zpozdeni_on);
                    (getView().findViewById(R.id.mode4On)).setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Each level 1..4 has its own thumb colour per theme; any other or invalid level leaves 0,
        // which makes the thumb fully transparent.
        int color = 0;
        if (modeChannel.valid) {
            switch (modeChannel.getValue()) {
                case 1:
                    color = whiteTheme ? Color.rgb(28, 187, 212) : Color.rgb(0, 192, 243);
                    ((ImageView) getView().findViewById(R.id.mode_min)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_minimum_off2 : R.drawable.topeni_minimum_on);
                    break;
                case 2:
                    color = whiteTheme ? Color.rgb(123, 186, 136) : Color.rgb(147, 162, 108);
                    ((ImageView) getView().findViewById(R.id.mode_att)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_utlum_off2 : R.drawable.topeni_utlum_on);
                    break;
                case 3:
                    color = whiteTheme ? Color.rgb(255, 197, 65) : Color.rgb(245, 134, 60);
                    ((ImageView) getView().findViewById(R.id.mode_normal)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_normal_off2 : R.drawable.topeni_normal_on);
                    break;
                case 4:
                    color = whiteTheme ? Color.rgb(255, 89, 69) : Color.rgb(238, 45, 38);
                    ((ImageView) getView().findViewById(R.id.mode_comfort)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_komfort_off2 : R.drawable.topeni_komfort_on);
                    break;
            }
        }
        // The correction channel is in hundredths: 150 becomes 1.5, and stays 0 when the channel
        // is invalid.
        double temperatureCorrection = 0;
        if (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.correction).valid) {
            temperatureCorrection = clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.correction).getValue();
            temperatureCorrection = temperatureCorrection / 100;
        }
        // The cast truncates toward zero: 1.5 gives 10 + 3 = 13, 0.3 gives 10.6 and then 10, and
        // −0.3 gives 9.4 and then 9.
        int correctedOffset = (int) (10 + (temperatureCorrection * 2));
        mSeekBar.setProgress(correctedOffset);
        mThumb = mSeekBar.getmThumb();
        if (mThumb instanceof GradientDrawable) {
            ((GradientDrawable) mThumb).setColor(color);
        }
        mSeekBar.setmThumb(mThumb);

        // In holiday mode only the first call runs and disables the control; otherwise the second
        // call also reflects busy.
        mSeekBar.setControlEnabled(!holidayActive, true);
        if (!holidayActive) {
            mSeekBar.setControlEnabled(!busy, false);
        }
        // With holiday active, the labels are overwritten from the holiday channel by the same
        // rules as the main program, so they show the holiday levels instead.
        if (holidayActive) {
            if (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.correction).valid) {
                clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.correction).getValue();
                if (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.holiday).valid && clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.holiday).values != null) {
                    Formats.toTemperature(clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.holiday).values[modeChannel.getValue() - 1], !heatingMode);
                }

                if (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.holiday).valid) {
                    showTempViews();
                    if (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.holiday).values != null) {
                        ((TextView) getView().findViewById(R.id.minimumTemp)).setText(String.valueOf(
                                Formats.toTemperature(clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.holiday).values[0], !heatingMode) / 100)
                                .replace(".", ","));
                        ((TextView) getView().findViewById(R.id.attentuationTemp)).setText(String.valueOf(
                                Formats.toTemperature(clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.holiday).values[1], !heatingMode) / 100)
                                .replace(".", ","));
                        ((TextView) getView().findViewById(R.id.normalTemp)).setText(String.valueOf(
                                Formats.toTemperature(clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.holiday).values[2], !heatingMode) / 100)
                                .replace(".", ","));
                        ((TextView) getView().findViewById(R.id.comfortTemp)).setText(String.valueOf(
                                Formats.toTemperature(clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.holiday).values[3], !heatingMode) / 100)
                                .replace(".", ","));
                    }
                } else {
                    showErrorViews();
                }
            }
        }
        // The battery indicator is always hidden here, and the window panel is refreshed from the
        // current cloud data.
        getView().findViewById(R.id.baterry).setVisibility(View.INVISIBLE);
        updateWindowInfo();
    }

    /**
     * Draws the local device: set point, name, actual temperature, power and heat/cool icons,
     * on/off state, the four schedule temperatures, the active control and level, and the dial.
     * The schedule fields are refreshed first, so the labels use the latest schedule ids.
     */
    public final void updateDeviceView() {
        if (getView() == null) {
            return;
        }
        Channel2 onChannel = device.getChannel(Channel2.ChannelType.on);
        Channel2 powerChannel = device.getChannel(Channel2.ChannelType.power);
        Channel2 modeChannel = device.getChannel(Channel2.ChannelType.mode);
        Channel2 controllChannel = device.getChannel(Channel2.ChannelType.controll);
        // Both lookups run on every redraw, so a schedule change on the device shows at the next
        // poll.
        mainSchedule = TempScheduleTable.getByServerId(device.schedule);
        holidaySchedule = TempScheduleTable.getByServerId(device.schedule2);
        TextView tempTextView = (TextView) getView().findViewById(R.id.tempValue);
        TextView deviceNameTextView = (TextView) getView().findViewById(R.id.deviceName);
        // The temperature channels are used without null checks, so a local device must always
        // carry requestTemperature, temperature, mode and correction channels.
        tempTextView.setText(Application.getTemperatureFormat().format(device.getChannel(Channel2.ChannelType.requestTemperature).doubleValue));
        deviceNameTextView.setText(device.label);
        ((TextView) getView().findViewById(R.id.actualTempValue)).setText(
                String.valueOf(device.getChannel(Channel2.ChannelType.temperature).doubleValue).replace(".", ",") + "°C");
        updateModeIcons();

        if (device.temperatureSensor != null) {
            valveDevice = DeviceTable.getByServerId(device.temperatureSensor.key);
        }

        getView().findViewById(R.id.baterry).setVisibility(View.INVISIBLE);
        // Same rule as in cloud mode: below 1 is off, 1 is heating, and other values are cooling.
        if (powerChannel != null) {
            if (powerChannel.intValue < 1) {
                getView().findViewById(R.id.heatCoolModeOn).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
                ((ImageView) getView().findViewById(R.id.onOff)).setImageResource(whiteTheme ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat);
                if (heatingMode) {
                    ((ImageView) getView().findViewById(R.id.heatCoolModeIcon)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_topi_off : R.drawable.stav_topeni_topi_off);
                    heatingMode = false;
                }
                if (coolingMode) {
                    ((ImageView) getView().findViewById(R.id.heatCoolModeIcon)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_chladi_off : R.drawable.stav_topeni_chladi_off);
                    coolingMode = false;
                }
            } else {
                getView().findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
                ((ImageView) getView().findViewById(R.id.onOff)).setImageResource(
                        whiteTheme ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);
                if (powerChannel.intValue == 1) {
                    getView().findViewById(R.id.heatCoolModeOn).setVisibility(View.VISIBLE);
                    ((ImageView) getView().findViewById(R.id.heatCoolModeOn)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_vyber_cervena : R.drawable.cerveny_vyber);
                    ((ImageView) getView().findViewById(R.id.heatCoolModeIcon)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_topi_on : R.drawable.stav_topeni_topi_on);
                    heatingMode = true;
                    coolingMode = false;
                } else {
                    getView().findViewById(R.id.heatCoolModeOn).setVisibility(View.VISIBLE);
                    ((ImageView) getView().findViewById(R.id.heatCoolModeOn)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_vyber_modra : R.drawable.zvyrazneni_obdelnik_on);
                    ((ImageView) getView().findViewById(R.id.heatCoolModeIcon)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_chladi_on : R.drawable.stav_topeni_chladi_on);
                    heatingMode = false;
                    coolingMode = true;
                }
            }
        }

        // When an on channel exists, its active flag overrides the on/off icon set by the power
        // block above it.
        if (onChannel != null) {
            if (onChannel.active) {
                getView().findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
                ((ImageView) getView().findViewById(R.id.onOff)).setImageResource(
                        whiteTheme ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);
            } else {
                getView().findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
                ((ImageView) getView().findViewById(R.id.onOff)).setImageResource(
                        whiteTheme ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat);
            }
        }

        // While power reads 0, the last known power state restores the mode flags, so the labels
        // still show the temperatures of the mode that was last used.
        Channel2 onChannel2 = device.findLastState(Channel2.ChannelType.power);
        if (onChannel2 != null && powerChannel != null && powerChannel.intValue == 0) {
            if (onChannel2.intValue == 1) {
                heatingMode = true;
                coolingMode = false;
            }
            if (onChannel2.intValue == 2) {
                heatingMode = false;
                coolingMode = true;
            }
        }

        // Without a last state, the device lists decide: the mode flags change only when exactly
        // one of the heating and cooling lists is not the empty JSON text "[]".
        if (onChannel2 == null) {
            if (!device.heatingDevices.equals("[]") && device.coolingDevices.equals("[]")) {
                heatingMode = true;
                coolingMode = false;
            }
            if (device.heatingDevices.equals("[]") && !device.coolingDevices.equals("[]")) {
                heatingMode = false;
                coolingMode = true;
            }
        }

        // Each level uses minTemp when heating and maxTemp otherwise, with a comma decimal; a null
        // level shows "0", and temperatureLevels needs at least four slots.
        if (mainSchedule != null) {
            if (mainSchedule.temperatureLevels != null) {
                ((TextView) getView().findViewById(R.id.minimumTemp)).setText(mainSchedule.temperatureLevels[0] != null
                        ? String.valueOf(heatingMode ? mainSchedule.temperatureLevels[0].minTemp : mainSchedule.temperatureLevels[0].maxTemp)
                        .replace(".", ",") : "0");

                ((TextView) getView().findViewById(R.id.attentuationTemp))
                        .setText(String.valueOf(mainSchedule.temperatureLevels[1] != null
                                ? String.valueOf(heatingMode ? mainSchedule.temperatureLevels[1].minTemp : mainSchedule.temperatureLevels[1].maxTemp)
                                .replace(".", ",") : "0"));

                ((TextView) getView().findViewById(R.id.normalTemp))
                        .setText(String.valueOf(mainSchedule.temperatureLevels[2] != null
                                ? String.valueOf(heatingMode ? mainSchedule.temperatureLevels[2].minTemp : mainSchedule.temperatureLevels[2].maxTemp)
                                .replace(".", ",") : "0"));

                ((TextView) getView().findViewById(R.id.comfortTemp))
                        .setText(String.valueOf(mainSchedule.temperatureLevels[3] != null
                                ? String.valueOf(heatingMode ? mainSchedule.temperatureLevels[3].minTemp : mainSchedule.temperatureLevels[3].maxTemp)
                                .replace(".", ",") : "0"));

            } else {
                ((TextView) getView().findViewById(R.id.minimumTemp)).setText("0");
                ((TextView) getView().findViewById(R.id.attentuationTemp)).setText("0");
                ((TextView) getView().findViewById(R.id.normalTemp)).setText("0");
                ((TextView) getView().findViewById(R.id.comfortTemp)).setText("0");
            }
        }
        // Cleared before the switch, so it is true only when this draw finds control value 2.
        holidayActive = false;
        if (controllChannel != null) {
            switch (controllChannel.intValue) {
                case 1:
                    ((ImageView) getView().findViewById(R.id.mode1)).setImageResource(whiteTheme ? R.drawable.w_termostat_cas_on : R.drawable.cas_on);
                    (getView().findViewById(R.id.mode1On)).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ((ImageView) getView().findViewById(R.id.mode2)).setImageResource(whiteTheme ? R.drawable.w_termostat_odchod_on : R.drawable.oschod_on);
                    (getView().findViewById(R.id.mode2On)).setVisibility(View.VISIBLE);
                    holidayActive = true;
                    break;
                case 3:
                    ((ImageView) getView().findViewById(R.id.mode3)).setImageResource(whiteTheme ? R.drawable.w_termostat_manual_on : R.drawable.manual_on);
                    (getView().findViewById(R.id.mode3On)).setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ((ImageView) getView().findViewById(R.id.mode4)).setImageResource(whiteTheme ? R.drawable.w_termostat_zpozdeni_on : R.drawable.zpozdeni_on);
                    (getView().findViewById(R.id.mode4On)).setVisibility(View.VISIBLE);
                    break;
            }
        }

        // The mode channel is read without a null check; each level 1..4 picks a thumb colour and
        // lights its icon, and any other value leaves colour 0, a transparent thumb.
        int color = 0;
        switch (modeChannel.intValue) {
            case 1:
                color = whiteTheme ? Color.rgb(28, 187, 212) : Color.rgb(0, 192, 243);
                ((ImageView) getView().findViewById(R.id.mode_min)).setImageResource(
                        whiteTheme ? R.drawable.w_topeni_minimum_off2 : R.drawable.topeni_minimum_on);
                break;
            case 2:
                color = whiteTheme ? Color.rgb(123, 186, 136) : Color.rgb(147, 162, 108);
                ((ImageView) getView().findViewById(R.id.mode_att)).setImageResource(
                        whiteTheme ? R.drawable.w_topeni_utlum_off2 : R.drawable.topeni_utlum_on);
                break;
            case 3:
                color = whiteTheme ? Color.rgb(255, 197, 65) : Color.rgb(245, 134, 60);
                ((ImageView) getView().findViewById(R.id.mode_normal)).setImageResource(
                        whiteTheme ? R.drawable.w_topeni_normal_off2 : R.drawable.topeni_normal_on);
                break;
            case 4:
                color = whiteTheme ? Color.rgb(255, 89, 69) : Color.rgb(238, 45, 38);
                ((ImageView) getView().findViewById(R.id.mode_comfort)).setImageResource(
                        whiteTheme ? R.drawable.w_topeni_komfort_off2 : R.drawable.topeni_komfort_on);
                break;
        }

        // The correction is already in degrees here: 1.5 gives 13 and −5 gives 0, and the cast
        // truncates any fraction left after doubling.
        int correctedOffset = (int) (10 + (device.getChannel(Channel2.ChannelType.correction).doubleValue * 2));
        mSeekBar.setProgress(correctedOffset);
        mThumb = mSeekBar.getmThumb();
        if (mThumb instanceof GradientDrawable) {
            ((GradientDrawable) mThumb).setColor(color);
        }
        mSeekBar.setmThumb(mThumb);

        mSeekBar.setControlEnabled(!holidayActive, true);
        if (!holidayActive) {
            mSeekBar.setControlEnabled(!busy, false);
        }
        // In holiday mode, the holiday schedule overwrites the labels by the same rules; if that
        // schedule is null, the main schedule values stay on screen.
        if (holidayActive) {
            if (holidaySchedule != null) {
                if (holidaySchedule.temperatureLevels != null) {
                    ((TextView) getView().findViewById(R.id.minimumTemp)).setText(holidaySchedule.temperatureLevels[0] != null
                            ? String.valueOf(heatingMode ? holidaySchedule.temperatureLevels[0].minTemp : holidaySchedule.temperatureLevels[0].maxTemp)
                            .replace(".", ",") : "0");

                    ((TextView) getView().findViewById(R.id.attentuationTemp))
                            .setText(String.valueOf(holidaySchedule.temperatureLevels[1] != null
                                    ? String.valueOf(heatingMode ? holidaySchedule.temperatureLevels[1].minTemp : holidaySchedule.temperatureLevels[1].maxTemp)
                                    .replace(".", ",") : "0"));

                    ((TextView) getView().findViewById(R.id.normalTemp))
                            .setText(String.valueOf(holidaySchedule.temperatureLevels[2] != null
                                    ? String.valueOf(heatingMode ? holidaySchedule.temperatureLevels[2].minTemp : holidaySchedule.temperatureLevels[2].maxTemp)
                                    .replace(".", ",") : "0"));

                    ((TextView) getView().findViewById(R.id.comfortTemp))
                            .setText(String.valueOf(holidaySchedule.temperatureLevels[3] != null
                                    ? String.valueOf(heatingMode ? holidaySchedule.temperatureLevels[3].minTemp : holidaySchedule.temperatureLevels[3].maxTemp)
                                    .replace(".", ",") : "0"));
                } else {
                    ((TextView) getView().findViewById(R.id.minimumTemp)).setText("0");
                    ((TextView) getView().findViewById(R.id.attentuationTemp)).setText("0");
                    ((TextView) getView().findViewById(R.id.normalTemp)).setText("0");
                    ((TextView) getView().findViewById(R.id.comfortTemp)).setText("0");
                }
            }
        }
    }

    /**
     * Handles loader 0: it stores the child devices and takes the last one as the window sensor,
     * then fills the window panel. The fields are set before the view check, so command handlers
     * can use them even when no view exists.
     */
    public final void onDeviceListLoaded(Loader<Object> loader) {
        DeviceListLoader l = (DeviceListLoader) loader;
        // The valve flag is read but not shown; the window flag picks the open or closed text.
        boolean valveOpen = l.valveOpen;
        boolean windowOpen = l.windowOpen;
        childDevices = l.devices;

        if (getView() == null) {
            return;
        }

        // The last child is taken as the window sensor; an empty or null list keeps the sensor
        // found earlier, if any.
        if (childDevices != null && childDevices.size() > 0) {
            windowSensorDevice = childDevices.get(childDevices.size() - 1);
        }

        ((TextView) getView().findViewById(R.id.windowOpen)).setText(
                getString(windowOpen ? R.string.heat_valve_dialog_window_open
                        : R.string.heat_valve_dialog_window_closed));

        // Finding a sensor turns the right header button into Next, which onClick then lets open
        // page 1.
        if (windowSensorDevice != null) {
            setupControlBoxRight(getView(), R.string.next);

            Channel2 chSens = windowSensorDevice.getChannel(Channel2.ChannelType.openWindowSensitivity);
            TextView sensTv = (TextView) getView().findViewById(R.id.sensValue);
            if (chSens != null) {
                // A negative sensitivity or off time, or a missing channel, shows the unknown
                // text, which adjustSensitivity and adjustOffTime then refuse to step.
                sensTv.setText(chSens.intValue >= 0 ? String.valueOf(chSens.intValue)
                        : getString(R.string.heat_valve_dialog_unknown));
            } else {
                sensTv.setText(getString(R.string.heat_valve_dialog_unknown));
            }

            Channel2 chOff = windowSensorDevice.getChannel(Channel2.ChannelType.openWindowOffTime);
            TextView offTv = (TextView) getView().findViewById(R.id.sensTime);
            if (chOff != null) {
                offTv.setText(chOff.intValue >= 0 ? String.valueOf(chOff.intValue)
                        : getString(R.string.heat_valve_dialog_unknown));
            } else {
                offTv.setText(getString(R.string.heat_valve_dialog_unknown));
            }
        }
    }

    /**
     * Cloud counterpart of onDeviceListLoaded: finds the child device whose address sits in the
     * room's temp_uid channel, and reads open window state, sensitivity and off time from that
     * child's state channel. It expects cloud mode, since clouadRoomDevice is used without a
     * check.
     */
    public final void updateWindowInfo() {
        if (getView() == null) {
            return;
        }
        DeviceChannel2 tempChannel = clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.temp_uid);
        if (tempChannel == null) {
            return;
        }
        // The address comes from the first array entry when the channel holds values, and
        // otherwise from its single int value.
        if (tempChannel.values.length > 0) {
            cloudChildDevice = Device.findByAddress(clouadRoomDevice.gatewayId, tempChannel.values[0]);
        } else {
            cloudChildDevice = Device.findByAddress(clouadRoomDevice.gatewayId, tempChannel.intValue);
        }

        if (cloudChildDevice != null) {
            DeviceChannel2 stateChannel = cloudChildDevice.getChannel(DeviceChannel2.ChannelType.state);
            DeviceChannel2 tempsChannel = cloudChildDevice.getChannel(DeviceChannel2.ChannelType.temperatures);

            // The panel and the Next button are set up only when the child has both a state and a
            // temperatures channel.
            if (stateChannel != null && tempsChannel != null) {
                setupControlBoxRight(getView(), R.string.next);
                // Each setting is a field of the one state channel, read through getValueFor; a
                // negative result is shown as unknown.
                boolean windowOpen = stateChannel.getValueFor(DeviceChannel2.ChannelType.openWindow) > 0;

                int sensitivity = stateChannel.getValueFor(DeviceChannel2.ChannelType.openWindowSensitivity);

                int offTime = stateChannel.getValueFor(DeviceChannel2.ChannelType.openWindowOffTime);

                ((TextView) getView().findViewById(R.id.windowOpen)).setText(
                        getString(windowOpen ? R.string.heat_valve_dialog_window_open
                                : R.string.heat_valve_dialog_window_closed));

                TextView sensTv = (TextView) getView().findViewById(R.id.sensValue);
                sensTv.setText(sensitivity >= 0 ? String.valueOf(sensitivity)
                        : getString(R.string.heat_valve_dialog_unknown));

                TextView offTv = (TextView) getView().findViewById(R.id.sensTime);
                offTv.setText(offTime >= 0 ? String.valueOf(offTime)
                        : getString(R.string.heat_valve_dialog_unknown));
            }
        }
    }

    /**
     * Set by onDeviceListLoaded; the local window setting commands send one entry per child
     * device.
     */
    public List<Device2> childDevices;
    /**
     * Set by onDeviceListLoaded, and the source of the command names used when sending window
     * settings locally.
     */
    public Device2 windowSensorDevice;
    /**
     * Set by updateWindowInfo; the cloud window setting commands write to its state channel.
     */
    public Device cloudChildDevice;

    /**
     * Every non-null result is handled and then its loader is destroyed and restarted, which turns
     * the loaders into a continuous poll until onPause. A null result restarts nothing, so that
     * loader stops until the next onResume.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (data != null) {
            if (loader.getId() == 0) { // child sensors data loaded
                onDeviceListLoaded(loader);
                // Restarting after each list result keeps the window data current.
                if (getLoaderManager().getLoader(0) != null) {
                    getLoaderManager().destroyLoader(0);
                }
                getLoaderManager().restartLoader(0, null, this);
            } else {
                if (loader.getId() == 1) {
                    if (data instanceof Device2) {
                        // A result with changed states is always adopted and drawn; an unchanged
                        // one is drawn only once, after which deviceReloadPending is set.
                        if (Device2.hasDifferentStates(device, (Device2) data)) {
                            device = (Device2) data;
                            updateDeviceView();
                        } else {
                            if (!deviceReloadPending) {
                                device = (Device2) data;
                                updateDeviceView();
                                deviceReloadPending = true;
                            }
                        }
                    } else {
                        // A result that is not a Device2 resets the flag, so the next unchanged
                        // device result is drawn again.
                        deviceReloadPending = false;
                    }
                    if (getLoaderManager().getLoader(1) != null) {
                        getLoaderManager().destroyLoader(1);
                    }
                    getLoaderManager().restartLoader(1, null, this);
                } else {
                    // Same rule for the cloud room device, using Device.hasChangedStates.
                    if (data instanceof Device) {
                        if (Device.hasChangedStates(clouadRoomDevice, (Device) data)) {
                            clouadRoomDevice = (Device) data;
                            updateCloudRoomView();
                        } else {
                            if (!deviceReloadPending) {
                                clouadRoomDevice = (Device) data;
                                updateCloudRoomView();
                                deviceReloadPending = true;
                            }
                        }
                    } else {
                        deviceReloadPending = false;
                    }
                    // The window info is refreshed after every cloud result, even when the room
                    // view itself was not redrawn.
                    updateWindowInfo();
                    if (getLoaderManager().getLoader(2) != null) {
                        getLoaderManager().destroyLoader(2);
                    }
                    getLoaderManager().restartLoader(2, null, this);
                }
            }
        }
    }

    /**
     * Builds loader 0 from device.uid and loader 1 from device.deviceId, so those ids need local
     * mode; any other id builds the cloud room loader from the device name and gateway id.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        if (id == 0) {
            return new DeviceListLoader(getActivity(), device.uid);
        } else {
            if (id == 1) {
                return new DeviceLoader(getActivity(), device.deviceId);
            } else {
                return new CloudRoomDeviceLoader(getActivity(), clouadRoomDevice.name, clouadRoomDevice.gatewayId);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * A successful mode command sets busy, which local sendMode and sendControl then honour.
     */
    @Override
    public void onResponse(JSONObject response) {
        beginBusy();
    }

    /**
     * Failure clears busy and shows a toast through the application context, so it works even when
     * the fragment has lost its activity.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        busy = false;
        Toast.makeText(Application.getAppContext(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets busy and posts a BusyResetTask for 2500 ms later, on a Handler tied to the thread that
     * calls this method.
     */
    public final void beginBusy() {
        busy = true;
        new Handler().postDelayed(new BusyResetTask(this), 2500);
    }

    /**
     * Clears busy and re-enables the seek bar, whose state otherwise only changes on the next
     * redraw.
     */
    public final void endBusy() {
        busy = false;
        mSeekBar.setControlEnabled(!busy, false);
    }

    /**
     * Sets the right header button's text and theme arrow, and registers this fragment for its
     * clicks.
     */
    public final void setupControlBoxRight(View v, int text) {
        ((TextView) v.findViewById(R.id.controlBoxRightText)).setText(getString(text));
        ((ImageView) v.findViewById(R.id.controlBoxRightImage)).setImageResource(
                whiteTheme ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
        v.findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }

    /**
     * Same for the left header button, with a back arrow.
     */
    public final void setupControlBoxLeft(View v, int text) {
        ((TextView) v.findViewById(R.id.controlBoxLeftText)).setText(getString(text));
        ((ImageView) v.findViewById(R.id.controlBoxLeftImage)).setImageResource(
                whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Routes every tap: header buttons page the flipper, plus and minus step the window settings,
     * level titles send a mode, and mode presses send a control value or toggle heating and
     * cooling.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                // On the settings page, Back returns to the controls and shows Next again; on the
                // controls page, it closes the screen by hiding the tablet side panel or finishing
                // the activity.
                if (mControlFlipper.getDisplayedChild() == 1) {
                    mControlFlipper.setDisplayedChild(0);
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
                if (mControlFlipper.getDisplayedChild() == 0) {

                    // The settings page opens only once a window sensor is known in either mode,
                    // and Next is hidden while that page shows.
                    if ((windowSensorDevice != null) || (cloudChildDevice != null)) {
                        mControlFlipper.setDisplayedChild(1);
                        getView().findViewById(R.id.controlBoxRight).setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.sensMinus:
                adjustSensitivity("minus");
                break;

            case R.id.sensPlus:
                adjustSensitivity("plus");
                break;
            case R.id.timeMinus:
                adjustOffTime("minus");
                break;

            case R.id.timePlus:
                adjustOffTime("plus");
                break;

            // Level titles map to mode values 1 to 4, in the same order as the schedule labels.
            case R.id.title_minimum:
                sendMode(1);
                break;

            case R.id.title_attentuation:
                sendMode(2);
                break;

            case R.id.title_normal:
                sendMode(3);
                break;

            case R.id.title_comfort:
                sendMode(4);
                break;

            // Local mode may send two commands in one tap: a power command when a power channel
            // exists, then an on command when an on channel exists.
            case R.id.onOffPress:
                if (clouadRoomDevice == null) {
                    Channel2 onChannel = device.getChannel(Channel2.ChannelType.on);
                    Channel2 powerChannel = device.getChannel(Channel2.ChannelType.power);
                    DeviceCommand onCommand = device.getCommand(DeviceCommand.CommandKind.on);
                    DeviceCommand powerCommand = device.getCommand(DeviceCommand.CommandKind.power);

                    if (powerChannel != null) {
                        // A missing power command returns from onClick entirely, so the on command
                        // is not sent either.
                        if (powerCommand == null) {
                            return;
                        }

                        // A device that is on gets power 0, and the old power state is recorded; a
                        // device that is off is switched back on in a mode chosen below.
                        if (powerChannel.intValue > 0) {
                            CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{powerCommand}, 0);
                            DeviceTable.updateOldState(new Channel2[]{powerChannel}, device.deviceId);
                        } else {
                            // The last power state is used, with 0 mapped to 1, and then the
                            // device lists override it. Example: last state 2 with a non-empty
                            // heating list and cooling "[]" sends 1.
                            int value = 1;
                            Channel2 chPower = device.findLastState(Channel2.ChannelType.power);
                            if (chPower != null) {
                                value = chPower.intValue;
                                if (value == 0) {
                                    value = 1;
                                }
                                if ((!(device.heatingDevices.equals("[]"))) && device.coolingDevices.equals("[]")) {
                                    value = 1;
                                }
                                if ((!(device.coolingDevices.equals("[]"))) && device.heatingDevices.equals("[]")) {
                                    value = 2;
                                }
                            } else {
                                if ((!(device.heatingDevices.equals("[]"))) && device.coolingDevices.equals("[]")) {
                                    value = 1;
                                }
                                if ((!(device.coolingDevices.equals("[]"))) && device.heatingDevices.equals("[]")) {
                                    value = 2;
                                }
                            }
                            CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{powerCommand}, value);

                        }
                    }

                    // The on command carries the opposite of the current active flag, so each tap
                    // toggles it.
                    if (onChannel == null) {
                        return;
                    }

                    if (onCommand == null) {
                        return;
                    }

                    CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{onCommand}, !onChannel.active);
                } else {
                    // Cloud mode expects a power channel on the room device and builds its frame
                    // from the power channel itself.
                    DeviceChannel2 powerChannel = clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.power);
                    DeviceChannel2 onChannel = clouadRoomDevice.findCurrentState(DeviceChannel2.ChannelType.power);
                    if (powerChannel.valid) {
                        if (powerChannel.getValue() > 0) {
                            // Switching off records the old states first, then writes a power
                            // frame built from 0 to the power address index.
                            CloudRoomDeviceContract.updateOldStates(clouadRoomDevice);
                            Device.sendState(clouadRoomDevice, null, clouadRoomDevice.findAddress(DeviceChannel.ChannelType.power).index, BitFrame.toLong(powerChannel.buildFrame(0L)));
                        } else {
                            // Switching on defaults to 1 (heating); a valid positive current state
                            // is reused, and without a current state the state flags can choose 2.
                            int value = 1;
                            if (onChannel != null) {
                                if (onChannel.valid) {
                                    if (onChannel.getValue() > 0) {
                                        value = onChannel.getValue();
                                    }
                                }
                            } else {
                                if ((clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state) != null)) {
                                    if ((clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).getHeatCoolFlag(false) == 1)) {
                                        clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).getHeatCoolFlag(true);
                                    }
                                    // only cooling available: switch on in cooling mode
                                    if ((clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).getHeatCoolFlag(true) == 1)
                                            && (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).getHeatCoolFlag(false) == 0)) {
                                        value = 2;
                                    }
                                }
                            }

                            Device.sendState(clouadRoomDevice, null, clouadRoomDevice.findAddress(DeviceChannel.ChannelType.power).index, BitFrame.toLong(powerChannel.buildFrame(value)));
                        }
                    }
                }
                break;

            case R.id.mode1Press:
                sendControl(1);
                break;

            case R.id.mode2Press:
                // Without a holiday schedule (null or "0"), a toast warns, but control value 2 is
                // still sent.
                if (clouadRoomDevice == null) {
                    if (device.schedule2 == null || device.schedule2.equals("0")) {
                        Toast.makeText(getActivity(), getString(R.string.heat_cool_area_no_holiday_schedule), Toast.LENGTH_SHORT).show();
                    }
                }
                sendControl(2);
                break;

            case R.id.mode3Press:
                sendControl(3);
                break;

            case R.id.mode4Press:
                sendControl(4);
                break;

            case R.id.heatCoolMode:
                toggleHeatCoolMode();
                break;

        }
    }

    /**
     * Swaps heating and cooling while the device is on, after checking that both kinds of devices
     * exist; power 1 sends 2, and 2 sends 1.
     */
    public final void toggleHeatCoolMode() {
        if (clouadRoomDevice == null) {
            Channel2 powerChannel = device.getChannel(Channel2.ChannelType.power);
            DeviceCommand powerCommand = device.getCommand(DeviceCommand.CommandKind.power);
            if (powerChannel != null) {
                // Both lists must be non-empty, or a toast names the missing kind and nothing is
                // sent.
                if (powerChannel.intValue > 0) {

                    if (device.heatingDevices.equals("[]")) {
                        Toast.makeText(getActivity(), getString(R.string.noHeatingDevices), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (device.coolingDevices.equals("[]")) {
                        Toast.makeText(getActivity(), getString(R.string.noCoolingDevices), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Only 1 and 2 are swapped; other values send nothing, but the old power state is
                // still recorded below.
                if (powerChannel.intValue == 1) {
                    CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{powerCommand}, 2);
                }
                if (powerChannel.intValue == 2) {
                    CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{powerCommand}, 1);
                }
                DeviceTable.updateOldState(new Channel2[]{powerChannel}, device.deviceId);
            }
        } else {
            // In cloud mode, the state channel's heat and cool flags take the place of the device
            // lists.
            DeviceChannel2 powerChannel = clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.power);

            if (!powerChannel.valid) {
                return;
            }
            // The check also runs when power reads 0, so an off room with only one kind of device
            // shows the toast too.
            if (powerChannel.getValue() >= 0) {
                if (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).getHeatCoolFlag(false) == 0) {
                    Toast.makeText(getActivity(), getString(R.string.noHeatingDevices), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.state).getHeatCoolFlag(true) == 0) {
                    Toast.makeText(getActivity(), getString(R.string.noCoolingDevices), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Value 0 means nothing to send; only 1 and 2 produce a frame with the opposite value.
            int value = 0;
            if (powerChannel.getValue() == 1) {
                value = 2;
            }
            if (powerChannel.getValue() == 2) {
                value = 1;
            }
            if (value != 0) {
                Device.sendState(clouadRoomDevice, null, clouadRoomDevice.findAddress(DeviceChannel.ChannelType.power).index, BitFrame.toLong(powerChannel.buildFrame(value)));
            }
        }
    }

    /**
     * Shows the four error marks in place of the temperature labels; showTempViews undoes this.
     */
    public final void showErrorViews() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.mode_min_error).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.mode_att_error).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.mode_normal_error).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.mode_comfort_error).setVisibility(View.VISIBLE);

        getView().findViewById(R.id.minimumTemp).setVisibility(View.GONE);
        getView().findViewById(R.id.attentuationTemp).setVisibility(View.GONE);
        getView().findViewById(R.id.normalTemp).setVisibility(View.GONE);
        getView().findViewById(R.id.comfortTemp).setVisibility(View.GONE);
    }

    /**
     * Shows the four temperature labels and hides the error marks, the reverse of showErrorViews.
     */
    public final void showTempViews() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.minimumTemp).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.attentuationTemp).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.normalTemp).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.comfortTemp).setVisibility(View.VISIBLE);

        getView().findViewById(R.id.mode_min_error).setVisibility(View.GONE);
        getView().findViewById(R.id.mode_att_error).setVisibility(View.GONE);
        getView().findViewById(R.id.mode_normal_error).setVisibility(View.GONE);
        getView().findViewById(R.id.mode_comfort_error).setVisibility(View.GONE);
    }

    /**
     * Sensitivity steps by 1 within 0..3, starting from the displayed number; nothing is sent
     * when the label shows the unknown text.
     */
    public final void adjustSensitivity(String direction) {
        // The current value is parsed from the label, so any non-number text there stops the step.
        int value;
        try {
            value = Integer.parseInt(((TextView) getView().findViewById(R.id.sensValue)).getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        // Example: 2 with "plus" becomes 3 and is sent; 3 with "plus" returns without sending.
        if ((value == 3 && direction.equalsIgnoreCase("plus"))
                || (value == 0 && direction.equalsIgnoreCase("minus"))) {
            return;
        } else {
            if (direction.equalsIgnoreCase("plus")) {
                value++;
            } else {
                value--;
            }
            // Locally, one deviceAction command goes through the parent device, with an array
            // holding one {childId: {commandName: value}} object per child device; the command
            // name comes from the window sensor.
            if (clouadRoomDevice == null) {
                // Create JSON items for data sending
                DeviceCommand sensitivityCommand = windowSensorDevice.getCommand(DeviceCommand.CommandKind.openWindowSensitivity);
                DeviceCommand deviceActionCmd = device.getCommand(DeviceCommand.CommandKind.deviceAction);
                if (deviceActionCmd == null) {
                    return;
                }
                try {
                    JSONArray paramsArr = new JSONArray();
                    for (Device2 child : childDevices) {
                        JSONObject cmdJson = new JSONObject();
                        cmdJson.put(sensitivityCommand.name, value);
                        JSONObject arrItem = new JSONObject();
                        arrItem.put(child.deviceId, cmdJson);
                        paramsArr.put(arrItem);
                    }

                    CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{deviceActionCmd}, paramsArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // In cloud mode, a new state frame is built with only the sensitivity field
                // replaced, and it is sent only when the child has a state address.
                DeviceChannel2 stateChannel = cloudChildDevice.getChannel(DeviceChannel2.ChannelType.state);
                if ((cloudChildDevice.findAddress(DeviceChannel.ChannelType.state) != null)) {
                    Device.sendState(cloudChildDevice, null, cloudChildDevice.findAddress(DeviceChannel.ChannelType.state).index, BitFrame.toLong(stateChannel.createFrameFor(value, DeviceChannel2.ChannelType.openWindowSensitivity)));
                }
            }

        }
    }

    /**
     * Like adjustSensitivity, but for the open window off time: steps of 10 from the displayed
     * value, stopping at exactly 60 going up and exactly 0 going down.
     */
    public final void adjustOffTime(String direction) {
        int value;
        try {
            value = Integer.parseInt(((TextView) getView().findViewById(R.id.sensTime)).getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        // Example: 50 with "plus" becomes 60 and is sent; 60 with "plus" returns without sending.
        if ((value == 60 && direction.equalsIgnoreCase("plus"))
                || (value == 0 && direction.equalsIgnoreCase("minus"))) {
            return;
        } else {
            if (direction.equalsIgnoreCase("plus")) {
                value += 10;
            } else {
                value -= 10;
            }
            // The local and cloud send paths match adjustSensitivity, but they use the off time
            // command name or state field.
            if (clouadRoomDevice == null) {
                DeviceCommand sensitivityCommand = windowSensorDevice.getCommand(DeviceCommand.CommandKind.openWindowOffTime);
                DeviceCommand deviceActionCmd = device.getCommand(DeviceCommand.CommandKind.deviceAction);
                if (deviceActionCmd == null) {
                    return;
                }

                try {
                    JSONArray paramsArr = new JSONArray();
                    for (Device2 child : childDevices) {
                        JSONObject cmdJson = new JSONObject();
                        cmdJson.put(sensitivityCommand.name, value);
                        JSONObject arrItem = new JSONObject();
                        arrItem.put(child.deviceId, cmdJson);
                        paramsArr.put(arrItem);
                    }

                    CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{deviceActionCmd}, paramsArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                DeviceChannel2 stateChannel = cloudChildDevice.getChannel(DeviceChannel2.ChannelType.state);
                if ((cloudChildDevice.findAddress(DeviceChannel.ChannelType.state) != null)) {
                    Device.sendState(cloudChildDevice, null, cloudChildDevice.findAddress(DeviceChannel.ChannelType.state).index, BitFrame.toLong(stateChannel.createFrameFor(value, DeviceChannel2.ChannelType.openWindowOffTime)));
                }
            }

        }

    }

    /**
     * Sends a level (1 to 4) unless holiday is active. In local mode, a missing mode command
     * returns silently, and a busy fragment shows a toast instead of sending.
     */
    public void sendMode(int mode) {
        if (clouadRoomDevice == null) {
            DeviceCommand modeCommand = device.getCommand(DeviceCommand.CommandKind.mode);
            if (modeCommand == null) {
                return;
            }
            if (holidayActive) {
                Toast.makeText(getActivity(), getString(R.string.heat_cool_area_holiday_is_used), Toast.LENGTH_SHORT).show();
            } else {
                if (busy) {
                    Toast.makeText(getActivity(), getString(R.string.makingAction), Toast.LENGTH_SHORT).show();
                } else {
                    // This is the only command sent with this fragment as listener, so only a
                    // successful mode command reaches onResponse and sets busy.
                    CommandSender.INSTANCE.sendWithListeners(device.deviceId, new DeviceCommand[]{modeCommand}, this, this, new Object[]{mode});
                }
            }
        } else {
            DeviceChannel2 modeChannel = clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.mode);
            if (modeChannel == null) {
                return;
            }
            // Cloud mode skips the busy check and writes the mode frame to the mode address index.
            if (holidayActive) {
                Toast.makeText(getActivity(), getString(R.string.heat_cool_area_holiday_is_used), Toast.LENGTH_SHORT).show();
            } else {
                Device.sendState(clouadRoomDevice, null, clouadRoomDevice.findAddress(DeviceChannel.ChannelType.mode).index, BitFrame.toLong(modeChannel.buildFrame(mode)));
            }
        }
    }

    /**
     * Sends the control value 1 to 4; the local path respects busy, while the cloud path writes
     * the frame directly.
     */
    public void sendControl(int mode) {
        if (clouadRoomDevice == null) {
            DeviceCommand controlCommand = device.getCommand(DeviceCommand.CommandKind.controll);
            if (controlCommand == null) {
                return;
            }

            if (busy) {
                Toast.makeText(getActivity(), getString(R.string.makingAction), Toast.LENGTH_SHORT).show();
            } else {
                CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{controlCommand}, mode);
            }
        } else {
            DeviceChannel2 controlChannel = clouadRoomDevice.getChannel(DeviceChannel2.ChannelType.control);
            if (controlChannel == null) {
                return;
            }

            // The frame is built from the control channel and sent to that channel's address
            // index.
            Device.sendState(clouadRoomDevice, null, clouadRoomDevice.findAddress(DeviceChannel.ChannelType.control).index, BitFrame.toLong(controlChannel.buildFrame(mode)));
        }

    }

    /**
     * Static accessors give code outside the instance read access to the device, schedules, seek
     * bar and state flags.
     */
    public static Device getCloudRoomDevice(HeatModeFragment fragment) {
        return fragment.clouadRoomDevice;
    }

    public static Device2 getDevice(HeatModeFragment fragment) {
        return fragment.device;
    }

    public static ThermostatProgram getMainSchedule(HeatModeFragment fragment) {
        return fragment.mainSchedule;
    }

    public static ThermostatProgram getHolidaySchedule(HeatModeFragment fragment) {
        return fragment.holidaySchedule;
    }

    public static CircularSeekBar getSeekBar(HeatModeFragment fragment) {
        return fragment.mSeekBar;
    }

    public static boolean isBusy(HeatModeFragment fragment) {
        return fragment.busy;
    }

    /**
     * Sets busy without touching the seek bar; the control state changes with the next redraw or
     * an endBusy call.
     */
    public static void setBusy(HeatModeFragment fragment, boolean busy) {
        fragment.busy = busy;
    }

    public static boolean isHeatingMode(HeatModeFragment fragment) {
        return fragment.heatingMode;
    }

    public static boolean isHolidayActive(HeatModeFragment fragment) {
        return fragment.holidayActive;
    }

    /**
     * The eLAN is asked for the local device's states again, so the new temperature shows.
     */
    public static void triggerDeviceUpdate(HeatModeFragment fragment) {
        // Runs only in local mode with an attached activity; it starts RequestService for states
        // of this single device id, with notifications off.
        if (fragment.device != null && fragment.getActivity() != null) {
            fragment.getActivity().startService(new Intent(fragment.getActivity(), RequestService.class)
                    .putExtra("requestType", RequestService.RequestType.states)
                    .putExtra("devices", new String[]{fragment.device.deviceId})
                    .putExtra("notif", false));
        }
    }
}
