/*
 * Shows brightness and white-balance controls for one light, backed either by a cloud room
 * `Device` or a local `Device2`, whichever `newInstance` stored in the arguments. `onCreate`
 * restores that object, `onCreateView` reads a feature flag, inflates the matching layout and
 * builds two circular seek bars in `bindViews`, and `onResume` starts loader 1 for the cloud
 * device or loader 0 for the local one. `onLoadFinished` swaps in the loaded object and calls
 * `updateFromCloudDevice` or `updateFromDevice`, which copy channel values into the `brightness`,
 * `whiteBalance` and `automat` fields and then into the views. Clicks and `applyLevels` send
 * commands back through `CommandSender` or the static `Device` methods, while the static accessors
 * let outside code read and change the fragment's fields.
 */
package app.battery.ui;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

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

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import java.util.List;

/**
 * Controls brightness and white balance of a white light,
 * either a local device or a cloud room device.
 */
public class WhiteFragment extends Fragment
      implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

    /**
     * When non-null, this selects the cloud path everywhere: loader 1 in `onResume`, `applyLevels`
     * and the cloud branches of `onClick`, and the name shown in `bindViews`.
     */
    public Device cloudDevice ;
    public Device2 device;
    /**
     * Percent from 0 to 100, matching the brightness seek bar's max of 100; the cloud path scales
     * a raw 0..255 output down to this range.
     */
    public int brightness;
    /**
     * Kept in raw channel units; the white seek bar shows it inverted as 255 - whiteBalance - 10,
     * so 10 gives progress 235 and 245 gives progress 0.
     */
    public int whiteBalance;
    public boolean automat = false;
    /**
     * Filled from the schedule contract in `onCreateView`; `onClick` only sends the local automat
     * command when the current device is in this list.
     */
    public List<Device2> devices;
    public Drawable whiteThumb;

    public CircularSeekBar whiteSeekBar;
    public CircularSeekBar brightnessSeekBar;
    public Drawable brightnessThumb;
    public TextView brightnessText;
    public View rootView;
    /**
     * Set by `markPending` and cleared by `endPending`, which also re-enables seek bar updates.
     */
    public boolean pending = false;
    public Paint arcPaint;
    public Paint progressPaint;
    public TextView onOffText;
    /**
     * Lets the first local load refresh the views even when its states do not differ from the
     * device passed in the arguments.
     */
    public boolean deviceSwitched = false;
    /**
     * Read from a feature flag in `onCreateView` before `bindViews`, so every layout, color and
     * drawable choice made from it depends on that order.
     */
    public boolean whiteEnabled = false;

    /**
     * The `Handler` is bound to the calling thread's looper, so this must run on a thread with a
     * looper; `RefreshTask` runs there 1500 ms later.
     */
    public final void markPending() {
        pending = true;
        new Handler().postDelayed(new RefreshTask(this), 1500);
    }

    /**
     * Passes `!pending`, which is now true, so both seek bars accept updates again.
     */
    public final void endPending() {
        pending = false;
        brightnessSeekBar.setUpdateEnabled(!pending, false);
        whiteSeekBar.setUpdateEnabled(!pending, false);
    }


    /**
     * `onCreate` checks this key first, so a bundle holding it always takes the cloud path.
     */
    public static WhiteFragment newInstance(Device device) {
        WhiteFragment ret = new WhiteFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("cloudRoomDevice", device);
        ret.setArguments(arguments);
        return ret;
    }

    public static WhiteFragment newInstance(Device2 d) {
        WhiteFragment ret = new WhiteFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", d);
        ret.setArguments(args);
        return ret;
    }

    /**
     * Returns before touching any view when there are no states. Otherwise the brightness channel
     * supplies both the percent and the automat flag (its output read with the first flag set),
     * and the white-balance channel's output is stored unscaled.
     */
    public final void updateFromCloudDevice() {
        if (cloudDevice.states == null) return;
        for (DeviceChannel2 ch: cloudDevice.states) {
            switch (ch.type) {
                case brightness:
                    // Rounds the raw 0..255 output to a percent, e.g. 128 gives round(100 * 128 /
                    // 255) = round(50.196) = 50.
                    brightness = (int)(Math.round( 100*(ch.getOutputValue(false, false) / 255.0) ));
                    automat = ch.getOutputValue(true, false) > 0;
                    break;
                 case whiteBalance :
                     whiteBalance = ch.getOutputValue(false, false);
            }
        }

        brightnessSeekBar.setProgress(brightness);
        brightnessText.setText(String.valueOf(brightness));
        // Inverts the raw balance onto the 0..235 arc; e.g. a balance of 100 gives progress 255 -
        // 100 - 10 = 145.
        whiteSeekBar.setProgress(255 - whiteBalance  - 10);

        updateAutomatView();


    }

    /**
     * Local counterpart of `updateFromCloudDevice`: the automat state comes from a separate
     * channel's active flag, and white balance is parsed from the raw string.
     */
    public final void updateFromDevice() {
        if (device.currentStates == null) return;
        for (Channel2 ch: device.currentStates) {
            switch (ch.type) {
                case automat : automat = ch.active; break;
                // The literal text "null" is treated as 10, which puts the white arc at its full
                // 235.
                case whiteBalance : whiteBalance = (ch.rawValue.equalsIgnoreCase("null") ? 10 : Integer.parseInt(ch.rawValue)); break;
                case brightness :
                    DeviceCommand brightness = device.findActionByType(DeviceCommand.CommandKind.brightness);
                    // Divides the channel value by the command's value span, e.g. intMin 0, intMax
                    // 255 and intValue 51 give round(100 * 51 / 255) = 20. The local `brightness`
                    // shadows the field, hence `this.brightness`.
                    this.brightness = (int)Math.round( 100*((double)ch.intValue/(double)(brightness.intMax-brightness.intMin)));
                    break;
            }
        }


        this.brightnessSeekBar.setProgress(brightness);
        this.brightnessText.setText(String.valueOf(brightness));
        whiteSeekBar.setProgress(255 - whiteBalance  - 10);
        updateAutomatView();

    }

    /**
     * Returns early when the view is gone, because loader callbacks can arrive before or after it
     * exists.
     */
    public final void updateAutomatView() {
        if (getView() == null) return;

        // on off button faze

        if (brightness <= 0) {
            // Zero or negative brightness shows the `on` label, and any positive brightness shows
            // `off`.
            onOffText.setText(getString(R.string.on));
        } else {
            onOffText.setText(getString(R.string.off));
        }


        RelativeLayout nightCycleButton = getView().findViewById(R.id.automat);
        // Chooses one of four backgrounds from the `automat` state and the feature flag.
        nightCycleButton.setBackgroundResource(automat ?
                (whiteEnabled?
                        R.drawable.purple_solid_button :
                        R.drawable.blue_solid_button ):
                (whiteEnabled?
                        R.drawable.purple_button :
                        R.drawable.blue_button ));


        TextView t = getView().findViewById(R.id.automatTxt);
        if (automat)
            t.setTextColor(getResources().getColorStateList(R.color.white_color));
        else
            t.setTextColor(getResources().getColorStateList(whiteEnabled?R.color.white_grey_to_white_click:R.color.white_color));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both loader ids are destroyed because either one may have been started in onResume.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onResume() {
        // `onPause` destroys both loaders, so each resume starts a fresh load for whichever device
        // was given.
        super.onResume();
        if (cloudDevice != null)
            getLoaderManager().initLoader(1, null, this);
        else
            getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(View view) {
        // The automat button and the white button each have separate cloud and local branches,
        // chosen by whether `cloudDevice` is set.
        switch (view.getId()) {
            case R.id.automat :
                if (cloudDevice != null) {
                    DeviceChannel2 ch = cloudDevice.findState(DeviceChannel2.ChannelType.brightness);
                    if (ch == null)
                        return;
                    // Toggling is only allowed when the channel reports an open window or automat
                    // is already on; otherwise the user is asked to add the device to a schedule.
                    if (ch.isOpenWindow() || automat) {
                        // Sends the current levels back with the automat bit toggled; the stored
                        // balance is passed in its raw form, as read from the channel.
                        applyLevels(whiteBalance, brightness, true);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    if (devices.contains(device)) {
                        DeviceCommand automatCmd = device.findActionByType(DeviceCommand.CommandKind.automat);
                        // Sends the inverse of the current `automat` value; the field itself only
                        // changes when the next load arrives.
                        CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{automatCmd}, !automat);
                    }
                    else
                        Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.controlBoxLeft:
                // On tablets the fragment lives in a side panel of `ActivityMainTablet`, so it
                // hides that panel; elsewhere it closes its own activity.
                if (Application.isTablet())
                    ((ActivityMainTablet)getActivity()).hideSidePanel();
                else
                    getActivity().finish();
                break;
            case R.id.onOff :
                if (cloudDevice != null)
                    Device.applyState(cloudDevice, false, -1);
                else
                    Device2.sendCommand(device);
                break;
            case R.id.whiteColor :
                // A raw balance of 10 maps to progress 235, the end of the white arc, and 255 is
                // full brightness.
                if (cloudDevice != null)
                    applyLevels(10L, 255L, false);
                else
                    CommandSender.INSTANCE.send(device.deviceId,
                            new DeviceCommand[] {
                                    device.findActionByType(DeviceCommand.CommandKind.brightness),
                                    device.findActionByType(DeviceCommand.CommandKind.whiteBalance)
                            }, 255, 10);
                break;
        }
    }

    /**
     * Needs `cloudDevice` to be set. If either channel lacks a state or an address, it returns
     * before anything is sent. When `toggleAutoMat` is true, the `bright` argument is ignored and
     * the brightness frame carries 0 if the channel is locked and 1 otherwise, with the third
     * frame flag set.
     */
    public final void applyLevels(long white, long bright, boolean toggleAutoMat) {
        DeviceChannel2 brightCh = cloudDevice.findState(DeviceChannel2.ChannelType.brightness);
        DeviceChannel  brightAddr = cloudDevice.findAddress(DeviceChannel.ChannelType.brightness);

        if (brightCh == null || brightAddr == null)
            return;

        long brightFrame = BitFrame.toLong(brightCh.createFrameExt(bright, false, false, false));
        if (toggleAutoMat)
            brightFrame = BitFrame.toLong(brightCh.createFrameExt(brightCh.isLocked() ? 0 : 1, false, true, false));

        DeviceChannel2 whiteCh = cloudDevice.findState(DeviceChannel2.ChannelType.whiteBalance);
        DeviceChannel  whiteAddr = cloudDevice.findAddress(DeviceChannel.ChannelType.whiteBalance);

        if (whiteCh == null || whiteAddr == null)
            return;

        long whiteFrame = BitFrame.toLong(whiteCh.createFrameExt(white, false, false, false));

        // The state array is made of address-index and frame pairs, white balance first and
        // brightness second.
        Device.sendState(cloudDevice, new long[] {
                cloudDevice.findAddress(DeviceChannel.ChannelType.whiteBalance).index,
                whiteFrame,
                cloudDevice.findAddress(DeviceChannel.ChannelType.brightness).index,
                brightFrame} , -1, -1);

    }

    /**
     * Registering the fragment as listener is what routes back-button taps to the `controlBoxLeft`
     * case of `onClick`.
     */
    public final void setupBackButton(View rootView, int resId) {
        ((TextView)rootView.findViewById(R.id.controlBoxLeftText)).setText(getString(resId));
        ((ImageView)rootView.findViewById(R.id.controlBoxLeftImage)).setImageResource(
                whiteEnabled?
                        R.drawable.w_nastaveni_sipka_zabalena :
                        R.drawable.back_btn);
        rootView.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `getArguments()` is null when no arguments were set, so the fragment must be built
        // through one of the `newInstance` methods. Exactly one of `cloudDevice` or `device` ends
        // up set.
        if (getArguments().containsKey("cloudRoomDevice")) {
            this.cloudDevice = (Device)getArguments().getSerializable("cloudRoomDevice");
        } else {
            this.device = (Device2) getArguments().getSerializable("device");
        }

    }

    /**
     * Expects `whiteEnabled` to be set already. It wires the click targets, then builds one pair
     * of paints for the brightness arc and a second pair for the white arc.
     */
    public void bindViews(View rootView) {

        setupBackButton(rootView, R.string.back);
        TextView action = rootView.findViewById(R.id.action);
        action.setText(action.getText().toString().toLowerCase());

        rootView.findViewById(R.id.whiteColor).setOnClickListener(this);
        rootView.findViewById(R.id.onOff).setOnClickListener(this);
        rootView.findViewById(R.id.automat).setOnClickListener(this);
        brightnessText = rootView.findViewById(R.id.brightnessValue);



        TextView deviceName = rootView.findViewById(R.id.deviceName);
        deviceName.setText(cloudDevice == null?device.label:cloudDevice.name);
        onOffText = rootView.findViewById(R.id.txtOnOff);

        arcPaint = new Paint();
        arcPaint.setColor( whiteEnabled ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        // A dashed arc made of 3 px dashes with gaps of 25 or 30 px, depending on the flag.
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3,whiteEnabled?25:30},0f));

        progressPaint = new Paint();
        progressPaint.setColor(whiteEnabled ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);


        // Both arcs use the same geometry: a 260 degree sweep starting at 50 degrees and rotated
        // by 90.
        brightnessSeekBar = rootView.findViewById(R.id.brightness);
        brightnessSeekBar.setStartAngle(50);
        brightnessSeekBar.setSweepAngle(260);
        brightnessSeekBar.setArcRotation(90);
        brightnessSeekBar.setTouchInSide(true);
        brightnessSeekBar.setmArcPaint(arcPaint);
        brightnessSeekBar.setmProgressPaint(progressPaint);

        brightnessSeekBar.setmMax(100);
        brightnessThumb = brightnessSeekBar.getmThumb();
        // The value -1 is opaque white as an ARGB int; the thumb color is only changed when the
        // thumb is a `GradientDrawable`.
        if (brightnessThumb instanceof GradientDrawable) {
            ((GradientDrawable)brightnessThumb)
                    .setColor(
                            whiteEnabled?
                                    getResources().getColor(R.color.purple): -1);
        }
        brightnessSeekBar.setmThumb(brightnessThumb);
        brightnessSeekBar.setOnTouchListener(new BrightnessTouchListener(this));
        brightnessSeekBar.setOnSeekArcChangeListener(new DimmerSeekListener(this));


        // The paint fields are reassigned here, so they end up holding the white-arc paints, while
        // the brightness bar keeps the earlier objects.
        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(15);
        // With null positions, `SweepGradient` spreads the listed colors evenly around the centre,
        // given in dp and converted to pixels.
        arcPaint.setShader(new SweepGradient(dpToPx(105f), dpToPx(83f), new int[] {
                -1672144,
                -1672144,
                -677824,
                -2044857,
                -1255844,
                -725049,
                -1,
                -1,
                -1,
        }, null));

        progressPaint = new Paint();
        // A transparent progress stroke leaves only the gradient arc visible under the thumb.
        progressPaint.setColor(getResources().getColor(android.R.color.transparent));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(15);

        whiteSeekBar = rootView.findViewById(R.id.white);
        whiteSeekBar.setStartAngle(50);
        whiteSeekBar.setSweepAngle(260);
        whiteSeekBar.setArcRotation(90);
        whiteSeekBar.setTouchInSide(true);
        whiteSeekBar.setmArcPaint(arcPaint);
        whiteSeekBar.setmProgressPaint(progressPaint);
        // 235 is the largest progress that 255 - whiteBalance - 10 yields, reached at a balance of
        // 10.
        whiteSeekBar.setmMax(235);
        whiteSeekBar.setRoundedEdges(true);

        whiteThumb = whiteSeekBar.getmThumb();
        if (whiteThumb instanceof GradientDrawable) {
            ((GradientDrawable)whiteThumb).setColor(-1);
        }
        whiteSeekBar.setmThumb(whiteThumb);
        whiteSeekBar.setOnTouchListener(new WhiteTouchListener(this));
        whiteSeekBar.setOnSeekArcChangeListener(new ColorSeekListener(this));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        whiteEnabled = FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));
        rootView =  inflater
                .inflate(
                        whiteEnabled?
                                R.layout.white_fragment_white :
                                R.layout.fragment_white,
                        container,
                        false);

        bindViews(rootView);


        // Loads the schedule's devices synchronously through the content resolver each time the
        // view is created.
        devices = ScheduleContract.loadAllDevices(Application.getResolver());

        return rootView;
    }



    @Override
    public Loader<Object> onCreateLoader(int id, Bundle bundle) {
        // Id 0 needs device set and id 1 needs cloudDevice set; onResume starts only the loader matching
        // the argument that was given.
        if (id == 0) {
            return new DeviceLoader(getActivity(), device.deviceId);
        } else {
            return new CloudRoomDeviceLoader(getActivity(), cloudDevice.name, cloudDevice.gatewayId);
        }
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Null results are ignored, so the views keep their last values.
        if (data == null)
            return;
        if (loader.getId() == 0) {

            // A local result replaces `device` and refreshes the views only when its states
            // differ, or once on the first load; cloud results always replace and refresh.
            if (Device2.hasDifferentStates(device, (Device2) data)) {
                device = (Device2) data;
                updateFromDevice();
            } else if (!deviceSwitched) {
                device = (Device2) data;
                updateFromDevice();
                deviceSwitched = true;
            }

        } else {
            cloudDevice = (Device) data;
            updateFromCloudDevice();
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {}

    /**
     * Maps a level to a color in steps of 8. Level 0..8 gives index 0, and otherwise index i
     * covers 8i to 8i + 8 inclusive, with the lower index winning on shared ends: 16 gives index 1
     * and 100 gives index 12. Levels above 232 reach the last entry.
     */
    public int colorForLevel(int level) {
        int[] buckets = new int[] {-1473228, -1275082, -1208521, -1075910, -942788,
                -744641, -742847, -1003454, -1263805, -1524156,
                -1653946, -1914554, -1913270, -1781682, -1650351,
                -1453226, -1387431, -1190048, -1386383, -2240386,
                -858465, -924000, -791629, -659255, -461610,
                -329756, -131852, -66059, -1, -1
        };


        for (int i = 0; i < buckets.length; i++) {
            if (i == 0) {
                if (level < 9) {
                    return buckets[i];
                }
            } else if (i < buckets.length - 1) {
                if ( (level >= i * 8) && (level <= (i+1) * 8)) {
                    return buckets[i];
                }
            } else if (i >= buckets.length - 1) {
                return buckets[i];
            }

        }
        return 0;
    }

    /**
     * Converts dp to pixels with the display density, e.g. 105 dp at density 2 gives 210 px.
     */
    public final float dpToPx(float f) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, getResources().getDisplayMetrics());

    }

    /**
     * These static helpers take the fragment as a parameter and read or set its fields directly,
     * with no view refresh.
     */
    public static Device2 getDevice(WhiteFragment panel) {
        return panel.device;
    }

    public static Device getCloudDevice(WhiteFragment panel) {
        return panel.cloudDevice;
    }

    public static int getBrightness(WhiteFragment panel) {
        return panel.brightness;
    }

    public static void setBrightness(WhiteFragment panel, int brightness) {
        panel.brightness = brightness;
    }

    public static int getWhiteBalance(WhiteFragment panel) {
        return panel.whiteBalance;
    }

    public static void setWhiteBalance(WhiteFragment panel, int whiteBalance) {
        panel.whiteBalance = whiteBalance;
    }

    public static CircularSeekBar getBrightnessSeekBar(WhiteFragment panel) {
        return panel.brightnessSeekBar;
    }

    public static CircularSeekBar getWhiteSeekBar(WhiteFragment panel) {
        return panel.whiteSeekBar;
    }

    public static Drawable getWhiteThumb(WhiteFragment panel) {
        return panel.whiteThumb;
    }

    public static void setWhiteThumb(WhiteFragment panel, Drawable whiteThumb) {
        panel.whiteThumb = whiteThumb;
    }

    public static TextView getBrightnessText(WhiteFragment panel) {
        return panel.brightnessText;
    }

    public static boolean isPending(WhiteFragment panel) {
        return panel.pending;
    }

    public static void setPending(WhiteFragment panel, boolean pending) {
        panel.pending = pending;
    }

    public static void triggerMarkPending(WhiteFragment panel) {
        panel.markPending();
    }

    public static void triggerEndPending(WhiteFragment panel) {
        panel.endPending();
    }

    /**
     * Only valid when `cloudDevice` is set, because `applyLevels` looks up its channels.
     */
    public static void applyLevelsTo(WhiteFragment panel, long white, long bright, boolean toggleAutoMat) {
        panel.applyLevels(white, bright, toggleAutoMat);
    }
}
