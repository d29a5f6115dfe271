/*
 * Shows a dialog listing items whose battery needs attention, merging two cursor sources into one
 * list. onResume starts both loaders, and onLoadFinished sends each cursor by loader id to
 * loadUnits or loadDevices, which rebuild the units and devices lists before the adapter is told
 * to refresh. The adapter shows all units first and then all devices. Because onPause destroys
 * both loaders, the lists are queried again each time the fragment resumes. The whiteTheme flag,
 * read in onCreate, picks the dialog style, the layouts and the back icon.
 */
package app.battery.ui;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.Channel2;
import app.model.Device;
import app.model.Device2;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BatteryListFragment extends android.support.v4.app.DialogFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public ListView listView;
    public BatteryAdapter adapter;
    public List<Device2> units = new ArrayList<>();
    public List<Device> devices = new ArrayList<>();
    /**
     * Stays false until onCreate reads the feature flag, which happens before the dialog and views
     * are built.
     */
    public boolean whiteTheme = false;

    public static BatteryListFragment newInstance() {
        return new BatteryListFragment();
    }

    // Loader 0 reads the units, loader 1 the cloud devices.
    @Override
    public void onPause() {
        super.onPause();
        // Destroying here and initialising in onResume gives a fresh query on every return to the
        // foreground instead of reusing the old results.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With the white theme off, the dialog takes its style from getTheme() and gets a black window
        // background below.
        Dialog dialog = new Dialog(getActivity(),whiteTheme? R.style.WhiteDialogTheme: getTheme());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!whiteTheme) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        // The fragment itself is the dismiss listener, so a dismiss is routed to DialogFragment's
        // own dismiss handling.
        dialog.setOnDismissListener(this);
        return dialog;
    }


    @Override
    public void onClick(View view) {
        // Only the back control reacts; on a tablet inside ActivityMainTablet it hides the side
        // panel, otherwise it finishes the whole host activity, not just this dialog.
        if (view.getId() == R.id.controlBoxLeft) {
            if(Application.isTablet() && getActivity() instanceof ActivityMainTablet){
                ((ActivityMainTablet)getActivity()).hideSidePanel();
            }else {
                getActivity().finish();
            }
        }
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Any id other than 0 gets the cloud loader.
        if (i == 0) {
            return app.loader.DeviceTable.getAllLoader(getActivity());
        } else {
            return app.loader.CloudRoomDeviceContract.createLoaderForAll(getActivity());
        }
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> eCursorLoader, Cursor cursor) {
        // A null cursor leaves both lists unchanged. The adapter already exists here because
        // onCreateView runs before onResume starts the loaders.
        if (cursor != null) {
            if (eCursorLoader.getId() == 0) {
                loadUnits(cursor);
                adapter.notifyDataSetChanged();
            } else {
                loadDevices(cursor);
                adapter.notifyDataSetChanged();

            }

        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> eCursorLoader) {

    }

    /**
     * Clears and refills units from every row, keeping a unit only when it has a battery channel
     * that is valid but not active. HeatCoolArea units are skipped outright. Any exception, such
     * as a null productType, ends the loop and keeps the rows read so far. The cursor is closed
     * whatever happens.
     */
    public final void loadUnits(Cursor cursor) {
        units.clear();
        try {
            while (cursor.moveToNext()) {
                Device2 unit = app.loader.DeviceTable.fromCursor(cursor);
                if (unit.productType.equals("HeatCoolArea")) {
                    continue;
                }
                Channel2 battery = unit.getState(Channel2.ChannelType.battery);
                if (battery != null && battery.valid) {
                    if (!battery.active) {
                        // A second object is built from the same row rather than adding the unit
                        // already read.
                        units.add(app.loader.DeviceTable.fromCursor(cursor));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whiteTheme = app.prefs.FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(whiteTheme?R.layout.white_fragment_battery_list: R.layout.fragment_battery_list, container, false);
        listView = (ListView) v.findViewById(R.id.batteryList);
        adapter = new BatteryAdapter(getActivity());
        listView.setAdapter(adapter);
        setupBackButton(v, R.string.back);
        return v;
    }


    /**
     * The back label, the theme's arrow icon and the click handler are all bound here; onClick
     * tells this control apart by its id.
     */
    public final void setupBackButton(View v, int backTextId) {
        ((TextView) v.findViewById(R.id.controlBoxLeftText)).setText(getString(backTextId));
        ((ImageView) v.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteTheme?R.drawable.w_nastaveni_sipka_zabalena:R.drawable.back_btn);
        v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Keeps only devices with an active state and a low battery. A device whose name and gateway
     * id match one already kept is dropped, so the first row wins: two rows for the same sensor on
     * the same gateway yield one entry.
     */
    public final void loadDevices(Cursor cursor) {
        devices.clear();
        try {
            while (cursor.moveToNext()) {
                Device s = app.loader.CloudRoomDeviceContract.fromCursor(cursor);
                if (s.hasActiveState() && s.isBatteryLow() && !containsSensor(s)) {
                    devices.add(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Linear scan of the devices kept so far, so filtering n rows costs up to n squared
     * comparisons.
     */
    public final boolean containsSensor(Device s) {
        for (Device d : devices) {
            if ((d.name.equals(s.name) && d.gatewayId.equals(s.gatewayId))) {
                return true;
            }
        }
        return false;
    }

    private class BatteryAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public ViewHolder holder;

        public BatteryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Positions below units.size() map to units and the rest to devices; with 2 units and
            // 3 devices, position 3 is devices.get(1).
            return units.size() + devices.size();
        }

        @Override
        public Object getItem(int i) {
            if (i < units.size()) {
                return units.get(i);
            } else {
                return devices.get(i - units.size());
            }
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the list has no stable ids.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A holder is only built for a new view; a recycled view brings its own holder in its
            // tag.
            if (view == null) {
                view = inflater.inflate(whiteTheme?R.layout.white_item_battery_list:R.layout.item_battery_list, viewGroup, false);
                holder = new ViewHolder();
                holder.addressText = (TextView) view.findViewById(R.id.itemAddressText);
                holder.typeText = (TextView) view.findViewById(R.id.itemTypeText);
                holder.valueText = (TextView) view.findViewById(R.id.itemText);
                view.setTag(holder);
            }
            holder = (ViewHolder) view.getTag();
            if (i < units.size()) {
                Device2 itemUnit = (Device2) getItem(i);
                // The unit's address is shown in uppercase hexadecimal, so 255 becomes FF.
                holder.addressText.setText(Integer.toHexString(Integer.valueOf(itemUnit.address)).toUpperCase(Locale.getDefault()));
                holder.typeText.setText(itemUnit.productType);
                holder.valueText.setText(itemUnit.label);
            } else {
                Device s = (Device) getItem(i);
                // Cloud devices carry no address or type here, so dashes fill those columns.
                holder.addressText.setText("-");
                holder.typeText.setText("-");
                holder.valueText.setText(s.name);
            }
            return view;
        }

        private class ViewHolder {
            public TextView addressText;
            public TextView typeText;
            public TextView valueText;
        }
    }

}
