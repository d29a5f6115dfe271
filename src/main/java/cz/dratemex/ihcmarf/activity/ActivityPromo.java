/*
 * Promo screen that keeps a demo controller connected and drives installation on it. On resume it
 * does one of two things: if no non-RFPM controller is stored, it saves a demo controller built
 * from resources; otherwise it loads stored devices into the devices fragment and restarts
 * WebSocketService in promo mode. Each resume also registers three installation receivers and
 * starts PromoConnection, and onPause undoes these steps. When a controller connects, the warning
 * is hidden and RequestService gets an install request unless installing is set.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.smarthome.core.ui.BaseActivity;
import app.main.core.activity.InstallBeginReceiver;
import app.main.core.activity.InstallEndReceiver;
import app.main.core.activity.InstallErrorReceiver;
import app.main.core.connection.ConnectionListener;

import app.prefs.FeatureFlags;
import app.model.Device3;
import app.cloud.OpenDoorTask;
import app.main.core.cloud.PromoConnection;
import app.loader.ElanContract;
import app.loader.CursorMapper;

import java.util.List;

public class ActivityPromo extends BaseActivity implements ConnectionListener.Callback, LoaderManager.LoaderCallbacks<Cursor>, PromoConnection.Listener {

    /**
     * Action passed to WebSocketService when it is restarted in promo mode.
     */
    public static String promoAction = "cz.dratemex.ihcmarf.promo";
    public String intentAction = "";
    /**
     * While true, startInstallService sends no install request.
     */
    public boolean installing = false;
    public boolean whiteTheme = false;

    @Override
    public void onDevicesLoaded(List<String> ids) {}

    @Override
    public void onElanConnected(Device3 elan) {
        elanWarningLayout.setVisibility(View.GONE);
        startInstallService();
    }

    @Override
    public void onElanDisconnected(Device3 elan) {
        elanWarningLayout.setVisibility(View.VISIBLE);
    }

    public void startInstallService(){
        if(!installing) {
            startService(new Intent(this, RequestService.class).putExtra("requestType", RequestService.RequestType.install).setAction("promoAction"));
        }
    }

    @Override
    public void onBackPressed(){
        ExitActivity.exit(this);
    }

    @Override
    public void onClick(View v){
        if(v.getId() == R.id.controlBoxLeft){
            this.onBackPressed();
        }
    }

    public LinearLayout elanWarningLayout;
    public PromoConnection promoConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        whiteTheme = FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));

        setContentView(whiteTheme ? R.layout.white_promo : R.layout.promo);

        // Keeps the default empty string when the launching intent has no action.
        if(getIntent() != null && getIntent().getAction() != null && !getIntent().getAction().isEmpty()){
            intentAction = getIntent().getAction();
        }

        elanWarningLayout = (LinearLayout)findViewById(R.id.elanWarning);
        elanWarningLayout.setVisibility(View.GONE);

        setLeftControlText(R.string.back);

        // In kiosk mode the control box that holds the back control is hidden.
        if(Application.isKiosk()){
            findViewById(R.id.controlBox).setVisibility(View.GONE);
        }
    }

    /**
     * Each receiver is given this activity; they are registered in onResume and unregistered in
     * onPause.
     */
    public BroadcastReceiver installBeginReceiver = new InstallBeginReceiver(this),installEndReceiver = new InstallEndReceiver(this),installErrorReceiver = new InstallErrorReceiver(this);

    @Override
    public void onPause() {
        super.onPause();
        if(promoConnection != null){
            promoConnection.stop();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is logged and the loader is still destroyed. Because the three
        // calls share one try, a throw from the first skips the other two.
        try {
            unregisterReceiver(installEndReceiver);
            unregisterReceiver(installBeginReceiver);
            unregisterReceiver(installErrorReceiver);
        }catch(IllegalArgumentException iaex){
            Log.e(ActivityMain.class.toString(), iaex.getMessage(), iaex);
        }
        // initLoader recreates loader 0 on the next resume when controllers exist.
        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The resource holds host:port, split at the last colon, e.g. host:8080 gives ip host and
        // port 8080; the string must contain a colon followed by a numeric port.
        if (ElanContract.getAllNonRfpm().size() == 0) {
            String ip = Application.resolveString(Application.isSpp() ? R.string.promoSPPElanIP : R.string.promoElanIP);
            String username, password;

            Device3 elan = new Device3();
            elan.name = "promoPanel";
            elan.elanType = "rf";
            elan.ip = ip.substring(0, ip.lastIndexOf(":"));
            elan.port = Integer.parseInt(ip.substring(ip.lastIndexOf(":") + 1, ip.length()));
            elan.available = true;

            username = getString(Application.isSpp() ? R.string.promoSPPElanIPUsername : R.string.promoElanIPUsername);
            password = getString(Application.isSpp() ? R.string.promoSPPElanIPPassword : R.string.promoElanIPPassword);

            elan.username = username;
            elan.password = password;
            elan.selected = true;

            ElanContract.saveElan(elan);
        } else {
            getSupportLoaderManager().initLoader(0, null, this);
            // The service is stopped and started again so that it runs with the promo extra and
            // action.
            stopService(new Intent(this, WebSocketService.class));
            startService(new Intent(this, WebSocketService.class).putExtra("promoExtra", true).setAction(promoAction));
        }

        Application.applyStyle(getWindow().getDecorView());

        // Stores the promo marker as the string true, not as a boolean flag.
        FeatureFlags.INSTANCE.setString("isPromo", "true");

        registerReceiver(installBeginReceiver, new IntentFilter(getPackageName() + "INSTALLATION_BEGIN"));
        registerReceiver(installEndReceiver, new IntentFilter(getPackageName() + "INSTALLATION_END"));
        registerReceiver(installErrorReceiver, new IntentFilter(getPackageName() + "INSTALLATION_ERROR"));

        // Created once per activity instance and started on each resume; onPause stops it.
        if(promoConnection == null) {
            promoConnection = new PromoConnection();
            promoConnection.setListener(this);
        }

        promoConnection.start();
    }

    @Override
    public void onOpenDoor(String ip, String username, String password) {
        if(ip != null){
            // The task receives its arguments in the order username, password, ip.
            new OpenDoorTask().execute(username, password, ip);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return CursorMapper.createLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty result leaves the fragment unchanged; otherwise the cursor is moved to its
        // first row before it is mapped.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            FragDevices deviceFragment = (FragDevices)getSupportFragmentManager().findFragmentById(R.id.promoDevices);
            deviceFragment.setSelection(CursorMapper.mapCursor(cursor), null);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
