/*
 * Hosts the energy settings screens by swapping four fragments (list, detail, menu and settings)
 * into the R.id.content container, and shows the right header control only while the list is
 * shown. Navigation runs from the list to detail, menu or settings and then back to the list. Both
 * the system back key and the left header control follow the same rules for this. The
 * pricesDownloaded flag blocks leaving the activity and opening settings while it is false. Seven
 * broadcast receivers, each built with this activity, are registered in onResume and unregistered
 * in onPause, so they only get broadcasts while the screen is in the foreground.
 */
package cz.dratemex.ihcmarf.energy;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import app.smarthome.core.ui.BaseActivity;
import app.prefs.FeatureFlags;
import app.shared.core.adapter.EnergyMenuFragment;
import app.shared.core.adapter.EnergySettingsFragment;
import app.shared.core.adapter.SyncTimeYesListener;
import app.shared.core.adapter.SyncTimeNoListener;
import app.shared.core.adapter.DeviceListAdapter;
import app.shared.core.adapter.DownloadStartReceiver;
import app.shared.core.adapter.DownloadEndReceiver;
import app.shared.core.adapter.DownloadErrorReceiver;
import app.shared.core.adapter.DownloadPriceStartReceiver;
import app.shared.core.adapter.DownloadPriceEndReceiver;
import app.shared.core.adapter.DownloadPriceErrorReceiver;
import app.shared.core.adapter.PriceFailedReceiver;
import app.shared.core.adapter.EnergyDetailFragment;
import app.shared.core.adapter.EnergyListFragment;
import app.loader.ElanContract;

public class ActivityEnergySettings extends BaseActivity {

    /**
     * Starts true. While it is false, leaving the activity from the list and opening settings with
     * the right control are refused, and a needToDownloadData toast is shown instead.
     */
    public boolean pricesDownloaded = true;
    /**
     * Set once in onCreate from the feature flag named by R.string.enableWhite, and it chooses
     * between the white and the default layout.
     */
    public boolean whiteTheme = false;

    /**
     * Each receiver gets this activity in its constructor. Their action strings are set only in
     * onResume, so they are active only between onResume and onPause.
     */
    public BroadcastReceiver downloadStartReceiver = new DownloadStartReceiver(this);
    public BroadcastReceiver downloadEndReceiver = new DownloadEndReceiver(this);
    public BroadcastReceiver downloadErrorReceiver = new DownloadErrorReceiver(this);
    public BroadcastReceiver downloadPriceStartReceiver = new DownloadPriceStartReceiver(this);
    public BroadcastReceiver downloadPriceEndReceiver = new DownloadPriceEndReceiver(this);
    public BroadcastReceiver downloadPriceErrorReceiver = new DownloadPriceErrorReceiver(this);
    public BroadcastReceiver priceFailedReceiver = new PriceFailedReceiver(this);

    /**
     * Opens the detail fragment for the given id and hides the right control, which is shown only
     * with the list. The id arrives as an int but is stored with putLong, so the fragment must
     * read it with getLong and not getInt.
     */
    public void showDetail(boolean isNew, int id) {
        findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
        Bundle args = new Bundle();
        args.putBoolean("isNew", isNew);
        args.putLong("id", id);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // replace drops whatever fragment is in R.id.content, and nothing is added to the back
        // stack. For that reason onBackPressed has to send the user back to the list by hand.
        transaction.replace(R.id.content, Fragment.instantiate(ActivityEnergySettings.this, EnergyDetailFragment.class.getName(), args));
        transaction.commit();
    }

    public void showDownloadError() {
        // Builds a dialog with three buttons, and each button's listener is constructed with this
        // activity. The positive and negative buttons reuse the syncTime strings as labels, and
        // back is the neutral choice.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityEnergySettings.this, R.style.MaterialDialog);
        alertDialog.setTitle(getString(R.string.downloadingPricesErrorRfpm));
        alertDialog.setMessage(getString(R.string.downloadingPricesErrorRfpmDialog));
        alertDialog.setPositiveButton(R.string.syncTimeYes,
                new SyncTimeYesListener(this));
        alertDialog.setNegativeButton(R.string.syncTimeNo,
                new SyncTimeNoListener(this));
        alertDialog.setNeutralButton(R.string.back,
                new DeviceListAdapter(this));
        alertDialog.create().show();
    }

    public void showEnergyList() {
        // The list is the only screen that makes the right control visible. The "energyList" tag
        // lets the fragment be looked up again with findFragmentByTag.
        findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, new EnergyListFragment(), "energyList");
        transaction.commit();
    }

    public void showMenu() {
        findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, Fragment.instantiate(ActivityEnergySettings.this, EnergyMenuFragment.class.getName()));
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Detail and menu always return to the list. On the settings screen, the first press only
        // cancels editing and the next press returns to the list. From any other fragment, the
        // activity closes only once pricesDownloaded is true; otherwise a toast appears and the
        // press is consumed.
        if (!(getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergyDetailFragment) && !(getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergyMenuFragment)) {
            if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergySettingsFragment) {
                // the settings screen first leaves its editing state
                if (((EnergySettingsFragment) getSupportFragmentManager().findFragmentById(R.id.content)).editing) {
                    ((EnergySettingsFragment) getSupportFragmentManager().findFragmentById(R.id.content)).cancelEditing();
                } else {
                    showEnergyList();
                }
            } else {
                if (!pricesDownloaded) {
                    Toast.makeText(this, R.string.needToDownloadData, Toast.LENGTH_SHORT).show();
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            showEnergyList();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                // The left control repeats the onBackPressed rules branch for branch, so both
                // paths behave alike. Change them together.
                if (!(getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergyDetailFragment) && !(getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergyMenuFragment)) {
                    if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergySettingsFragment) {
                        if (((EnergySettingsFragment) getSupportFragmentManager().findFragmentById(R.id.content)).editing) {
                            ((EnergySettingsFragment) getSupportFragmentManager().findFragmentById(R.id.content)).cancelEditing();
                        } else {
                            showEnergyList();
                        }
                    } else {
                        if (!pricesDownloaded) {
                            Toast.makeText(this, R.string.needToDownloadData, Toast.LENGTH_SHORT).show();
                        } else {
                            // Calls the superclass back handling directly, because the rules above
                            // have already been checked here.
                            super.onBackPressed();
                        }
                    }
                } else {
                    showEnergyList();
                }
                break;
            case R.id.controlBoxRight:
                // The right control acts only while the list fragment is in the container. On any
                // other screen the click falls through to the break and does nothing.
                if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergyListFragment) {
                    if (!pricesDownloaded) {
                        Toast.makeText(this, R.string.needToDownloadData, Toast.LENGTH_SHORT).show();
                    } else {
                        // A selected RFPM from ElanContract is required. The BinaryUdpProtocol
                        // service is started with comm type getPrices before the settings fragment
                        // replaces the list.
                        if (ElanContract.getSelectedRfpmElan() != null) {
                            startService(new Intent(ActivityEnergySettings.this, BinaryUdpProtocol.class)
                                    .putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommType.getPrices));
                            showEnergySettings();
                        } else {
                            Toast.makeText(Application.getAppContext(), R.string.pleaseSelectRFPM, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setCurrentActivity(this);
        this.whiteTheme = FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));
        // Only the layout is switched by the theme flag. Every view id used in this class, such as
        // controlBoxRight and content, must exist in both layouts.
        setContentView(this.whiteTheme ? R.layout.white_activity_energy_settings : R.layout.activity_energy_settings);
        setLeftControlText(R.string.back);
        setHeaderTitle(R.string.settings);
        findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
        showEnergyList();

        // When layout adjustment is on, the root of the inflated layout (the first child of the
        // window's content view) is passed for adjustment together with R.id.content.
        if (Application.isLayoutAdjustmentEnabled()) {
            Application.adjustLayout((ViewGroup) ((ViewGroup)
                    findViewById(android.R.id.content)).getChildAt(0), R.id.content);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes each receiver that onResume registered. Any exception thrown by these calls is
        // caught and ignored.
        try {
            unregisterReceiver(downloadStartReceiver);
            unregisterReceiver(downloadEndReceiver);
            unregisterReceiver(downloadErrorReceiver);
            unregisterReceiver(priceFailedReceiver);
            unregisterReceiver(downloadPriceStartReceiver);
            unregisterReceiver(downloadPriceEndReceiver);
            unregisterReceiver(downloadPriceErrorReceiver);
        } catch (Exception ign) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.prepareDecorView(getWindow().getDecorView());

        // Each action name is the package name with the suffix appended directly, with no
        // separator, so senders must build the exact same string. Registering here and
        // unregistering in onPause keeps the pairs balanced across every resume and pause.
        registerReceiver(downloadStartReceiver, new IntentFilter(getPackageName() + "download_start"));
        registerReceiver(downloadEndReceiver, new IntentFilter(getPackageName() + "download_end"));
        registerReceiver(downloadErrorReceiver, new IntentFilter(getPackageName() + "download_error"));
        registerReceiver(priceFailedReceiver, new IntentFilter(getPackageName() + "price_failed"));
        registerReceiver(downloadPriceStartReceiver, new IntentFilter(getPackageName() + "download_price_start"));
        registerReceiver(downloadPriceEndReceiver, new IntentFilter(getPackageName() + "download_price_end"));
        registerReceiver(downloadPriceErrorReceiver, new IntentFilter(getPackageName() + "download_price_error"));
    }

    /**
     * Hides the right control and puts a new settings fragment, tagged "energySettings", into the
     * container. It is reached from the right control on the list, and back or the left control
     * returns from it to the list.
     */
    public void showEnergySettings() {
        findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, new EnergySettingsFragment(), "energySettings");
        transaction.commit();
    }
}
