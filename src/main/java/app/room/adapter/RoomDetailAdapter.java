/*
 * Binds a room's controls to RecyclerView rows in one of two modes. When the legacy items list of
 * Device objects has any entry, each position indexes it directly. Otherwise the scenes list fills
 * the first positions and the Device2 list follows. getItemViewType picks a layout family from the
 * detected control type, onCreateViewHolder inflates the dark or whiteTheme variant, and
 * onBindViewHolder fills texts, icons, backgrounds, badges and the small circular seek bar from
 * the device's channels. Helper methods draw the six-segment thermostat strip and the mode and
 * timer animations, and RoomViewHolder decides per position whether clicks, long clicks or raw
 * touches reach the RoomItemListener.
 */
package app.room.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBarSmall;

import app.device.listener.RoomItemListener;
import app.device.listener.RoomPagingListener;
import app.loader.SceneTable;
import app.model.Channel2;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceChannel2;
import app.model.DeviceCommand;
import app.model.Scene;
import app.prefs.FeatureFlags;
import app.prefs.Formats;
import app.prefs.IconResolver;
import app.prefs.Localizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Each position-based method repeats the same mode test (items.size() > 0) before indexing a list.
 * A change to how positions map must therefore be made in getItemViewType, onBindViewHolder,
 * isClickable and isTouchControlled together.
 */
public class RoomDetailAdapter extends RecyclerView.Adapter<RoomDetailAdapter.RoomViewHolder> {

    /**
     * View-type codes returned by getItemViewType. onCreateViewHolder switches on their literal
     * values 1 to 6, so renumbering a constant means editing the matching case label as well.
     * TYPE_UNKNOWN (0) and TYPE_HEADER (6) both inflate the bool row layout.
     */
    public static int TYPE_UNKNOWN = 0;
    public static int TYPE_COLORED = 1;
    public static int TYPE_HEAT_COLL_AREA = 2;
    public static int TYPE_THERMO_VALVE = 3;
    public static int TYPE_HEAT_REAL = 4;
    public static int TYPE_HEAT_TWO_TEMP = 5;
    public static int TYPE_HEADER = 6;

    /**
     * Scratch reference to the seek bar's thumb for the bind in progress. Each seek-bar branch
     * reloads it with getmThumb, recolours it when it is a GradientDrawable and hands it back with
     * setmThumb, so its value has no meaning between binds.
     */
    public Drawable thumbDrawable;
    /**
     * Receives clicks, long clicks and touches forwarded by RoomViewHolder; while it is null, row
     * input is ignored.
     */
    public RoomItemListener itemListener;
    /**
     * Told onLoadingBegin when position 0 is bound and onLoadingEnd when the last position is
     * bound; while it is null, neither call is made.
     */
    public RoomPagingListener pagingListener;
    /**
     * Devices shown after the scenes, read only while items is empty; a row's index into this list
     * is its position minus scenes.size().
     */
    public List<Device2> devices = new ArrayList<>();
    /**
     * Legacy device list. When it holds any entry, every position indexes it directly and the
     * position methods never consult scenes or devices.
     */
    public List<Device> items = new ArrayList<>();
    /**
     * Scenes that occupy positions 0 to scenes.size()-1 in the Device2 mode; each row looks up the
     * full Scene in SceneTable by key.
     */
    public List<Scene> scenes = new ArrayList<>();
    /**
     * Chooses the w_/white_ variant of every layout, drawable and colour; set once in the
     * constructor and read on every create and bind.
     */
    public boolean whiteTheme = false;
    /**
     * Used for every row inflation in onCreateViewHolder; context resolves colours during binding.
     */
    public LayoutInflater inflater;
    public Context context;

    // constructor
    public RoomDetailAdapter(Context context, List<Device2> devices, List<Device> items, List<Scene> scenes) {
        // The three lists are assigned as given, not copied, so the caller's later edits to them
        // appear on the next bind once the adapter is notified.
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.devices = devices;
        this.items = items;
        this.scenes = scenes;

        // The flag key is read from a string resource. When the flag is on, whiteTheme makes all
        // later resource choices pick their light-theme counterparts.
        if (FeatureFlags.INSTANCE.isEnabled(context.getString(R.string.enableWhite))) {
            this.whiteTheme = true;
        }
    }

    public void setItemListener(RoomItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Maps a white balance value to a thumb color, 8 values per color step.
     */
    public int tempColor(int value) {
        // Thirty ARGB colour ints, one per 8-value band of the input; they are used exactly as
        // listed.
        int[] colors = {-1473228, -1275082, -1208521, -1075910, -942788, -744641, -742847, -1003454, -1263805, -1524156,
                -1653946, -1914554, -1913270, -1781682, -1650351, -1453226, -1387431, -1190048, -1386383, -2240386,
                -858465, -924000, -791629, -659255, -461610, -329756, -131852, -66059, -1, -1};
        int color = 0;
        // The scan finds the band for the value. Index 0 takes any value below 9, negatives
        // included. Index i from 1 to 28 takes 8*i through 8*i+8, and the lower band wins at a
        // shared edge. The last index takes everything above 232. Examples: 8 gives index 0, 16
        // gives 1, 17 gives 2, and 255 - whiteBalance 200 = 55 lies in 48..56, giving index 6.
        for (int index = 0; index < colors.length; index++) {
            if (index == 0) {
                if (value < 9) {
                    return colors[index];
                }
            } else if (index < colors.length - 1) {
                if (value >= index * 8 && value <= (index + 1) * 8) {
                    return colors[index];
                }
            } else if (index >= colors.length - 1) {
                return colors[index];
            }
        }
        return color;
    }

    public void setPagingListener(RoomPagingListener pagingListener) {
        this.pagingListener = pagingListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Legacy mode. The position indexes items and Device.detectType picks the layout. rgb,
        // white and integer devices share the coloured layout, and any type not listed here, such
        // as bool, detector, shutters or gate, gets TYPE_UNKNOWN.
        if (items.size() > 0) {

            // Position is used directly as the items index, so it must be below items.size().
            Device item = items.get(position);

            switch (Device.detectType(item)) {
                case heatTwoTemp:
                    return TYPE_HEAT_TWO_TEMP;
                case heatReal:
                    return TYPE_HEAT_REAL;
                case heatCollArea:
                    return TYPE_HEAT_COLL_AREA;
                case heatThermoVentil:
                    return TYPE_THERMO_VALVE;
                case white:
                case rgb:
                case integer:
                    return TYPE_COLORED;
            }
            return TYPE_UNKNOWN;
        } else {

            // Device2 mode. Scenes come first and all get TYPE_HEADER. A later position is shifted
            // down by scenes.size(), so with 3 scenes position 5 reads devices.get(2).
            if (position < scenes.size()) {
                return TYPE_HEADER;
            }

            Device2 item = devices.get(position - scenes.size());
            // The legacy detector is used both here and in onBindViewHolder, so the layout and the
            // bind branch agree. In binding, detectControlType is consulted only for the white
            // test inside the rgb/integer branch.
            Device2.ControlType devType = Device2.detectControlTypeLegacy(item);

            // Same grouping as the legacy switch: white, rgb and integer share TYPE_COLORED, and
            // the default covers bool, detector, shutters, gate and any other control type.
            return switch (devType) {
                case heatTwoTemp -> TYPE_HEAT_TWO_TEMP;
                case heatReal -> TYPE_HEAT_REAL;
                case heatCollArea -> TYPE_HEAT_COLL_AREA;
                case heatThermoVentil -> TYPE_THERMO_VALVE;
                case white, rgb, integer -> TYPE_COLORED;
                default -> TYPE_UNKNOWN;
            };
        }
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View roomItem;

        // view types are the values of the TYPE_ constants
        switch (viewType) {

            // TYPE_COLORED rows inflate the room_item_real layout. The colour branches of the bind
            // code look up its brightnessDevice seek bar and roomItemImage view and cast them
            // without a null check.
            case 1:
                roomItem = inflater.inflate(whiteTheme ? R.layout.white_room_item_real : R.layout.room_item_real, parent, false);
                break;

            // Collector-area rows need the heatCollArea seek bar, the mode1..mode4 icons, the
            // deviceTextTemp and heatingCoolingLayout views, and the six strip images one..six
            // that setThermoIcons addresses.
            case 2:
                roomItem = inflater.inflate(whiteTheme ? R.layout.white_room_item_heat_coll_area : R.layout.room_item_heat_coll_area, parent, false);
                break;

            // Thermo-valve rows need thermoValveLayout and the six strip images that
            // showTemperatureBar repaints, along with the error and lock badge views.
            case 3:
                roomItem = inflater.inflate(whiteTheme ? R.layout.white_room_item_thermo : R.layout.room_item_thermo, parent, false);
                break;

            // Heat-real rows show one temperature with degree and decimal views plus the lock
            // badge.
            case 4:
                roomItem = inflater.inflate(whiteTheme ? R.layout.white_room_item_heat_real : R.layout.room_item_heat_real, parent, false);
                break;

            // Two-temperature rows carry the second value and degree views (deviceText2,
            // deviceText2Degree) that only this type fills with numbers.
            case 5:
                roomItem = inflater.inflate(whiteTheme ? R.layout.white_room_item_heat_two_temp : R.layout.room_item_heat_two_temp, parent, false);
                break;

            // Scene headers reuse the bool layout. The scene branch of the bind only hides some
            // views and sets the title and icon.
            case 6:
                roomItem = inflater.inflate(whiteTheme ? R.layout.white_room_item_bool : R.layout.room_item_bool, parent, false);
                break;

            // Unknown types, which include bool, detector, shutters and gate devices, also get the
            // bool layout. Those bind branches toggle its timer, automat, lowBattery and badge
            // views.
            default:
                roomItem = inflater.inflate(whiteTheme ? R.layout.white_room_item_bool : R.layout.room_item_bool, parent, false);
                break;
        }

        // The holder sets its click, long-click and touch listeners once here; later binds change
        // only the row's content.
        return new RoomViewHolder(roomItem);
    }

    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {

        // Paging callbacks fire during binding: the last position reports onLoadingEnd and
        // position 0 reports onLoadingBegin. With a single row, position 0 is also the last, so
        // only onLoadingEnd is sent.
        if (pagingListener != null && position == getItemCount() - 1) {
            pagingListener.onLoadingEnd();
        } else {
            if (position == 0 && pagingListener != null)
                pagingListener.onLoadingBegin();
        }

        // Legacy branch. Rows are recycled across device types, so each case sets the visibility
        // of the badges it uses. Where several background assignments run, the last one wins.
        if (items.size() > 0) {

            final Device dev = items.get(position);
            // Title is set before the type switch. Some cases set it again, and the colour case
            // overwrites it with "0" when the brightness channel is missing.
            holder.title.setText(dev.name);

            switch (Device.detectType(dev)) {
                case heatCollArea: {
                    // Power channel. Its display value, compared below with 0, 1 and 2, selects
                    // the mode-icon animation and, together with the state channel, the heating or
                    // cooling strip. An intValue of 0 dashes the progress arc.
                    DeviceChannel2 on = dev.findState(DeviceChannel2.ChannelType.power);
                    // Track paint: a 3 px stroke drawn as 3 px dashes with 27 px gaps, so the
                    // background arc appears dotted.
                    Paint mPaintSmall = new Paint();
                    mPaintSmall.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : context.getResources().getColor(android.R.color.white));
                    mPaintSmall.setAntiAlias(true);
                    mPaintSmall.setStyle(Paint.Style.STROKE);
                    mPaintSmall.setStrokeWidth(3f);
                    mPaintSmall.setPathEffect(new DashPathEffect(new float[]{3, 27}, 0));

                    // Progress paint is solid unless the power channel's intValue is 0, in which
                    // case the same dash effect is applied to it below.
                    Paint mProgressPaintSmall = new Paint();
                    mProgressPaintSmall.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : context.getResources().getColor(android.R.color.white));
                    mProgressPaintSmall.setAntiAlias(true);
                    mProgressPaintSmall.setStyle(Paint.Style.STROKE);
                    mProgressPaintSmall.setStrokeWidth(3f);

                    int onValue = 0;

                    if (on != null) {
                        onValue = on.getDisplayValue();
                        if (on.intValue == 0)
                            mProgressPaintSmall.setPathEffect(new DashPathEffect(new float[]{3, 27}, 0));
                    }

                    CircularSeekBarSmall seekBar = (CircularSeekBarSmall) holder.rowView.findViewById(R.id.heatCollArea);
                    // Arc geometry: it starts at 55 degrees, sweeps 245 and is rotated 90. Touch
                    // is disabled, so the arc only displays. Progress gets a default of 15 of 20
                    // before the correction channel may override it.
                    seekBar.setStartAngle(55);
                    seekBar.setSweepAngle(245);
                    seekBar.setArcRotation(90);
                    seekBar.setTouchInSide(false);
                    seekBar.setmArcPaint(mPaintSmall);
                    seekBar.setmProgressPaint(mProgressPaintSmall);
                    seekBar.setmMax(20);
                    seekBar.setProgress(15);
                    seekBar.setTouchEnable(false);
                    seekBar.setShowTempMode(true);
                    // The thumb is fetched here and recoloured by mode further down. It is written
                    // back with setmThumb at the end of the case whether or not its colour
                    // changed.
                    thumbDrawable = seekBar.getmThumb();
                    holder.icon.setVisibility(View.GONE);

                    // The case reads five channels. Temperature, mode and control are all required
                    // for the normal display, correction only moves the arc, and the state channel
                    // gates the heating/cooling strip.
                    DeviceChannel2 correction = dev.findState(DeviceChannel2.ChannelType.correction);
                    DeviceChannel2 temperature = dev.findState(DeviceChannel2.ChannelType.temperature);
                    DeviceChannel2 mode = dev.findState(DeviceChannel2.ChannelType.mode);
                    DeviceChannel2 incorrectData = dev.findState(DeviceChannel2.ChannelType.state);
                    DeviceChannel2 control = dev.findState(DeviceChannel2.ChannelType.control);
                    holder.title.setText(dev.name);

                    if (correction != null) {
                        // Maps the correction, stored in hundredths, onto the 0..20 arc with 10 as
                        // zero. A display value of 250 gives 2.5*2+10 = 15, -500 gives 0 and 500
                        // gives 20. The cast truncates, so 130 gives 12.6 and then 12.
                        int phase = (int) (((correction.getDisplayValue() / 100.0) * 2) + 10.0);
                        seekBar.setProgress(phase);
                    }

                    // The thumb colour stays 0, fully transparent, when the row falls into the
                    // error state below.
                    int colorMode = 0;
                    // When any of the three channels is missing, the row is shown in the error
                    // state with the exclamation icon. Otherwise the else branch dereferences
                    // temperature, mode and control alike.
                    if (temperature == null || mode == null || control == null) {
                        holder.value.setText(Localizer.text("0"));
                        holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                        holder.icon.setVisibility(View.VISIBLE);
                        // In the error state every number view and the strip are hidden, so only
                        // the title, arc and topeni_vykricnik icon remain.
                        holder.value.setVisibility(View.GONE);
                        holder.degree.setVisibility(View.GONE);
                        holder.decimal.setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.GONE);
                    } else {
                        // The temperature display value is in hundredths: 2157 becomes 21.57,
                        // shown as "21" plus a decimal view.
                        double temp = (temperature.getDisplayValue() / 100.0);

                        holder.value.setText(String.valueOf((int) temp));
                        // Extracts the first decimal digit: 21.57*10 = 215.7, minus 21*10, leaves
                        // 5.7, truncated to 5. The following branch amounts to taking the absolute
                        // value, so -3.4 yields -4 and is shown as ",4". The digit is truncated,
                        // not rounded.
                        int dec = (int) (temp * 10 - ((int) temp * 10));
                        if (Math.abs(dec * 10) > 9) {
                            dec = Math.abs(dec * 10) / 10;
                        } else {
                            dec = Math.abs(dec * 10);
                        }
                        holder.decimal.setText("," + dec);
                        // Normal state: the number views and strip are made visible again, since a
                        // recycled row may have hidden them.
                        holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.VISIBLE);

                        holder.value.setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.GONE);
                        holder.degree.setVisibility(View.VISIBLE);
                        holder.decimal.setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.VISIBLE);
                        // The strip starts in the all-off state; the block below lights it only
                        // for valid state data that reads 1.
                        setThermoIcons(holder.rowView, true, false);

                        // A valid state channel reading 1 lights the strip: power 1 draws the
                        // heating sequence and power 2 the cooling sequence. Any other power value
                        // leaves it off.
                        if (incorrectData != null && incorrectData.valid) {

                            int incorrectDataValue = incorrectData.getDisplayValue();

                            if (incorrectDataValue == 1) {
                                if (onValue == 1) {
                                    setThermoIcons(holder.rowView, true, true);
                                }

                                if (onValue == 2) {
                                    setThermoIcons(holder.rowView, false, true);
                                }
                                // Re-shows the strip container, which is already visible from the
                                // normal path, whenever the state value is 1.
                                holder.rowView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.VISIBLE);
                            }
                        }

                        // Modes 1 to 4 pick the thumb colour, each with a light-theme and a
                        // dark-theme variant. Any other mode gives opaque black.
                        int modeValue = mode.getDisplayValue();
                        switch (modeValue) {
                            case 1:
                                colorMode = whiteTheme ? Color.rgb(28, 187, 212) : Color.rgb(0, 192, 243);
                                break;
                            case 2:
                                colorMode = whiteTheme ? Color.rgb(123, 186, 136) : Color.rgb(147, 162, 108);
                                break;
                            case 3:
                                colorMode = whiteTheme ? Color.rgb(255, 197, 65) : Color.rgb(245, 134, 60);
                                break;
                            case 4:
                                colorMode = whiteTheme ? Color.rgb(255, 89, 69) : Color.rgb(238, 45, 38);
                                break;
                            default:
                                colorMode = Color.rgb(0, 0, 0);
                                break;
                        }

                        // All four mode icons are hidden first, so a recycled row never keeps
                        // another device's mode. The control value then reveals exactly one, or
                        // hides the whole icons layout for values outside 1..4.
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.mode1).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.mode2).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.mode3).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.mode4).setVisibility(View.GONE);

                        // setModeIcon receives stopAnimation = (power == 0) and heating = (power
                        // == 1). Power 0 shows a still cool icon, power 1 an animated heat icon,
                        // and power 2 an animated cool icon.
                        int controlValue = control.getDisplayValue();
                        switch (controlValue) {
                            case 1:
                                holder.rowView.findViewById(R.id.mode1).setVisibility(View.VISIBLE);
                                setModeIcon(holder.rowView, R.id.mode1, onValue == 0, onValue == 1);
                                break;
                            case 2:
                                holder.rowView.findViewById(R.id.mode2).setVisibility(View.VISIBLE);
                                setModeIcon(holder.rowView, R.id.mode2, onValue == 0, onValue == 1);
                                break;
                            case 3:
                                holder.rowView.findViewById(R.id.mode3).setVisibility(View.VISIBLE);
                                setModeIcon(holder.rowView, R.id.mode3, onValue == 0, onValue == 1);
                                break;
                            case 4:
                                holder.rowView.findViewById(R.id.mode4).setVisibility(View.VISIBLE);
                                setModeIcon(holder.rowView, R.id.mode4, onValue == 0, onValue == 1);
                                break;
                            default:
                                holder.rowView.findViewById(R.id.mode1).setVisibility(View.GONE);
                                holder.rowView.findViewById(R.id.mode2).setVisibility(View.GONE);
                                holder.rowView.findViewById(R.id.mode3).setVisibility(View.GONE);
                                holder.rowView.findViewById(R.id.mode4).setVisibility(View.GONE);
                                holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                                break;
                        }

                        // Final validity test on the temperature channel. If doubleValue rounds to
                        // 99 or -99, the value text is "null" in any case, or the channel is
                        // invalid, the number is replaced by the topeni_vykricnik icon. The text
                        // fields filled above are then simply hidden. This test reads doubleValue
                        // directly rather than the display value divided by 100.
                        if ((int) Math.round(temperature.doubleValue) == 99 || (int) Math.round(temperature.doubleValue) == -99 || temperature.value.equalsIgnoreCase("null") || !temperature.valid) {
                            holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.value.setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.GONE);
                            holder.degree.setVisibility(View.GONE);
                            holder.decimal.setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        }
                    }

                    // Runs on both the error and the normal path; on the error path colorMode is
                    // still 0.
                    if (thumbDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) thumbDrawable).setColor(colorMode);
                    }

                    seekBar.setmThumb(thumbDrawable);
                    break;
                }

                case heatThermoVentil: {

                    // The temperatures channel carries the actual temperature, and the state
                    // channel carries the valve opening and error flag. Both must be present, or
                    // the row shows the error icon and returns early.
                    DeviceChannel2 channels = dev.findState(DeviceChannel2.ChannelType.temperatures);
                    DeviceChannel2 validChannel = dev.findState(DeviceChannel2.ChannelType.state);

                    holder.title.setText(dev.name);

                    if (channels != null && validChannel != null) {

                        // temperatureAct is in hundredths. The integer and first-decimal split
                        // that follows matches the collector-area case, so 2249 gives "22" and
                        // ",4".
                        double value = (channels.getValueFor(DeviceChannel2.ChannelType.temperatureAct) / 100.0);
                        holder.value.setText((String.valueOf((int) value)));

                        int decimals = (int) (value * 10 - ((int) value * 10));
                        if (Math.abs(decimals * 10) >= 10) {
                            decimals = Math.abs(decimals * 10) / 10;
                        } else {
                            decimals = Math.abs(decimals * 10);
                        }
                        holder.decimal.setText("," + decimals);

                        // The number and strip are shown before the validity test, which may hide
                        // them again.
                        holder.value.setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.thermoValveLayout).setVisibility(View.VISIBLE);

                        // Same invalid-reading test as elsewhere, but on the already divided
                        // value, so a raw 9900 (99.0) triggers it.
                        if ((int) Math.round(value) == 99 || (int) Math.round(value) == -99 || channels.value.equalsIgnoreCase("null") || !channels.valid) {
                            holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.value.setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.thermoValveLayout).setVisibility(View.GONE);
                        }

                        // The opening is halved before drawing: a state value of 150 becomes 75
                        // and lights five of the six segments (the 70..85 band of
                        // showTemperatureBar).
                        int percentage = validChannel.getValueFor(DeviceChannel2.ChannelType.state);

                        percentage = percentage / 2;

                        // The strip is drawn even when the validity test above hid
                        // thermoValveLayout; the images are then simply not visible.
                        showTemperatureBar(holder.rowView, percentage);

                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                        // Default clickable-circle background. The grey one replaces it below when
                        // the error flag is set or the device is read-only.
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                        // The error badge takes precedence: the lock badge for read-only devices
                        // is shown only when no error is flagged.
                        boolean error = validChannel.getValueFor(DeviceChannel2.ChannelType.error) > 0;
                        if (error) {
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.VISIBLE);
                        }
                        if (dev.readOnly && !error) {
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Missing channels: the topeni_vykricnik icon replaces the number. The
                        // early return skips the container gravity call at the end of the legacy
                        // branch.
                        holder.value.setText(Localizer.text("0"));
                        holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.value.setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.thermoValveLayout).setVisibility(View.GONE);
                        return;
                    }
                    break;
                }

                case heatReal: {
                    // The icon is hidden first because this row shows a number. It is shown again
                    // only for a missing or invalid temperature.
                    holder.icon.setVisibility(View.GONE);

                    boolean switchState = false;
                    DeviceChannel2 temperatureChannel = dev.findState(DeviceChannel2.ChannelType.temperature);
                    holder.title.setText(dev.name);

                    // Without a temperature channel the row shows the topeni_vykricnik icon and
                    // returns before the colours and badges are set.
                    if (temperatureChannel == null) {

                        holder.value.setText(Localizer.text("0"));
                        holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.value.setVisibility(View.GONE);

                        holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        return;
                    }

                    // Both the on state and the temperature come from the temperature channel via
                    // getValueOf; the on value only picks the text colour at the end of the case.
                    switchState = temperatureChannel.getValueOf(DeviceChannel2.ChannelType.on) > 0;

                    Double tmp = (temperatureChannel.getValueOf(DeviceChannel2.ChannelType.temperature) / 100.0);
                    holder.value.setText(String.valueOf(tmp.intValue()));
                    // Same first-decimal extraction as above, through tmp.doubleValue(): 1905
                    // becomes 19.05 and is shown as "19" and ",0".
                    int input = (int) (tmp * 10 - ((int) tmp.doubleValue() * 10));
                    if (Math.abs(input * 10) > 9) {
                        input = Math.abs(input * 10) / 10;
                    } else {
                        input = Math.abs(input * 10);
                    }
                    holder.decimal.setText("," + input);
                    holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.GONE);
                    holder.value.setVisibility(View.VISIBLE);
                    holder.degree.setVisibility(View.VISIBLE);
                    holder.decimal.setVisibility(View.VISIBLE);

                    // An invalid reading (rounds to 99 or -99, raw "null", or not valid) swaps the
                    // number for the topeni_vykricnik icon.
                    if ((int) Math.round(tmp) == 99 || (int) Math.round(tmp) == -99 || temperatureChannel.value.equalsIgnoreCase("null") || !temperatureChannel.valid) {
                        holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.value.setVisibility(View.GONE);
                        holder.degree.setVisibility(View.GONE);
                        holder.decimal.setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                    }

                    // Badges are reset before the read-only check, so a recycled row loses an
                    // earlier lock badge.
                    holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                    // Read-only devices get the lock badge and the grey background. It is the only
                    // badge this row type shows.
                    if (dev.readOnly) {
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    }

                    // When heating is on, value, degree and decimal are coloured purple (light
                    // theme) or b_blue_water (dark theme); otherwise they are w_grey or white.
                    if (switchState) {
                        holder.value.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                        holder.degree.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                        holder.decimal.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                    } else {
                        holder.value.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                        holder.degree.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                        holder.decimal.setTextColor(this.context.getResources().getColor(!whiteTheme ? R.color.white : R.color.w_grey));
                    }
                    break;
                }

                case heatTwoTemp: {
                    holder.title.setText(dev.name);

                    // Inlet and outlet temperatures are handled independently. Each missing or
                    // invalid one shows the small topeni_vykricnik_maly drawable in its own text
                    // view, while the other still shows its number.
                    DeviceChannel2 channelInTemp = dev.findState(DeviceChannel2.ChannelType.temperatureIN);
                    DeviceChannel2 channelOutTemp = dev.findState(DeviceChannel2.ChannelType.temperatureOUT);

                    holder.degree.setVisibility(View.VISIBLE);
                    holder.degree2.setVisibility(View.VISIBLE);

                    // A missing inlet channel shows a blank text with the drawable on its left and
                    // keeps the degree view visible.
                    if (channelInTemp == null) {
                        holder.value.setText(" ");
                        holder.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                    } else {
                        // getStateFor returns hundredths; 2350 becomes 23.5 before Formats.decimal
                        // decides the printed precision.
                        double valueInTemp = (channelInTemp.getStateFor(DeviceChannel2.ChannelType.temperatureIN) / 100.0);
                        holder.value.setText(Formats.decimal.format(valueInTemp));
                        holder.value.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        // The compound drawable is cleared first, so a recycled row loses the
                        // warning icon, then set again if this reading is invalid.
                        if ((int) Math.round(valueInTemp) == 99 || (int) Math.round(valueInTemp) == -99 || channelInTemp.value.equalsIgnoreCase("null") || !channelInTemp.valid) {
                            holder.value.setText(" ");
                            holder.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                            holder.degree.setVisibility(View.GONE);
                        }
                    }

                    // The on/off state comes only from the outlet channel. Without an outlet
                    // channel the values stay in the neutral colour.
                    boolean state = false;
                    if (channelOutTemp == null) {
                        holder.value2.setText(" ");
                        holder.value2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                    } else {
                        double valueOutTemp = (channelOutTemp.getStateFor(DeviceChannel2.ChannelType.temperatureOUT) / 100.0);
                        holder.value2.setText(Formats.decimal.format(valueOutTemp));
                        holder.value2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        if ((int) Math.round(valueOutTemp) == 99 || (int) Math.round(valueOutTemp) == -99 || channelOutTemp.value.equalsIgnoreCase("null") || !channelOutTemp.valid) {
                            holder.value2.setText(" ");
                            holder.value2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                            holder.degree2.setVisibility(View.GONE);
                        }
                        // On is read from the outlet channel's state, so the inlet channel has no
                        // say in the highlight.
                        state = channelOutTemp.getStateFor(DeviceChannel2.ChannelType.on) > 0;
                    }

                    // Neutral colours are set first so a recycled row loses any earlier highlight;
                    // the if/else then applies either the highlight or the neutral colours.
                    holder.value.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                    holder.value2.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                    holder.degree.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                    holder.degree2.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                    if (state) {
                        holder.value.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                        holder.value2.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                        holder.degree.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                        holder.degree2.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                    } else {
                        holder.value.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                        holder.value2.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                        holder.degree.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                        holder.degree2.setTextColor(this.context.getResources().getColor(!whiteTheme ? R.color.white : R.color.w_grey));
                    }

                    holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    // Clickable circle by default, replaced by the grey circle and lock badge for
                    // read-only devices.
                    holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                    if (dev.readOnly) {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case rgb:
                case integer:
                case white: {

                    // Timer and automat views belong to other row types in this layout and are
                    // hidden for colour rows.
                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automat).setVisibility(View
                            .GONE);

                    // Dotted track paint and solid progress paint, identical to the collector-area
                    // ones. Both become grey rgb(109,110,113) further down when the brightness
                    // channel is invalid.
                    Paint mPaint = new Paint();
                    mPaint.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : context.getResources().getColor(android.R.color.white));
                    mPaint.setAntiAlias(true);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(3f);
                    mPaint.setPathEffect(new DashPathEffect(new float[]{3, 27}, 0));

                    Paint mProgressPaint = new Paint();
                    mProgressPaint.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : context.getResources().getColor(android.R.color.white));
                    mProgressPaint.setAntiAlias(true);
                    mProgressPaint.setStyle(Paint.Style.STROKE);
                    mProgressPaint.setStrokeWidth(3f);

                    // The brightnessDevice seek bar is configured with the same geometry as the
                    // collector arc and is display-only (touch disabled).
                    CircularSeekBarSmall mSeekArcSmall = (CircularSeekBarSmall) holder.rowView.findViewById(R.id.brightnessDevice);
                    mSeekArcSmall.setStartAngle(55);
                    mSeekArcSmall.setSweepAngle(245);
                    mSeekArcSmall.setArcRotation(90);

                    mSeekArcSmall.setTouchInSide(false);
                    mSeekArcSmall.setmArcPaint(mPaint);
                    mSeekArcSmall.setmProgressPaint(mProgressPaint);

                    mSeekArcSmall.setTouchEnable(false);
                    mSeekArcSmall.setVisibility(View.VISIBLE);
                    // Touch and seek-arc listeners are created anew on every bind, replacing those
                    // from the row's previous device; both receive this adapter.
                    mSeekArcSmall.setOnTouchListener(new ItemTouchListener(this));

                    // The thumb colour depends on the device kind. rgba uses the red, green and
                    // blue channels' intValue with max 255. white_led maps whiteBalance through
                    // tempColor. Any other kind uses a 0..100 range with a purple or white thumb.
                    if (dev.kind == Device.FunctionKind.rgba) {
                        mSeekArcSmall.setmMax(255);
                        thumbDrawable = mSeekArcSmall.getmThumb();

                        if (thumbDrawable instanceof GradientDrawable) {
                            // The thumb is tinted only when all three colour channels exist;
                            // otherwise it keeps its earlier colour.
                            if (dev.findState(DeviceChannel2.ChannelType.red) != null && dev.findState(DeviceChannel2.ChannelType.green) != null &&
                                    dev.findState(DeviceChannel2.ChannelType.blue) != null) {
                                ((GradientDrawable) thumbDrawable).setColor(Color.rgb(dev.findState(DeviceChannel2.ChannelType.red).intValue, dev.findState(DeviceChannel2.ChannelType.green).intValue, dev.findState(DeviceChannel2.ChannelType.blue).intValue));
                            }
                        }

                        // The thumb is written back whether or not it was tinted.
                        mSeekArcSmall.setmThumb(thumbDrawable);

                    } else if (dev.kind == Device.FunctionKind.white_led) {
                        mSeekArcSmall.setmMax(255);
                        thumbDrawable = mSeekArcSmall.getmThumb();
                        // A whiteBalance of -1 leaves the thumb colour as it was. Otherwise the
                        // value is inverted before lookup, so whiteBalance 0 gives tempColor(255),
                        // the last colour, and 255 gives tempColor(0), the first.
                        if (dev.findState(DeviceChannel2.ChannelType.whiteBalance).intValue != -1) {
                            if (thumbDrawable instanceof GradientDrawable) {
                                int tmp = 255 - dev.findState(DeviceChannel2.ChannelType.whiteBalance).intValue;
                                ((GradientDrawable) thumbDrawable).setColor(tempColor(tmp));
                            }
                        }
                        mSeekArcSmall.setmThumb(thumbDrawable);

                    } else {
                        // Neither rgba nor white_led: brightness in percent, with a plain thumb.
                        mSeekArcSmall.setmMax(100);
                        thumbDrawable = mSeekArcSmall.getmThumb();
                        if (thumbDrawable instanceof GradientDrawable) {
                            ((GradientDrawable) thumbDrawable).setColor(whiteTheme ? context.getResources().getColor(R.color.purple) : Color.WHITE);
                        }
                        mSeekArcSmall.setmThumb(thumbDrawable);
                    }

                    // The seek-arc listener is created per bind with this adapter and the bar it
                    // watches.
                    mSeekArcSmall.setOnSeekArcChangeListener(new SeekArcListener(this, mSeekArcSmall));

                    // Brightness drives the arc progress. A missing brightness channel sets
                    // progress 0 and, below, ends the bind with the title "0" and icon index 0.
                    DeviceChannel2 countDec = dev.findState(DeviceChannel2.ChannelType.brightness);
                    if (countDec == null) {
                        // getOutputValue(false, false) feeds both the progress here and the on/off
                        // test below, so they always agree.
                        mSeekArcSmall.setProgress(0);
                    } else {
                        mSeekArcSmall.setProgress(countDec.getOutputValue(false, false));
                    }

                    // IconResolver returns an icon set per device icon kind; the branches below
                    // use index 0 for off, 1 for on and 2 for the invalid state.
                    int[] icons = IconResolver.iconsFor(dev.icon);

                    ImageView icon = (ImageView) holder.rowView.findViewById(R.id.roomItemImage);
                    if (countDec == null) {
                        // The title is set to "0" and icon 0 is shown. The return skips the badge
                        // resets and the container gravity call.
                        holder.title.setText("0");
                        icon.setImageResource(icons[0]);
                        return;
                    } else {
                        holder.title.setText(dev.name);

                        // On/off comes from the brightness output being above zero, so brightness
                        // 0 shows the off icon.
                        boolean state = countDec.getOutputValue(false, false) > 0;
                        boolean stateLayout = countDec.valid;

                        // The icon set is looked up again for each choice; every lookup uses the
                        // same dev.icon.
                        holder.icon.setImageResource(state ? IconResolver.iconsFor(dev.icon)[1] : IconResolver.iconsFor(dev.icon)[0]);

                        holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        // Colour rows start with a transparent background. The read-only and
                        // locked checks below replace it with the grey circle and hide the seek
                        // bar.
                        holder.layout.setBackgroundResource(android.R.color.transparent);
                        mSeekArcSmall.setVisibility(View.VISIBLE);

                        // Invalid brightness data switches to icon index 2 and repaints both arcs
                        // grey. The paints are handed to the bar again after their colour changes.
                        if (!stateLayout) {
                            holder.icon.setImageResource(IconResolver.iconsFor(dev.icon)[2]);
                            mPaint.setColor(Color.rgb(109, 110, 113));
                            mProgressPaint.setColor(Color.rgb(109, 110, 113));
                            mSeekArcSmall.setmArcPaint(mPaint);
                            mSeekArcSmall.setmProgressPaint(mProgressPaint);
                        }

                        // Read-only is checked before locked. A locked channel on a read-only
                        // device shows both the lock badge and the automat badge.
                        if (dev.readOnly) {
                            holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                            mSeekArcSmall.setVisibility(View.GONE);
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        }

                        // A locked brightness channel hides the arc and shows the automat badge on
                        // the grey circle.
                        if (countDec.isLocked()) {
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.VISIBLE);
                            mSeekArcSmall.setVisibility(View.GONE);
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        }
                    }
                    break;
                }

                // Legacy shutters show no numbers; their icon reflects the rollUp and rollDown
                // channels.
                case shutters: {
                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automat).setVisibility(View.GONE);
                    holder.value.setVisibility(View.GONE);
                    holder.value2.setVisibility(View.GONE);

                    holder.title.setText(dev.name);

                    // Both roll channels must exist for the icon to change from index 0.
                    DeviceChannel2 rollUp = dev.findState(DeviceChannel2.ChannelType.rollUp);
                    DeviceChannel2 rollDown = dev.findState(DeviceChannel2.ChannelType.rollDown);

                    // Icon 0 is the default when either roll channel is missing.
                    holder.icon.setImageResource(IconResolver.iconsFor(dev.icon)[0]);
                    if (rollUp != null && rollDown != null) {
                        int imgArrUpDownIndex = rollUp.getChannelValue(false, false) > 0 ? IconResolver.iconsFor(dev.icon).length > 3 ? 3 : 1 : 0;
                        holder.icon.setImageResource(IconResolver.iconsFor(dev.icon)[imgArrUpDownIndex]);

                        // The final icon is chosen here. rollUp above zero with rollDown at zero
                        // selects index 3 when the icon set has more than three entries, or index
                        // 1 otherwise. Any other combination selects index 0.
                        if (rollUp.getChannelValue(false, false) > 0 && rollDown.getChannelValue(false, false) == 0) {
                            int imgArrayIndex = IconResolver.iconsFor(dev.icon).length > 3 ? 3 : 1;
                            holder.icon.setImageResource(IconResolver.iconsFor(dev.icon)[imgArrayIndex]);
                        } else {
                            holder.icon.setImageResource(IconResolver.iconsFor(dev.icon)[0]);
                        }
                    }

                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lowBattery).setVisibility(View.GONE);

                    // Locking is read from the rollDown channel alone. A locked channel shows the
                    // automat badge on the grey circle, and read-only then replaces the automat
                    // badge with the lock badge.
                    if (rollDown != null && rollDown.isLocked()) {
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.VISIBLE);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    } else {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);
                    }
                    // Read-only wins over the automat badge and always ends on the grey circle
                    // with the lock badge.
                    if (dev.readOnly) {
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    }
                    break;
                }

                // Legacy gates show only an icon and badges; the numeric views are hidden.
                case gate: {
                    holder.value.setVisibility(View.GONE);
                    holder.value2.setVisibility(View.GONE);
                    holder.title.setText(dev.name);

                    // A single state channel carries the gate position, the open/close sensor, the
                    // sensor presence flag and the tamper flags; each is read with
                    // getIndexedValue.
                    DeviceChannel2 state = dev.findState(DeviceChannel2.ChannelType.state);

                    // Gate positions 1 to 4 each have their own icon; any other value shows the
                    // otaznik icon.
                    int gateState = state.getIndexedValue(DeviceChannel2.ChannelType.state);
                    int closed = state.getIndexedValue(DeviceChannel2.ChannelType.sensorOpenClose);
                    int tamperValue = state.getIndexedValue(DeviceChannel2.ChannelType.tamperOpenClose);
                    switch (gateState) {
                        case 4://gate is closed
                            holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_zavreno_on : R.drawable.lomax_zavreno_on);
                            break;
                        case 1://gate is opened
                            holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_otevreno_on : R.drawable.lomax_otevreno_on);
                            break;
                        case 2://gate is halfopen
                            holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_skoro_otevreno_on : R.drawable.lomax_skoro_otevreno_on);
                            break;
                        case 3://gate is halfclosed
                            holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_skoro_zavreno_on : R.drawable.lomax_skoro_zavreno_on);
                            break;
                        default:
                            holder.icon.setImageResource(whiteTheme ? R.drawable.w_otaznik : R.drawable.otaznik);
                            break;
                    }

                    // Badges and the background are reset here, after the position icon is chosen
                    // and before the sensor and tamper checks.
                    holder.rowView.findViewById(R.id.lowBattery).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                    // With a sensor fitted, its reading can override the position icon. closed ==
                    // 0 while the position is 4 shows lomax_zavreno_chyba, and closed == 1 while
                    // the position is 1..3 shows lomax_zavreno_on.
                    int sensor = state.getIndexedValue(DeviceChannel2.ChannelType.sensor);
                    if (sensor > 0) {
                        if (closed == 0 && gateState == 4) {
                            holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_zavreno_chyba : R.drawable.lomax_zavreno_chyba);
                        }
                        if (closed == 1 && gateState > 0 && gateState < 4) {
                            holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_zavreno_on : R.drawable.lomax_zavreno_on);
                        }
                    }
                    // Tamper needs both the tamper flag above zero and a tamperOpenClose value of
                    // 1 before the error badge and grey circle appear.
                    if (state.getIndexedValue(DeviceChannel2.ChannelType.tamper) > 0 && tamperValue == 1) {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case bool: {
                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automat).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lowBattery).setVisibility(View.GONE);

                    holder.value.setVisibility(View.GONE);
                    holder.value2.setVisibility(View.GONE);

                    // A missing on channel leaves the switch off and counted as valid, so the row
                    // shows icon 0 with no grey overlay.
                    DeviceChannel2 bool = dev.findState(DeviceChannel2.ChannelType.on);
                    boolean on = false;
                    boolean isValidBool = true;

                    // getRawValue(false) above zero means on; the channel's valid flag decides the
                    // grey state below.
                    if (bool != null) {
                        on = bool.getRawValue(false) > 0;
                        isValidBool = bool.valid;
                    }
                    holder.title.setText(dev.name);

                    // Icon 1 for on and icon 0 for off; index 2 may replace it further down.
                    holder.icon.setImageResource(on ? IconResolver.iconsFor(dev.icon)[1] : IconResolver.iconsFor(dev.icon)[0]);
                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.GONE);

                    // A locked channel shows the automat badge on the grey circle; an unlocked one
                    // gets the clickable circle.
                    if (bool != null) {
                        if (bool.isLocked()) {
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.VISIBLE);
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        } else {
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);
                        }
                    }
                    // Read-only replaces the automat badge with the lock badge on the grey circle.
                    if (dev.readOnly) {
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    }

                    // An invalid on channel overrides the lock and automat badges with icon index
                    // 2 and the plain grey circle, except on read-only devices, whose lock badge
                    // stays.
                    if (!isValidBool && !dev.readOnly) {
                        holder.icon.setImageResource(IconResolver.iconsFor(dev.icon)[2]);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_svseda : R.drawable.prvky_kolecko_seda);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    }
                    break;
                }

                case detector: {
                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automat).setVisibility(View.GONE);

                    holder.value.setVisibility(View.GONE);
                    holder.value2.setVisibility(View.GONE);

                    DeviceChannel2 channel = dev.findState(DeviceChannel2.ChannelType.state);
                    holder.title.setText(dev.name);

                    // Icon 0 and hidden badges are the starting point; the valid-state branch
                    // below replaces them.
                    holder.icon.setImageResource(IconResolver.iconsFor(dev.icon)[0]);
                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.GONE);

                    // Without a state channel the row counts as invalid and gets only the grey
                    // icon and circle. All sensor badges below need a valid channel.
                    boolean state = false;
                    boolean stateLayout = false;

                    if (channel != null) {
                        state = channel.getSensorValue(DeviceChannel2.ChannelType.state) > 0;
                        stateLayout = channel.valid;
                    }

                    // An invalid channel ends with icon index 2 on the prvky_kolecko_seda
                    // background and no badges.
                    if (!stateLayout) {
                        holder.icon.setImageResource(IconResolver.iconsFor(dev.icon)[2]);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_svseda : R.drawable.prvky_kolecko_seda);

                    } else {
                        // Valid channel: icon 1 when the detector state is above zero, icon 0
                        // otherwise.
                        holder.icon.setImageResource(state ? IconResolver.iconsFor(dev.icon)[1] : IconResolver.iconsFor(dev.icon)[0]);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                        holder.rowView.findViewById(R.id.lowBattery).setVisibility((View.GONE));
                        // A battery value at or below zero shows the low-battery badge.
                        if (channel.getSensorValue(DeviceChannel2.ChannelType.battery) <= 0) {
                            holder.rowView.findViewById(R.id.lowBattery).setVisibility(View.VISIBLE);
                        }

                        // A disarm value at or below zero shows the ikona_zamek_kruh lock badge;
                        // otherwise it is the ikona_zamek_odemknuto_kruh one. Both use the grey
                        // circle, so a valid detector row shows one of the two unless tamper or
                        // alarm hides it below.
                        if (channel.getSensorValue(DeviceChannel2.ChannelType.disarm) <= 0) {
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                            ((ImageView) holder.rowView.findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_ruzne_ikona_zamek_kruh : R.drawable.ikona_zamek_kruh);
                        } else {
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                            ((ImageView) holder.rowView.findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_ruzne_ikona_zamek_odemknuto_kruh : R.drawable.ikona_zamek_odemknuto_kruh);
                        }

                        // Tamper hides the lock badge and shows the error badge instead.
                        if (channel.getSensorValue(DeviceChannel2.ChannelType.tamper) > 0) {
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.VISIBLE);
                        }

                        // Alarm is checked last and wins: it hides the icons layout and the timer,
                        // automat and lock views, and sets the prvky_kolecko_cervena background.
                        if (channel.getSensorValue(DeviceChannel2.ChannelType.alarm) > 0) {
                            holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_cervena : R.drawable.prvky_kolecko_cervena);

                        }
                    }
                    break;
                }

                // Other legacy types show icon 0 on the clickable circle, or on the grey circle
                // when read-only, with no badges.
                default:
                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automat).setVisibility(View.GONE);
                    holder.value.setVisibility(View.GONE);
                    holder.value2.setVisibility(View.GONE);

                    holder.title.setText(dev.name);
                    holder.icon.setImageResource(IconResolver.iconsFor(dev.icon)[0]);
                    holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                    if (dev.readOnly) {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    }
                    break;
            }

            // Reached only when a case ended with break; the early returns above skip it.
            holder.container.setHorizontalGravity(Gravity.CENTER);
        } else if (position < scenes.size()) {

            // Scene header row. The scene in the list supplies only its key; label and icon come
            // from the SceneTable record with that server id, which must be found.
            if (scenes.size() > 0) {

                // The position indexes scenes directly, since scenes occupy the first positions in
                // this mode.
                Scene myScene = scenes.get(position);
                Scene scene = SceneTable.getByServerId(myScene.key);

                holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                holder.rowView.findViewById(R.id.automat).setVisibility(View.GONE);
                holder.rowView.findViewById(R.id.lowBattery).setVisibility(View.GONE);

                holder.value.setVisibility(View.GONE);
                holder.value2.setVisibility(View.GONE);

                holder.title.setText(scene.label);

                // Index 2 of the scene's icon set, looked up with the false flag, is the header
                // icon.
                holder.icon.setImageResource(IconResolver.iconsFor(scene.icon, false)[2]);
            }

            holder.container.setHorizontalGravity(Gravity.CENTER);
        } else {
            // Device2 rows. Channels come from getState and use active/valid flags and rawValue
            // text, and temperatures are used as stored, without the division by 100 that the
            // legacy branch applies.
            Device2 item = devices.get(position - scenes.size());

            holder.title.setText(item.label);

            // The same legacy detector as in getItemViewType, so the inflated layout matches the
            // branch below.
            Device2.ControlType devType = Device2.detectControlTypeLegacy(item);

            switch (devType) {
                case heatCollArea: {
                    // Power for the mode animation comes from the on channel when present; power
                    // is then 0, and the arc is dashed when the channel is inactive. Without it
                    // the power channel's intValue is used, with 0 dashing the arc, and no channel
                    // at all means 0.
                    Channel2 on = item.getState(Channel2.ChannelType.on);
                    Paint mPaintSmall = new Paint();
                    mPaintSmall.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : context.getResources().getColor(android.R.color.white));
                    mPaintSmall.setAntiAlias(true);
                    mPaintSmall.setStyle(Paint.Style.STROKE);
                    mPaintSmall.setStrokeWidth(3f);
                    mPaintSmall.setPathEffect(new DashPathEffect(new float[]{3, 27}, 0));

                    Paint mProgressPaintSmall = new Paint();
                    mProgressPaintSmall.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : context.getResources().getColor(android.R.color.white));
                    mProgressPaintSmall.setAntiAlias(true);
                    mProgressPaintSmall.setStyle(Paint.Style.STROKE);
                    mProgressPaintSmall.setStrokeWidth(3f);

                    int powerValue;
                    if (on != null) {
                        if (!on.active) {
                            mProgressPaintSmall.setPathEffect(new DashPathEffect(new float[]{3, 27}, 0));
                        }
                        powerValue = 0;
                    } else {
                        Channel2 power = item.getState(Channel2.ChannelType.power);
                        if (power != null) {
                            powerValue = power.intValue;
                            if (powerValue == 0) {
                                mProgressPaintSmall.setPathEffect(new DashPathEffect(new float[]{3, 27}, 0));
                            }
                        } else {
                            powerValue = 0;
                        }
                    }

                    CircularSeekBarSmall seekBar = (CircularSeekBarSmall) holder.rowView.findViewById(R.id.heatCollArea);
                    seekBar.setStartAngle(55);
                    seekBar.setSweepAngle(245);
                    seekBar.setArcRotation(90);
                    seekBar.setTouchInSide(false);
                    seekBar.setmArcPaint(mPaintSmall);
                    seekBar.setmProgressPaint(mProgressPaintSmall);
                    seekBar.setmMax(20);
                    // Default progress of 15 of 20, kept when no correction channel exists.
                    seekBar.setProgress(15);
                    seekBar.setTouchEnable(false);
                    seekBar.setShowTempMode(true);
                    thumbDrawable = seekBar.getmThumb();
                    // The icon is hidden; it returns only as the topeni_vykricnik warning.
                    holder.icon.setVisibility(View.GONE);

                    Channel2 correction = item.getState(Channel2.ChannelType.correction);
                    Channel2 temperature = item.getState(Channel2.ChannelType.temperature);
                    Channel2 mode = item.getState(Channel2.ChannelType.mode);
                    // Unlike the legacy case, heating and cooling are separate channels. When both
                    // are active the cooling call runs second, and its strip is what shows.
                    Channel2 heating = item.getState(Channel2.ChannelType.heating);
                    Channel2 cooling = item.getState(Channel2.ChannelType.cooling);
                    Channel2 control = item.getState(Channel2.ChannelType.controll);
                    holder.title.setText(item.label);

                    if (correction != null) {
                        // The correction is used as stored: 2.5 gives 2.5*2+10 = 15 on the 0..20
                        // arc.
                        seekBar.setProgress((int) (correction.doubleValue * 2.0 + 10.0));
                    }

                    int colorMode;
                    // Temperature, mode and control are all required; any missing one gives the
                    // error layout with a transparent thumb (colorMode 0).
                    if (temperature == null || mode == null || control == null) {
                        holder.value.setText(Localizer.text("0"));
                        holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.value.setVisibility(View.GONE);
                        holder.degree.setVisibility(View.GONE);
                        holder.decimal.setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.GONE);
                        colorMode = 0;
                    } else {
                        holder.value.setText(String.valueOf((int) temperature.doubleValue));
                        double temp = temperature.doubleValue;
                        // Same first-decimal extraction on the stored value: 21.57 gives "21" and
                        // ",5", and -3.4 gives ",4".
                        int dec = (int) ((temp * 10) - ((int) temp * 10));
                        if (Math.abs(dec * 10) > 9) {
                            dec = Math.abs(dec * 10) / 10;
                        } else {
                            dec = Math.abs(dec * 10);
                        }
                        holder.decimal.setText("," + dec);
                        holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.VISIBLE);
                        holder.value.setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.GONE);
                        holder.degree.setVisibility(View.VISIBLE);
                        holder.decimal.setVisibility(View.VISIBLE);
                        // The strip container is shown and reset to all-off before the heating and
                        // cooling checks light it.
                        holder.rowView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.VISIBLE);
                        setThermoIcons(holder.rowView, true, false);

                        if (heating != null && heating.active) {
                            setThermoIcons(holder.rowView, true, true);
                            holder.rowView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.VISIBLE);
                        }
                        if (cooling != null && cooling.active) {
                            setThermoIcons(holder.rowView, false, true);
                            holder.rowView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.VISIBLE);
                        }

                        // Same mode-to-colour table as the legacy case; values outside 1..4 give
                        // opaque black.
                        switch (mode.intValue) {
                            case 1:
                                colorMode = whiteTheme ? Color.rgb(28, 187, 212) : Color.rgb(0, 192, 243);
                                break;
                            case 2:
                                colorMode = whiteTheme ? Color.rgb(123, 186, 136) : Color.rgb(147, 162, 108);
                                break;
                            case 3:
                                colorMode = whiteTheme ? Color.rgb(255, 197, 65) : Color.rgb(245, 134, 60);
                                break;
                            case 4:
                                colorMode = whiteTheme ? Color.rgb(255, 89, 69) : Color.rgb(238, 45, 38);
                                break;
                            default:
                                colorMode = Color.rgb(0, 0, 0);
                                break;
                        }

                        // The mode icons are cleared before one is revealed, so a recycled row
                        // keeps none from an earlier device.
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.mode1).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.mode2).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.mode3).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.mode4).setVisibility(View.GONE);

                        // As in the legacy case, power 0 gives a still cool icon, power 1 an
                        // animated heat icon, and any other power an animated cool icon. Control
                        // values outside 1..4 hide the icons layout.
                        switch (control.intValue) {
                            case 1:
                                holder.rowView.findViewById(R.id.mode1).setVisibility(View.VISIBLE);
                                setModeIcon(holder.rowView, R.id.mode1, powerValue == 0, powerValue == 1);
                                break;
                            case 2:
                                holder.rowView.findViewById(R.id.mode2).setVisibility(View.VISIBLE);
                                setModeIcon(holder.rowView, R.id.mode2, powerValue == 0, powerValue == 1);
                                break;
                            case 3:
                                holder.rowView.findViewById(R.id.mode3).setVisibility(View.VISIBLE);
                                setModeIcon(holder.rowView, R.id.mode3, powerValue == 0, powerValue == 1);
                                break;
                            case 4:
                                holder.rowView.findViewById(R.id.mode4).setVisibility(View.VISIBLE);
                                setModeIcon(holder.rowView, R.id.mode4, powerValue == 0, powerValue == 1);
                                break;
                            default:
                                holder.rowView.findViewById(R.id.mode1).setVisibility(View.GONE);
                                holder.rowView.findViewById(R.id.mode2).setVisibility(View.GONE);
                                holder.rowView.findViewById(R.id.mode3).setVisibility(View.GONE);
                                holder.rowView.findViewById(R.id.mode4).setVisibility(View.GONE);
                                holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                                break;
                        }

                        // Device2 invalid-reading test: a doubleValue rounding to 99 or -99, or a
                        // rawValue of "null" in any case, swaps the number for the
                        // topeni_vykricnik icon and hides the strip.
                        if ((int) Math.round(temperature.doubleValue) == 99 || (int) Math.round(temperature.doubleValue) == -99 || temperature.rawValue.equalsIgnoreCase("null")) {
                            holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.value.setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.GONE);
                            holder.degree.setVisibility(View.GONE);
                            holder.decimal.setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        }
                    }

                    // The thumb takes the mode colour, or stays transparent on the error path.
                    if (thumbDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) thumbDrawable).setColor(colorMode);
                    }
                    seekBar.setmThumb(thumbDrawable);

                    // report the channel values when the error icon is shown
                    if (holder.icon.getVisibility() == View.VISIBLE && isSameDrawable(holder.rowView.getContext(), holder.icon, R.drawable.topeni_vykricnik)) {
                        // Reports only when the row ended up showing the topeni_vykricnik icon,
                        // which isSameDrawable checks by ConstantState. It runs on every such
                        // bind, so the report repeats whenever the row is rebound. The message
                        // lists each channel as " type rawValue," and the final comma is cut,
                        // giving prefix + " temperature null, mode 2" for two channels.
                        String message = "RoomDetailAdapter.java => VYKRICNIK >";
                        Channel2[] states = item.currentStates;
                        if (states != null) {
                            String details = "RoomDetailAdapter.java => VYKRICNIK >";
                            for (Channel2 channel : states) {
                                details = details + " " + channel.type + " " + channel.rawValue + ",";
                            }
                            message = details.substring(0, details.length() - 1);
                        }
                        Application.reportDeviceError(null, item, message);
                    }
                    break;
                }

                case shutters: {
                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automat).setVisibility(View.GONE);
                    holder.value.setVisibility(View.GONE);
                    holder.value2.setVisibility(View.GONE);

                    holder.title.setText(item.label);

                    // rollUp is preferred and rollDown is the fallback; whichever exists drives
                    // the icon and validity.
                    Channel2 statesShutters = item.getState(Channel2.ChannelType.rollUp);
                    if (statesShutters == null) {
                        statesShutters = item.getState(Channel2.ChannelType.rollDown);
                    }

                    boolean stateLayout = false;
                    // Outside edit mode the icon shows the shutter state: index 3 or 1 when
                    // active, 0 otherwise. The row counts as valid only if the channel exists and
                    // its raw value is not "null". In edit mode the row always counts as valid,
                    // and with a channel the icon comes from the shutters icon set.
                    if (!Application.isEditMode()) {
                        holder.icon.setImageResource(IconResolver.iconsFor(item.type)[0]);
                        if (statesShutters == null) {
                            stateLayout = false;
                        } else {
                            // For an active channel, index 3 is used when the icon set has more
                            // than three entries, index 1 otherwise.
                            int imgArrayIndex = statesShutters.active ? IconResolver.iconsFor(item.type).length > 3 ? 3 : 1 : 0;
                            holder.icon.setImageResource(IconResolver.iconsFor(item.type)[imgArrayIndex]);

                            if (!statesShutters.rawValue.equalsIgnoreCase("null"))
                                stateLayout = true;
                        }
                    } else {
                        if (statesShutters != null) {
                            int imgArrayIndex = 0;
                            // A missing styleControl is written back to the Device2 as "vertical",
                            // so binding changes the item itself.
                            if (item.styleControl == null)
                                item.styleControl = "vertical";
                            switch (item.styleControl) {
                                case "vertical":
                                    // Vertical style uses icons 4 (active) and 5; any other style
                                    // uses 6 (active) and 7, always from the shutters icon set
                                    // regardless of item.type.
                                    imgArrayIndex = statesShutters.active ? 4 : 5;
                                    holder.icon.setImageResource(IconResolver.iconsFor(Device2.DeviceKind.shutters)[imgArrayIndex]);
                                    break;
                                default:
                                    imgArrayIndex = statesShutters.active ? 6 : 7;
                                    holder.icon.setImageResource(IconResolver.iconsFor(Device2.DeviceKind.shutters)[imgArrayIndex]);
                                    break;
                            }
                        }
                        stateLayout = true;
                    }
                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lowBattery).setVisibility(View.GONE);

                    // Badge order: automatic shows the automat badge, and locked replaces it with
                    // the lock badge. A delayed, unlocked item starts the timer animation. An
                    // invalid item that is neither locked nor automatic finally gets icon 2 and
                    // the plain grey circle.
                    if (item.isAutomatic()) {
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.VISIBLE);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    } else {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);
                    }

                    if (item.isLocked()) {
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    }

                    if (item.isDelayed() && !item.isLocked()) {
                        // The timer view was hidden a few lines up. startTimerAnimation makes it
                        // visible again and starts its animation only if it is not already
                        // running.
                        startTimerAnimation(holder.rowView);
                    }

                    // The grey invalid state is applied last, so it replaces whatever icon and
                    // badges were chosen above for an unlocked, non-automatic item.
                    if (!stateLayout && !item.isLocked() && !item.isAutomatic()) {
                        holder.icon.setImageResource(IconResolver.iconsFor(item.type)[2]);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_svseda : R.drawable.prvky_kolecko_seda);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    }
                    break;
                }

                case gate: {
                    holder.value.setVisibility(View.GONE);
                    holder.value2.setVisibility(View.GONE);

                    holder.title.setText(item.label);

                    // The gate position comes from the doors channel (1..4), the position sensor
                    // from sensor and tamper from tamper. Sensor and tamper are compared as
                    // rawValue text "opened" or "closed".
                    Channel2 channelsGate = item.getState(Channel2.ChannelType.doors);
                    Channel2 sensorsGate = item.getState(Channel2.ChannelType.sensor);
                    Channel2 sensorsTampGate = item.getState(Channel2.ChannelType.tamper);
                    item.getState(Channel2.ChannelType.validitySensors);

                    if (channelsGate != null) {

                        switch (channelsGate.intValue) {
                            case 1:
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_otevreno_on : R.drawable.lomax_otevreno_on);
                                break;
                            case 2:
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_skoro_otevreno_on : R.drawable.lomax_skoro_otevreno_on);
                                break;
                            case 3:
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_skoro_zavreno_on : R.drawable.lomax_skoro_zavreno_on);
                                break;
                            case 4:
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_zavreno_on : R.drawable.lomax_zavreno_on);
                                break;
                            default:
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_otaznik : R.drawable.otaznik);
                                break;
                        }

                        channelsGate.rawValue.equals("null");
                    }

                    holder.rowView.findViewById(R.id.lowBattery).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                    // A present sensor may override the icon: "opened" with doors 4 shows
                    // lomax_zavreno_chyba, and "closed" with doors 1..3 shows lomax_zavreno_on. A
                    // missing sensor channel is flagged with the error badge on the grey circle.
                    if (sensorsGate != null) {

                        if (channelsGate != null) {
                            // equals is case-sensitive here, unlike the "null" tests elsewhere,
                            // which use equalsIgnoreCase.
                            if (sensorsGate.rawValue.equals("opened") && channelsGate.intValue == 4) {
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_zavreno_chyba : R.drawable.lomax_zavreno_chyba);
                            }
                            if (sensorsGate.rawValue.equals("closed") && channelsGate.intValue > 0 && channelsGate.intValue < 4) {
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_zavreno_on : R.drawable.lomax_zavreno_on);
                            }
                        }

                    } else {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.VISIBLE);
                    }
                    // A tamper value of "opened" also shows the error badge, independent of the
                    // sensor test.
                    if (sensorsTampGate != null && sensorsTampGate.rawValue.equals("opened")) {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case heatTwoTemp: {
                    holder.title.setText(item.label);

                    Channel2 channelInTemp = item.getState(Channel2.ChannelType.temperatureIn);
                    Channel2 channelOutTemp = item.getState(Channel2.ChannelType.temperatureOut);
                    // The relay's active flag selects the highlight colour; without the relay
                    // channel the neutral colours set below stay.
                    Channel2 rele1 = item.getState(Channel2.ChannelType.on);

                    holder.degree.setVisibility(View.VISIBLE);
                    holder.degree2.setVisibility(View.VISIBLE);

                    // The exclamation fallback applies when either channel is missing. Otherwise
                    // the else branch dereferences both.
                    if (channelInTemp == null || channelOutTemp == null) {
                        holder.value.setText(" ");
                        holder.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);

                        holder.value2.setText(" ");
                        holder.value2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                    } else {
                        // Values are printed as stored through Formats.decimal. Each side is then
                        // checked on its own and its degree view hidden when it is invalid.
                        holder.value.setText(Formats.decimal.format(channelInTemp.doubleValue));
                        holder.value.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        holder.value2.setText(Formats.decimal.format(channelOutTemp.doubleValue));
                        holder.value2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        // Inlet validity: rounding to 99 or -99, or a raw "null", blanks the text
                        // and shows topeni_vykricnik_maly.
                        if ((int) Math.round(channelInTemp.doubleValue) == 99 || (int) Math.round(channelInTemp.doubleValue) == -99 || channelInTemp.rawValue.equalsIgnoreCase("null")) {
                            holder.value.setText(" ");
                            holder.value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);

                            holder.degree.setVisibility(View.GONE);
                        }

                        // Outlet validity uses the same test and hides only degree2.
                        if ((int) Math.round(channelOutTemp.doubleValue) == 99 || (int) Math.round(channelOutTemp.doubleValue) == -99 || channelOutTemp.rawValue.equalsIgnoreCase("null")) {
                            holder.value2.setText(" ");
                            holder.value2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);

                            holder.degree2.setVisibility(View.GONE);
                        }
                    }

                    holder.value.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                    holder.value2.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                    holder.degree.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                    holder.degree2.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                    // Neutral colours were set just above, so a missing relay leaves them; the
                    // else branch repeats them.
                    if (rele1 != null) {
                        boolean state = rele1.active;

                        if (state) {
                            holder.value.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                            holder.value2.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                            holder.degree.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                            holder.degree2.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                        } else {
                            holder.value.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                            holder.value2.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                            holder.degree.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                            holder.degree2.setTextColor(this.context.getResources().getColor(!whiteTheme ? R.color.white : R.color.w_grey));
                        }
                    }

                    // Clickable circle by default; locked devices get the grey circle and lock
                    // badge.
                    holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                    if (item.isLocked()) {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case heatThermoVentil: {

                    // Temperature and valve opening are both required. A missing one shows the
                    // topeni_vykricnik icon and returns early, skipping the gravity call.
                    Channel2 channelTemp = item.getState(Channel2.ChannelType.temperature);
                    Channel2 channelOpenValve = item.getState(Channel2.ChannelType.openValve);
                    Channel2 channelError = item.getState(Channel2.ChannelType.error);

                    holder.title.setText(item.label);

                    // The integer part is truncated toward zero: 21.8 shows "21".
                    if (channelTemp != null && channelOpenValve != null) {
                        int valueRadiator = (int) channelTemp.doubleValue;
                        holder.value.setText((String.valueOf(valueRadiator)));

                        double valueValve = channelTemp.doubleValue;
                        int trimmedValue = (int) ((valueValve * 10) - ((int) valueValve * 10));

                        // As elsewhere this keeps the absolute first decimal digit: 21.8 gives 8
                        // and -0.6 gives 6.
                        if (Math.abs(trimmedValue * 10) >= 10) {
                            trimmedValue = Math.abs(trimmedValue * 10) / 10;
                        } else {
                            trimmedValue = Math.abs(trimmedValue * 10);
                        }
                        holder.decimal.setText("," + trimmedValue);
                        holder.value.setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.thermoValveLayout).setVisibility(View.VISIBLE);

                        if ((int) Math.round(channelTemp.doubleValue) == 99 || (int) Math.round(channelTemp.doubleValue) == -99 || channelTemp.rawValue.equalsIgnoreCase("null")) {
                            holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.value.setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.thermoValveLayout).setVisibility(View.GONE);
                        }

                        // The valve value is passed without halving, unlike the legacy case, and
                        // truncated inside showTemperatureBar: 47.9 becomes 47 and lights three
                        // segments.
                        showTemperatureBar(holder.rowView, channelOpenValve.doubleValue);

                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                        // The error badge wins over the lock badge: the lock shows only when no
                        // active error channel exists.
                        if (channelError != null && channelError.active) {
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.VISIBLE);
                        }

                        // The condition repeats the error test, so locked devices with an active
                        // error keep the error badge alone.
                        if (item.isLocked() && !(channelError != null && channelError.active)) {
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                        }

                    } else {
                        holder.value.setText(Localizer.text("0"));
                        holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.value.setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.thermoValveLayout).setVisibility(View.GONE);
                        return;
                    }
                    break;
                }

                case heatReal: {
                    holder.icon.setVisibility(View.GONE);

                    boolean state = false;
                    // Only the on channel's active flag is used, to pick the text colour.
                    Channel2 status = item.getState(Channel2.ChannelType.on);
                    if (status != null) {
                        state = status.active;
                        boolean stateLayout = status.valid;
                    }

                    Channel2 channelTempReal = item.getState(Channel2.ChannelType.temperature);
                    holder.title.setText(item.label);

                    // A missing temperature channel shows the topeni_vykricnik icon and returns
                    // before the colours and badges are set.
                    if (channelTempReal == null) {
                        holder.value.setText(Localizer.text("0"));
                        holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.value.setVisibility(View.GONE);

                        holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        return;
                    }
                    holder.value.setText(String.valueOf((int) channelTempReal.doubleValue));
                    double valTemp = channelTempReal.doubleValue;

                    // First decimal digit as elsewhere: 19.85 gives "19" and ",8".
                    int tempVal = (int) ((valTemp * 10) - ((int) valTemp * 10));
                    if (Math.abs(tempVal * 10) > 9) {
                        tempVal = Math.abs(tempVal * 10) / 10;
                    } else {
                        tempVal = Math.abs(tempVal * 10);
                    }
                    holder.decimal.setText("," + tempVal);
                    holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.GONE);
                    holder.value.setVisibility(View.VISIBLE);
                    holder.degree.setVisibility(View.VISIBLE);
                    holder.decimal.setVisibility(View.VISIBLE);

                    // Invalid reading: rounding to 99 or -99, or a raw "null", hides the number
                    // views in favour of the icon.
                    if ((int) Math.round(channelTempReal.doubleValue) == 99 || (int) Math.round(channelTempReal.doubleValue) == -99 || channelTempReal.rawValue.equalsIgnoreCase("null")) {
                        holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.value.setVisibility(View.GONE);
                        holder.degree.setVisibility(View.GONE);
                        holder.decimal.setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                    }

                    // Highlight and neutral colours are applied in one pass, since this case has
                    // no earlier colour reset.
                    if (state) {
                        holder.value.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                        holder.decimal.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                        holder.degree.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                    } else {
                        holder.value.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                        holder.decimal.setTextColor(this.context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                        holder.degree.setTextColor(this.context.getResources().getColor(!whiteTheme ? R.color.white : R.color.w_grey));
                    }

                    // Badges are reset before the lock check so recycled rows lose stale badges.
                    holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                    if (item.isLocked()) {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                    }
                    break;
                }

                // Device2 rows whose legacy type is rgb or integer. The branch inside tells rgb
                // from white by the two detectors.
                case rgb:
                case integer: {

                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automat).setVisibility(View.GONE);

                    Paint mPaintSeek = new Paint();
                    mPaintSeek.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : context.getResources().getColor(android.R.color.white));
                    mPaintSeek.setAntiAlias(true);
                    mPaintSeek.setStyle(Paint.Style.STROKE);
                    mPaintSeek.setStrokeWidth(3f);
                    mPaintSeek.setPathEffect(new DashPathEffect(new float[]{3, 27}, 0));

                    Paint mProgressPaint = new Paint();
                    mProgressPaint.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : context.getResources().getColor(android.R.color.white));
                    mProgressPaint.setAntiAlias(true);
                    mProgressPaint.setStyle(Paint.Style.STROKE);
                    mProgressPaint.setStrokeWidth(3f);

                    CircularSeekBarSmall mSeek = (CircularSeekBarSmall) holder.rowView.findViewById(R.id.brightnessDevice);
                    mSeek.setStartAngle(55);
                    mSeek.setSweepAngle(245);
                    mSeek.setArcRotation(90);
                    mSeek.setTouchInSide(false);
                    mSeek.setmArcPaint(mPaintSeek);
                    mSeek.setmProgressPaint(mProgressPaint);
                    mSeek.setTouchEnable(false);
                    mSeek.setVisibility(View.VISIBLE);

                    // rgb by the legacy detector: max 255, with the thumb tinted from the red,
                    // green and blue channels when all three exist. Otherwise, if
                    // detectControlType reports white, whiteBalance is parsed and inverted for
                    // tempColor. Any other device uses max 100.
                    if (Device2.detectControlTypeLegacy(item).equals(Device2.ControlType.rgb)) {
                        mSeek.setmMax(255);
                        thumbDrawable = mSeek.getmThumb();

                        if (thumbDrawable instanceof GradientDrawable) {
                            if (item.getState(Channel2.ChannelType.red) != null && item.getState(Channel2.ChannelType.green) != null && item.getState(Channel2.ChannelType.blue) != null) {
                                ((GradientDrawable) thumbDrawable).setColor(
                                        Color.rgb(
                                                item.getState(Channel2.ChannelType.red).intValue,
                                                item.getState(Channel2.ChannelType.green).intValue,
                                                item.getState(Channel2.ChannelType.blue).intValue
                                        ));
                            }
                        }

                        mSeek.setmThumb(thumbDrawable);

                    } else if (Device2.detectControlType(item).equals(Device2.ControlType.white)) {
                        mSeek.setmMax(255);
                        thumbDrawable = mSeek.getmThumb();

                        // whiteBalance rawValue "200" gives tempColor(55), band index 6. A
                        // rawValue of "null" skips the tint, and the value must otherwise parse as
                        // an int.
                        if (!item.getState(Channel2.ChannelType.whiteBalance).rawValue.equals("null")) {
                            if (thumbDrawable instanceof GradientDrawable) {
                                ((GradientDrawable) thumbDrawable).setColor(tempColor(255 - Integer.parseInt(item.getState(Channel2.ChannelType.whiteBalance).rawValue)));
                            }
                        }
                        mSeek.setmThumb(thumbDrawable);

                    } else {
                        mSeek.setmMax(100);
                        thumbDrawable = mSeek.getmThumb();
                        if (thumbDrawable instanceof GradientDrawable) {
                            ((GradientDrawable) thumbDrawable).setColor(whiteTheme ? context.getResources().getColor(R.color.purple) : Color.WHITE);
                        }
                        mSeek.setmThumb(thumbDrawable);
                    }
                    // A new listener per bind, carrying this Device2.
                    mSeek.setOnSeekArcChangeListener(new DeviceSeekArcListener(this, mSeek, item));

                    // Progress comes straight from the brightness intValue, or 0 without the
                    // channel.
                    Channel2 channelCount = item.getState(Channel2.ChannelType.brightness);
                    if (channelCount == null) {
                        mSeek.setProgress(0);
                    } else {
                        mSeek.setProgress(channelCount.intValue);
                    }

                    // A row needs both the brightness channel and a brightness command. Without
                    // either it shows the title "0" and icon 0, and returns early.
                    final DeviceCommand mActionTmp = item.findActionByType(DeviceCommand.CommandKind.brightness);
                    Channel2 channelTmp = item.getState(Channel2.ChannelType.brightness);
                    int[] iconsSeek = IconResolver.iconsFor(item.type);

                    ImageView iconSeek = (ImageView) holder.rowView.findViewById(R.id.roomItemImage);
                    // Both title branches set the same label.
                    if (channelTmp != null && mActionTmp != null) {
                        if (Device2.detectControlTypeLegacy(item) != Device2.ControlType.rgb) {
                            holder.title.setText(item.label);
                        } else {
                            holder.title.setText(item.label);
                        }

                        // active chooses the on or off icon; valid decides whether the grey state
                        // applies.
                        boolean isActive = channelTmp.active;
                        boolean isStateLayout = channelTmp.valid;

                        holder.icon.setImageResource(isActive ? IconResolver.iconsFor(item.type)[1] : IconResolver.iconsFor(item.type)[0]);

                        holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.layout.setBackgroundResource(android.R.color.transparent);
                        mSeek.setVisibility(View.VISIBLE);

                        // Invalid data greys the icon and arcs only when the item is neither
                        // locked nor automatic; those states hide the seek bar below anyway.
                        if (!isStateLayout && !item.isLocked() && !item.isAutomatic()) {
                            holder.icon.setImageResource(IconResolver.iconsFor(item.type)[2]);
                            int colorSeek = Color.rgb(109, 110, 113);
                            mPaintSeek.setColor(colorSeek);
                            mProgressPaint.setColor(colorSeek);
                            mSeek.setmArcPaint(mPaintSeek);
                            mSeek.setmProgressPaint(mProgressPaint);
                        }

                        // Delayed, unlocked items start the timer animation, which was hidden just
                        // above.
                        if (item.isDelayed() && !item.isLocked()) {
                            startTimerAnimation(holder.rowView);
                        }

                        // Automatic, then locked: both hide the seek bar and use the grey circle,
                        // and locked replaces the automat badge with the lock badge.
                        if (item.isAutomatic()) {
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.VISIBLE);
                            mSeek.setVisibility(View.GONE);
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        }

                        if (item.isLocked()) {
                            holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                            mSeek.setVisibility(View.GONE);
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        }

                    } else {
                        holder.title.setText("0");
                        iconSeek.setImageResource(iconsSeek[0]);
                        return;
                    }
                    break;
                }

                case detector: {
                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automat).setVisibility(View.GONE);
                    holder.value.setVisibility(View.GONE);
                    holder.value2.setVisibility(View.GONE);
                    // Device2 detector. The detect channel gives the on icon and validity, with a
                    // missing channel counted as valid, unlike the legacy row. Battery, disarm,
                    // tamper and alarm are separate channels.
                    Channel2 status2 = item.getState(Channel2.ChannelType.detect);

                    Channel2 tamperDetect = item.getState(Channel2.ChannelType.tamper);
                    Channel2 alarmBattery = item.getState(Channel2.ChannelType.battery);
                    Channel2 disarm = item.getState(Channel2.ChannelType.disarm);

                    boolean state = false;
                    boolean stateLayout = true;
                    if (status2 != null) {
                        state = status2.active;
                        stateLayout = status2.valid;
                    }
                    holder.title.setText(item.label);

                    // Icon 1 when detect is active, icon 0 otherwise; index 2 replaces it if the
                    // channel is invalid.
                    holder.icon.setImageResource(state ? IconResolver.iconsFor(item.type)[1] : IconResolver.iconsFor(item.type)[0]);

                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.GONE);

                    // The invalid state uses the prvky_kolecko_seda background; the disarm and
                    // tamper checks below may still change it.
                    if (!stateLayout) {
                        holder.icon.setImageResource(IconResolver.iconsFor(item.type)[2]);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_svseda : R.drawable.prvky_kolecko_seda);
                    } else {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);
                    }

                    holder.rowView.findViewById(R.id.lowBattery).setVisibility((View.GONE));
                    // The low-battery badge shows when the battery channel is missing or inactive.
                    if (alarmBattery != null) {
                        if (!alarmBattery.active) {
                            holder.rowView.findViewById(R.id.lowBattery).setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.rowView.findViewById(R.id.lowBattery).setVisibility(View.VISIBLE);
                    }

                    // Without a disarm channel no lock badge appears. An inactive one shows
                    // ikona_zamek_kruh and an active one ikona_zamek_odemknuto_kruh, both on the
                    // grey circle.
                    if (disarm != null) {
                        if (!disarm.active) {
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                            ((ImageView) holder.rowView.findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_ruzne_ikona_zamek_kruh : R.drawable.ikona_zamek_kruh);
                        } else {
                            holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                            ((ImageView) holder.rowView.findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_ruzne_ikona_zamek_odemknuto_kruh : R.drawable.ikona_zamek_odemknuto_kruh);
                        }
                    }

                    // A tamper value of "opened" hides the lock badge and shows the error badge.
                    if (tamperDetect != null && tamperDetect.rawValue.equals("opened")) {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.VISIBLE);
                    }

                    Channel2 alarmDetect = item.getState(Channel2.ChannelType.alarm);

                    // An active alarm is applied last and hides all badges in favour of the
                    // prvky_kolecko_cervena background.
                    boolean isStillInAlarm = alarmDetect != null ? alarmDetect.active : false;

                    if (isStillInAlarm) {
                        holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_cervena : R.drawable.prvky_kolecko_cervena);
                    }
                    break;
                }

                case bool: {
                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automat).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lowBattery).setVisibility(View.GONE);

                    holder.value.setVisibility(View.GONE);
                    holder.value2.setVisibility(View.GONE);

                    Channel2 channelBool = item.getState(Channel2.ChannelType.on);
                    boolean isSwitchOn = false;
                    boolean isStateBoolColor = false;

                    // The switch counts as valid only when the on channel exists, is valid and its
                    // rawValue is not "null". Otherwise icon 2 and the grey circle override the
                    // automatic and lock badges below.
                    if (channelBool != null) {
                        isSwitchOn = channelBool.active;
                        isStateBoolColor = channelBool.valid;

                        if (channelBool.rawValue.equalsIgnoreCase("null")) {
                            isStateBoolColor = false;
                        }
                    }
                    holder.title.setText(item.label);

                    holder.icon.setImageResource(isSwitchOn ? IconResolver.iconsFor(item.type)[1] : IconResolver.iconsFor(item.type)[0]);

                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.errorIcon).setVisibility(View.GONE);

                    // Automatic shows the automat badge; locked then swaps it for the lock badge.
                    if (item.isAutomatic()) {
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.VISIBLE);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    } else {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);
                    }

                    if (item.isLocked()) {
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    }

                    // The invalid state overrides any badge, even on locked or automatic switches.
                    if (!isStateBoolColor) {
                        holder.icon.setImageResource(IconResolver.iconsFor(item.type)[2]);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_svseda : R.drawable.prvky_kolecko_seda);
                        holder.rowView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.rowView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    }

                    // Delayed, unlocked switches start the timer animation after the badges are
                    // set, so it runs even in the grey invalid state.
                    if (item.isDelayed() && !item.isLocked()) {
                        startTimerAnimation(holder.rowView);
                    }

                    break;
                }

                // Other Device2 types show icon 0. Automatic shows the automat view with the
                // prvky_kolecko_seda_proklik background, locked switches to the grey circle, and
                // delayed unlocked shows the timer view without starting its animation.
                default:
                    holder.rowView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.rowView.findViewById(R.id.automat).setVisibility(View.GONE);
                    holder.value.setVisibility(View.GONE);
                    holder.value2.setVisibility(View.GONE);

                    holder.title.setText(item.label);
                    holder.icon.setImageResource(IconResolver.iconsFor(item.type)[0]);

                    if (item.isAutomatic()) {
                        holder.rowView.findViewById(R.id.automat).setVisibility(View.VISIBLE);
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_svseda_proklik : R.drawable.prvky_kolecko_seda_proklik);
                    } else {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);
                    }

                    if (item.isLocked()) {
                        holder.layout.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    }

                    if (item.isDelayed() && !item.isLocked()) {
                        holder.rowView.findViewById(R.id.timer).setVisibility(View.VISIBLE);
                    }
                    break;
            }

            holder.container.setHorizontalGravity(Gravity.CENTER);
        }
    }

    @Override
    public int getItemCount() {
        // Sum of all three lists. The position methods treat items and scenes-plus-devices as
        // alternatives, so this count matches them when one side is empty.
        return devices.size() + items.size() + scenes.size();
    }

    /**
     * Shows the valve opening as up to six bars.
     */
    public final void showTemperatureBar(View view, double percentage) {
        // Truncates the percentage, resets all six images to off, then lights segments from one
        // upward by band: 5..21 one, 22..37 two, 38..53 three, 54..69 four, 70..85 five, 86..100
        // six. Values of 4 or less, or above 100, leave all off. Each lit segment uses the chladi1
        // image.
        int value = (int) percentage;
        ImageView one = (ImageView) view.findViewById(R.id.one);
        ImageView two = (ImageView) view.findViewById(R.id.two);
        ImageView three = (ImageView) view.findViewById(R.id.three);
        ImageView four = (ImageView) view.findViewById(R.id.four);
        ImageView five = (ImageView) view.findViewById(R.id.five);
        ImageView six = (ImageView) view.findViewById(R.id.six);
        one.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        two.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        three.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        four.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        five.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        six.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        if (value > 4 && value <= 21) {
            one.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        } else if (value > 21 && value <= 37) {
            one.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            two.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        } else if (value > 37 && value <= 53) {
            one.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            two.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            three.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        } else if (value > 53 && value <= 69) {
            one.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            two.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            three.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            four.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        } else if (value > 69 && value <= 85) {
            one.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            two.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            three.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            four.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            five.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        } else if (value > 85 && value <= 100) {
            one.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            two.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            three.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            four.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            five.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            six.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        }
    }

    /**
     * Repaints the six strip images that showTemperatureBar also uses; inactive wins over the
     * heating flag. Inactive draws all off, heating draws topi1..topi6 from segment one to six,
     * and cooling draws chladi6 down to chladi1. The bind code calls it with active false first to
     * clear a recycled row.
     */
    public final void setThermoIcons(View view, boolean heating, boolean active) {
        ImageView one = (ImageView) view.findViewById(R.id.one);
        ImageView two = (ImageView) view.findViewById(R.id.two);
        ImageView three = (ImageView) view.findViewById(R.id.three);
        ImageView four = (ImageView) view.findViewById(R.id.four);
        ImageView five = (ImageView) view.findViewById(R.id.five);
        ImageView six = (ImageView) view.findViewById(R.id.six);
        if (!active) {
            one.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
            two.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
            three.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
            four.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
            five.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
            six.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        } else if (heating) {
            one.setImageResource(whiteTheme ? R.drawable.w_termostat_topi1 : R.drawable.topi1);
            two.setImageResource(whiteTheme ? R.drawable.w_termostat_topi2 : R.drawable.topi2);
            three.setImageResource(whiteTheme ? R.drawable.w_termostat_topi3 : R.drawable.topi3);
            four.setImageResource(whiteTheme ? R.drawable.w_termostat_topi4 : R.drawable.topi4);
            five.setImageResource(whiteTheme ? R.drawable.w_termostat_topi5 : R.drawable.topi5);
            six.setImageResource(whiteTheme ? R.drawable.w_termostat_topi6 : R.drawable.topi6);
        } else {
            one.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi6 : R.drawable.chladi6);
            two.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi5 : R.drawable.chladi5);
            three.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi4 : R.drawable.chladi4);
            four.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi3 : R.drawable.chladi3);
            five.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi2 : R.drawable.chladi2);
            six.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        }
    }

    /**
     * Makes the timer view visible and starts its drawable, which must implement Animatable or the
     * cast throws ClassCastException. A running animation is left alone, so repeated binds do not
     * restart it.
     */
    public final void startTimerAnimation(View view) {
        ImageView timer = (ImageView) view.findViewById(R.id.timer);
        timer.setVisibility(View.VISIBLE);
        if (!((Animatable) timer.getDrawable()).isRunning()) {
            ((Animatable) timer.getDrawable()).start();
        }
    }

    /**
     * Sets the heat or cool drawable for the given mode view, matching modeId against mode2, mode3
     * and mode4; any other id falls back to the mode1 drawables. It then stops or starts that
     * newly set Animatable. Example: mode3, heating true, stopAnimation false in the dark theme
     * sets mode3_heat and starts it.
     */
    public final void setModeIcon(View view, int modeId, boolean stopAnimation, boolean heating) {
        ImageView modeIcon = (ImageView) view.findViewById(modeId);
        if (modeId == R.id.mode2) {
            modeIcon.setImageResource(whiteTheme ? heating ? R.drawable.white_mode2_heat : R.drawable.white_mode2_cool
                    : heating ? R.drawable.mode2_heat : R.drawable.mode2_cool);
        } else if (modeId == R.id.mode3) {
            modeIcon.setImageResource(whiteTheme ? heating ? R.drawable.white_mode3_heat : R.drawable.white_mode3_cool
                    : heating ? R.drawable.mode3_heat : R.drawable.mode3_cool);
        } else if (modeId == R.id.mode4) {
            modeIcon.setImageResource(whiteTheme ? heating ? R.drawable.white_mode4_heat : R.drawable.white_mode4_cool
                    : heating ? R.drawable.mode4_heat : R.drawable.mode4_cool);
        } else {
            modeIcon.setImageResource(whiteTheme ? heating ? R.drawable.white_mode1_heat : R.drawable.white_mode1_cool
                    : heating ? R.drawable.mode1_heat : R.drawable.mode1_cool);
        }
        if (stopAnimation) {
            if (((Animatable) modeIcon.getDrawable()).isRunning()) {
                ((Animatable) modeIcon.getDrawable()).stop();
            }
        } else if (!((Animatable) modeIcon.getDrawable()).isRunning()) {
            ((Animatable) modeIcon.getDrawable()).start();
        }
    }

    /**
     * Checks whether the image view currently shows the given drawable resource.
     */
    @SuppressLint("NewApi")
    public static boolean isSameDrawable(Context context, ImageView view, int drawableId) {
        // Loads the resource fresh and compares ConstantState by reference, relying on Android
        // sharing one ConstantState among drawables loaded from the same resource. The themed
        // getDrawable is used from API 21. A null context, view or image gives false.
        if (context != null && view != null && view.getDrawable() != null) {
            Drawable.ConstantState state = Build.VERSION.SDK_INT >= 21
                    ? context.getResources().getDrawable(drawableId, context.getTheme()).getConstantState()
                    : context.getResources().getDrawable(drawableId).getConstantState();
            if (view.getDrawable().getConstantState() == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches a row's views once and routes input from its container view. Clicks and long clicks
     * reach the item listener for clickable rows that are not touch-controlled, and raw touches
     * reach it only for touch-controlled rows. As an inner class it reads the adapter's lists and
     * itemListener at event time.
     */
    public class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener,
            View.OnTouchListener {
        /**
         * Receives all three input listeners and is centred horizontally at the end of each
         * completed bind.
         */
        public RelativeLayout container;
        public LinearLayout linearLayout;
        /**
         * Background target for the clickable, grey and alarm circles chosen during binding.
         */
        public RelativeLayout layout;
        public ImageView icon;
        public TextView title;
        public TextView value;
        public TextView value2;
        public TextView degree;
        public TextView decimal;
        public TextView degree2;
        public TextView decimal2;
        /**
         * The whole inflated row; rarer views are looked up through it on each bind.
         */
        public View rowView;

        public RoomViewHolder(View view) {
            super(view);
            // Views absent from a layout come back null from findViewById. container must exist in
            // every layout, because listeners are set on it right away.
            container = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
            layout = (RelativeLayout) view.findViewById(R.id.layout);
            icon = (ImageView) view.findViewById(R.id.deviceIcon);
            title = (TextView) view.findViewById(R.id.deviceItemText);
            value = (TextView) view.findViewById(R.id.deviceText);
            value2 = (TextView) view.findViewById(R.id.deviceText2);
            degree = (TextView) view.findViewById(R.id.deviceTextDegree);
            decimal = (TextView) view.findViewById(R.id.deviceTextDec);
            degree2 = (TextView) view.findViewById(R.id.deviceText2Degree);
            decimal2 = (TextView) view.findViewById(R.id.deviceText2Dec);
            rowView = view;
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
            container.setOnTouchListener(this);
        }

        /**
         * Legacy rows are clickable unless read-only, and scenes always are. A device with
         * productType "IR" is always clickable; any other needs at least one action and must not
         * be locked. With devices empty, a position past the scenes returns true.
         */
        public final boolean isClickable(int position) {
            boolean clickable = true;
            if (items.size() > 0) {
                return !items.get(position).readOnly;
            }
            if (position < scenes.size()) {
                if (scenes.size() > 0) {
                    return true;
                }
            } else if (devices.size() > 0) {
                Device2 item = devices.get(position - scenes.size());
                if (!item.productType.equals("IR")) {
                    DeviceCommand[] actions = item.actions;
                    if (actions == null || actions.length == 0 || item.isLocked()) {
                        clickable = false;
                    }
                }
            }
            return clickable;
        }

        /**
         * Arrow devices in edit mode are controlled by touch instead of clicks.
         */
        public final boolean isTouchControlled(int position) {
            // Outside edit mode nothing is touch-controlled. In edit mode, legacy rows count only
            // when not read-only and their icon is one of the four arrows, and scene rows always
            // count. Device2 rows of productType "IR" fall through to the final true, and other
            // devices count when they have actions, are unlocked and are an arrow type.
            boolean editMode = Application.isEditMode();
            boolean touchControlled = false;
            if (!editMode) {
                return false;
            }
            if (items.size() > 0) {
                Device item = items.get(position);
                if (!item.readOnly) {
                    Device2.DeviceKind kind = item.icon;
                    if (kind == Device2.DeviceKind.arrowUp || kind == Device2.DeviceKind.arrowDown || kind == Device2.DeviceKind.arrowLeft
                            || kind == Device2.DeviceKind.arrowRight) {
                        touchControlled = true;
                    }
                }
                return touchControlled;
            }
            if (position < scenes.size()) {
                if (scenes.size() > 0) {
                    return true;
                }
            } else if (devices.size() > 0) {
                Device2 item = devices.get(position - scenes.size());
                if (!item.productType.equals("IR")) {
                    DeviceCommand[] actions = item.actions;
                    if (actions != null && actions.length != 0 && !item.isLocked()) {
                        Device2.DeviceKind kind = item.type;
                        if (kind == Device2.DeviceKind.arrowUp || kind == Device2.DeviceKind.arrowDown
                                || kind == Device2.DeviceKind.arrowLeft || kind == Device2.DeviceKind.arrowRight) {
                            touchControlled = true;
                        }
                    }
                    return touchControlled;
                }
            }
            return true;
        }

        /**
         * A row gets a click only when it is clickable and not touch-controlled, so in edit mode
         * scenes, IR devices and arrow devices get no click.
         */
        @Override
        public void onClick(View view) {
            // A position of -1 during layout changes is skipped before these checks reach the lists.
            if (itemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION
                    && isClickable(getAdapterPosition()) && !isTouchControlled(getAdapterPosition())) {
                itemListener.onDeviceClick(view, getAdapterPosition());
            }
        }

        /**
         * Returns true so the long press is consumed and no click follows it; the same clickable
         * and not-touch-controlled test gates the callback.
         */
        @Override
        public boolean onLongClick(View view) {
            if (itemListener != null && isClickable(getAdapterPosition()) && !isTouchControlled(getAdapterPosition())) {
                itemListener.onDeviceLongClick(view, getAdapterPosition());
            }
            return true;
        }

        /**
         * Returns false so the event continues to the click and long-click handling;
         * touch-controlled rows forward each MotionEvent to the listener.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (itemListener != null && isTouchControlled(getAdapterPosition())) {
                itemListener.onDeviceTouch(view, event, getAdapterPosition());
            }
            return false;
        }
    }
}
