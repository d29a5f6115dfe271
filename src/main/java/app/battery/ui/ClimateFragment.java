/*
 * Shows one climate device: power state, mode 1–4, fan speed, and set and actual temperature. The
 * device comes from the arguments in onCreate. onCreateView wires every control to onClick and
 * schedules a PeriodicRequestRunner. onResume starts loader 0, a DeviceLoader, and each result
 * replaces device and redraws through updateViews. A click sends one command through CommandSender
 * and then asks RequestService to fetch the device again. onPause stops both the loader and the
 * scheduled task.
 */
package app.battery.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import app.cloud.CommandSender;
import app.loader.DeviceLoader;
import app.model.Channel2;
import app.model.Device2;
import app.model.DeviceCommand;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.network.RequestService;

public class ClimateFragment extends Fragment implements View.OnClickListener, android.support.v4.app.LoaderManager.LoaderCallbacks<Object> {

    /**
     * Replaced by each non-null loader result. Every view update reads it.
     */
    public Device2 device;
    public TextView nameView;
    public TextView statusView;
    public TextView actualTempView;
    public TextView setTempView;
    public Button powerButton;
    public ImageView tempUpButton;
    public ImageView tempDownButton;
    public LinearLayout heatModeButton;
    public LinearLayout climModeButton;
    public LinearLayout autoModeButton;
    public LinearLayout servisModeButton;
    public LinearLayout lowSpeedButton;
    public LinearLayout normalSpeedButton;
    public LinearLayout highSpeedButton;
    public LinearLayout autoSpeedButton;

    /**
     * Created in onCreateView. onPause and onResume use it and expect that to have run first.
     */
    public Handler handler;
    public Runnable refreshTask;
    public String deviceUrl;

    /**
     * Copied from the device states in updateViews. Each keeps its previous value when the states
     * lack that channel type.
     */
    public boolean isOn;
    public int mode;
    public int fanSpeed;
    /**
     * The last set temperature read in onClick. The +1 or −1 command is built from it.
     */
    public double targetTemp;



    /**
     * Creates the fragment for the given device, passed as the "device" argument.
     */
    public static ClimateFragment newInstance(Device2 device) {
        ClimateFragment f = new ClimateFragment();

        Bundle args = new Bundle();
        args.putSerializable("device", device);

        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.item_climm_child, container, false);
        nameView = (TextView) view.findViewById(R.id.deviceName);
        statusView = (TextView) view.findViewById(R.id.statusDevice);
        actualTempView = (TextView) view.findViewById(R.id.climmHeatActual);
        setTempView = (TextView) view.findViewById(R.id.climmHeatSet);
        powerButton = (Button) view.findViewById(R.id.turnOnOff);
        tempUpButton = (ImageView) view.findViewById(R.id.heatClimmUp);
        tempDownButton = (ImageView) view.findViewById(R.id.heatClimmDown);
        heatModeButton = (LinearLayout) view.findViewById(R.id.climModeHeatBtn);
        climModeButton = (LinearLayout) view.findViewById(R.id.climModeClimmBtn);
        autoModeButton = (LinearLayout) view.findViewById(R.id.climModeAutoBtn);
        servisModeButton = (LinearLayout) view.findViewById(R.id.climModeServisBtn);
        lowSpeedButton = (LinearLayout) view.findViewById(R.id.climSettLowBtn);
        normalSpeedButton = (LinearLayout) view.findViewById(R.id.climSettNormalBtn);
        highSpeedButton = (LinearLayout) view.findViewById(R.id.climSettHighBtn);
        autoSpeedButton = (LinearLayout) view.findViewById(R.id.climSettAutoBtn);




        powerButton.setOnClickListener(this);
        tempUpButton.setOnClickListener(this);
        tempDownButton.setOnClickListener(this);
        heatModeButton.setOnClickListener(this);
        climModeButton.setOnClickListener(this);
        autoModeButton.setOnClickListener(this);
        servisModeButton.setOnClickListener(this);
        lowSpeedButton.setOnClickListener(this);
        normalSpeedButton.setOnClickListener(this);
        highSpeedButton.setOnClickListener(this);
        autoSpeedButton.setOnClickListener(this);


        // first device refresh is scheduled 5 s after the view is created
        handler = new Handler();
        // The device field must already be set here, because it is read from the arguments in onCreate.
        // The URL is built from groupId, which goes in the host position.
        String url = "http://" + device.groupId + "/api/devices/" + device.deviceId;
        refreshTask = new PeriodicRequestRunner(this, url);
        // The task is removed again in onPause. Without that removal it would keep running after the
        // fragment stops.
        handler.postDelayed(refreshTask, 5000);

        return view;
    }

    /**
     * Returns null until onCreateView has created the handler.
     */
    public static Handler getHandler(ClimateFragment t) {
        return t.handler;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Loader 0 is dropped here and restarted in onResume. While the fragment is not in that state,
        // device updates do not reach updateViews.
        getLoaderManager().destroyLoader(0);
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        getLoaderManager().initLoader(0, null, this);
        // onCreateView has already posted the task. Removing it first leaves one pending run
        // instead of two after the first resume.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 5000);
        // Same URL form as the refresh task. onClick needs it, and it is only assigned here, so it
        // is null before the first resume.
        deviceUrl = "http://" + device.groupId + "/api/devices/" + device.deviceId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the bundle built by newInstance. A fragment created without arguments gets null
        // from getArguments and throws here.
        device = (Device2) getArguments().getSerializable("device");
    }


    /**
     * Returns early on null states, leaving every view as it was. For repeated channel types, the
     * last entry wins. Types other than on, mode and speedFan are ignored.
     */
    public final void updateViews() {
        Channel2[] states = device.currentStates;
        if (states == null) return;

        for (Channel2 state : states) {
            switch (state.type) {
                case on:
                    isOn = state.active;
                    break;
                case mode:
                    mode = state.intValue;
                    break;
                case speedFan:
                    fanSpeed = state.intValue;
                    break;
            }
        }

        // Exactly one mode button is solid for modes 1–4. Any other value, such as the initial 0,
        // leaves all four bordered.
        if (mode == 1){
            heatModeButton.setBackgroundResource(R.drawable.blue_solid_button);
        } else {
            heatModeButton.setBackgroundResource(R.drawable.blue_border_button);
        }

        if (mode == 2){
            climModeButton.setBackgroundResource(R.drawable.blue_solid_button);
        } else {
            climModeButton.setBackgroundResource(R.drawable.blue_border_button);
        }

        if (mode == 3){
            autoModeButton.setBackgroundResource(R.drawable.blue_solid_button);
        } else {
            autoModeButton.setBackgroundResource(R.drawable.blue_border_button);
        }

        if (mode == 4){
            servisModeButton.setBackgroundResource(R.drawable.blue_solid_button);
        } else {
            servisModeButton.setBackgroundResource(R.drawable.blue_border_button);
        }

        // OFF is set first and overwritten only when isOn is true.
        statusView.setText("OFF");
        statusView.setTextColor(Color.RED);
        powerButton.setText("Turn ON");
        if (isOn) {
            statusView.setText("ON");
            statusView.setTextColor(Color.GREEN);
            powerButton.setText("Turn OFF");
        }

        nameView.setText(device.label);

        // Only NullPointerException is handled, from a missing state or a null rawValue, and it
        // shows 0°C. Example: rawValue 22.5 rounds to 23 and shows "23°C".
        try {
            setTempView.setText(String.valueOf(Math.round(Double.parseDouble(device.getState(Channel2.ChannelType.set_temperature).rawValue))) + "°C");
            // The highlight appears only at exactly 16 or 32, the same bounds onClick stops at.
            if (((Double.valueOf(String.valueOf(device.getState(Channel2.ChannelType.set_temperature).rawValue)) == 16) || (Double.valueOf(String.valueOf(device.getState(Channel2.ChannelType.set_temperature).rawValue)) == 32))){
                setTempView.setTextColor(Color.rgb(0,192,243));
            } else {
                setTempView.setTextColor(Color.WHITE);
            }
        } catch (NullPointerException e) {
            setTempView.setText("0°C");
        }

        try {
            actualTempView.setText(String.valueOf(Math.round(Double.parseDouble(device.getState(Channel2.ChannelType.get_temperature).rawValue))) + "°C");
        } catch (NullPointerException e) {
            actualTempView.setText("0°C");
        }

    }



    @Override
    public void onClick(View v) {
        // Each break only leaves the switch. The refresh request at the end runs after every
        // click, even one that sent no command.
        switch (v.getId()){
            case R.id.heatClimmUp:
                if (device.getState(Channel2.ChannelType.set_temperature) == null) break;
                // Example: a set temperature of 21 sends 22. Only a value exactly equal to 32.0
                // stops the increase.
                targetTemp = Double.valueOf(String.valueOf(device.getState(Channel2.ChannelType.set_temperature).rawValue));
                //TODO - Doplnit globální min a max
                if (targetTemp != 32.0){
                    CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{
                            device.findActionByName("set temperature")
                    }, targetTemp+1);
                }
                break;
            case R.id.heatClimmDown:
                if (device.getState(Channel2.ChannelType.set_temperature) == null) break;
                // Example: 21 sends 20. Only a value exactly equal to 16.0 stops the decrease.
                targetTemp = Double.valueOf(String.valueOf(device.getState(Channel2.ChannelType.set_temperature).rawValue));
                //TODO - Doplnit globální min a max
                if (targetTemp != 16.0){
                    CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{
                            device.findActionByName("set temperature")
                    }, targetTemp-1);
                }
                break;

            case R.id.climModeHeatBtn:
                // Mode values 1 to 4 match the checks in updateViews: heat 1, clim 2, auto 3,
                // servis 4.
                CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{
                        device.findActionByName("mode")
                }, 1);
                break;

            case R.id.climModeClimmBtn:
                CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{
                        device.findActionByName("mode")
                }, 2);
                break;

            case R.id.climModeAutoBtn:
                CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{
                        device.findActionByName("mode")
                }, 3);
                break;

            case R.id.climModeServisBtn:
                CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{
                        device.findActionByName("mode")
                }, 4);
                break;


            case R.id.climSettAutoBtn:
                // Fan speed values: low 1, normal 2, high 3, auto 4.
                CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{
                        device.findActionByName("speed fan")
                }, 4);
                break;

            case R.id.climSettHighBtn:
                CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{
                        device.findActionByName("speed fan")
                }, 3);
                break;

            case R.id.climSettNormalBtn:
                CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{
                        device.findActionByName("speed fan")
                }, 2);
                break;

            case R.id.climSettLowBtn:
                CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{
                        device.findActionByName("speed fan")
                }, 1);
                break;

            case R.id.turnOnOff:
                // Sends the opposite of isOn, the power state last seen by updateViews. A loader
                // result that has not arrived yet can leave it stale.
                CommandSender.INSTANCE.sendCommand(device.deviceId, new DeviceCommand[]{
                        device.findActionByName("on")
                }, !isOn);
                //Tlacitko on/off
                break;
        }

        // Requests a fresh device fetch from deviceUrl so the loader can deliver the change.
        getActivity().startService(new Intent(getActivity(), RequestService.class)
                .putExtra("requestType", RequestService.RequestType.device)
                .putExtra("url", deviceUrl));
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The loader is keyed by the current device's id. It is created in onResume.
        return new DeviceLoader(getActivity(), device.deviceId);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // A null result is ignored, keeping the previous device and views.
        if (data != null) {
            device = (Device2) data;
            updateViews();
        }
    }

    /**
     * Nothing is held from the loader, so there is nothing to clear. device keeps its last value.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

}
