/*
 * Drives the screen for creating or editing a device schedule. onCreate picks the schedule: a
 * stored copy found by server id, one passed in from the guide, or a new one that is made a cloud
 * schedule when CLOUD_CONNECTED is enabled. setupViews fills the name, controller and device
 * fields, and ModeAdapter lists the schedule's levels. Device and controller choices come back
 * from picker dialogs, and onEvent rebuilds the schedule when the chosen product type changes. The
 * cloud flag decides which device list and array are used, and save validates everything before
 * handing over to ActivityDeviceTimeSchedule.
 */
package app.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.Fragment;
import app.device.listener.ActionListener;
import app.device.listener.ActionListener.CallbackEvent;
import app.device.listener.DeviceScheduleHost;
import app.device.listener.ScheduleNameListener;
import app.loader.CloudDeviceContract;
import app.loader.ElanContract;
import app.loader.ScheduleContract;
import app.model.Device;
import app.model.DeviceInfo;
import app.model.Device3;
import app.model.Device2;
import app.model.Schedule;
import app.prefs.FeatureFlags;
import app.prefs.IconResolver;
import app.prefs.ScheduleLimits;
import app.room.adapter.DevicePickerDialog;
import app.room.adapter.DevicePickerFragment;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;
import cz.dratemex.ihcmarf.view.RoundRect;

import java.util.ArrayList;
import java.util.List;

public class DeviceScheduleFragment extends Fragment implements ScheduleNameListener, ActionListener, View.OnClickListener {
    public ListView scheduleList;
    public ModeAdapter modeAdapter;
    /**
     * Local devices chosen for the schedule. They are filled from a stored schedule in setupViews
     * or from the picker in onEvent, and written to schedule.devices on save.
     */
    public List<Device2> selectedDevices = new ArrayList<Device2>();
    /**
     * Starts true and becomes false once a stored schedule is loaded. onEvent sets it back to true
     * when the selected product type changes. When true, onEvent rebuilds the schedule and save
     * applies the schedule count limit.
     */
    public boolean isNewSchedule = true;
    public boolean fromGuide = false;
    /**
     * Product type of the current selection. It decides which levels ModeAdapter drops and how it
     * draws them, and onEvent compares against it to detect a type change.
     */
    public Device2.ProductType deviceType;

    public DeviceScheduleHost listener;
    public Schedule schedule;

    public EditText nameInput;
    public TextView elanView, cloudDeviceView;
    /**
     * Cloud counterpart of selectedDevices, written to schedule.channels on save.
     */
    public List<Device> selectedCloudDevices = new ArrayList<Device>();


    /**
     * A null id sends onCreate to the guide or new-schedule path. An id with no stored match also
     * produces a new schedule.
     */
    public static DeviceScheduleFragment newInstance(String id) {
        DeviceScheduleFragment sf = new DeviceScheduleFragment();
        Bundle b = new Bundle();
        b.putString("schedule_id", id);
        sf.setArguments(b);
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate reads the arguments without a null check, so the fragment must be created with
        // arguments. The guide supplies fromGuide together with a serialized deviceSchedule. That
        // schedule is replaced below if a schedule_id is also present.
        if (getArguments().containsKey("fromGuide")) {
            fromGuide = getArguments().getBoolean("fromGuide");
            schedule = (Schedule) getArguments().getSerializable("deviceSchedule");
        }

        String sid = getArguments().getString("schedule_id");
        if (sid != null) {
            schedule = ScheduleContract.findByServerId(sid);
            isNewSchedule = false;

            // The id has no stored match, so a fresh schedule is used. It becomes a cloud schedule
            // when the CLOUD_CONNECTED feature is enabled.
            if (schedule == null) {
                schedule = new Schedule();
                isNewSchedule = true;

                if (FeatureFlags.INSTANCE.isEnabled("CLOUD_CONNECTED")) {
                    schedule.isCloud = true;
                }
            } else {
                // A non-empty device array of the stored copy is also placed in targetChannels for
                // cloud schedules or extraDevices for local ones.
                if (schedule.isCloud) {
                    if (schedule.channels.length > 0) {
                        schedule.targetChannels = schedule.channels;
                    }
                } else {
                    if (schedule.devices.length > 0) {
                        schedule.extraDevices = schedule.devices;
                    }
                }
            }
        } else {
            // With no id and no guide schedule, the same fresh-schedule setup as above applies.
            if (schedule == null) {
                schedule = new Schedule();

                if (FeatureFlags.INSTANCE.isEnabled("CLOUD_CONNECTED")) {
                    schedule.isCloud = true;
                }
            } else {
                // A guide schedule that carries a server id is swapped for the stored copy. If
                // none is found, the guide schedule is kept and isNewSchedule stays true.
                if (schedule.autoshId != null) {
                    Schedule stored = ScheduleContract.findByServerId(schedule.autoshId);
                    if (stored != null) {
                        schedule = stored;
                        isNewSchedule = false;

                        if (schedule.isCloud) {
                            if (schedule.channels.length > 0) {
                                schedule.targetChannels = schedule.channels;
                            }
                        } else {
                            if (schedule.devices.length > 0) {
                                schedule.extraDevices = schedule.devices;
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        // The white theme flag picks between two layout sets here, and again for the header, the
        // footer and each list row.
        if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite))) {
            v = inflater.inflate(R.layout.white_frag_device_schedule_list, container, false);
        } else {
            v = inflater.inflate(R.layout.frag_device_schedule_list, container, false);
        }
        scheduleList = (ListView) v.findViewById(android.R.id.list);
        // setupViews must run before the visibility checks below, because it fills selectedDevices
        // and selectedCloudDevices from a stored schedule. For a new schedule both lists stay
        // empty and the level list starts hidden.
        setupViews(v);

        View header;
        View footer;

        if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite))) {
            header = inflater.inflate(R.layout.white_device_schedule_add_list_header, scheduleList, false);
        } else {
            header = inflater.inflate(R.layout.device_schedule_add_list_header, scheduleList, false);
        }
        TextView title = (TextView) header.findViewById(R.id.title);
        title.setText(this.getString(R.string.functionScene));

        if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite))) {
            footer = inflater.inflate(R.layout.white_heat_temp_schedule_add_footer, scheduleList, false);
        } else {
            footer = inflater.inflate(R.layout.heat_temp_schedule_add_footer, scheduleList, false);
        }

        // The footer's next button reaches save through onClick.
        footer.findViewById(R.id.next).setOnClickListener(this);
        scheduleList.addHeaderView(header);
        scheduleList.addFooterView(footer);


        // Only an existing schedule gets an adapter here. A new schedule gets one in onEvent once
        // devices are picked.
        if (!isNewSchedule && schedule.devices != null) {
            modeAdapter = new ModeAdapter(getActivity(), schedule.levels);
            scheduleList.setAdapter(modeAdapter);
        }

        if (selectedDevices.size() < 1)
            scheduleList.setVisibility(View.GONE);
        else
            scheduleList.setVisibility(View.VISIBLE);

        // In cloud mode the controller field is hidden and the cloud device field shown. List
        // visibility is then decided again from the cloud selection, overriding the check above.
        if (schedule.isCloud) {
            v.findViewById(R.id.elan).setVisibility(View.GONE);
            v.findViewById(R.id.selectCloudDevice).setVisibility(View.VISIBLE);

            if (!isNewSchedule && schedule.channels != null) {
                modeAdapter = new ModeAdapter(getActivity(), schedule.levels);
                scheduleList.setAdapter(modeAdapter);
            }

            if (selectedCloudDevices.size() < 1)
                scheduleList.setVisibility(View.GONE);
            else
                scheduleList.setVisibility(View.VISIBLE);
        }

        if (fromGuide) {
            v.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
        }

        return v;
    }

    public void setupViews(View v) {
        nameInput = (EditText) v.findViewById(R.id.device_schedule_name);
        nameInput.setText(schedule.label);
        nameInput.addTextChangedListener(new ProgramData(this));

        elanView = (TextView) v.findViewById(R.id.elan);
        elanView.setText(schedule.ownerName);
        elanView.setOnClickListener(this);

        // A schedule that already has a server id keeps its controller and cloud device: both
        // selectors are greyed out and disabled.
        if (schedule.autoshId != null) {
            elanView.setTextColor(Color.GRAY);
            elanView.setEnabled(false);
        }

        cloudDeviceView = (TextView) v.findViewById(R.id.selectCloudDevice);
        cloudDeviceView.setOnClickListener(this);

        if (schedule.autoshId != null) {
            cloudDeviceView.setTextColor(Color.GRAY);
            cloudDeviceView.setEnabled(false);
        }

        // The cloud device name is shown only when the schedule's MAC resolves to a known cloud
        // device. Otherwise the field keeps its layout text.
        if (!TextUtils.isEmpty(schedule.macAddress)) {
            if (CloudDeviceContract.findByMac(schedule.macAddress) != null) {
                cloudDeviceView.setText(CloudDeviceContract.findByMac(schedule.macAddress).name);
            }
        }

        TextView deviceScheduleView = (TextView) v.findViewById(R.id.device_schedule);
        // For a stored schedule, the selection list and deviceType come from its channels array
        // (cloud) or devices array (local), and the field shows the joined names. A missing array
        // leaves the select prompt.
        if (isNewSchedule) {
            deviceScheduleView.setText(getString(R.string.select_devices));
        } else {
            if (schedule.isCloud) {
                if (schedule.channels != null) {
                    selectedCloudDevices = Schedule.toList(schedule.channels);
                    deviceScheduleView.setText(Schedule.joinDeviceNames(selectedCloudDevices));

                    deviceType = schedule.type;
                } else {
                    deviceScheduleView.setText(getString(R.string.select_devices));
                }
            } else {
                if (schedule.devices != null) {
                    selectedDevices = Schedule.toList(schedule.devices);
                    deviceScheduleView.setText(Schedule.joinProductNames(selectedDevices));

                    deviceType = schedule.type;
                } else {
                    deviceScheduleView.setText(getString(R.string.select_devices));
                }
            }
        }

        deviceScheduleView.setOnClickListener(new ElanSelectListener(this, deviceScheduleView));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement DeviceScheduleHost leaves listener null, and
        // onScheduleSaved then does nothing.
        if (activity instanceof DeviceScheduleHost) {
            listener = (DeviceScheduleHost) activity;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty name, name taken by
     * another schedule, no devices, no controller or cloud device, then the schedule limit for new
     * schedules. Only when every check passes is the host notified and ActivityDeviceTimeSchedule
     * started with the schedule, its server id and the guide flag.
     */
    public void save() {
        schedule.label = nameInput.getText().toString();

        if (schedule.label.length() < 1)
            Toast.makeText(getActivity(), R.string.nameError, Toast.LENGTH_SHORT).show();
        else {
            if (schedule.label.length() > 0) {
                // Names are compared ignoring case, so "Night" and "night" clash. A match is
                // allowed only when the stored schedule has the same server id, meaning it is the
                // schedule being edited.
                for (Schedule schedule : ScheduleContract.loadAll()) {
                    if (schedule.label.equalsIgnoreCase(this.schedule.label)) {
                        if (!schedule.autoshId.equals(this.schedule.autoshId)) {
                            Toast.makeText(getActivity(), R.string.nameExist, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }

            if (schedule.isCloud == true) {
                // The channel array is written before the checks below, so it holds the current
                // selection even when the save is refused.
                schedule.channels = Schedule.toDeviceArray(selectedCloudDevices);

                if (selectedCloudDevices.size() < 1) {
                    Toast.makeText(getActivity(), R.string.no_device_schedule, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(cloudDeviceView.getText())) {
                    Toast.makeText(getActivity(), getString(R.string.selectElan), Toast.LENGTH_SHORT).show();
                    return;
                }

                // When no MAC is stored, it is taken from the cloud device whose name equals the
                // field text. If no device has that name, macAddress stays null.
                if (schedule.macAddress == null && !TextUtils.isEmpty(cloudDeviceView.getText().toString())) {
                    if (CloudDeviceContract.findByName(cloudDeviceView.getText().toString()) != null) {
                        schedule.macAddress = CloudDeviceContract.findByName(cloudDeviceView.getText().toString()).mac;
                    }

                }

                // New cloud schedules are refused once ten or more schedules are stored. Edits of
                // existing schedules are not limited.
                if (ScheduleContract.loadAll().size() >= 10 && isNewSchedule) {
                    Toast.makeText(getActivity(), getString(R.string.maxSchedules, ScheduleLimits.getMax() + ""), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                schedule.devices = Schedule.toProductArray(selectedDevices);

                if (selectedDevices.size() < 1) {
                    Toast.makeText(getActivity(), R.string.no_device_schedule, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(elanView.getText())) {
                    Toast.makeText(getActivity(), getString(R.string.selectElan), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The controller text becomes the owner name only when no owner is set yet.
                if (schedule.ownerName == null) {
                    schedule.ownerName = elanView.getText().toString();
                }

                // New local schedules are refused once the stored schedule count reaches
                // ScheduleLimits.getMax().
                if (ScheduleContract.loadAll().size() >= ScheduleLimits.getMax() && isNewSchedule) {
                    Toast.makeText(getActivity(), getString(R.string.maxSchedules, ScheduleLimits.getMax() + ""), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The host is notified before the next screen starts.
            onScheduleSaved();

            startActivity(new Intent(getActivity(), ActivityDeviceTimeSchedule.class)
                    .putExtra("deviceSchedule", schedule)
                    .putExtra("scheduleId", schedule.autoshId)
                    .putExtra("fromGuide", fromGuide));
        }
    }

    public void onScheduleSaved() {
        if (listener != null) {
            listener.onScheduleSaved();
        }
    }

    @Override
    public void onEvent(CallbackEvent action, Object... results) {
    }

    /**
     * Receives the device picker's result. negate must be an ArrayList of Device in cloud mode or
     * of Device2 otherwise. selectedDevices is cleared first in every case, and any exception
     * raised below is printed and not rethrown.
     */
    @Override
    public void onEvent(CallbackEvent event, Object negate) {
        selectedDevices.clear();

        try {
            String devices = "";
            // A null or empty result only hides the level list.
            if (negate != null && ((ArrayList) negate).size() > 0) {

                if (schedule.isCloud == true) {
                    selectedCloudDevices = (ArrayList<Device>) negate;

                    // Names are joined with ", " and the trailing separator is cut off, so a
                    // selection of Lamp and Fan shows "Lamp, Fan". Any device whose type differs
                    // from the previous deviceType marks the schedule new, and deviceType ends up
                    // as the last device's type.
                    for (Device device : selectedCloudDevices) {
                        devices += device.name + ", ";

                        if (Device2.ProductType.fromActionKind(device.kind) != deviceType) {
                            isNewSchedule = true;
                        }

                        deviceType = Device2.ProductType.fromActionKind(device.kind);
                    }

                    if (selectedCloudDevices.size() != 0)
                        devices = devices.substring(0, devices.lastIndexOf(", "));
                } else {
                    selectedDevices = (ArrayList<Device2>) negate;

                    // Works like the cloud branch, but uses each device's label and its raw
                    // product type name.
                    for (Device2 device : selectedDevices) {
                        devices += device.label + ", ";
                        if (Device2.ProductType.fromRawName(device.productType) != deviceType) {
                            isNewSchedule = true;
                        }

                        deviceType = Device2.ProductType.fromRawName(device.productType);
                    }

                    if (selectedDevices.size() != 0)
                        devices = devices.substring(0, devices.lastIndexOf(", "));
                }

                ((TextView) getView().findViewById(R.id.device_schedule)).setText(devices);

                scheduleList.setVisibility(View.VISIBLE);

                if (schedule.isCloud == true) {
                    if (selectedCloudDevices.size() < 1) {
                        isNewSchedule = isNewSchedule ? false : true;
                    }
                } else {
                    if (selectedDevices.size() < 1) {
                        isNewSchedule = isNewSchedule ? false : true;
                    }
                }

                // On a type change the schedule is rebuilt for the new deviceType. The server id,
                // label, cloud flag and MAC are kept, and the old levels are replaced by those of
                // the new type.
                if (isNewSchedule == true) {
                    if (schedule != null) {
                        Schedule newSchedule = new Schedule(deviceType);
                        newSchedule.autoshId = schedule.autoshId;
                        newSchedule.label = schedule.label;
                        newSchedule.isCloud = schedule.isCloud;
                        newSchedule.macAddress = schedule.macAddress;

                        schedule = newSchedule;
                    } else {
                        schedule = new Schedule(deviceType);
                    }
                }

                // The adapter is recreated so its rows follow the current deviceType and levels.
                modeAdapter = new ModeAdapter(getActivity(), schedule.levels);
                scheduleList.setAdapter(modeAdapter);
            } else {
                scheduleList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                save();
                break;
            case R.id.elan:
                // The controller picker lists rf-type controllers as "ip:port", and
                // TextResultListener receives the choice.
                List<Device3> elans = ElanContract.getSelectedByElanType("rf");
                String[] elanNames = new String[elans.size()];

                for (int i = 0; i < elans.size(); i++) {
                    elanNames[i] = elans.get(i).ip + ":" + elans.get(i).port;
                }

                DevicePickerDialog dp = DevicePickerDialog.newInstance(elanNames, CallbackEvent.elanList);
                dp.setCallback(new TextResultListener(this));
                dp.show(getFragmentManager(), "picker");
                break;
            case R.id.selectCloudDevice:
                // The cloud picker lists every stored cloud device as "name (mac)". Unlike the
                // controller picker, it is shown through the child fragment manager.
                List<DeviceInfo> devices = CloudDeviceContract.getAll();
                String[] deviceName = new String[devices.size()];

                for (int i = 0; i < devices.size(); i++) {
                    deviceName[i] = devices.get(i).name + " (" + devices.get(i).mac + ")";
                }

                DevicePickerDialog cloudDevice = DevicePickerDialog.newInstance(deviceName, CallbackEvent.cloudDevice);
                cloudDevice.setCallback(new CodeResultListener(this));
                cloudDevice.show(getChildFragmentManager(), "picker");
                break;
        }
    }

    /**
     * Builds the picker's current selection: cloud device names when the flag is set, local device
     * ids otherwise. It passes them along with the type, owner, MAC and cloud flag. The picker
     * reports back to this fragment as its ActionListener.
     */
    public final void openDevicePicker(TextView v, boolean device3StateList) {
        ArrayList<String> names = new ArrayList<String>();

        try {
            if (device3StateList) {
                for (Device state : selectedCloudDevices) {
                    names.add(state.name);
                }
            } else {
                for (Device2 state : selectedDevices) {
                    names.add(state.deviceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DevicePickerFragment picker = DevicePickerFragment.newInstance(
                names, deviceType, schedule.ownerName, schedule.macAddress, schedule.isCloud);
        picker.setCallback((ActionListener) this);
        picker.show(getFragmentManager(), "picker");
    }

    /**
     * These static accessors let code outside the fragment read its schedule, controller view,
     * cloud device view and device type, and open the device picker.
     */
    public static Schedule getSchedule(DeviceScheduleFragment fragment) {
        return fragment.schedule;
    }

    public static TextView getElanView(DeviceScheduleFragment fragment) {
        return fragment.elanView;
    }

    public static TextView getCloudDeviceView(DeviceScheduleFragment fragment) {
        return fragment.cloudDeviceView;
    }

    public static Device2.ProductType getDeviceType(DeviceScheduleFragment fragment) {
        return fragment.deviceType;
    }

    public static void showDevicePicker(DeviceScheduleFragment fragment, TextView v, boolean device3StateList) {
        fragment.openDevicePicker(v, device3StateList);
    }

    /**
     * Shows one row per schedule level, formatted according to the enclosing fragment's
     * deviceType. That field is read both at construction and each time a row is drawn.
     */
    class ModeAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Schedule.Level[] modes;
        final DeviceScheduleFragment fragment = DeviceScheduleFragment.this;

        public int selectedPosition = 0;

        public static void setSelectedPosition(ModeAdapter adapter, int position) {
            adapter.selectedPosition = position;
        }

        public static int getSelectedPosition(ModeAdapter adapter) {
            return adapter.selectedPosition;
        }

        public ModeAdapter(Context context, Schedule.Level[] modes) {
            inflater = LayoutInflater.from(context);

            // dimmable types leave out the level at position 1
            if (deviceType == Device2.ProductType.diming_type || deviceType == Device2.ProductType.rgb
            || deviceType == Device2.ProductType.white) {
                // The copy has one slot fewer than the input, so the input must hold exactly one
                // level at position 1.
                this.modes = new Schedule.Level[modes.length - 1];

                int pos = 0;
                for (Schedule.Level l : modes) {
                    if (l.position != 1) {
                        this.modes[pos++] = l;
                    }
                }
            } else {
                this.modes = modes;
            }
        }

        @Override
        public int getCount() {
            return modes.length;
        }

        @Override
        public Schedule.Level getItem(int position) {
            return modes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when convertView is passed in, so the divider and the value and
            // swatch visibility are set explicitly on every path below.
            if (convertView == null) {
                if (FeatureFlags.INSTANCE.isEnabled(DeviceScheduleFragment.this.getString(R.string.enableWhite))) {
                    convertView = inflater.inflate(R.layout.white_device_schedule_add_mode_item, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.device_schedule_add_mode_item, parent, false);
                }
            }

            final Schedule.Level state = getItem(position);

            TextView mode = (TextView) convertView.findViewById(R.id.mode);
            mode.setText(DeviceScheduleFragment.this.getString(IconResolver.labelFor(state.position, deviceType)).toUpperCase());

            // Only the last row shows the bottom divider view.
            if (position == getCount() - 1) {
                convertView.findViewById(R.id.viewBottom).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.viewBottom).setVisibility(View.GONE);
            }

            RoundRect modeColor = (RoundRect) convertView.findViewById(R.id.mode_color);
            final TextView modeRatio = (TextView) convertView.findViewById(R.id.mode_min);

            if (deviceType == Device2.ProductType.rgb || deviceType == Device2.ProductType.white) {
              // For rgb and white, the value is a 0–255 string shown as a percent. For example,
              // "128" gives 128 / 255 × 100 = 50.2, shown as 50. A non-numeric value makes
              // parseInt throw.
              double dimming = (Integer.parseInt(state.value) / 255.0) * 100;

              modeRatio.setText(String.valueOf((int) Math.round(dimming)));
            } else {
                modeRatio.setText(state.value);
            }

            if (deviceType == Device2.ProductType.diming_type || deviceType == Device2.ProductType.rgb
            || deviceType == Device2.ProductType.white) {
                modeRatio.setVisibility(View.VISIBLE);

                if (deviceType == Device2.ProductType.diming_type) {
                    modeColor.setVisibility(View.GONE);
                } else if (deviceType == Device2.ProductType.white) {
                    modeColor.setVisibility(View.VISIBLE);

                    int stateColor =  colorForBrightness(state.white);
                    modeColor.setColor(Color.argb(255, Color.red(stateColor), Color.green(stateColor), Color.blue(stateColor)));
                } else {
                    modeColor.setVisibility(View.VISIBLE);
                    modeColor.setColor(Color.argb(255, state.red, state.green, state.blue));
                }

                // Only levels at positions 2 to 5 get click handlers on the value and the swatch.
                if (state.position == 5 || state.position == 2 || state.position == 3 || state.position == 4) {
                    modeRatio.setOnClickListener(new ColorSwatchClickListener(this, state, modeRatio, modeColor));
                    modeColor.setOnClickListener(new SwatchClickListener(this, state, modeRatio, modeColor));
                }
            } else {
                modeColor.setVisibility(View.GONE);
                modeRatio.setVisibility(View.GONE);
            }

            ImageView icon = (ImageView) convertView.findViewById(R.id.mode_icon);
            icon.setImageResource(IconResolver.iconsFor(deviceType)[0]);

            icon.setVisibility(View.GONE);

            return convertView;
        }

        // picks the swatch colour shown for a white level
        public int colorForBrightness(int brightness) {
            // Brightness is clamped to 10–245, inverted and shifted into 0–235, then mapped onto
            // the 30-entry table in steps of 8. Index 0 covers values below 9, index i covers 8i
            // to 8i+8, with a shared edge such as 16 going to the lower index, and the last entry
            // covers values above 232. For example, 200 becomes 255 − 200 − 10 = 45, which gives
            // index 5 (40–48); 10 becomes 235, which gives the last entry.
            if (brightness > 245) {
                brightness = 245;
            }

            if (brightness < 10) {
                brightness = 10;
            }

            brightness = 255 - brightness;
            brightness = brightness - 10;

            int[] colors = {-1473228, -1275082, -1208521, -1075910, -942788, -744641, -742847, -1003454,
                    -1263805, -1524156, -1653946, -1914554, -1913270, -1781682, -1650351, -1453226,
                    -1387431, -1190048, -1386383, -2240386, -858465, -924000, -791629, -659255,
                    -461610, -329756, -131852, -66059, -1, -1
            };

            // The last-entry branch always matches if nothing earlier did, so ret never stays 0.
            int ret = 0;
            for (int i = 0; i < colors.length; i++) {
                if (i == 0) {
                    if (brightness < 9) {
                        ret = colors[i];
                        break;
                    }
                } else if (i < colors.length - 1) {
                    if (brightness >= (8 * i) && brightness <= 8 * (i + 1)) {
                        ret = colors[i];
                        break;
                    }
                } else if (i >= colors.length - 1) {
                    ret = colors[i];
                    break;
                }
            }

            return ret;
        }
    }
}
