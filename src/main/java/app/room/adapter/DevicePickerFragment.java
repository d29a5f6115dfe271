/*
 * Shows a dialog listing devices a schedule can include, loading either cloud devices or local
 * units through a loader. The user can tick several devices of the same product type. onCreate
 * restores the preselected entries from the arguments into devices, a list shared by the adapter,
 * the row listeners and the static accessors. onResume starts the loader, onLoadFinished filters
 * the cursor rows and installs a fresh adapter, and onPause drops the loader again. When the
 * fragment is destroyed, the callback receives the current devices list.
 */
package app.room.adapter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;
import java.util.List;

import app.device.listener.ActionListener;
import app.loader.CloudRoomDeviceContract;
import app.loader.DeviceTable;
import app.loader.ScheduleContract;
import app.model.Device;
import app.model.Device2;
import app.prefs.FeatureFlags;
import app.prefs.IconResolver;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

public class DevicePickerFragment extends android.support.v4.app.DialogFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, DialogInterface.OnClickListener {

    /**
     * Current selection, shared with the row listeners through getDevices and passed to the
     * callback in onDestroy. onCreate fills it with CloudRoomDeviceContract lookups in cloud mode
     * and with DeviceTable.getByServerId results otherwise.
     */
    public List<Object> devices;
    public Dialog dialog;
    public ActionListener callback;
    /**
     * Product type that every later pick must match; set from the "type" argument in onCreate or
     * by the first pick in DeviceCheckListener.
     */
    public Device2.ProductType deviceType;
    public String elanIp;
    public String elanMac;
    public boolean isCloud;
    public DeviceAdapter adapter;
    public ListView listView;
    /**
     * Filled in onCreate from the same argument names as devices, with a separate lookup for each
     * name.
     */
    public java.util.List<Object> selectedDevices;

    /**
     * Both lists start empty, so the accessors and the adapter constructor have lists to read
     * before onCreate restores any preselection.
     */
    public DevicePickerFragment() {
        this.devices = new ArrayList();
        this.selectedDevices = new ArrayList();
        isCloud = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.callback != null) {
            // The first argument is null; the listener receives the live selection list itself.
            this.callback.onEvent(null, this.devices);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Id 1 is the cloud query and 0 the local one. onResume uses the same expression, so the
        // loader destroyed here is the one started there.
        this.getLoaderManager().destroyLoader(isCloud ? 1 : 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting the loader on every resume requeries and refilters the rows each time the
        // dialog returns to the foreground.
        this.getLoaderManager().initLoader(isCloud ? 1 : 0, null, this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.dialog = new Dialog(this.getActivity(), this.getTheme());
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);
        // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog has no title bar.
        this.dialog.requestWindowFeature(1);
        // The white theme gets an opaque white background (-1 as an ARGB color int); otherwise the
        // background is opaque black and the area behind is fully dimmed.
        if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite))) {
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-1));
        } else {
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-16777216));
            this.dialog.getWindow().setDimAmount(1);
        }
        return this.dialog;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Cloud mode reads every column of the cloud room-device table without a selection;
        // narrowing to this gateway happens in loadDevices.
        if (id == 1) {
            return new CursorLoader(this.getActivity(), CloudRoomDeviceContract.contentUri, null, null, null, null);
        } else {
            String[] arrayOfString1 = {"name", "type", "server_id", "elan_ip", "product_type", "address",
                    "state", "actions", "_id", "oldState"};
            // Accepted product types; each one binds to one placeholder in the selection built
            // below.
            String[] arrayOfString2 = {"RFSA-11B", "RFUS-11", "RFSC-11",
                    "RFSA-61M", "RFUS-61", "RFSC-61", "RFSAI-61B",
                    "RFSA-61B", "RFSA-62B", "RFSA-66M", "RFJA-12B", "RFDA-11B",
                    "RFDSC-11", "RFDA-71B", "RFDSC-71", "RFDAC-71B", "RFDEL-71B",
                    "RFDA-73M/RGB", "RF-White-LED-675", "RF-RGB-LED-550"};
            String str = "";
            // one placeholder per supported product type
            for (String s : arrayOfString2) {
                str += "product_type=? OR ";
            }
            // Drops the trailing " OR ": for two types, "product_type=? OR product_type=? OR "
            // becomes "product_type=? OR product_type=?". An empty type array would leave the
            // selection empty, and the contains check skips the cut.
            if (str.contains("OR")) str = str.substring(0, str.lastIndexOf(" OR "));
            return new CursorLoader(this.getActivity(), DeviceTable.contentUri, arrayOfString1, str, arrayOfString2, null);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the keys written by newInstance.
        this.elanIp = this.getArguments().getString("elanIP");
        this.elanMac = this.getArguments().getString("elanMac");
        this.isCloud = this.getArguments().getBoolean("isCloud", false);
        try {
            // Preselection is restored only when the "devices" list has entries. If the list is
            // missing, the exception is printed and both lists stay empty.
            if (this.getArguments().getStringArrayList("devices").size() > 0) {
                // A type name that does not resolve leaves deviceType as it was.
                if (app.model.Device2.ProductType.fromStorageName(this.getArguments().getString("type")) != null) {
                    this.deviceType = Device2.ProductType.fromStorageName(this.getArguments().getString("type"));
                }
                devices.clear();
                selectedDevices.clear();
                if (isCloud) {
                    // Each stored name is resolved against this gateway's MAC; in local mode the
                    // names are treated as server ids.
                    for (String s : this.getArguments().getStringArrayList("devices")) {
                        devices.add(CloudRoomDeviceContract.findByNameAndMac(s, elanMac));
                        selectedDevices.add(CloudRoomDeviceContract.findByNameAndMac(s, elanMac));
                    }
                } else {
                    for (String s : this.getArguments().getStringArrayList("devices")) {
                        devices.add(DeviceTable.getByServerId(s));
                        selectedDevices.add(DeviceTable.getByServerId(s));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each load path builds and installs a new adapter before this notify runs.
        if (loader.getId() == 1) {
            loadDevices(cursor);
            adapter.notifyDataSetChanged();
        } else {
            loadUnits(cursor);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Expects an adapter from an earlier load.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The theme flag picks the white or dark layouts for both the dialog body and its footer.
        if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite))) {
            view = inflater.inflate(R.layout.white_frag_select_picker, null, false);
        } else {
            view = inflater.inflate(R.layout.frag_select_picker, null, false);
        }
        this.listView = view.findViewById(android.R.id.list);
        View footer;
        if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite))) {
            // Inflated with the list as parent only for layout parameters; addFooterView attaches
            // it.
            footer = inflater.inflate(R.layout.white_frag_select_picker_footer, this.listView, false);
        } else {
            footer = inflater.inflate(R.layout.frag_select_picker_footer, this.listView, false);
        }
        this.listView.addFooterView(footer);
        view.findViewById(R.id.left).setOnClickListener(new LeftButtonClickListener(this));
        view.findViewById(R.id.right).setOnClickListener(new RightButtonClickListener(this));
        if (Application.needsLayoutScaling()) {
            Application.scaleLayout(view, R.id.mainLayout);
        }
        return view;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    public void loadDevices(Cursor cursor) {
        // Starts from the cursor rows narrowed by getUniqueByMac to this gateway, then removes
        // devices already held in stored schedules.
        List deviceList = CloudRoomDeviceContract.getUniqueByMac(cursor, elanMac);
        for (Device d : ScheduleContract.loadCloudDevices(getActivity().getContentResolver())) {
            if (d == null) continue;
            boolean value = false;
            int r = 0;
            for (Object act : deviceList) {
                if (act == null) continue;
                // The match is case-insensitive on name and gateway id, and only the first match
                // per stored device is removed.
                if (((Device) act).name.equalsIgnoreCase(d.name) && ((Device) act).gatewayId.equalsIgnoreCase(d.gatewayId)) {
                    value = true;
                    break;
                }
                r++;
            }
            if (value) {
                deviceList.remove(r);
            }
        }
        List<Object> other = new ArrayList<>();
        other.addAll(deviceList);
        // Iterates a copy, because removing from deviceList while iterating it would throw
        // ConcurrentModificationException.
        for (Object act : other) {
            // Sensors, detectors, gates, heat/cool areas, undefined kinds and read-only devices
            // are not offered as new picks.
            if (act instanceof Device &&
                    (((Device) act).kind == Device.FunctionKind.heat_cool_area || ((Device) act).kind == Device.FunctionKind.tsensor || ((Device) act).kind == Device.FunctionKind.magnetic_detector || ((Device) act).kind == Device.FunctionKind.msensor ||
                            ((Device) act).kind == Device.FunctionKind.fsensor || ((Device) act).kind == Device.FunctionKind.gate ||
                            ((Device) act).kind == Device.FunctionKind.notDefined
                            || ((Device) act).readOnly)) {
                deviceList.remove((Device) act);
            }
        }
        List<Object> copy = new ArrayList<>();
        copy.addAll(deviceList);
        // The adapter gets its own list, which its constructor extends with preselected devices,
        // so those show even when filtered out above.
        adapter = new DeviceAdapter(getActivity(), copy);
        listView.setAdapter(adapter);
    }

    public void loadUnits(Cursor cursor) {
        // Units for this ELAN IP, minus those already in stored schedules, compared by equals.
        List deviceList = DeviceTable.filterByElanIp(cursor, elanIp);
        for (Device2 u : ScheduleContract.loadAllDevices(getActivity().getContentResolver())) {
            if (deviceList.contains(u)) {
                deviceList.remove(u);
            }
        }
        List<Object> c = new ArrayList<>();
        c.addAll(deviceList);
        for (Object act : c) {
            // Locked units are dropped unless they are blinds, which stay and are bound as locked
            // rows.
            if (act instanceof Device2 && (((Device2) act).type != Device2.DeviceKind.blinds && ((Device2) act).isLocked())) {
                deviceList.remove((Device2) act);
            }
        }
        List<Object> temp = new ArrayList<>();
        temp.addAll(deviceList);
        adapter = new DeviceAdapter(getActivity(), temp);
        listView.setAdapter(adapter);
    }

    /**
     * Binds one row per entry in items. Row taps go to a listener that edits the fragment's
     * devices list and rebinds through notifyDataSetChanged.
     */
    public class DeviceAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<Object> items;
        public Context context;
        /**
         * Lets the row listeners reach the fragment through owner.fragment.
         */
        final DevicePickerFragment fragment = DevicePickerFragment.this;

        public DeviceAdapter(Context context, List<Object> list) {
            this.inflater = LayoutInflater.from(context);
            this.items = list;
            this.context = context;
            // Appends preselected entries missing from list: units are compared by equals, devices
            // by case-insensitive name and gateway MAC. Since items is this same list, getCount
            // includes them.
            if (getDevices(DevicePickerFragment.this).size() > 0) {
                for (Object act : getDevices(DevicePickerFragment.this)) {
                    if (act instanceof Device2 && !list.contains((Device2) act)) {
                        list.add((Device2) act);
                    }
                    if (act instanceof Device) {
                        boolean isFound = false;
                        for (Object dev : list) {
                            // Assumes every item in list is a Device; a Device2 there throws
                            // ClassCastException.
                            if (((Device) act).name.equalsIgnoreCase(((Device) dev).name) && ((Device) act).gatewayMac.equalsIgnoreCase(((Device) dev).gatewayMac)) {
                                isFound = true;
                                break;
                            }
                        }
                        if (!isFound) list.add((Device) act);
                    }
                }
            }
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled rows are rebound in full: each branch below resets the checkbox,
            // enablement, text and icon.
            if (convertView == null) {
                if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite))) {
                    view = inflater.inflate(R.layout.white_item_picker_select, null, false);
                } else {
                    view = inflater.inflate(R.layout.item_picker_select, null, false);
                }
            } else {
                view = convertView;
            }
            // Locked Device2 and read-only Device rows are bound as disabled rows that cannot be
            // toggled.
            if (items.get(position) instanceof Device2 && !((Device2) items.get(position)).isLocked()) {
                Device2 device = (Device2) items.get(position);
                RelativeLayout rowLayout = view.findViewById(R.id.rLayout);
                ImageView imageView = view.findViewById(R.id.device_image);
                TextView textView = view.findViewById(R.id.device_text);
                final CheckBox checkBox = view.findViewById(R.id.device_cbx);
                // A unit counts as checked when the selection contains an equal object.
                if (getDevices(DevicePickerFragment.this).contains(device)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                // The row is selectable when nothing is picked yet or when the unit's product
                // type, mapped from its raw name, equals deviceType; otherwise the checkbox is
                // hidden and the row disabled.
                if ((getDevices(DevicePickerFragment.this).size() == 0 || Device2.ProductType.fromRawName(device.productType) == getDeviceType(DevicePickerFragment.this))) {
                    checkBox.setVisibility(View.VISIBLE);
                    rowLayout.setEnabled(true);
                    rowLayout.setOnClickListener(new UnitCheckListener(this, checkBox, device));
                } else {
                    checkBox.setVisibility(View.GONE);
                    rowLayout.setEnabled(false);
                }
                textView.setText(device.label);
                imageView.setImageResource(IconResolver.getIcons(device.type)[0]);
                if (device.type == Device2.DeviceKind.blinds)
                    imageView.setImageResource(IconResolver.getIcons(device.type)[0]);
            } else if (items.get(position) instanceof Device2) {
                // Locked units keep a visible checkbox, ticked only if already selected.
                bindLockedRow(view, ((Device2) items.get(position)).label, IconResolver.getIcons(((Device2) items.get(position)).type)[0], getDevices(DevicePickerFragment.this).contains(items.get(position)));
            }
            if (items.get(position) instanceof Device && !((Device) items.get(position)).readOnly) {
                Device device = (Device) items.get(position);
                RelativeLayout rowLayout = view.findViewById(R.id.rLayout);
                ImageView imageView = view.findViewById(R.id.device_image);
                TextView textView = view.findViewById(R.id.device_text);
                final CheckBox checkBox = view.findViewById(R.id.device_cbx);
                boolean isChecked = false;
                // Devices are matched by case-insensitive name and gateway MAC rather than equals;
                // null selection entries are skipped.
                for (Object dev : getDevices(DevicePickerFragment.this)) {
                    if (dev == null) continue;
                    if (device.name.equalsIgnoreCase(((Device) dev).name) && device.gatewayMac.equalsIgnoreCase(((Device) dev).gatewayMac)) {
                        isChecked = true;
                        break;
                    }
                }
                if (isChecked) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                // The type comes from the action kind, as in DeviceCheckListener, so units and
                // devices are compared as the same ProductType values.
                if ((getDevices(DevicePickerFragment.this).size() == 0 || Device2.ProductType.fromActionKind(device.kind) == (DevicePickerFragment.getDeviceType(DevicePickerFragment.this)))) {
                    checkBox.setVisibility(View.VISIBLE);
                    rowLayout.setEnabled(true);
                    rowLayout.setOnClickListener(new DeviceCheckListener(this, checkBox, device));
                } else {
                    checkBox.setVisibility(View.GONE);
                    rowLayout.setEnabled(false);
                }
                textView.setText(device.name);
                imageView.setImageResource(IconResolver.getIcons(device.icon)[0]);
                if (device.icon == Device2.DeviceKind.blinds)
                    imageView.setImageResource(IconResolver.getIcons(device.icon)[0]);
            } else if (items.get(position) instanceof Device) {
                // Read-only devices always show ticked. loadDevices removes read-only ones, so in
                // cloud mode such rows come from the preselection the constructor merged in.
                bindLockedRow(view, ((Device) items.get(position)).name, IconResolver.getIcons(((Device) items.get(position)).icon)[0], true);
            }
            return view;
        }

        private void bindLockedRow(View view, CharSequence text, int iconRes, boolean checked) {
            RelativeLayout rowLayout = view.findViewById(R.id.rLayout);
            CheckBox checkBox = view.findViewById(R.id.device_cbx);
            checkBox.setChecked(checked);
            checkBox.setVisibility(View.VISIBLE);
            // Clearing the listener stops a recycled row from keeping a check listener it had as
            // an enabled row.
            rowLayout.setOnClickListener(null);
            rowLayout.setEnabled(false);
            ((TextView) view.findViewById(R.id.device_text)).setText(text);
            ((ImageView) view.findViewById(R.id.device_image)).setImageResource(iconRes);
        }
    }

    /**
     * Packs the arguments that onCreate(Bundle) later reads, under the same keys.
     */
    public static DevicePickerFragment newInstance(ArrayList<String> arrayList, Device2.ProductType deviceType, String elanIp, String elanMac, boolean isCloud) {
        DevicePickerFragment frag = new DevicePickerFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("devices", arrayList);
        // The type is stored by its storage name and read back in onCreate with fromStorageName.
        args.putString("type", Device2.ProductType.toStorageName(deviceType));
        args.putString("elanIP", elanIp);
        args.putString("elanMac", elanMac);
        args.putBoolean("isCloud", isCloud);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Replaces the list reference. getView and the row listeners read it through getDevices on
     * each use, so they see the new list.
     */
    public static List setDevices(DevicePickerFragment fragment, List devices) {
        fragment.devices = devices;
        return devices;
    }

    public static List getDevices(DevicePickerFragment fragment) {
        return fragment.devices;
    }

    public static java.util.List<Object> getSelectedDevices(DevicePickerFragment fragment) {
        return fragment.selectedDevices;
    }

    public static Dialog getDialog(DevicePickerFragment fragment) {
        return fragment.dialog;
    }

    public static app.model.Device2.ProductType getDeviceType(DevicePickerFragment fragment) {
        return fragment.deviceType;
    }

    public static DeviceAdapter getAdapter(DevicePickerFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Returns its argument, as setDevices does.
     */
    public static app.model.Device2.ProductType setDeviceType(DevicePickerFragment fragment, app.model.Device2.ProductType deviceType) {
        fragment.deviceType = deviceType;
        return deviceType;
    }
}
