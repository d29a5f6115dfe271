/*
 * Shows a two-dial control for a color light: one circular seek bar sets brightness in percent and
 * the other sets hue along a 0..1530 arc. It works for either a local device (Device2) or a cloud
 * room device (Device). onCreate picks the mode from the argument key, onCreateView inflates the
 * plain or white layout and wires the dials, and onResume starts loader 0 or 1. The loader's
 * result goes through onLoadFinished into loadDeviceState or loadCloudRoomState, which copy
 * channel values into the shared red, green, blue, brightness, demo and automat fields, then move
 * the dials and restyle the buttons. Button taps send commands back; for cloud rooms, sendUpdate
 * packs the channel frames.
 */
package app.battery.ui;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.cloud.CommandSender;
import app.loader.CloudRoomDeviceLoader;
import app.loader.ScheduleContract;
import app.loader.DeviceLoader;
import app.model.BitFrame;
import app.model.Channel2;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceChannel;
import app.model.DeviceChannel2;
import app.model.DeviceCommand;
import app.prefs.FeatureFlags;

import java.util.List;

public class ColorPickerFragment extends android.support.v4.app.Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {
    /**
     * Set only when the fragment was built with the "device" argument; in that mode
     * cloudRoomDevice stays null, and the code tests that null to choose the mode.
     */
    public Device2 device;
    /**
     * Set only when the fragment was built with the "cloudRoomDevice" argument; a loader result in
     * onLoadFinished replaces it.
     */
    public Device cloudRoomDevice;


    /**
     * Packed color for the current hue position, from toRgb; onResume paints the rgb thumb with
     * it.
     */
    public int rgbColor;

    public CircularSeekBar brightnessSeekBar;
    public CircularSeekBar rgbSeekBar;

    /**
     * Raw channel values as read from the device states, compared by findHueIndex against arc
     * colors with the 0..255 range that Color.rgb expects.
     */
    public int red;
    public int green;
    public int blue;
    /**
     * Brightness in percent (0..100), matching the brightness dial maximum set in setupViews; zero
     * or less makes the on/off button read "on".
     */
    public int brightness;

    public Drawable brightnessThumb;
    public Drawable rgbThumb;
    public TextView brightnessValueText;
    public TextView deviceNameText;
    public TextView onOffText;
    /**
     * Raised by lockSeekBars; unlockSeekBars clears it and re-enables touch on both dials.
     */
    public boolean pendingUpdate = false;
    /**
     * Becomes true after the first loader result for a local device has been applied, so later
     * results with unchanged states leave the dials alone.
     */
    public boolean deviceChanged = false;
    public boolean whiteMode = false;
    /** automation channel**/
    public boolean automat;
    /**
     * demo mode button active
     */
    public boolean demo;
    /**
     * All devices from ScheduleContract, loaded in onCreateView; the automat button for a local
     * device checks membership here.
     */
    public List<Device2> devices;

    /**
     * Reassigned in setupViews, first for the brightness dial and then for the rgb dial, so after
     * setup these fields hold the rgb dial's paints.
     */
    public Paint arcPaint;
    public Paint progressPaint;



    public final void lockSeekBars() {
        // Marks an update as in flight, then posts a ResetRunnable 1.5 s later on a Handler bound
        // to the calling thread's looper.
        pendingUpdate = true;
        new Handler().postDelayed(new ResetRunnable(this), 1500L);
    }

    public final void unlockSeekBars() {
        pendingUpdate = false;
        // pendingUpdate was just cleared, so both calls pass true and re-enable touch.
        brightnessSeekBar.setTouchEnabled(!pendingUpdate, false);
        rgbSeekBar.setTouchEnabled(!pendingUpdate, false);
    }

    public final void loadCloudRoomState() {
        // Cloud room states carry brightness, automat and demo in the one brightness channel;
        // getOutputValue's flags select which part is read.
        DeviceChannel2[] states = cloudRoomDevice.states;
        if(states == null) return;
        for (DeviceChannel2 channel : states) {
            switch (channel.type) {
                case blue:
                    blue = channel.getOutputValue(false, false);
                    break;
                case green:
                    green = channel.getOutputValue(false, false);
                    break;
                case brightness:
                    // Scales the 0..255 channel value to percent, e.g. 128 / 255 * 100 = 50.2,
                    // rounded to 50.
                    brightness = (int) Math.round(((double) channel.getOutputValue(false, false) / 255) * 100);
                    automat = channel.getOutputValue(true, false) > 0;
                    demo = channel.getOutputValue(false, true) > 0;
                    break;
                case red:
                    red = channel.getOutputValue(false, false);
                    break;
            }
        }
        // Updates the text, hue color and dials only after every channel is read, because the hue
        // lookup needs all three color values at once.
        brightnessValueText.setText(String.valueOf(brightness));
        rgbColor = toRgb(findHueIndex(red, green, blue));
        brightnessSeekBar.setProgress(brightness);
        rgbSeekBar.setProgress(findHueIndex(red, green, blue));
        updateButtons();
    }

    public void loadDeviceState() {
        // Null states leave all fields and views as they were.
        Channel2[] states = device.currentStates;
        if(states == null) return;
        for (Channel2 channel : states) {
            switch (channel.type) {
                case blue:
                    blue = channel.intValue;
                    break;
                case green:
                    green = channel.intValue;
                    break;
                case brightness:
                    DeviceCommand action = device.findActionByType(DeviceCommand.CommandKind.brightness);
                    // Scales by the brightness action's range, e.g. intValue 40 with intMin 0 and
                    // intMax 100 gives 40 / 100 * 100 = 40 percent.
                    brightness = (int) Math.round(((double) channel.intValue / (action.intMax - action.intMin)) * 100);
                    break;
                case red:
                    red = channel.intValue;
                    break;
                case demo:
                    demo = channel.active;
                    break;
                case automat:
                    automat = channel.active;
                    break;
            }
        }

        brightnessValueText.setText(String.valueOf(brightness));
        // findHueIndex runs twice here, once for the thumb color and once for the dial position;
        // both give the same index.
        rgbColor = toRgb(findHueIndex(red, green, blue));
        brightnessSeekBar.setProgress(brightness);
        rgbSeekBar.setProgress(findHueIndex(red, green, blue));
        updateButtons();
    }

    public final void updateButtons() {
        // Loader results can arrive when there is no view, and then nothing is restyled.
        View v = getView();
        if(v == null) return;
        if (demo) {
            // A solid background marks demo as on; an outlined one marks it as off, with purple or
            // blue picked by whiteMode.
            getView().findViewById(R.id.circus).setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            ((TextView) getView().findViewById(R.id.circusTxt)).setTextColor(Color.WHITE);
        } else {
            getView().findViewById(R.id.circus).setBackgroundResource(whiteMode ? R.drawable.purple_button : R.drawable.blue_button);
            ((TextView) getView().findViewById(R.id.circusTxt)).setTextColor(whiteMode ? getResources().getColorStateList(R.color.white_grey_to_white_click) : getResources().getColorStateList(R.color.white_color));
        }
        // The label names the action a tap would take: "on" while brightness is zero, "off"
        // otherwise.
        if(brightness <= 0) {
            onOffText.setText(getString(R.string.on));
        } else {
            onOffText.setText(getString(R.string.off));
        }

        RelativeLayout relativeLayout = v.findViewById(R.id.automat);
        if (automat) {
            relativeLayout.setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
        } else {
            relativeLayout.setBackgroundResource(whiteMode ? R.drawable.purple_button : R.drawable.blue_button);
        }

        ((TextView) getView().findViewById(R.id.automatTxt)).setTextColor(automat ? getResources().getColorStateList(R.color.white_color) :
                (whiteMode ? getResources().getColorStateList(R.color.white_grey_to_white_click) : getResources().getColorStateList(R.color.white_color)));

    }


    @Override
    public void onResume() {
        super.onResume();
        // Loader id 0 serves a local device and id 1 a cloud room; onCreateLoader and
        // onLoadFinished tell the two apart by the same ids.
        if(cloudRoomDevice == null) {
            getLoaderManager().initLoader(0, null, this);
        } else {
            getLoaderManager().initLoader(1, null, this);
        }

        try {
            // Recolors both thumbs on each resume so the rgb thumb shows the current rgbColor; any
            // exception here is printed and the resume carries on.
            brightnessThumb = brightnessSeekBar.getmThumb();
            if (brightnessThumb instanceof GradientDrawable) {
                ((GradientDrawable) brightnessThumb).setColor(whiteMode ? getResources().getColor(R.color.purple) : Color.WHITE);
            }
            brightnessSeekBar.setmThumb(brightnessThumb);
            rgbThumb = rgbSeekBar.getmThumb();
            if (rgbThumb instanceof GradientDrawable) {
                ((GradientDrawable) rgbThumb).setColor(rgbColor);
            }
            rgbSeekBar.setmThumb(rgbThumb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both ids are destroyed whichever one was started, so every onResume begins with a new
        // loader.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exactly one key is present when the fragment comes from either newInstance overload, and
        // that key fixes the mode for the fragment's life.
        if (getArguments().containsKey("cloudRoomDevice")) {
            cloudRoomDevice = (Device) getArguments().getSerializable("cloudRoomDevice");
        } else {
            device = (Device2) getArguments().getSerializable("device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflating, because the layout and every paint and drawable choice made in
        // setupViews depend on it.
        whiteMode = FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));
        View view = inflater.inflate(whiteMode ? R.layout.white_color_picker_dialog2 : R.layout.color_picker_dialog2, container, false);
        setupViews(view);
        // Loaded once per view creation; the automat check uses it later.
        devices = ScheduleContract.loadAllDevices(Application.getResolver());
        return view;
    }

    // Maps a position on the 0..1530 color arc to a color
    public int toRgb(int hue) {
        // Blue starts at 255 and red at 0; each band overrides only what changes. Traced: 0 is
        // white (255,255,255), 255 is magenta, 510 is blue, 765 is cyan, 1020 is green, 1275 is
        // yellow and 1530 is red. Example: 800 gives blue = 255 - 800 % 765 = 220, green 255, red
        // 0. Values above 1530 give black.
        int red = 0;
        int blue = 255;
        int green;

        if (hue < 256) {
            green = 255 - hue;
            red = 255;
        } else if (hue < 511) {
            red = 510 - hue;
            green = 0;
        } else if (hue < 766) {
            green = hue - 510;
        } else if (hue < 1021) {
            blue = 255 - hue % 765;
            green = 255;
        } else {
            if (hue < 1276) {
                red = hue % 1020;
                green = 255;
            } else if (hue < 1531) {
                green = 255 - hue % 1275;
                red = 255;
            } else {
                green = 0;
            }
            blue = 0;
        }
        return Color.rgb(red, green, blue);
    }

    public int findHueIndex(int red, int green, int blue) {
        int colorIndex = 0;
        Log.d("updateColor", "Update color running...");
        // Linear search over all 1531 arc positions for an exact color match. If none matches, the
        // loop ends with colorIndex at 1530, so colors that are not on the arc put the dial at its
        // end.
        for (int i = 0; i < 1531; i++) {
            colorIndex = i;
            if (toRgb(i) == Color.rgb(red, green, blue)) {
                break;
            }
        }
        return colorIndex;
    }


    public final void setupControlBoxLeft(View view, int titleResId) {
        ((TextView)view.findViewById(R.id.controlBoxLeftText)).setText(getString(titleResId));
        ImageView controlLeftImage = view.findViewById(R.id.controlBoxLeftImage);
        // The back image follows whiteMode; the click handler for the box is this fragment's
        // onClick.
        controlLeftImage.setImageResource(whiteMode ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }


    public final float dpToPx(final float dp) {
        // Converts density-independent pixels to pixels for this screen, using the display
        // metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setupViews(View view) {
        setupControlBoxLeft(view, R.string.back);
        TextView actionText = view.findViewById(R.id.action);
        // Lowercases whatever text the layout gave the action label.
        actionText.setText(actionText.getText().toString().toLowerCase());
        view.findViewById(R.id.circus).setOnClickListener(this);
        view.findViewById(R.id.onOff).setOnClickListener(this);
        view.findViewById(R.id.automat).setOnClickListener(this);
        brightnessValueText = view.findViewById(R.id.brightnessValue);

        /**************************DEVICE NAME**************/
        deviceNameText = view.findViewById(R.id.deviceName);
        // Shows the cloud room's name in cloud mode and the device label otherwise.
        deviceNameText.setText(cloudRoomDevice == null ? device.label : cloudRoomDevice.name);
        /**************ON OFF BUTTON TEXT*****************/
        onOffText = view.findViewById(R.id.txtOnOff);
        // Background arc for brightness
        arcPaint = new Paint();
        arcPaint.setColor(whiteMode ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        // Dashes of 3 px with gaps of 25 px in white mode or 30 px otherwise draw the brightness
        // track as dots.
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, whiteMode ? 25 : 30}, 0));
        // Progress arc for brightness
        progressPaint = new Paint();
        progressPaint.setColor(whiteMode ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);

        brightnessSeekBar = view.findViewById(R.id.brightness);
        // Both dials share this geometry: a 260-degree arc starting at 50 degrees and rotated by
        // 90, with touch accepted inside the circle.
        brightnessSeekBar.setStartAngle(50);
        brightnessSeekBar.setSweepAngle(260);
        brightnessSeekBar.setArcRotation(90);
        brightnessSeekBar.setTouchInSide(true);

        brightnessSeekBar.setmArcPaint(arcPaint);
        brightnessSeekBar.setmProgressPaint(progressPaint);
        // Percent scale, matching the brightness field.
        brightnessSeekBar.setmMax(100);

        brightnessThumb = brightnessSeekBar.getmThumb();
        if (brightnessThumb instanceof GradientDrawable) {
            ((GradientDrawable) brightnessThumb).setColor(whiteMode ? getResources().getColor(R.color.purple) : Color.WHITE);
        }
        brightnessSeekBar.setmThumb(brightnessThumb);
        // The touch listener and the seek listener each get this fragment so they can read and
        // write its fields.
        brightnessSeekBar.setOnTouchListener(new BrightnessTouchListener(this));
        brightnessSeekBar.setOnSeekArcChangeListener(new BrightnessSeekListener2(this));

        // Background arc for rgb
        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(15);
        // The gradient runs white, magenta, blue, cyan, green, yellow, red, the same order as
        // toRgb, so a dial position matches its drawn color; its center is given in dp and
        // converted.
        arcPaint.setShader(new SweepGradient(dpToPx(103), dpToPx(83), new int[]{
                0xFFFFFFFF,
                0xFFFFFFFF,
                0xFFFF00FF,
                0xFF0000FF,
                0xFF00FFFF,
                0xFF00FF00,
                0xFFFFFF00,
                0xFFFF0000,
                0xFFFF0000
        }, null));

        // Progress arc for rgb
        progressPaint = new Paint();
        // A transparent progress paint lets the gradient track show through along the whole arc.
        progressPaint.setColor(getResources().getColor(android.R.color.transparent));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(15);
        
        rgbSeekBar = view.findViewById(R.id.rgb);

        rgbSeekBar.setStartAngle(50);
        rgbSeekBar.setSweepAngle(260);
        rgbSeekBar.setArcRotation(90);
        rgbSeekBar.setTouchInSide(true);

        rgbSeekBar.setmArcPaint(arcPaint);
        rgbSeekBar.setmProgressPaint(progressPaint);
        // Maximum 1530 matches the top of toRgb's range, so progress maps straight to a hue index.
        rgbSeekBar.setmMax(1530);
        rgbSeekBar.setRoundedEdges(true);
        
        rgbThumb = rgbSeekBar.getmThumb();
        if (rgbThumb instanceof GradientDrawable) {
            ((GradientDrawable)rgbThumb).setColor(Color.WHITE);
        }
        rgbSeekBar.setmThumb(rgbThumb);

        rgbSeekBar.setOnTouchListener(new RgbTouchListener(this));
        rgbSeekBar.setOnSeekArcChangeListener(new ColorSeekListener2(this));
    }

    /**
     * Builds the fragment for a local device under the "device" key.
     */
    public static ColorPickerFragment newInstance(Device2 d) {
        ColorPickerFragment f = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", d);
        f.setArguments(args);
        return f;
    }

    /**
     * Builds the fragment for a cloud room under the "cloudRoomDevice" key, which onCreate checks
     * first.
     */
    public static ColorPickerFragment newInstance(Device d) {
        ColorPickerFragment f = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("cloudRoomDevice", d);
        f.setArguments(args);
        return f;
    }

    @Override
    public android.support.v4.content.Loader<Object> onCreateLoader(int id, Bundle args) {
        if(id == 0) {
            // Loads the local device by its id; the cloud loader instead uses the room name and
            // gateway id.
            return new DeviceLoader(getActivity(), device.deviceId);
        } else  {
            return new CloudRoomDeviceLoader(getActivity(), cloudRoomDevice.name, cloudRoomDevice.gatewayId);
        }
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Object> loader, Object data) {
        if (data != null) {
            if(loader.getId() == 0) {
                Device2 oldDevice = this.device;
                Device2 newDevice = (Device2) data;
                // Changed states are always applied; unchanged ones are applied only on the first
                // delivery, which the deviceChanged flag records.
                if(Device2.hasDifferentStates(oldDevice, newDevice)) {
                    this.device = newDevice;
                    loadDeviceState();
                } else {
                    if(!deviceChanged) {
                        this.device = newDevice;
                        loadDeviceState();
                        deviceChanged = true;
                    }
                }
            } else {
                // Cloud room results always replace the device and reload its state.
                cloudRoomDevice = (Device) data;
                loadCloudRoomState();
            }
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Object> loader) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                // On tablets the fragment sits in a side panel of ActivityMainTablet, which is
                // hidden; on phones the activity is finished.
                if(Application.isTablet()) {
                    ((ActivityMainTablet) getActivity()).hideSidePanel();
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.onOff:
                if(cloudRoomDevice == null) {
                    Device2.sendCommand(device);
                } else {
                    Device.applyState(cloudRoomDevice, false, -1);
                }
                break;
            case R.id.circus:

                    if(cloudRoomDevice == null) {
                        if(device.findActionByName("demo") != null) {
                            // Sends the device's "demo" action with the opposite of the current
                            // demo flag; devices without that action ignore the tap.
                            CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[] {device.findActionByName("demo")}, !demo);
                        }
                    } else {
                        // Cloud rooms toggle demo through the brightness frame, so nothing is sent
                        // when the room has no brightness state.
                        DeviceChannel2 brightness = cloudRoomDevice.findState(DeviceChannel2.ChannelType.brightness);
                        if (brightness == null) return;
                        sendUpdate(red, green, blue, this.brightness, false, true);
                    }

                break;

            case R.id.automat:
                if (cloudRoomDevice == null) {
                    // Automat can be toggled only for devices in the schedule list; otherwise a
                    // toast asks to add the device first.
                    if(devices.contains(device)) {
                        DeviceCommand act = device.findActionByType(DeviceCommand.CommandKind.automat);
                        CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[] {act}, !automat);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                    }
                } else {
                    DeviceChannel2 brightness = cloudRoomDevice.findState(DeviceChannel2.ChannelType.brightness);
                    if (brightness == null) return;
                    // Cloud rooms allow the toggle when the brightness channel reports an open
                    // window or automat is already on.
                    if (brightness.isOpenWindow() || automat) {
                        sendUpdate(red, green, blue, this.brightness, true, false);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                    }
                }

            default:break;
        }

    }


    /**
     * Sends all four channels in one call, each as a frame for the current red, green, blue and
     * brightness values. Returns without sending if any needed state or address is missing.
     */
    public final void sendUpdate(long red, long green, long blue, long brightness, boolean automatToggle, boolean demoToggle) {
        DeviceChannel2 brightnessChannel = cloudRoomDevice.findState(DeviceChannel2.ChannelType.brightness);
        DeviceChannel brightnessAddress = cloudRoomDevice.findAddress(DeviceChannel.ChannelType.brightness);

        if(brightnessChannel == null || brightnessAddress == null) return;


        long brightnessUpdate = BitFrame.toLong(brightnessChannel.createFrameExt(brightness, false, false, false));

        // The automat toggle swaps the brightness frame for one holding 0 if the channel is
        // locked, else 1, with the third flag set. The demo toggle, applied next, wins when both
        // are true.
        if(automatToggle) brightnessUpdate = BitFrame.toLong(brightnessChannel.createFrameExt(brightnessChannel.isLocked() ? 0L : 1L, false, true, false));
        if(demoToggle) brightnessUpdate = BitFrame.toLong(brightnessChannel.createFrameExt(demo ? 0L : 1L, false, false, true));

        DeviceChannel2 redChannel = cloudRoomDevice.findState(DeviceChannel2.ChannelType.red);
        DeviceChannel redAddress = cloudRoomDevice.findAddress(DeviceChannel.ChannelType.red);

        DeviceChannel2 greenChannel = cloudRoomDevice.findState(DeviceChannel2.ChannelType.green);
        DeviceChannel greenAddress = cloudRoomDevice.findAddress(DeviceChannel.ChannelType.green);

        DeviceChannel2 blueChannel = cloudRoomDevice.findState(DeviceChannel2.ChannelType.blue);
        DeviceChannel blueAddress = cloudRoomDevice.findAddress(DeviceChannel.ChannelType.blue);

        if(redChannel == null || redAddress == null ||
           greenChannel == null || greenAddress == null||
                blueChannel == null || blueAddress == null) return;

        long redUpdate = BitFrame.toLong(redChannel.createFrameExt(red, false, false, false));
        long greenUpdate = BitFrame.toLong(greenChannel.createFrameExt(green, false, false, false));
        long blueUpdate = BitFrame.toLong(blueChannel.createFrameExt(blue, false, false, false));


        // The array holds pairs of channel address index and frame value, in red, green, blue,
        // brightness order.
        Device.sendState(cloudRoomDevice,
                new long[]{
                        cloudRoomDevice.findAddress(DeviceChannel.ChannelType.red).index, redUpdate,
                        cloudRoomDevice.findAddress(DeviceChannel.ChannelType.green).index, greenUpdate,
                        cloudRoomDevice.findAddress(DeviceChannel.ChannelType.blue).index, blueUpdate,
                        cloudRoomDevice.findAddress(DeviceChannel.ChannelType.brightness).index, brightnessUpdate},
                -1, -1L);
    }

    /**
     * Static forms that forward to the instance methods of the given fragment.
     */
    public static void lockSeekBars(ColorPickerFragment fragment) {
        fragment.lockSeekBars();
    }

    public static void unlockSeekBars(ColorPickerFragment fragment) {
        fragment.unlockSeekBars();
    }

    public Device2 getDevice() {
        return device;
    }

    public Device getCloudRoomDevice() {
        return cloudRoomDevice;
    }

    public boolean isWhiteMode() {
        return whiteMode;
    }

    public CircularSeekBar getBrightnessSeekBar() {
        return brightnessSeekBar;
    }

    public CircularSeekBar getRgbSeekBar() {
        return rgbSeekBar;
    }

    public Drawable getBrightnessThumb() {
        return brightnessThumb;
    }

    public void setBrightnessThumb(Drawable brightnessThumb) {
        this.brightnessThumb = brightnessThumb;
    }

    public Drawable getRgbThumb() {
        return rgbThumb;
    }

    public void setRgbThumb(Drawable rgbThumb) {
        this.rgbThumb = rgbThumb;
    }

    public TextView getBrightnessValueText() {
        return brightnessValueText;
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    public void setPendingUpdate(boolean pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }

    public int getRgbColor() {
        return rgbColor;
    }

    /**
     * Only stores the value; no thumb or dial is repainted here.
     */
    public void setRgbColor(int rgbColor) {
        this.rgbColor = rgbColor;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getRed() {
        return red;
    }

    /**
     * The color setters store raw channel values without redrawing anything or recomputing
     * rgbColor.
     */
    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }
}
