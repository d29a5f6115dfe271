/*
 * Shows a control panel for one device within a scene. The factories store a Device or a Device2
 * and the Scene in the arguments. onCreate reads them back, turning a Device2 into a Device, and
 * onCreateDialog takes its content from buildContentView, which picks a layout and a bind method
 * from the detected type. Each bind method finds action groups in device.commands by name or by a
 * fixed fallback position, coerces the first entry's value to the Boolean or Integer its views
 * read, and paints that state. It then passes the entries, the views and this dialog to listener
 * objects, which reach shared fields through the static helpers at the end. Cancelling reports the
 * unit or device to the ActionListener.
 */
package app.ui.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.device.listener.ActionListener;
import app.model.Device;
import app.model.Device2;
import app.model.DeviceCommand;
import app.model.DeviceChannel2;
import app.model.Scene;
import app.model.ThermostatProgram;
import app.prefs.FeatureFlags;
import app.prefs.Formats;
import app.prefs.IconResolver;
import app.ui.control.SceneSettingsFragment.ActionEntry;
import app.ui.control.SceneSettingsFragment.ActionGroup;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.NumberPicker;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;

/**
 * Acts as the click listener for the back and next control boxes only. setLeftControlText and
 * setRightControlText register it, and onClick switches on those two view ids.
 */
public class DeviceControlDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    /**
     * The model every bind method reads. When the fragment is built from a Device2, this is a
     * fresh Device filled in by onCreate, never the object passed to the factory.
     */
    public Device device;
    /**
     * Non-null only when the arguments hold a "unit" key. Its presence decides how
     * buildContentView detects the type and which object onCancel reports, and getRequest reads
     * its schedule2.
     */
    public Device2 unit;
    public Scene scene;
    /**
     * Notified only from onCancel. It is set through setActionListener and is not part of the
     * arguments, so a fragment the framework recreates starts with it null.
     */
    public ActionListener actionListener;
    /**
     * Set only by bindTimedButtons and bindShutters, whose layouts have a second page. While it is
     * null, the back control in onClick cancels the dialog at once instead of paging back.
     */
    public ViewFlipper viewFlipper;
    /**
     * Root of the inflated layout. onClick keeps using it after building is done to show or hide
     * controlBoxRight.
     */
    public View contentView;
    /**
     * The ArrowBlinker that startAutoHide posts for the alarm layout. onClick removes it from
     * handler before cancelling, so it is not left queued after the dialog closes.
     */
    public Runnable r;
    /**
     * Created only by startAutoHide, so it stays null for every layout except the alarm one.
     * onClick checks for null before removing r.
     */
    public Handler handler;
    /**
     * Chooses the white theme, layout and drawable variants throughout the class. It is read in
     * onCreate, before onCreateDialog picks the theme. Listeners read it through isWhiteMode and
     * its aliases.
     */
    public boolean whiteMode;

    /**
     * Shared flag whose meaning depends on the layout. A stored shutter hold time sets it, the
     * thermostat derives it from the state channel, and the alarm copies the disarm entry into it.
     * Listeners reach it through isOn, setOn, isDown and getSelection.
     */
    public boolean on = false;
    /**
     * Stays 0 until setHeatCoolState records 1 or 2. The label overload of applyModeColor then
     * uses it in place of a mode of 0.
     */
    public int heatMode = 0;
    /**
     * Both start at 0. Within this class they are read and written only through the static
     * getBrightness, setBrightness, getHueLevel and setHueLevel helpers.
     */
    public float brightness = 0;
    public float hueLevel = 0;


    /**
     * Packs the device and scene into the arguments Bundle as Serializable values, so a recreated
     * fragment reads them back in onCreate. No "unit" key is written, so onCreate uses this Device
     * as it is.
     */
    public static DeviceControlDialog newInstance(Device device, Scene scene) {

        DeviceControlDialog dialog = new DeviceControlDialog();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        args.putSerializable("scene", scene);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Stores the unit under "unit" and leaves "device" out. onCreate then reads null for the
     * device and rebuilds one from the unit's fields.
     */
    public static DeviceControlDialog newInstance(Device2 unit, Scene scene) {

        DeviceControlDialog dialog = new DeviceControlDialog();
        Bundle args = new Bundle();
        args.putSerializable("unit", unit);
        args.putSerializable("scene", scene);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Same result as newInstance(Device2, Scene).
     */
    public static DeviceControlDialog createFor(Device2 unit, Scene scene) {
        return newInstance(unit, scene);
    }

    /**
     * The fragment framework recreates fragments through a public no-argument constructor, so all
     * state must come from the arguments the factories set.
     */
    public DeviceControlDialog() {
    }

    /**
     * Order matters. whiteMode must be known before onCreateDialog picks the theme, and device is
     * read first so that the unit branch can replace it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        whiteMode = FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));
        scene = (Scene) getArguments().getSerializable("scene");
        // Null when the fragment came from the Device2 factory, because no "device" key was
        // stored.
        device = (Device) getArguments().getSerializable("device");
        // The new Device holds the unit's actions and selectedItems lists by reference. Values the
        // bind methods coerce in device.commands are therefore written into the unit's own entries
        // too.
        if (getArguments().containsKey("unit")) {
            unit = (Device2) getArguments().getSerializable("unit");
            device = new Device();
            device.name = unit.label;
            // The unit's type becomes the icon, which bindAlarm passes to IconResolver.
            device.icon = unit.type;
            device.actions = unit.actions;
            device.commands = unit.selectedItems;
        }
    }

    /**
     * Builds a new Dialog each time the framework asks for one. The content is inflated and bound
     * again from the current entry values every time.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The theme follows whiteMode, which onCreate has already set.
        Dialog d = new Dialog(getActivity(), whiteMode ? R.style.WhiteDialogTheme : R.style.DialogTheme);

        // Touching outside or pressing back cancels the dialog. The DialogFragment is the dialog's
        // cancel listener, so this reaches onCancel and the ActionListener just as the back
        // control does.
        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Routes dismissal to this DialogFragment's own onDismiss handling.
        d.setOnDismissListener(this);
        d.setContentView(buildContentView());

        return d;
    }

    /**
     * Picks one layout and bind method from the device type. A unit's type comes from
     * Device2.detectControlType and is mapped into Device.DeviceType by name, so Enum.valueOf
     * throws IllegalArgumentException for any name missing from Device.DeviceType. A plain device
     * uses Device.detectType instead.
     */
    public final View buildContentView() {

        switch (unit != null ? Device.DeviceType.valueOf(Device2.detectControlType(unit).name()) : Device.detectType(device)) {

            // Colour lights. bindColorControls expects a brightness group plus either separate R,
            // G and B groups or one rgb group.
            case rgb:
                contentView = LayoutInflater.from(getActivity()).inflate(whiteMode ? R.layout.white_color_picker_dialog2 : R.layout.color_picker_dialog2, null, false);
                bindColorControls(contentView);
                break;

            case white:
                contentView = LayoutInflater.from(getActivity()).inflate(whiteMode ? R.layout.white_fragment_white : R.layout.fragment_white, null, false);
                bindWhiteBalance(contentView);
                break;

            case heatCollArea:
                contentView = LayoutInflater.from(getActivity()).inflate(whiteMode ? R.layout.white_fragment_heat_mode : R.layout.fragment_heat_mode, null, false);
                bindThermostat(contentView);
                break;

            // The integer type uses the light picker layout, which has a second page of timed
            // increase and decrease controls.
            case integer:
                contentView = LayoutInflater.from(getActivity()).inflate(whiteMode ? R.layout.white_light_picker_dialog : R.layout.light_picker_dialog, null, false);
                bindTimedButtons(contentView);
                break;

            // This is the one layout with no white variant.
            case safeon:
                contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_safe_on, null, false);
                bindSafeOn(contentView);
                break;

            case shutters:
                contentView = LayoutInflater.from(getActivity()).inflate(whiteMode ? R.layout.white_fragment_shutters : R.layout.fragment_shutters, null, false);
                bindShutters(contentView);
                break;

            case gate:
                contentView = LayoutInflater.from(getActivity()).inflate(whiteMode ? R.layout.white_fragment_gate_lomax : R.layout.fragment_gate_lomax, null, false);
                bindGate(contentView);
                break;

            case detector:
                contentView = LayoutInflater.from(getActivity()).inflate(whiteMode ? R.layout.white_fragment_alarm : R.layout.fragment_alarm, null, false);
                bindAlarm(contentView);
                break;

            // Every type not listed falls back to the on/off layout, which can also show timed on
            // and off.
            default:
                contentView = LayoutInflater.from(getActivity()).inflate(whiteMode ? R.layout.white_fragment_bool : R.layout.fragment_bool, null, false);
                bindOnOffLayout(contentView);
                break;
        }

        // Runs for every type, so each layout must contain controlBoxLeft and its text and image
        // views. It turns the left box into a back control routed to onClick.
        setLeftControlText(contentView, R.string.back);

        if (Application.isLargeScreen()) {
            Application.applyTopInset(contentView, R.id.mainLayout);
        }
        return contentView;
    }

    /**
     * Reports the scene actions of the unit when there is one, and of the built Device otherwise.
     * Nothing is sent while no listener is set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        super.onCancel(dialog);
        if (actionListener != null) {
            Log.e("dialog", "CANCEL");
            actionListener.onEvent(ActionListener.CallbackEvent.sceneActions, unit != null ? unit : device);
        }
    }


    /**
     * Handles the two control boxes. Back pages from the second page to the first and shows next
     * again. On the first page, or in a layout without a flipper, back removes any pending arrow
     * runnable and cancels, which reaches onCancel. Next moves from the first page to the second
     * and hides itself, since there is no third page. Example with a flipper: next shows page 1
     * and hides next, back returns to page 0 and shows next, and a second back cancels.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.controlBoxLeft:
                if (viewFlipper != null) {
                    if (viewFlipper.getDisplayedChild() > 0) {
                        viewFlipper.showPrevious();
                        contentView.findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
                    } else {

                        // Removing r first keeps the alarm's delayed runnable from running after
                        // the dialog is gone.
                        if (handler != null && r != null)
                            handler.removeCallbacks(r);
                        getDialog().cancel();

                    }
                } else {

                    if (handler != null && r != null)
                        handler.removeCallbacks(r);
                    getDialog().cancel();
                }

                break;

            // Next is registered only by setRightControlText, so only the timed and shutter
            // layouts reach this case.
            case R.id.controlBoxRight:
                if (viewFlipper != null) {
                    if (viewFlipper.getDisplayedChild() == 0) {
                        viewFlipper.showNext();
                        contentView.findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
                    }
                }
                break;

        }
    }


    /**
     * Reads brightness and colour from the device's groups and binds two arcs: a 0..100 brightness
     * arc and a 0..1530 hue loop, plus a scene toggle for the demo entry. Every lookup needs a
     * group at each resolved index with at least one entry in it. When no names match, the
     * defaults point at groups 0, 1 and 2.
     */
    public final void bindColorControls(View dvLayout) {

        TextView textView2 = (TextView) dvLayout.findViewById(R.id.brightnessValue);
        CircularSeekBar seekArc = (CircularSeekBar) dvLayout.findViewById(R.id.brightness);
        CircularSeekBar rgbLoop = (CircularSeekBar) dvLayout.findViewById(R.id.rgb);
        Drawable thumb = seekArc.getmThumb();
        Drawable thumb2 = rgbLoop.getmThumb();

        // Fallback positions used when no group name matches. red, green and blue hold group
        // positions for separate R, G and B groups, but entry positions inside a single rgb group.
        int demo = 0;
        int on_off = 1;
        int rgb = 2;
        int red = 0;
        int green = 1;
        int blue = 2;
        boolean singleColor = false;

        // A later match overwrites an earlier one. Example: groups demo, brightness and rgb, with
        // entries red, green and blue, give demo 0, on_off 1, rgb 2 and colour entry positions 0,
        // 1 and 2.
        for (int i = 0; i < device.commands.size(); i++) {

            if (device.commands.get(i).name.equalsIgnoreCase("demo"))
                demo = i;
            // A group named "A" also serves as the brightness group.
            if (device.commands.get(i).name.equalsIgnoreCase("brightness") || device.commands.get(i).name.equalsIgnoreCase("A"))
                on_off = i;
            if (device.commands.get(i).name.equalsIgnoreCase("R"))
                red = i;
            if (device.commands.get(i).name.equalsIgnoreCase("G"))
                green = i;
            if (device.commands.get(i).name.equalsIgnoreCase("B"))
                blue = i;

            // A single rgb group switches the colour lookup to entries inside that group, matched
            // by full or one-letter colour names.
            if (device.commands.get(i).name.equalsIgnoreCase("rgb")) {
                singleColor = true;
                rgb = i;
                ActionGroup dc = device.commands.get(i);

                int c = 0;

                for (ActionEntry entry : dc.entries) {

                    if (entry.action.name.equalsIgnoreCase("red") || entry.action.name.equalsIgnoreCase("R"))
                        red = c;

                    if (entry.action.name.equalsIgnoreCase("green") || entry.action.name.equalsIgnoreCase("G"))
                        green = c;

                    if (entry.action.name.equalsIgnoreCase("blue") || entry.action.name.equalsIgnoreCase("B"))
                        blue = c;

                    c++;
                }
            }

        }


        // With singleColor, each colour entry is taken from the rgb group by its entry position.
        // Otherwise each comes from the first entry of its own group.
        ActionEntry sw = device.commands.get(demo).entries.get(0);
        ActionEntry brightness = device.commands.get(on_off).entries.get(0);
        ActionEntry redEntry = device.commands.get(singleColor ? rgb : red).entries.get(singleColor ? red : 0); //rgb vs rgb separate state loop
        ActionEntry greenEntry = device.commands.get(singleColor ? rgb : green).entries.get(singleColor ? green : 0); //rgb vs rgb separate state loop
        ActionEntry blueEntry = device.commands.get(singleColor ? rgb : blue).entries.get(singleColor ? blue : 0); //rgb vs rgb separate state loop


        // After these branches, sw.value is a Boolean if it started as null, a String or an
        // Integer. "1" or 1 mean true, other digit strings and other integers mean false, and
        // other strings follow Boolean.parseBoolean. The boolean casts below depend on this.
        if (sw.value == null) {
            sw.value = false;
        } else if (sw.value instanceof String) {

            // NumberUtils.isDigits decides whether the string is parsed as a number or as a boolean.
            if(NumberUtils.isDigits((String) sw.value))
                sw.value = Integer.parseInt((String) sw.value) == 1 ? true : false;
            else
                sw.value = Boolean.parseBoolean((String) sw.value);

        } else if (sw.value instanceof Integer)
            sw.value = (Integer) sw.value == 1 ? true : false;


        // Brightness is stored as 0..255 and shown as a percent. A missing value starts at 0, and
        // a string must hold an integer or Integer.parseInt throws NumberFormatException.
        if (brightness.value == null) {
            brightness.value = 0;
        } else if (brightness.value instanceof String) {
            brightness.value = Integer.parseInt((String) brightness.value);
        }

        // Missing colour channels default to 255 each, which is white. hueFromRgb finds white at
        // position 0, the start of the hue loop.
        if (redEntry.value == null) {
            redEntry.value = 255;
        } else if (redEntry.value instanceof String) {
            redEntry.value = Integer.parseInt((String) redEntry.value);

        }

        if (greenEntry.value == null) {
            greenEntry.value = 255;
        } else if (greenEntry.value instanceof String) {
            greenEntry.value = Integer.parseInt((String) greenEntry.value);

        }

        if (blueEntry.value == null) {
            blueEntry.value = 255;
        } else if (blueEntry.value instanceof String) {
            blueEntry.value = Integer.parseInt((String) blueEntry.value);
        }


        ((TextView) dvLayout.findViewById(R.id.deviceName)).setText(device.name);

        // This layout shows the scene toggle in place of the on/off circle.
        dvLayout.findViewById(R.id.circusOnOff).setVisibility(View.GONE);
        dvLayout.findViewById(R.id.circusScene).setVisibility(View.VISIBLE);

        // The background is solid while the demo entry is true and outlined otherwise. The text is
        // white in every case except outlined in white mode.
        setViewBackground(dvLayout, R.id.circusScene, ((boolean) sw.value) ? (whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button) : (whiteMode ? R.drawable.purple_button : R.drawable.blue_button));
        setTextColor2(dvLayout, R.id.circusSceneTxt, ((boolean) sw.value) ? getResources().getColor(android.R.color.white) : (whiteMode ? getResources().getColor(R.color.white_grey_to_white_click) : getResources().getColor(android.R.color.white)));

        // The toggle listener gets both arcs and the layout as well as the demo entry.
        dvLayout.findViewById(R.id.circusScene).setOnClickListener(new SceneToggleClickListener2(this, sw, seekArc, rgbLoop, dvLayout));

        // Dashed track paint: 3 pixel dashes with 25 pixel gaps in white mode and 30 pixel gaps
        // otherwise.
        Paint mArcPaint = new Paint();
        mArcPaint.setColor(whiteMode ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3f);
        mArcPaint.setPathEffect(new DashPathEffect(new float[]{3, whiteMode ? 25 : 30}, 0));

        // Solid paint passed as the arc's progress paint.
        Paint mProgressPaint = new Paint();
        mProgressPaint.setColor(whiteMode ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(3f);

        // Every arc in this class uses the same start, sweep and rotation, so the arcs of the
        // different layouts share one shape.
        seekArc.setStartAngle(50);
        seekArc.setSweepAngle(260);
        seekArc.setArcRotation(90);
        seekArc.setTouchInSide(true);

        seekArc.setmArcPaint(mArcPaint);
        seekArc.setmProgressPaint(mProgressPaint);
        // The arc runs 0..100 while the entry holds 0..255, and percentFromByte converts between
        // them. For example, 128 gives 50.
        seekArc.setmMax(100);

        seekArc.setProgress(percentFromByte(((Integer) brightness.value)));

        // The label shows the same percent as the arc, not the raw 0..255 value.
        textView2.setText(String.valueOf(percentFromByte(((Integer) brightness.value))));

        // Only a GradientDrawable thumb can be recoloured. Any other drawable keeps its own
        // colour.
        if (thumb instanceof GradientDrawable)
            ((GradientDrawable) thumb).setColor(whiteMode ? getResources().getColor(R.color.purple) : Color.WHITE);

        seekArc.setmThumb(thumb);
        // The listener gets the demo entry as well as the brightness entry, along with the thumb,
        // the arc and the label.
        seekArc.setOnSeekArcChangeListener(new BrightnessSeekListener(this, sw, dvLayout, thumb, seekArc, brightness, textView2));


        Paint mProgressPaint2 = new Paint();
        mProgressPaint2.setColor(getResources().getColor(android.R.color.white));
        mProgressPaint2.setAntiAlias(true);
        mProgressPaint2.setStyle(Paint.Style.STROKE);
        mProgressPaint2.setStrokeWidth(15f);
        // The gradient's centre is given in scaled pixels rather than taken from the view. With
        // null positions, the nine colours are spread evenly around the sweep.
        mProgressPaint2.setShader(new SweepGradient(Application.scale(103), Application.scale(83), new int[]{Color.WHITE, Color.WHITE, 0xFFFF00FF, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, 0xFFFF0000, 0xFFFF0000}, null));

        Paint mArcPaint2 = new Paint();
        mArcPaint2.setColor(getResources().getColor(android.R.color.transparent));
        mArcPaint2.setAntiAlias(true);
        mArcPaint2.setStyle(Paint.Style.STROKE);
        mArcPaint2.setStrokeWidth(15f);

        rgbLoop.setStartAngle(50);
        rgbLoop.setSweepAngle(260);
        rgbLoop.setArcRotation(90);
        rgbLoop.setTouchInSide(true);

        // The gradient paint is installed as the arc paint and the transparent one as the progress
        // paint, the reverse of what their variable names suggest.
        rgbLoop.setmArcPaint(mProgressPaint2);
        rgbLoop.setmProgressPaint(mArcPaint2);
        // 1530 is six steps of 255, one for each segment of rgbForHue, so every loop position maps
        // to one colour.
        rgbLoop.setmMax(1530);
        rgbLoop.setRoundedEdges(true);


        // The stored colour is turned back into a loop position. For example, 255, 255, 255 gives
        // 0 and 0, 0, 255 gives 510.
        rgbLoop.setProgress(hueFromRgb(((Integer) redEntry.value), ((Integer) greenEntry.value), ((Integer) blueEntry.value)));
        rgbLoop.setOnSeekArcChangeListener(new ColorSeekListener(this, sw, dvLayout, redEntry, greenEntry, blueEntry, thumb2, rgbLoop));

        if (thumb2 instanceof GradientDrawable) {

            // The thumb takes the colour of the position the arc now holds, read back through
            // getmProgress.
            int col = rgbForHue(rgbLoop.getmProgress());
            ((GradientDrawable) thumb2).setColor(col);
        }

        rgbLoop.setmThumb(thumb2);
    }

    /**
     * Binds a 0..100 brightness arc and a white balance loop. Groups named brightness and white
     * balance are looked up, falling back to positions 0 and 1, and each needs at least one entry.
     */
    public final void bindWhiteBalance(View dvLayout) {

        TextView textView2 = (TextView) dvLayout.findViewById(R.id.brightnessValue);
        CircularSeekBar seekArc = (CircularSeekBar) dvLayout.findViewById(R.id.brightness);
        CircularSeekBar whiteLoop = (CircularSeekBar) dvLayout.findViewById(R.id.white);

        Drawable thumb = seekArc.getmThumb();
        Drawable thumb2 = whiteLoop.getmThumb();

        int on_off = 0;
        int white_balance = 1;

        for (int i = 0; i < device.commands.size(); i++) {

            if (device.commands.get(i).name.equalsIgnoreCase("brightness"))
                on_off = i;

            if (device.commands.get(i).name.equalsIgnoreCase("white balance"))
                white_balance = i;

        }

        ActionEntry brightness = device.commands.get(on_off).entries.get(0);
        ActionEntry whiteBalance = device.commands.get(white_balance).entries.get(0);

        if (brightness.value == null) {
            brightness.value = 0;

        } else if (brightness.value instanceof String) {

            brightness.value = Integer.parseInt((String) brightness.value);

        }

        // A missing white balance starts at 10, the lowest value the loop can express.
        if (whiteBalance.value == null) {
            whiteBalance.value = 10;
        } else if (whiteBalance.value instanceof String) {
            whiteBalance.value = Integer.parseInt((String) whiteBalance.value);
        }

        ((TextView) dvLayout.findViewById(R.id.deviceName)).setText(device.name);


        // This layout has no bottom buttons, so they are hidden.
        dvLayout.findViewById(R.id.bottomButtons).setVisibility(View.GONE);

        Paint mArcPaint = new Paint();
        mArcPaint.setColor(whiteMode ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3f);
        mArcPaint.setPathEffect(new DashPathEffect(new float[]{3, 30}, 0));

        Paint mProgressPaint = new Paint();
        mProgressPaint.setColor(whiteMode ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(3f);

        seekArc.setStartAngle(50);
        seekArc.setSweepAngle(260);
        seekArc.setArcRotation(90);
        seekArc.setTouchInSide(true);

        seekArc.setmArcPaint(mArcPaint);
        seekArc.setmProgressPaint(mProgressPaint);
        seekArc.setmMax(100);
        seekArc.setProgress(percentFromByte(((Integer) brightness.value)));


        textView2.setText(String.valueOf(percentFromByte(((Integer) brightness.value))));

        if (thumb instanceof GradientDrawable)
            ((GradientDrawable) thumb).setColor(whiteMode ? getResources().getColor(R.color.purple) : Color.WHITE);

        seekArc.setmThumb(thumb);

        // Unlike the colour layout, this brightness listener gets no demo entry.
        seekArc.setOnSeekArcChangeListener(new BrightnessSeekListener2(this, thumb, seekArc, brightness, textView2));


        Paint mProgressPaint2 = new Paint();
        mProgressPaint2.setColor(getResources().getColor(android.R.color.white));
        mProgressPaint2.setAntiAlias(true);
        mProgressPaint2.setStyle(Paint.Style.STROKE);
        mProgressPaint2.setStrokeWidth(15f);
        // Another sweep gradient centred in scaled pixels. With null positions, its nine packed
        // ARGB colours are spread evenly around the loop.
        mProgressPaint2.setShader(new SweepGradient(Application.scale(105), Application.scale(83), new int[]{-1672144, -1672144, -677824, -2044857, -1255844, -725049, Color.WHITE, Color.WHITE, Color.WHITE}, null));

        Paint mArcPaint2 = new Paint();
        mArcPaint2.setColor(getResources().getColor(android.R.color.transparent));
        mArcPaint2.setAntiAlias(true);
        mArcPaint2.setStyle(Paint.Style.STROKE);
        mArcPaint2.setStrokeWidth(15f);


        whiteLoop.setStartAngle(50);
        whiteLoop.setSweepAngle(260);
        whiteLoop.setArcRotation(90);
        whiteLoop.setTouchInSide(true);

        whiteLoop.setmArcPaint(mProgressPaint2);
        whiteLoop.setmProgressPaint(mArcPaint2);
        // The loop runs 0..235 and maps inversely onto white balance values 10..255 through
        // progress = 255 - value - 10. Example: a value of 100 gives 145, and a value of 10 gives
        // 235.
        whiteLoop.setmMax(235);
        whiteLoop.setRoundedEdges(true);


        whiteLoop.setProgress(255 - (int) whiteBalance.value - 10);
        whiteLoop.setOnSeekArcChangeListener(new OpacitySeekListener(this, whiteBalance, thumb2, whiteLoop));
        // Writes the value back from the progress the arc actually kept, so the entry and the loop
        // agree. For a value of 100 this stores 255 - 155 = 100 again.
        whiteBalance.value = 255 - (whiteLoop.getmProgress() + 10);

        if (thumb2 instanceof GradientDrawable) {

            ((GradientDrawable) thumb2).setColor(colorForLevel(whiteLoop.getmProgress()));
        }

        whiteLoop.setmThumb(thumb2);

    }

    /**
     * Picks a thumb colour for a white balance loop position from a fixed table. Positions below 9
     * take the first entry. Each middle entry i covers positions i*8 through (i+1)*8, and the
     * lower i wins where two ranges share an end. Example: 100 falls in 96..104, so entry 12 is
     * returned, while 8 returns entry 0 and 16 returns entry 1. Negative positions also return
     * entry 0.
     */
    public int colorForLevel(int level) {
        int gad = 0;

        // Thumb colours of the white balance loop, one per 8 progress steps
        int[] cols = new int[]{
                -1473228,
                -1275082,
                -1208521,
                -1075910,
                -942788,
                -744641,
                -742847,
                -1003454,
                -1263805,
                -1524156,
                -1653946,
                -1914554,
                -1913270,
                -1781682,
                -1650351,
                -1453226,
                -1387431,
                -1190048,
                -1386383,
                -2240386,
                -858465,
                -924000,
                -791629,
                -659255,
                -461610,
                -329756,
                -131852,
                -66059,
                -1,
                -1
        };

        for (int i = 0; i < cols.length; i++) {
            if (i == 0) {
                if (level < 9) return cols[i];
            } else if (i < cols.length - 1) {
                if (level >= i * 8 && level <= (i + 1) * 8) return cols[i];
            } else if (i >= cols.length - 1) {
                // The last table entry covers every level above 232, up to the loop's maximum of
                // 235.
                return cols[i];
            }
        }

        return gad;
    }

    /**
     * Returns the four control-mode icons to their off images and hides their highlights.
     * bindThermostatMode calls it first so that at most one mode ends up lit.
     */
    public final void bindModeIcons(View dvLayout) {

        ((ImageView) dvLayout.findViewById(R.id.mode1)).setImageResource(whiteMode ? R.drawable.w_termostat_cas_off : R.drawable.cas_off);
        ((ImageView) dvLayout.findViewById(R.id.mode2)).setImageResource(whiteMode ? R.drawable.w_termostat_odchod_off : R.drawable.oschod_off);
        ((ImageView) dvLayout.findViewById(R.id.mode3)).setImageResource(whiteMode ? R.drawable.w_termostat_manual_off : R.drawable.manual_off);
        ((ImageView) dvLayout.findViewById(R.id.mode4)).setImageResource(whiteMode ? R.drawable.w_termostat_zpozdeni_off : R.drawable.zpozdeni_off);
        dvLayout.findViewById(R.id.mode1On).setVisibility(View.INVISIBLE);
        dvLayout.findViewById(R.id.mode2On).setVisibility(View.INVISIBLE);
        dvLayout.findViewById(R.id.mode3On).setVisibility(View.INVISIBLE);
        dvLayout.findViewById(R.id.mode4On).setVisibility(View.INVISIBLE);
    }

    /**
     * Binds the five gate commands, each shown as an icon and label that light up while its entry
     * is true. Groups are matched by name with fallback positions 0..4, so a device whose names do
     * not match needs at least five groups.
     */
    public final void bindGate(View dvLayout) {

        // The open and close buttons and the direction indicator are not used in this layout.
        dvLayout.findViewById(R.id.openBtn).setVisibility(View.GONE);
        dvLayout.findViewById(R.id.closeBtn).setVisibility(View.GONE);
        dvLayout.findViewById(R.id.stateDirection).setVisibility(View.INVISIBLE);

        TextView openTxt = (TextView) dvLayout.findViewById(R.id.openTxt);
        ImageView open = (ImageView) dvLayout.findViewById(R.id.open);
        TextView intermediate_openTxt = (TextView) dvLayout.findViewById(R.id.indeterminate_openTxt);
        ImageView intermediate_open = (ImageView) dvLayout.findViewById(R.id.interpositionOpen);
        TextView intermediate_closeTxt = (TextView) dvLayout.findViewById(R.id.indeterminate_closeTxt);
        ImageView intermediate_close = (ImageView) dvLayout.findViewById(R.id.interpositionClose);
        TextView closeTxt = (TextView) dvLayout.findViewById(R.id.closeTxt);
        ImageView close = (ImageView) dvLayout.findViewById(R.id.close);
        TextView stopTxt = (TextView) dvLayout.findViewById(R.id.stopTxt);
        RelativeLayout stop = (RelativeLayout) dvLayout.findViewById(R.id.stop);

        int stop_command = 0;
        int open_command = 1;
        int close_command = 2;
        int intermediate_open_command = 3;
        int intermediate_close_command = 4;

        ArrayList<ActionGroup> commands = device.commands;

        // With no commands the layout stays as inflated, apart from the views hidden above.
        if (commands == null)
            return;

        int i = 0;
        for (ActionGroup actionGroup : commands) {

            if (actionGroup.name.equalsIgnoreCase("stop"))
                stop_command = i;
            if (actionGroup.name.equalsIgnoreCase("open"))
                open_command = i;
            if (actionGroup.name.equalsIgnoreCase("close"))
                close_command = i;
            if (actionGroup.name.equalsIgnoreCase("intermediate position: open"))
                intermediate_open_command = i;
            if (actionGroup.name.equalsIgnoreCase("intermediate position: close"))
                intermediate_close_command = i;

            i++;
        }

        ActionEntry stop_ae = device.commands.get(stop_command).entries.get(0);
        ActionEntry open_ae = device.commands.get(open_command).entries.get(0);
        ActionEntry close_ae = device.commands.get(close_command).entries.get(0);
        ActionEntry intermediate_open_ae = device.commands.get(intermediate_open_command).entries.get(0);
        ActionEntry intermediate_close_ae = device.commands.get(intermediate_close_command).entries.get(0);

        // Only null and String values become Booleans here. The boolean casts below expect any
        // other stored value to be a Boolean already.
        if (stop_ae.value == null) {
            stop_ae.value = false;
        } else if (stop_ae.value instanceof String) {
            stop_ae.value = Boolean.parseBoolean((String) stop_ae.value);
        }

        if (open_ae.value == null) {
            open_ae.value = false;
        } else if (open_ae.value instanceof String) {
            open_ae.value = Boolean.parseBoolean((String) open_ae.value);
        }

        if (close_ae.value == null) {
            close_ae.value = false;
        } else if (close_ae.value instanceof String) {
            close_ae.value = Boolean.parseBoolean((String) close_ae.value);
        }

        if (intermediate_open_ae.value == null) {
            intermediate_open_ae.value = false;
        } else if (intermediate_open_ae.value instanceof String) {
            intermediate_open_ae.value = Boolean.parseBoolean((String) intermediate_open_ae.value);
        }

        if (intermediate_close_ae.value == null) {
            intermediate_close_ae.value = false;
        } else if (intermediate_close_ae.value instanceof String) {
            intermediate_close_ae.value = Boolean.parseBoolean((String) intermediate_close_ae.value);
        }

        // Each control is first painted off and then lit if its entry is true. Several can
        // therefore show lit at once when several entries are true.
        open.setImageResource(whiteMode ? R.drawable.w_lomax_otevreno_off_velke : R.drawable.otevreno_off);
        openTxt.setVisibility(View.INVISIBLE);
        close.setImageResource(whiteMode ? R.drawable.w_lomax_zavreno_off_velke : R.drawable.zavreno_off);
        closeTxt.setVisibility(View.INVISIBLE);
        intermediate_open.setImageResource(whiteMode ? R.drawable.w_lomax_skoro_otevreno_off_velke : R.drawable.skoro_otevreno_off);
        intermediate_openTxt.setVisibility(View.INVISIBLE);
        intermediate_close.setImageResource(whiteMode ? R.drawable.w_lomax_skoro_zavreno_off_velke : R.drawable.skoro_zavreno_off);
        intermediate_closeTxt.setVisibility(View.INVISIBLE);
        stop.setBackgroundResource(whiteMode ? R.drawable.purple_button : R.drawable.blue_button);
        stopTxt.setTextColor(whiteMode ? getResources().getColor(R.color.grey_white_text) : getResources().getColor(R.color.white_color));

        if ((boolean) open_ae.value) {
            open.setImageResource(whiteMode ? R.drawable.w_lomax_otevreno_on_velke : R.drawable.otevreno_on);
            openTxt.setVisibility(View.VISIBLE);
        }

        if ((boolean) close_ae.value) {
            close.setImageResource(whiteMode ? R.drawable.w_lomax_zavreno_on_velke : R.drawable.zavreno_on);
            closeTxt.setVisibility(View.VISIBLE);
        }

        if ((boolean) stop_ae.value) {
            stop.setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            stopTxt.setTextColor(getResources().getColor(R.color.white_color));
        }

        if ((boolean) intermediate_open_ae.value) {
            intermediate_open.setImageResource(whiteMode ? R.drawable.w_lomax_skoro_otevreno_on_velke : R.drawable.skoro_otevreno_on);
            intermediate_openTxt.setVisibility(View.VISIBLE);
        }

        if ((boolean) intermediate_close_ae.value) {
            intermediate_close.setImageResource(whiteMode ? R.drawable.w_lomax_skoro_zavreno_on_velke : R.drawable.skoro_zavreno_on);
            intermediate_closeTxt.setVisibility(View.VISIBLE);
        }

        // Each listener receives its own entry first, then the other four entries and all ten
        // views of the group.
        open.setOnClickListener(new GateOpenClickListener(this, open_ae, close_ae, stop_ae, intermediate_open_ae, intermediate_close_ae, open, openTxt, close, closeTxt, intermediate_open, intermediate_openTxt, intermediate_close, intermediate_closeTxt, stop, stopTxt));
        close.setOnClickListener(new GateClosedClickListener(this, close_ae, open_ae, stop_ae, intermediate_open_ae, intermediate_close_ae, open, openTxt, close, closeTxt, intermediate_open, intermediate_openTxt, intermediate_close, intermediate_closeTxt, stop, stopTxt));
        stop.setOnClickListener(new GateOffClickListener(this, stop_ae, open_ae, close_ae, intermediate_open_ae, intermediate_close_ae, open, openTxt, close, closeTxt, intermediate_open, intermediate_openTxt, intermediate_close, intermediate_closeTxt, stop, stopTxt));
        intermediate_open.setOnClickListener(new GateAlmostOpenClickListener(this, intermediate_open_ae, open_ae, close_ae, stop_ae, intermediate_close_ae, open, openTxt, close, closeTxt, intermediate_open, intermediate_openTxt, intermediate_close, intermediate_closeTxt, stop, stopTxt));
        intermediate_close.setOnClickListener(new AlmostClosedModeClickListener(this, intermediate_close_ae, open_ae, close_ae, stop_ae, intermediate_open_ae, open, openTxt, close, closeTxt, intermediate_open, intermediate_openTxt, intermediate_close, intermediate_closeTxt, stop, stopTxt));

    }

    /**
     * Binds a brightness arc in tenths on the first page. When the device has more than one group,
     * it also binds timed increase and decrease controls on a second page reached through next.
     */
    public final void bindTimedButtons(View dvLayout) {

        CircularSeekBar seekArc = (CircularSeekBar) dvLayout.findViewById(R.id.brightness);
        TextView textView2 = (TextView) dvLayout.findViewById(R.id.brightnessValue);
        NumberPicker numberPickerTimedOn = (NumberPicker) dvLayout.findViewById(R.id.numberPickerTimedOn);
        NumberPicker numberPickerTimedOff = (NumberPicker) dvLayout.findViewById(R.id.numberPickerTimedOff);
        Button btnSetTimedOn = (Button) dvLayout.findViewById(R.id.setTimedOn);
        Button btnSetTimedOff = (Button) dvLayout.findViewById(R.id.setTimedOff);

        // Setting viewFlipper makes onClick page back instead of cancelling while the second page
        // is showing.
        viewFlipper = (ViewFlipper) dvLayout.findViewById(R.id.viewFlipper);

        dvLayout.findViewById(R.id.bottomButtons).setVisibility(View.GONE);

        // Fallback positions 0..4, used for any name that does not match.
        int on_off = 0;
        int increase_command = 1;
        int decrease_command = 2;
        int increase_set_time_command = 3;
        int decrease_set_time_command = 4;

        int i = 0;
        for (ActionGroup actionGroup : device.commands) {

            if (actionGroup.name.equalsIgnoreCase("brightness"))
                on_off = i;
            if (actionGroup.name.equalsIgnoreCase("increase"))
                increase_command = i;
            if (actionGroup.name.equalsIgnoreCase("decrease"))
                decrease_command = i;
            if (actionGroup.name.equalsIgnoreCase("increase: set time"))
                increase_set_time_command = i;
            if (actionGroup.name.equalsIgnoreCase("decrease: set time"))
                decrease_set_time_command = i;

            i++;
        }

        ActionEntry sw = device.commands.get(on_off).entries.get(0);
        ActionEntry increase_ae = null;
        ActionEntry decrease_ae = null;
        ActionEntry increase_set_time_ae = null;
        ActionEntry decrease_set_time_ae = null;

        int count = device.commands.size();

        // A single-group device gets only the brightness arc: no timed entries, no bound pickers
        // and no next control. With more than one group, all four timed groups must resolve to
        // existing positions.
        if (count > 1) {

            increase_ae = device.commands.get(increase_command).entries.get(0);
            decrease_ae = device.commands.get(decrease_command).entries.get(0);
            increase_set_time_ae = device.commands.get(increase_set_time_command).entries.get(0);
            decrease_set_time_ae = device.commands.get(decrease_set_time_command).entries.get(0);

            // The pickers' limits come from each set-time action's intMin and intMax.
            numberPickerTimedOn.setMinSeconds(increase_set_time_ae.action.intMin);
            numberPickerTimedOn.setMaxSeconds(increase_set_time_ae.action.intMax);
            numberPickerTimedOff.setMinSeconds(decrease_set_time_ae.action.intMin);
            numberPickerTimedOff.setMaxSeconds(decrease_set_time_ae.action.intMax);

            // Integer 1 becomes true and any other integer false. Strings follow
            // Boolean.parseBoolean.
            if (increase_ae.value == null) {
                increase_ae.value = false;
            } else if (increase_ae.value instanceof Integer) {
                increase_ae.value = ((Integer) increase_ae.value == 1) ? true : false;
            } else if (increase_ae.value instanceof String) {

                increase_ae.value = Boolean.parseBoolean((String) increase_ae.value);
            }

            if (decrease_ae.value == null) {
                decrease_ae.value = false;
            } else if (decrease_ae.value instanceof Integer) {
                decrease_ae.value = ((Integer) decrease_ae.value == 1) ? true : false;
            } else if (decrease_ae.value instanceof String) {

                decrease_ae.value = Boolean.parseBoolean((String) decrease_ae.value);
            }

            // A missing time starts at the action's minimum.
            if (increase_set_time_ae.value == null) {
                increase_set_time_ae.value = increase_set_time_ae.action.intMin;
            } else if (increase_set_time_ae.value instanceof String) {
                increase_set_time_ae.value = Integer.parseInt((String) increase_set_time_ae.value);
            }

            if (decrease_set_time_ae.value == null) {
                decrease_set_time_ae.value = decrease_set_time_ae.action.intMin;
            } else if (decrease_set_time_ae.value instanceof String) {
                decrease_set_time_ae.value = Integer.parseInt((String) decrease_set_time_ae.value);
            }

            // Only this branch gives the layout a next control, which leads to the timed page.
            setRightControlText(dvLayout, R.string.next);
            ((TextView) dvLayout.findViewById(R.id.timedOnTxt)).setText(R.string.actionIncrease);
            ((TextView) dvLayout.findViewById(R.id.timedOffTxt)).setText(R.string.actionDecrease);
            btnSetTimedOn.setText(R.string.actionIncrease);
            btnSetTimedOff.setText(R.string.actionDecrease);

            // A true increase or decrease entry shows its button solid with a white label.
            if ((boolean) decrease_ae.value) {
                btnSetTimedOff.setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
                btnSetTimedOff.setTextColor(getResources().getColor(android.R.color.white));
            }
            if ((boolean) increase_ae.value) {
                btnSetTimedOn.setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
                btnSetTimedOn.setTextColor(getResources().getColor(android.R.color.white));
            }

            // Times of zero or less are not pushed, so the picker keeps what it showed after its
            // limits were set.
            if ((int) decrease_set_time_ae.value > 0) {
                numberPickerTimedOff.setSeconds((int) decrease_set_time_ae.value);
            }
            if ((int) increase_set_time_ae.value > 0) {
                numberPickerTimedOn.setSeconds((int) increase_set_time_ae.value);
            }

            numberPickerTimedOn.setOnSecondsChangeListener(new TimedOnPickerListener(this, increase_set_time_ae, numberPickerTimedOn));
            numberPickerTimedOff.setOnSecondsChangeListener(new TimedOffPickerListener(this, decrease_set_time_ae, numberPickerTimedOff));

            // Each button's listener also gets the opposite entry and button.
            btnSetTimedOn.setOnClickListener(new PrimaryToggleClickListener(this, increase_ae, increase_set_time_ae, numberPickerTimedOn, btnSetTimedOn, decrease_ae, btnSetTimedOff));
            btnSetTimedOff.setOnClickListener(new SecondaryToggleClickListener(this, decrease_ae, decrease_set_time_ae, numberPickerTimedOff, btnSetTimedOff, increase_ae, btnSetTimedOn));

        }

        // A missing brightness starts at 0. A string must parse as an integer.
        if (sw.value == null) {
            sw.value = 0;
        } else if (sw.value instanceof String) {

            sw.value = Integer.parseInt((String) sw.value);
        }

        ((TextView) dvLayout.findViewById(R.id.deviceName)).setText(device.name);

        Paint mArcPaint = new Paint();
        mArcPaint.setColor(whiteMode ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3f);
        mArcPaint.setPathEffect(new DashPathEffect(new float[]{3, whiteMode ? 25 : 30}, 0));

        Paint mProgressPaint = new Paint();
        mProgressPaint.setColor(whiteMode ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(3f);

        seekArc.setSmallThumb(false);
        seekArc.setStartAngle(50);
        seekArc.setSweepAngle(260);
        seekArc.setArcRotation(90);
        seekArc.setTouchInSide(false);

        seekArc.setmArcPaint(mArcPaint);
        seekArc.setmProgressPaint(mProgressPaint);
        seekArc.setmMax(10);

        // Integer division places the arc in tenths while the label keeps the exact value. For
        // example, 57 gives progress 5 and the text 57.
        seekArc.setProgress(((Integer) sw.value) / 10);
        textView2.setText("" + (int) sw.value);

        Drawable thumb = seekArc.getmThumb();
        if (thumb instanceof GradientDrawable)
            ((GradientDrawable) thumb).setColor(whiteMode ? getResources().getColor(R.color.purple) : Color.WHITE);
        seekArc.setmThumb(thumb);

        // This listener gets only the dialog, the label and the brightness entry.
        seekArc.setOnSeekArcChangeListener(new TimedBrightnessSeekListener(this, textView2, sw));
    }

    /**
     * Binds up, down and stop buttons on the first page and a hold time picker on the second.
     * Groups named roll up or up, roll down or down, stop and set time are matched, falling back
     * to positions 0..3, so four groups are needed when the names do not match.
     */
    public final void bindShutters(View dvLayout) {

        RelativeLayout stopUp = (RelativeLayout) dvLayout.findViewById(R.id.stopSceneBtn);
        RelativeLayout up = (RelativeLayout) dvLayout.findViewById(R.id.upSceneBtn);
        RelativeLayout down = (RelativeLayout) dvLayout.findViewById(R.id.downSceneBtn);
        NumberPicker numberPickerSetTime = (NumberPicker) dvLayout.findViewById(R.id.numberPickerSetTime);
        Button btnSetTime = (Button) dvLayout.findViewById(R.id.setTimeBtn);

        viewFlipper = (ViewFlipper) dvLayout.findViewById(R.id.viewFlipper);

        // The automatic option is shown disabled.
        View radioButton = dvLayout.findViewById(R.id.automat);
        radioButton.setEnabled(false);

        // Shows the scene up/down row with its stop button and hides the stop-up and
        // automatic-down rows.
        dvLayout.findViewById(R.id.stopSceneBtn).setVisibility(View.VISIBLE);
        dvLayout.findViewById(R.id.sceneUpDownLayout).setVisibility(View.VISIBLE);
        dvLayout.findViewById(R.id.stopUpLayout).setVisibility(View.GONE);
        dvLayout.findViewById(R.id.automatDownLayout).setVisibility(View.GONE);
        // Next leads to the set-time page held in viewFlipper.
        setRightControlText(dvLayout, R.string.next);

        int roll_up = 0;
        int roll_down = 1;
        int roll_stop = 2;
        int set_time = 3;

        int i = 0;
        for (ActionGroup actionGroup : device.commands) {

            if (actionGroup.name.equalsIgnoreCase("roll up") || actionGroup.name.equalsIgnoreCase("up")) {
                roll_up = i;
            }
            if (actionGroup.name.equalsIgnoreCase("roll down") || actionGroup.name.equalsIgnoreCase("down")) {
                roll_down = i;
            }
            if (actionGroup.name.equalsIgnoreCase("stop")) {
                roll_stop = i;
            }
            if (actionGroup.name.equalsIgnoreCase("set time")) {
                set_time = i;
            }
            i++;
        }

        ActionEntry up_ae = device.commands.get(roll_up).entries.get(0);
        ActionEntry down_ae = device.commands.get(roll_down).entries.get(0);
        ActionEntry stop_ae = device.commands.get(roll_stop).entries.get(0);
        ActionEntry set_time_ae = device.commands.get(set_time).entries.get(0);

        numberPickerSetTime.setMinSeconds(set_time_ae.action.intMin);
        numberPickerSetTime.setMaxSeconds(set_time_ae.action.intMax);

        // Any Integer value becomes false here, whatever its number. In the other layouts, 1 means
        // true.
        if (up_ae.value == null) {
            up_ae.value = false;
        } else if (up_ae.value instanceof Integer) {
            up_ae.value = false;
        } else if (up_ae.value instanceof String) {
            up_ae.value = Boolean.parseBoolean((String) up_ae.value);
        }

        if (down_ae.value == null) {
            down_ae.value = false;
        } else if (down_ae.value instanceof Integer) {
            down_ae.value = false;
        } else if (down_ae.value instanceof String) {
            down_ae.value = Boolean.parseBoolean((String) down_ae.value);
        }

        if (stop_ae.value == null) {
            stop_ae.value = false;
        } else if (stop_ae.value instanceof Integer) {
            stop_ae.value = false;
        } else if (stop_ae.value instanceof String) {
            stop_ae.value = Boolean.parseBoolean((String) stop_ae.value);
        }

        // A missing hold time is 0, which leaves the set button unlit and on unchanged.
        if (set_time_ae.value == null) {
            set_time_ae.value = 0;
        } else if (set_time_ae.value instanceof String) {
            set_time_ae.value = Integer.parseInt((String) set_time_ae.value);
        }

        // A stored hold time above 0 sets the shared on flag, fills the picker and lights the set
        // button.
        if ((int) set_time_ae.value > 0) {
            on = true;
            numberPickerSetTime.setSeconds((int) set_time_ae.value);
            btnSetTime.setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            btnSetTime.setTextColor(getResources().getColor(android.R.color.white));
        }

        // All three buttons start outlined, and those whose entries are true are lit afterwards.
        stopUp.setBackgroundResource(whiteMode ? R.drawable.purple_button : R.drawable.blue_button);
        ((TextView) dvLayout.findViewById(R.id.txtStop)).setTextColor(whiteMode ? getResources().getColor(R.color.white_grey_to_white_click) : getResources().getColor(android.R.color.white));
        up.setBackgroundResource(whiteMode ? R.drawable.purple_button : R.drawable.blue_button);
        ((TextView) dvLayout.findViewById(R.id.txtUp)).setTextColor(whiteMode ? getResources().getColor(R.color.white_grey_to_white_click) : getResources().getColor(android.R.color.white));
        down.setBackgroundResource(whiteMode ? R.drawable.purple_button : R.drawable.blue_button);
        ((TextView) dvLayout.findViewById(R.id.txtDown)).setTextColor(whiteMode ? getResources().getColor(R.color.white_grey_to_white_click) : getResources().getColor(android.R.color.white));


        if ((boolean) up_ae.value) {
            up.setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            ((TextView) dvLayout.findViewById(R.id.txtUp)).setTextColor(getResources().getColor(android.R.color.white));
        }

        if ((boolean) down_ae.value) {
            down.setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            ((TextView) dvLayout.findViewById(R.id.txtDown)).setTextColor(getResources().getColor(android.R.color.white));
        }

        if ((boolean) stop_ae.value) {
            stopUp.setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            ((TextView) dvLayout.findViewById(R.id.txtStop)).setTextColor(getResources().getColor(android.R.color.white));
        }


        // Each direction listener gets its own entry and button plus the other two. The hold
        // listener gets the time entry, its button and the picker.
        btnSetTime.setOnClickListener(new HoldToggleClickListener(this, set_time_ae, btnSetTime, numberPickerSetTime));
        stopUp.setOnClickListener(new StopUpDownToggleClickListener(this, stop_ae, stopUp, dvLayout, up_ae, down_ae, up, down));
        up.setOnClickListener(new UpStopDownToggleClickListener(this, up_ae, up, dvLayout, stop_ae, down_ae, stopUp, down));
        down.setOnClickListener(new ButtonStateListener(this, down_ae, down, dvLayout, stop_ae, up_ae, stopUp, up));
    }

    /**
     * Binds a thermostat area: a correction arc, a power switch with a heat/cool state, four
     * preset temperatures and four control modes. Groups named power or on, controll, mode and
     * correction are matched, falling back to positions 0..3.
     */
    public final void bindThermostat(View dvLayout) {

        CircularSeekBar seekArc = (CircularSeekBar) dvLayout.findViewById(R.id.temp);
        Drawable thumb = seekArc.getmThumb();
        TextView textView2 = (TextView) dvLayout.findViewById(R.id.tempValue);
        ImageView iv = (ImageView) dvLayout.findViewById(R.id.onOff);
        // The battery indicator is hidden in this layout.
        dvLayout.findViewById(R.id.baterry).setVisibility(View.INVISIBLE);

        Paint mArcPaint = new Paint();
        mArcPaint.setColor(whiteMode ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3f);
        mArcPaint.setPathEffect(new DashPathEffect(new float[]{3, whiteMode ? 25 : 30}, 0));

        Paint mProgressPaint = new Paint();
        mProgressPaint.setColor(whiteMode ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(3f);

        // The arc has 21 positions, 0..20. It starts at 10, its centre, with the label at 0.0.
        seekArc.setmMax(20);
        seekArc.setSmallThumb(false);
        seekArc.setStartAngle(50);
        seekArc.setSweepAngle(260);
        seekArc.setArcRotation(90);
        seekArc.setTouchInSide(false);

        seekArc.setmArcPaint(mArcPaint);
        seekArc.setmProgressPaint(mProgressPaint);
        seekArc.setProgress(10);
        textView2.setText(String.valueOf(0.0));


        int on_off = 0;
        int controll = 1;
        int mode = 2;
        int correction = 3;

        boolean isStateOnOff = false;

        int i = 0;
        for (ActionGroup actionGroup : device.commands) {

            // A group named power marks a switch stored as an integer state of 0, 1 or 2, while on
            // marks a plain boolean switch. Either one sets on_off, and the later one wins if both
            // exist. isStateOnOff stays true once a power group has been seen.
            if (actionGroup.name.equalsIgnoreCase("power") || actionGroup.name.equalsIgnoreCase("on")) {
                if (actionGroup.name.equalsIgnoreCase("power")) {
                    on_off = i;
                    isStateOnOff = true;
                } else
                    on_off = i;
            }
            if (actionGroup.name.equalsIgnoreCase("controll"))
                controll = i;
            if (actionGroup.name.equalsIgnoreCase("mode"))
                mode = i;
            if (actionGroup.name.equalsIgnoreCase("correction"))
                correction = i;

            i++;
        }

        ActionEntry sw = device.commands.get(on_off).entries.get(0);
        ActionEntry ctrl = device.commands.get(controll).entries.get(0);
        ActionEntry mod = device.commands.get(mode).entries.get(0);
        ActionEntry corr = device.commands.get(correction).entries.get(0);

        // on is recomputed on every bind rather than kept from an earlier one.
        on = false;

        // With no stored value, the state's open values decide: false=1 means on and heating,
        // true=1 with false=0 means cooling. The checks run in order, so the last match wins. With
        // no state the switch stays 0.
        if (sw.value == null) {

            if (isStateOnOff) {

                sw.value = 0;

                if (device.findState(DeviceChannel2.ChannelType.state) != null && device.findState(DeviceChannel2.ChannelType.state).getOpenValue(false) == 1 && device.findState(DeviceChannel2.ChannelType.state).getOpenValue(true) == 0) {
                    on = true;
                    sw.value = 1;
                }

                if (device.findState(DeviceChannel2.ChannelType.state) != null && device.findState(DeviceChannel2.ChannelType.state).getOpenValue(true) == 1 && device.findState(DeviceChannel2.ChannelType.state).getOpenValue(false) == 0) {

                    on = false;
                    sw.value = 2;
                }
                if (device.findState(DeviceChannel2.ChannelType.state) != null && device.findState(DeviceChannel2.ChannelType.state).getOpenValue(false) == 1 && device.findState(DeviceChannel2.ChannelType.state).getOpenValue(true) == 1) {
                    on = true;
                    sw.value = 1;
                }
            } else
                sw.value = false;

        } else if (sw.value instanceof String) {

            // A stored string follows the switch kind: it is parsed as an integer state for power
            // and as a boolean for on.
            if (isStateOnOff)
                sw.value = Integer.parseInt((String) sw.value);
            else
                sw.value = Boolean.parseBoolean((String) sw.value);
        }

        // Whatever the stored value, on is derived again from the state channel's open values,
        // using the same three checks with the last match winning. Example: false=1 and true=1
        // give on true, false=0 and true=1 give false, and any other pair leaves it false.
        if (device.findState(DeviceChannel2.ChannelType.state) != null) {

            if (device.findState(DeviceChannel2.ChannelType.state).getOpenValue(false) == 1 && device.findState(DeviceChannel2.ChannelType.state).getOpenValue(true) == 0) {
                on = true;
            }

            if (device.findState(DeviceChannel2.ChannelType.state).getOpenValue(true) == 1 && device.findState(DeviceChannel2.ChannelType.state).getOpenValue(false) == 0) {

                on = false;
            }

            if (device.findState(DeviceChannel2.ChannelType.state).getOpenValue(false) == 1 && device.findState(DeviceChannel2.ChannelType.state).getOpenValue(true) == 1) {
                on = true;
            }
        }

        // A boolean switch counts as mode 0 for the labels, which then choose cooling from on.
        int mode2 = sw.value instanceof Integer ? (Integer) sw.value : 0;
        // Fills the four preset temperature labels for heating or cooling before the rest of the
        // layout is bound.
        applyModeColor(dvLayout, mode2, on);

        if (ctrl.value == null) {

            // Without a stored control mode, an integer switch above 0 gives 4 and an integer
            // switch of 0 gives 0. A boolean switch always gives 4.
            ctrl.value = (sw.value instanceof Integer) ? ((int) sw.value > 0 ? 4 : 0) : 4;

        } else if (ctrl.value instanceof String) {
            // Touch mode is set only when the control mode arrives as a string: (false, true) for
            // 2 and (true, false) for anything else. Null or Integer values leave the arc's touch
            // mode unchanged.
            ctrl.value = Integer.parseInt((String) ctrl.value);
            if ((int) ctrl.value == 2)
                seekArc.setTouchMode(false, true);
            else
                seekArc.setTouchMode(true, false);
        }

        if (mod.value == null) {
            mod.value = 0;
        } else if (mod.value instanceof String) {
            mod.value = Integer.parseInt((String) mod.value);
        }

        // The correction always ends up a Double. It is 0.0 when missing, an Integer such as 2
        // becomes 2.0, and a string is parsed.
        if (corr.value == null) {
            corr.value = 0.0;
        } else if (corr.value instanceof Integer) {
            corr.value = Double.parseDouble(String.valueOf((int) corr.value));
        } else if (corr.value instanceof String) {
            corr.value = Double.parseDouble((String) corr.value);
        }

        ((TextView) dvLayout.findViewById(R.id.deviceName)).setText(device.name);
        dvLayout.findViewById(R.id.titleActualTemp).setVisibility(View.INVISIBLE);


        seekArc.setOnSeekArcChangeListener(new SeekBarListener(this, ctrl, dvLayout, thumb, seekArc, mod, sw, textView2, corr));

        // Only control modes 3 and 4 place the correction on the arc, at corr * 2 + 10, so
        // half-degree steps from -5 to 5 fill positions 0..20. Example: 1.5 gives 13 and -5 gives
        // 0. Other modes keep the centre position 10.
        if ((int) ctrl.value == 3 || (int) ctrl.value == 4)
            seekArc.setProgress((int) ((double) corr.value * 2) + 10);

        // The power icon starts off and lights for a true boolean or a nonzero integer state.
        dvLayout.findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
        iv.setImageResource(whiteMode ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat);

        if (sw.value instanceof Boolean && (boolean) sw.value) {
            iv.setImageResource(whiteMode ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);
            dvLayout.findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
        }
        if (sw.value instanceof Integer) {
            if ((int) sw.value != 0) {
                iv.setImageResource(whiteMode ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);
                dvLayout.findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
            }
            // An integer switch also lights the heat state for 1 or the cool state for 2. A value
            // of 0 lights neither.
            bindHeatCoolMode(dvLayout, (int) sw.value);
        }

        // The power listener gets the switch, mode, control and correction entries together with
        // the icon and the arc.
        dvLayout.findViewById(R.id.onOffPress).setOnClickListener(new PowerToggleListener(this, sw, dvLayout, iv, mod, ctrl, corr, seekArc));


        bindFanIcons(dvLayout);

        // The mode entry chooses the thumb colour and the lit preset icon. The same call runs
        // again after the preset listeners are attached.
        applyModeColor(dvLayout, (int) mod.value, thumb, seekArc);

        // Each of the four preset icons gets a listener with the thumb, the arc and the mode,
        // control and correction entries.
        dvLayout.findViewById(R.id.mode_min).setOnClickListener(new ModeOneClickListener(this, dvLayout, thumb, seekArc, mod, ctrl, corr));
        dvLayout.findViewById(R.id.mode_att).setOnClickListener(new ModeTwoClickListener(this, dvLayout, thumb, seekArc, mod, ctrl, corr));
        dvLayout.findViewById(R.id.mode_normal).setOnClickListener(new ModeThreeClickListener(this, dvLayout, thumb, seekArc, mod, ctrl, corr));
        dvLayout.findViewById(R.id.mode_comfort).setOnClickListener(new ModeFourClickListener(this, dvLayout, thumb, seekArc, mod, ctrl, corr));

        applyModeColor(dvLayout, (int) mod.value, thumb, seekArc);
        // The control entry lights one of the four control-mode icons. A value of 0, or any other
        // value, lights none.
        bindThermostatMode(dvLayout, (int) ctrl.value);

        dvLayout.findViewById(R.id.mode1Press).setOnClickListener(new ModeZeroClickListener(this, dvLayout, thumb, seekArc, mod, corr, ctrl));
        dvLayout.findViewById(R.id.mode2Press).setOnClickListener(new HolidayClickListener(this, seekArc, dvLayout, thumb, mod, corr, ctrl));
        dvLayout.findViewById(R.id.mode3Press).setOnClickListener(new ModeThreeSetClickListener(this, dvLayout, ctrl, seekArc));
        dvLayout.findViewById(R.id.mode4Press).setOnClickListener(new ModeFourSetClickListener(this, dvLayout, ctrl, seekArc));

        // The heat/cool toggle gets the switch entry and the arc.
        dvLayout.findViewById(R.id.heatCoolMode).setOnClickListener(new ModeToggleClickListener(this, sw, dvLayout, seekArc));

    }

    /**
     * Binds on and off buttons for a plain switch. When the device has more than four groups, it
     * also binds delayed on and off with time pickers.
     */
    public final void bindOnOffLayout(View dvLayout) {

        dvLayout.findViewById(R.id.automatLayout).setVisibility(View.GONE);
        dvLayout.findViewById(R.id.onOffLayout).setVisibility(View.VISIBLE);
        dvLayout.findViewById(R.id.onOffIconLayout).setVisibility(View.VISIBLE);

        NumberPicker numberPickerTimedOn = (NumberPicker) dvLayout.findViewById(R.id.numberPickerTimedOn);
        NumberPicker numberPickerTimedOff = (NumberPicker) dvLayout.findViewById(R.id.numberPickerTimedOff);
        Button btnSetTimedOn = (Button) dvLayout.findViewById(R.id.setTimedOn);
        Button btnSetTimedOff = (Button) dvLayout.findViewById(R.id.setTimedOff);
        Button on = (Button) dvLayout.findViewById(R.id.on);
        Button off = (Button) dvLayout.findViewById(R.id.off);

        // Unmatched names fall back to positions 0..4, so devices without these names must follow
        // that order; a device with no "on" group and fewer than five has nothing for on/off to set.
        int delayed_on_set_time_command = 0;
        int delayed_off_set_time_command = 1;
        int delayed_on_command = 2;
        int delayed_off_command = 3;
        int on_command = 4;

        // A time action on the device shows both timed rows, with pickers limited to 2..3600
        // seconds, and hides the icon. Without a time action, the icon shows instead.
        DeviceCommand tm = device.findAction(DeviceCommand.CommandKind.timeAction);

        if (tm != null) {

            numberPickerTimedOff.setMaxSeconds(3600);
            numberPickerTimedOff.setMinSeconds(2);
            numberPickerTimedOn.setMaxSeconds(3600);
            numberPickerTimedOn.setMinSeconds(2);
            dvLayout.findViewById(R.id.timedOnLayout).setVisibility(View.VISIBLE);
            dvLayout.findViewById(R.id.timedOffLayout).setVisibility(View.VISIBLE);
            dvLayout.findViewById(R.id.iconImage).setVisibility(View.GONE);
        } else {
            dvLayout.findViewById(R.id.timedOnLayout).setVisibility(View.GONE);
            dvLayout.findViewById(R.id.timedOffLayout).setVisibility(View.GONE);
            dvLayout.findViewById(R.id.iconImage).setVisibility(View.VISIBLE);
        }

        int i = 0;
        for (ActionGroup actionGroup : device.commands) {

            if (actionGroup.name.equalsIgnoreCase("delayed on: set time"))
                delayed_on_set_time_command = i;
            if (actionGroup.name.equalsIgnoreCase("delayed off: set time"))
                delayed_off_set_time_command = i;
            if (actionGroup.name.equalsIgnoreCase("delayed on"))
                delayed_on_command = i;
            if (actionGroup.name.equalsIgnoreCase("delayed off"))
                delayed_off_command = i;
            if (actionGroup.name.equalsIgnoreCase("on"))
                on_command = i;

            i++;
        }

        // Returning here leaves on and off without click listeners and the timed rows as they were
        // set above.
        if (on_command >= device.commands.size())
            return;

        ActionEntry on_ae = device.commands.get(on_command).entries.get(0);
        ActionEntry delayed_on_set_time_ae = null;
        ActionEntry delayed_off_set_time_ae = null;
        ActionEntry delayed_on_ae = null;
        ActionEntry delayed_off_ae = null;

        // Same coercion as the colour layout's demo entry: null becomes false, "1" or 1 become
        // true, other digits or integers become false, and other strings follow
        // Boolean.parseBoolean.
        if (on_ae.value == null) {
            on_ae.value = false;
        } else if (on_ae.value instanceof String) {
            if(NumberUtils.isDigits((String) on_ae.value))
                on_ae.value = Integer.parseInt((String) on_ae.value) == 1 ? true : false;
            else
                on_ae.value = Boolean.parseBoolean((String) on_ae.value);
        } else if (on_ae.value instanceof Integer)
            on_ae.value = (Integer) on_ae.value == 1 ? true : false;

        // Exactly one of the two buttons is solid: on when the entry is true, off otherwise.
        if ((boolean) on_ae.value) {

            on.setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            on.setTextColor(getResources().getColor(android.R.color.white));
            off.setBackgroundResource(whiteMode ? R.drawable.purple_button : R.drawable.blue_button);
            off.setTextColor(whiteMode ? getResources().getColor(R.color.white_grey_to_white_click) : getResources().getColor(android.R.color.white));
        } else {
            on.setBackgroundResource(whiteMode ? R.drawable.purple_button : R.drawable.blue_button);
            on.setTextColor(whiteMode ? getResources().getColor(R.color.white_grey_to_white_click) : getResources().getColor(android.R.color.white));
            off.setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            off.setTextColor(getResources().getColor(android.R.color.white));

        }

        // Five or more commands are taken to mean the delayed commands exist. Otherwise those
        // entries stay null and their layouts are hidden.
        if (device.commands.size() > 4) {

            delayed_on_set_time_ae = device.commands.get(delayed_on_set_time_command).entries.get(0);
            delayed_off_set_time_ae = device.commands.get(delayed_off_set_time_command).entries.get(0);
            delayed_on_ae = device.commands.get(delayed_on_command).entries.get(0);
            delayed_off_ae = device.commands.get(delayed_off_command).entries.get(0);

            // Missing delay times start at 2 seconds, which matches the minimum set above for a
            // time action.
            if (delayed_on_set_time_ae.value == null) {
                delayed_on_set_time_ae.value = 2;
            } else if (delayed_on_set_time_ae.value instanceof String) {
                delayed_on_set_time_ae.value = Integer.parseInt((String) delayed_on_set_time_ae.value);
            }

            if (delayed_off_set_time_ae.value == null) {
                delayed_off_set_time_ae.value = 2;
            } else if (delayed_off_set_time_ae.value instanceof String) {
                delayed_off_set_time_ae.value = Integer.parseInt((String) delayed_off_set_time_ae.value);
            }

            if (delayed_on_ae.value == null) {
                delayed_on_ae.value = false;
            } else if (delayed_on_ae.value instanceof Integer) {
                delayed_on_ae.value = (Integer) delayed_on_ae.value == 1 ? true : false;
            } else if (delayed_on_ae.value instanceof String) {

                delayed_on_ae.value = Boolean.parseBoolean((String) delayed_on_ae.value);
            }

            if (delayed_off_ae.value == null) {
                delayed_off_ae.value = false;
            } else if (delayed_off_ae.value instanceof Integer) {
                delayed_off_ae.value = (Integer) delayed_off_ae.value == 1 ? true : false;
            } else if (delayed_off_ae.value instanceof String) {

                delayed_off_ae.value = Boolean.parseBoolean((String) delayed_off_ae.value);
            }

            // The pickers are filled even when no time action was found, in which case their rows
            // were already hidden above.
            numberPickerTimedOn.setSeconds((int) delayed_on_set_time_ae.value);
            numberPickerTimedOff.setSeconds((int) delayed_off_set_time_ae.value);

            // An active delayed on clears the on entry to null, outlines both direct buttons and
            // disables them, so neither direct choice shows as set. The delayed off branch below
            // does the same.
            if ((boolean) delayed_on_ae.value) {

                btnSetTimedOn.setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
                btnSetTimedOn.setTextColor(getResources().getColor(android.R.color.white));
                on_ae.value = null;
                off.setBackgroundResource(whiteMode ? R.drawable.purple_button : R.drawable.blue_button);
                off.setTextColor(whiteMode ? getResources().getColor(R.color.white_grey_to_white_click) : getResources().getColor(android.R.color.white));
                on.setBackgroundResource(whiteMode ? R.drawable.purple_button : R.drawable.blue_button);
                on.setTextColor(whiteMode ? getResources().getColor(R.color.white_grey_to_white_click) : getResources().getColor(android.R.color.white));
                on.setEnabled(false);
                off.setEnabled(false);
            }
            if ((boolean) delayed_off_ae.value) {

                btnSetTimedOff.setBackgroundResource(whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
                btnSetTimedOff.setTextColor(getResources().getColor(android.R.color.white));
                on_ae.value = null;
                off.setBackgroundResource(whiteMode ? R.drawable.purple_button : R.drawable.blue_button);
                off.setTextColor(whiteMode ? getResources().getColor(R.color.white_grey_to_white_click) : getResources().getColor(android.R.color.white));
                on.setBackgroundResource(whiteMode ? R.drawable.purple_button : R.drawable.blue_button);
                on.setTextColor(whiteMode ? getResources().getColor(R.color.white_grey_to_white_click) : getResources().getColor(android.R.color.white));
                on.setEnabled(false);
                off.setEnabled(false);

            }

            // Each picker listener gets its time entry and its picker.
            numberPickerTimedOn.setOnSecondsChangeListener(new CoolingSecondsListener(this, delayed_on_set_time_ae, numberPickerTimedOn));
            numberPickerTimedOff.setOnSecondsChangeListener(new AltSecondsPickerListener(this, delayed_off_set_time_ae, numberPickerTimedOff));

            // Each delayed button's listener gets its own entries and button, the on and off
            // buttons, the opposite delayed entry and button, and the on entry.
            btnSetTimedOn.setOnClickListener(new ModeButtonClickListener(this, delayed_on_ae, delayed_on_set_time_ae, numberPickerTimedOn, btnSetTimedOn, on, off, delayed_off_ae, btnSetTimedOff, on_ae));
            btnSetTimedOff.setOnClickListener(new AltModeButtonClickListener(this, delayed_off_ae, delayed_off_set_time_ae, numberPickerTimedOff, btnSetTimedOff, on, off, delayed_on_ae, btnSetTimedOn, on_ae));

        } else {

            // Hides the timed rows again, even when a time action showed them above.
            dvLayout.findViewById(R.id.timedOnLayout).setVisibility(View.GONE);
            dvLayout.findViewById(R.id.timedOffLayout).setVisibility(View.GONE);
        }

        // The on and off buttons share the on entry and both button views.
        on.setOnClickListener(new OnSelectClickListener(this, on_ae, off, on));
        off.setOnClickListener(new ResetClickListener(this, on_ae, off, on));
    }

    /**
     * Lights the heat state for 1 or the cool state for 2. Any other mode changes nothing, so the
     * layout keeps its current look.
     */
    public final void bindHeatCoolMode(View dvLayout, int mode) {

        if (mode == 1) {

            dvLayout.findViewById(R.id.heatCoolModeOn).setVisibility(View.VISIBLE);
            ((ImageView) dvLayout.findViewById(R.id.heatCoolModeOn)).setImageResource(whiteMode ? R.drawable.w_topeni_stav_vyber_cervena : R.drawable.cerveny_vyber);
            ((ImageView) dvLayout.findViewById(R.id.heatCoolModeIcon)).setImageResource(whiteMode ? R.drawable.w_topeni_stav_topi_on : R.drawable.stav_topeni_topi_on);
        }

        if (mode == 2) {
            dvLayout.findViewById(R.id.heatCoolModeOn).setVisibility(View.VISIBLE);
            ((ImageView) dvLayout.findViewById(R.id.heatCoolModeOn)).setImageResource(whiteMode ? R.drawable.w_topeni_stav_vyber_modra : R.drawable.zvyrazneni_obdelnik_on);
            ((ImageView) dvLayout.findViewById(R.id.heatCoolModeIcon)).setImageResource(whiteMode ? R.drawable.w_topeni_stav_chladi_on : R.drawable.stav_topeni_chladi_on);
        }
    }

    public final void bindSafeOn(View dvLayout) {


    }

    /**
     * Paints all twenty level dots grey: five levels, two dots each, for the up and the down
     * directions. refreshArrows calls it. The lines for the second down dots invert the test but
     * pick the same image for each value of whiteMode.
     */
    public final void bindLevelIcons(View dvLayout) {

        ((ImageView) dvLayout.findViewById(R.id.up1_1)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
        ((ImageView) dvLayout.findViewById(R.id.up1_2)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
        ((ImageView) dvLayout.findViewById(R.id.up2_1)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
        ((ImageView) dvLayout.findViewById(R.id.up2_2)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
        ((ImageView) dvLayout.findViewById(R.id.up3_1)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
        ((ImageView) dvLayout.findViewById(R.id.up3_2)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
        ((ImageView) dvLayout.findViewById(R.id.up4_1)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
        ((ImageView) dvLayout.findViewById(R.id.up4_2)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
        ((ImageView) dvLayout.findViewById(R.id.up5_1)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
        ((ImageView) dvLayout.findViewById(R.id.up5_2)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
        ((ImageView) dvLayout.findViewById(R.id.down1_1)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
        ((ImageView) dvLayout.findViewById(R.id.down1_2)).setImageResource(!whiteMode ? R.drawable.sedy_puntik_1 : R.drawable.w_alarm_sedy_puntik_1);
        ((ImageView) dvLayout.findViewById(R.id.down2_1)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
        ((ImageView) dvLayout.findViewById(R.id.down2_2)).setImageResource(!whiteMode ? R.drawable.sedy_puntik_2 : R.drawable.w_alarm_sedy_puntik_2);
        ((ImageView) dvLayout.findViewById(R.id.down3_1)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
        ((ImageView) dvLayout.findViewById(R.id.down3_2)).setImageResource(!whiteMode ? R.drawable.sedy_puntik_3 : R.drawable.w_alarm_sedy_puntik_3);
        ((ImageView) dvLayout.findViewById(R.id.down4_1)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
        ((ImageView) dvLayout.findViewById(R.id.down4_2)).setImageResource(!whiteMode ? R.drawable.sedy_puntik_4 : R.drawable.w_alarm_sedy_puntik_4);
        ((ImageView) dvLayout.findViewById(R.id.down5_1)).setImageResource(whiteMode ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
        ((ImageView) dvLayout.findViewById(R.id.down5_2)).setImageResource(!whiteMode ? R.drawable.sedy_puntik_5 : R.drawable.w_alarm_sedy_puntik_5);
    }

    /**
     * Returns the four preset icons to their off images. applyModeColor calls it before lighting
     * one.
     */
    public final void bindFanIcons(View dvLayout) {

        ((ImageView) dvLayout.findViewById(R.id.mode_min)).setImageResource(whiteMode ? R.drawable.w_topeni_minimum_off : R.drawable.topeni_minimum_off);
        ((ImageView) dvLayout.findViewById(R.id.mode_att)).setImageResource(whiteMode ? R.drawable.w_topeni_utlum_off : R.drawable.topeni_utlum_off);
        ((ImageView) dvLayout.findViewById(R.id.mode_normal)).setImageResource(whiteMode ? R.drawable.w_topeni_normal_off : R.drawable.topeni_normal_off);
        ((ImageView) dvLayout.findViewById(R.id.mode_comfort)).setImageResource(whiteMode ? R.drawable.w_topeni_komfort_off : R.drawable.topeni_komfort_off);
    }

    /**
     * Binds the alarm as lock and unlock icons with labels, driven by the disarm entry: false
     * shows armed and true shows disarmed. The disarm group falls back to position 4.
     */
    public final void bindAlarm(View dvLayout) {

        ImageView unlock = (ImageView) dvLayout.findViewById(R.id.unlockIcon);
        ImageView lock = (ImageView) dvLayout.findViewById(R.id.lockIcon);

        int command = 4;

        int i = 0;
        for (ActionGroup dc : device.commands) {
            if (dc.name.equalsIgnoreCase("disarm"))
                command = i;

            i++;
        }

        ActionEntry send = device.commands.get(command).entries.get(0);

        if (send.value == null) {
            send.value = false;

        } else if (send.value instanceof Integer) {
            send.value = (Integer) send.value == 1 ? true : false;
        } else if (send.value instanceof String) {
            if(NumberUtils.isDigits((String) send.value))
                send.value = Integer.parseInt((String) send.value) == 1 ? true : false;
            else
                send.value = Boolean.parseBoolean((String) send.value);
        }

        // The alarm's shared flag is the disarm value itself, so isDown and getSelection report
        // true while the alarm is disarmed.
        on = (boolean) send.value;

        // Schedules ArrowBlinker 200 ms after binding. onClick removes it before cancelling.
        startAutoHide(dvLayout);

        ((ImageView) dvLayout.findViewById(R.id.alarmIcon)).setImageResource(IconResolver.resolveDeviceIcon(device.icon)[0]);
        ((TextView) dvLayout.findViewById(R.id.alarmName)).setText(device.name);

        // The detection indicator is not shown in this layout.
        dvLayout.findViewById(R.id.detect).setVisibility(View.GONE);

        // Armed: the lock side is lit and labelled armed, and the unlock side offers disarm.
        if ((boolean) send.value == false) {

            lock.setImageResource(whiteMode ? R.drawable.w_alarm_zamek_zamkly_sedy : R.drawable.bily_zamek_zamkly);
            unlock.setImageResource(whiteMode ? R.drawable.w_alarm_zamek_odemceny_svsedy : R.drawable.sedy_zamek_odemceny);
            ((TextView) dvLayout.findViewById(R.id.lock)).setText(getString(R.string.alarmArmed));
            ((TextView) dvLayout.findViewById(R.id.lock)).setTextColor(whiteMode ? getResources().getColor(R.color.purple) : getResources().getColor(android.R.color.holo_blue_light));
            ((TextView) dvLayout.findViewById(R.id.unlock)).setText(getString(R.string.alarmDisarm));
            ((TextView) dvLayout.findViewById(R.id.unlock)).setTextColor(whiteMode ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));

        } else {

            // Disarmed: the unlock side is lit and labelled disarmed, and the lock side offers
            // arm.
            lock.setImageResource(whiteMode ? R.drawable.w_alarm_zamek_zamkly_svsedy : R.drawable.sedy_zamek_zamkly);
            unlock.setImageResource(whiteMode ? R.drawable.w_alarm_zamek_odemceny_sedy : R.drawable.bily_zamek_odemceny);
            ((TextView) dvLayout.findViewById(R.id.lock)).setText(getString(R.string.alarmArm));
            ((TextView) dvLayout.findViewById(R.id.lock)).setTextColor(whiteMode ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
            ((TextView) dvLayout.findViewById(R.id.unlock)).setText(getString(R.string.alarmDisarmed));
            ((TextView) dvLayout.findViewById(R.id.unlock)).setTextColor(whiteMode ? getResources().getColor(R.color.purple) : getResources().getColor(android.R.color.holo_blue_light));
        }


        // These are touch listeners rather than click listeners. Each gets the disarm entry, both
        // icons and the layout.
        dvLayout.findViewById(R.id.alarmLockTouch).setOnTouchListener(new LockTouchListener(this, send, lock, unlock, dvLayout));
        dvLayout.findViewById(R.id.alarmUnlockTouch).setOnTouchListener(new LockTouchListener2(this, send, lock, unlock, dvLayout));
    }

    /**
     * Colours the thermostat thumb and lights one preset icon for modes 1..4. Mode 0 uses the
     * plain thumb colour with all icons off. Any other mode leaves col at 0, which is fully
     * transparent, and all icons off.
     */
    public final void applyModeColor(View dvLayout, int mode, Drawable thumb, CircularSeekBar seekArc) {
        int col = 0;

        // Resetting first leaves at most one preset icon lit.
        bindFanIcons(dvLayout); //reset

        switch (mode) {

            case 0:
                col = whiteMode ? getResources().getColor(R.color.purple) : Color.WHITE;
                bindFanIcons(dvLayout); //reset
                break;

            case 1:
                col = whiteMode ? Color.rgb(28, 187, 212) : Color.rgb(0, 192, 243);
                ((ImageView) dvLayout.findViewById(R.id.mode_min)).setImageResource(whiteMode ? R.drawable.w_topeni_minimum_off2 : R.drawable.topeni_minimum_on);
                break;

            case 2:
                col = whiteMode ? Color.rgb(123, 186, 136) : Color.rgb(147, 162, 108);
                ((ImageView) dvLayout.findViewById(R.id.mode_att)).setImageResource(whiteMode ? R.drawable.w_topeni_utlum_off2 : R.drawable.topeni_utlum_on);
                break;

            case 3:
                col = whiteMode ? Color.rgb(255, 197, 65) : Color.rgb(245, 134, 60);
                ((ImageView) dvLayout.findViewById(R.id.mode_normal)).setImageResource(whiteMode ? R.drawable.w_topeni_normal_off2 : R.drawable.topeni_normal_on);
                break;

            case 4:
                col = whiteMode ? Color.rgb(255, 89, 69) : Color.rgb(238, 45, 38);
                ((ImageView) dvLayout.findViewById(R.id.mode_comfort)).setImageResource(whiteMode ? R.drawable.w_topeni_komfort_off2 : R.drawable.topeni_komfort_on);
                break;

        }
        if (thumb instanceof GradientDrawable)
            ((GradientDrawable) thumb).setColor(col);

        // The recoloured drawable is set back on the arc.
        seekArc.setmThumb(thumb);
    }

    /**
     * Sets the four preset temperature labels. Mode 0 uses !on to choose cooling and mode 2 means
     * cooling. The labels need the mainProgram state with at least four temperatures; without
     * that state they are left as they are.
     */
    public final void applyModeColor(View dvLayout, int mode, boolean on) {

        if (device.findState(DeviceChannel2.ChannelType.mainProgram) == null) {
            return;
        }

        // Falls back to the last chosen heat/cool mode when none is given
        if (heatMode > 0 && mode == 0) {
            mode = heatMode;
        }

        // Example: mode 0 with on false means cooling, mode 1 means heating and mode 2 means
        // cooling, after heatMode may have replaced a 0. Each label divides the converted value by
        // 100 and swaps any dot for a comma.
        boolean cooling = mode == 0 ? !on : mode == 2;

        ((TextView) dvLayout.findViewById(R.id.minimumTemp)).setText(String.valueOf(Formats.convertTemperature(device.findState(DeviceChannel2.ChannelType.mainProgram).values[0], cooling) / 100L).replace(".", ","));
        ((TextView) dvLayout.findViewById(R.id.attentuationTemp)).setText(String.valueOf(Formats.convertTemperature(device.findState(DeviceChannel2.ChannelType.mainProgram).values[1], cooling) / 100L).replace(".", ","));
        ((TextView) dvLayout.findViewById(R.id.normalTemp)).setText(String.valueOf(Formats.convertTemperature(device.findState(DeviceChannel2.ChannelType.mainProgram).values[2], cooling) / 100L).replace(".", ","));
        ((TextView) dvLayout.findViewById(R.id.comfortTemp)).setText(String.valueOf(Formats.convertTemperature(device.findState(DeviceChannel2.ChannelType.mainProgram).values[3], cooling) / 100L).replace(".", ","));
    }

    // Maps a position on the 0..1530 hue loop to its colour
    public int rgbForHue(int hs) {
        // Positions outside every branch keep all three channels at 0, so any position from 1531
        // up gives black.
        int r = 0;
        int g = 0;
        int b = 0;

        // Positions 0..255 lower green from 255 to 0 with red and blue full: 0 is white and 255 is
        // 255, 0, 255.
        if (hs < 256) {
            r = 255;
            g = 255 - hs;
            b = 255;
        } else if (hs < 511) {
            // For hs 256..510, hs-255 is 1..255, so red steps from 254 down to 0, reaching pure
            // blue at 510.
            r = 255 - (hs - 255);
            g = 0;
            b = 255;
        } else if (hs < 766) {
            // Positions 511..765 raise green from 1 to 255 with blue full, reaching cyan at 765.
            r = 0;
            g = hs - 510;
            b = 255;
        } else if (hs < 1021) {
            r = 0;
            g = 255;
            // For 766..1020, hs%765 runs 1..255, so blue falls from 254 to 0 and reaches pure
            // green at 1020.
            b = 255-hs%765;
        } else if (hs < 1276) {
            // For 1021..1275, hs%1020 runs 1..255, so red rises to full and reaches yellow at
            // 1275.
            r =    hs%1020;
            g = 255;
            b = 0;
        } else if (hs < 1531) {
            r = 255;
            // For 1276..1530, hs%1275 runs 1..255, so green falls to 0 and reaches red at 1530.
            g = 255-hs%1275;
            b = 0;
        }
        return Color.rgb ( r, g, b );
    }

    // Finds the hue loop position of the given colour, the last position if none matches
    public int hueFromRgb(int r, int g, int b) {
        // Scans linearly through up to 1531 rgbForHue calls, and the first position with an equal
        // colour wins. Example: 0, 0, 255 first appears at 510, and a colour off the loop such as
        // 128, 128, 128 yields 1530.
        int k = 0;
        for (int i = 0; i < 1531; i++) {

            k = i;

            if(rgbForHue(i)==Color.rgb(r,g,b))
                break;
        }

        return k;
    }

    /**
     * Scales a raw 0..255 value to a percent and truncates the result: 255 gives 100, 128 gives 50
     * and 2 gives 0. The parameter holds the raw value, not a percent.
     */
    public final int percentFromByte(int percent) {
        return (int) ((double) percent / 255d * 100d);
    }


    /**
     * Lights one control-mode icon for mod values 1..4 after resetting all four. A mod of 0, or
     * any other value, leaves all of them off.
     */
    public final void bindThermostatMode(View dv, int mod) {

        bindModeIcons(dv);

        switch (mod) {

            case 0:
                break;

            case 1:
                ((ImageView) dv.findViewById(R.id.mode1)).setImageResource(whiteMode ? R.drawable.w_termostat_cas_on : R.drawable.cas_on);
                dv.findViewById(R.id.mode1On).setVisibility(View.VISIBLE);
                break;

            case 2:
                ((ImageView) dv.findViewById(R.id.mode2)).setImageResource(whiteMode ? R.drawable.w_termostat_odchod_on : R.drawable.oschod_on);
                dv.findViewById(R.id.mode2On).setVisibility(View.VISIBLE);
                break;

            case 3:
                ((ImageView) dv.findViewById(R.id.mode3)).setImageResource(whiteMode ? R.drawable.w_termostat_manual_on : R.drawable.manual_on);
                dv.findViewById(R.id.mode3On).setVisibility(View.VISIBLE);
                break;

            case 4:
                ((ImageView) dv.findViewById(R.id.mode4)).setImageResource(whiteMode ? R.drawable.w_termostat_zpozdeni_on : R.drawable.zpozdeni_on);
                dv.findViewById(R.id.mode4On).setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Shows the heat (1) or cool (2) icon unlit with its highlight hidden, and records the choice
     * in heatMode. The label overload of applyModeColor later uses heatMode in place of a mode of
     * 0. Other values change nothing.
     */
    public final void setHeatCoolState(View dvLayout, int heatCoolMode) {

        if (heatCoolMode == 1) {

            dvLayout.findViewById(R.id.heatCoolModeOn).setVisibility(View.INVISIBLE);
            ((ImageView) dvLayout.findViewById(R.id.heatCoolModeIcon)).setImageResource(whiteMode ? R.drawable.w_topeni_stav_topi_off : R.drawable.stav_topeni_topi_off);
            heatMode = 1;
        }

        if (heatCoolMode == 2) {
            dvLayout.findViewById(R.id.heatCoolModeOn).setVisibility(View.INVISIBLE);
            ((ImageView) dvLayout.findViewById(R.id.heatCoolModeIcon)).setImageResource(whiteMode ? R.drawable.w_topeni_stav_chladi_off : R.drawable.stav_topeni_chladi_off);
            heatMode = 2;
        }
    }

    /**
     * Used by bindColorControls and by the static setViewBackground wrappers.
     */
    public final void setViewBackground(View dvLayout, int resId, int resIdBackground) {

        dvLayout.findViewById(resId).setBackgroundResource(resIdBackground);
    }

    public final void setSeekBarProgress(CircularSeekBar seekBar, int progress) {

        seekBar.setProgress(progress);
    }

    /**
     * Takes a resolved colour value, not a resource id. bindColorControls passes it the result of
     * getResources().getColor.
     */
    public final void setTextColor2(View dvLayout, int resId, int resIdColor) {

        ((TextView) dvLayout.findViewById(resId)).setTextColor(resIdColor);
    }

    /**
     * Must be called before the dialog can be cancelled, because onCancel is the only place the
     * listener is used.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Uses the no-argument Handler constructor, which binds to the calling thread's Looper. Both
     * handler and r are kept in fields so onClick can remove the post.
     */
    public final void startAutoHide(View dvLayout) {

        handler = new Handler();
        r = new ArrowBlinker(this, dvLayout);

        handler.postDelayed(r, 200);
    }

    /**
     * Labels the right box, sets its arrow image and routes its clicks to onClick. Only layouts
     * that call this can page forward.
     */
    public final void setRightControlText(View dvLayout, int resId) {

        ((TextView) dvLayout.findViewById(R.id.controlBoxRightText)).setText(getString(resId));
        ((ImageView) dvLayout.findViewById(R.id.controlBoxRightImage)).setImageResource(whiteMode ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
        dvLayout.findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }

    /**
     * Labels the left box, sets its image and routes its clicks to onClick, which pages back or
     * cancels.
     */
    public final void setLeftControlText(View dvLayout, int resId) {

        ((TextView) dvLayout.findViewById(R.id.controlBoxLeftText)).setText(getString(resId));
        ((ImageView) dvLayout.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteMode ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        dvLayout.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    public boolean isWhiteMode() {
        return whiteMode;
    }

    public boolean isOn() {
        return on;
    }

    public int getHeatMode() {
        return heatMode;
    }

    public Device getDevice() {
        return device;
    }

    public int colorAt(int progress) {
        return rgbForHue(progress);
    }

    public int scaledColor(int level) {
        return colorForLevel(level);
    }

    /**
     * isWhiteMode, isWhiteTheme and isHighlighted all return the same whiteMode field.
     */
    public static boolean isWhiteMode(DeviceControlDialog dialog) {
        return dialog.whiteMode;
    }

    public static boolean isWhiteTheme(DeviceControlDialog dialog) {
        return dialog.whiteMode;
    }

    public static boolean isHighlighted(DeviceControlDialog dialog) {
        return dialog.whiteMode;
    }

    /**
     * isOn, isDown and getSelection all read the single on field, and setOn writes it.
     */
    public static boolean isOn(DeviceControlDialog dialog) {
        return dialog.on;
    }

    public static void setOn(DeviceControlDialog dialog, boolean on) {
        dialog.on = on;
    }

    // The arrows point down while the alarm is disarmed (on), as arming is a swipe down
    public static boolean isDown(DeviceControlDialog dialog) {
        return dialog.on;
    }

    public static boolean getSelection(DeviceControlDialog dialog) {
        return dialog.on;
    }

    public static float getBrightness(DeviceControlDialog dialog) {
        return dialog.brightness;
    }

    public static void setBrightness(DeviceControlDialog dialog, float brightness) {
        dialog.brightness = brightness;
    }

    public static float getHueLevel(DeviceControlDialog dialog) {
        return dialog.hueLevel;
    }

    public static void setHueLevel(DeviceControlDialog dialog, float hueLevel) {
        dialog.hueLevel = hueLevel;
    }

    /**
     * Returns the built Device. getHeatCoolSettings below returns the Device2 unit, which is null
     * for the Device factory.
     */
    public static Device getDevice(DeviceControlDialog dialog) {
        return dialog.device;
    }

    public static Device2 getHeatCoolSettings(DeviceControlDialog dialog) {
        return dialog.unit;
    }

    /**
     * The holiday program of the area: its holiday state, or for an RF area the holiday schedule
     * it names.
     */
    public static DeviceChannel2 getRequest(DeviceControlDialog dialog) {
        // Without a holiday state, each call makes a new channel that is not stored on the device.
        // Its value is the unit's schedule2, or null when there is no unit.
        DeviceChannel2 holiday = dialog.device.findState(DeviceChannel2.ChannelType.holiday);
        if (holiday == null) {
            holiday = new DeviceChannel2();
            holiday.value = dialog.unit != null ? dialog.unit.schedule2 : null;
        }
        return holiday;
    }

    /**
     * Null unless startAutoHide has run for this dialog.
     */
    public static Handler getHandler(DeviceControlDialog dialog) {
        return dialog.handler;
    }

    /**
     * Resets every level dot to grey through bindLevelIcons.
     */
    public static void refreshArrows(DeviceControlDialog dialog, View dvLayout) {
        dialog.bindLevelIcons(dvLayout);
    }

    public static void setBarProgress(DeviceControlDialog dialog, CircularSeekBar seekBar, int progress) {
        dialog.setSeekBarProgress(seekBar, progress);
    }

    /**
     * These setters are aliases: two forward to setViewBackground and four forward to
     * setTextColor2, which expects a resolved colour.
     */
    public static void setViewBackground(DeviceControlDialog dialog, View dvLayout, int resId, int resIdBackground) {
        dialog.setViewBackground(dvLayout, resId, resIdBackground);
    }

    public static void setViewBackgroundInt(DeviceControlDialog dialog, View dvLayout, int resId, int resIdBackground) {
        dialog.setViewBackground(dvLayout, resId, resIdBackground);
    }

    public static void setTextColor(DeviceControlDialog dialog, View dvLayout, int resId, int color) {
        dialog.setTextColor2(dvLayout, resId, color);
    }

    public static void setTextColorById(DeviceControlDialog dialog, View dvLayout, int resId, int color) {
        dialog.setTextColor2(dvLayout, resId, color);
    }

    public static void setViewTextColor(DeviceControlDialog dialog, View dvLayout, int resId, int color) {
        dialog.setTextColor2(dvLayout, resId, color);
    }

    public static void setLabelColor(DeviceControlDialog dialog, View dvLayout, int resId, int color) {
        dialog.setTextColor2(dvLayout, resId, color);
    }

    /**
     * These two forward to the thumb overload of applyModeColor, and updateTempLabels forwards to
     * the label overload.
     */
    public static void applyModeColor(DeviceControlDialog dialog, View dvLayout, int mode, Drawable thumb, CircularSeekBar seekArc) {
        dialog.applyModeColor(dvLayout, mode, thumb, seekArc);
    }

    public static void applyModeColorStatic(DeviceControlDialog dialog, View dvLayout, int mode, Drawable thumb, CircularSeekBar seekArc) {
        dialog.applyModeColor(dvLayout, mode, thumb, seekArc);
    }

    public static void updateTempLabels(DeviceControlDialog dialog, View dvLayout, int mode, boolean on) {
        dialog.applyModeColor(dvLayout, mode, on);
    }

    /**
     * setModeState and bindDeviceIcons light one control mode, while resetModes and
     * bindThermostatModes only reset the four icons.
     */
    public static void setModeState(DeviceControlDialog dialog, View dvLayout, int mode) {
        dialog.bindThermostatMode(dvLayout, mode);
    }

    public static void bindDeviceIcons(DeviceControlDialog dialog, View dvLayout, int mode) {
        dialog.bindThermostatMode(dvLayout, mode);
    }

    public static void resetModes(DeviceControlDialog dialog, View dvLayout) {
        dialog.bindModeIcons(dvLayout);
    }

    public static void bindThermostatModes(DeviceControlDialog dialog, View dvLayout) {
        dialog.bindModeIcons(dvLayout);
    }

    public static void bindFanIconsStatic(DeviceControlDialog dialog, View dvLayout) {
        dialog.bindFanIcons(dvLayout);
    }

    /**
     * bindHeatCoolMode and showMode light the heat or cool state. applyHeatMode shows it unlit and
     * records heatMode.
     */
    public static void bindHeatCoolMode(DeviceControlDialog dialog, View dvLayout, int mode) {
        dialog.bindHeatCoolMode(dvLayout, mode);
    }

    public static void showMode(DeviceControlDialog dialog, View dvLayout, int mode) {
        dialog.bindHeatCoolMode(dvLayout, mode);
    }

    public static void applyHeatMode(DeviceControlDialog dialog, View dvLayout, int heatCoolMode) {
        dialog.setHeatCoolState(dvLayout, heatCoolMode);
    }

    // The four preset temperatures of the program, the cooling ones when cooling
    public static void showProgram(DeviceControlDialog dialog, View dvLayout, int mode, ThermostatProgram program, boolean on) {
        // Example: mode 0 with on true means heating, so each level's minTemp is shown. Mode 2
        // shows each maxTemp.
        boolean cooling = mode == 0 ? !on : mode == 2;
        int[] labels = new int[]{R.id.minimumTemp, R.id.attentuationTemp, R.id.normalTemp, R.id.comfortTemp};
        for (int i = 0; i < labels.length; i++) {
            // A null program or a null level shows "0". A non-null program needs at least four
            // temperature levels.
            ThermostatProgram.TemperatureLevel level = program != null ? program.temperatureLevels[i] : null;
            ((TextView) dvLayout.findViewById(labels[i])).setText(level == null ? "0" : String.valueOf(cooling ? level.maxTemp : level.minTemp).replace(".", ","));
        }
    }
}
