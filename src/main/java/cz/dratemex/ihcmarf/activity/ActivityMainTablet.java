/*
 * Runs the tablet home screen: a menu of tabs swaps the centre area between a swipeable room pager
 * and one content fragment at a time, while a side panel replaces the left menu to show a device
 * detail or the low-battery list. `currentPage`, `sideFragment`, `pager` and the room lists are
 * shared state that the click handlers, `selectPage`, the `show*` methods and `setupPager` read
 * and overwrite. `onCreate` must pick the theme before inflating the layout, then wires the views
 * and opens the rooms page. `onResume` registers eleven broadcast receivers, starts the install
 * request and the SIP manager, and `onPause` unregisters the same receivers and stops SIP. Status
 * bars for alarms, disconnected eLANs and low batteries are driven by receivers and by the SIP
 * manager's listener callbacks.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.view.CustomViewPager;

import app.smarthome.core.ui.BaseActivity;
import app.smarthome.core.ui.RequestHelper;
import app.smarthome.core.ui.DetectorReceiver;
import app.smarthome.core.ui.BatteryReceiver;
import app.smarthome.core.ui.InstallBeginReceiver;
import app.smarthome.core.ui.UploadSuccessListener;
import app.smarthome.core.ui.UploadErrorListener;
import app.smarthome.core.ui.MobileDataDeclineListener;
import app.smarthome.core.ui.DevicePickedListener;
import app.smarthome.core.ui.LoadingFinishedReceiver;
import app.smarthome.core.ui.ElanOldReceiver;
import app.smarthome.core.ui.ElanNotOldReceiver;
import app.smarthome.core.ui.AppOldReceiver;
import app.smarthome.core.ui.UpdateNowListener;
import app.smarthome.core.ui.ChangeElanListener;
import app.smarthome.core.ui.ExitConfirmListener;
import app.smarthome.core.ui.ExitButtonListener;
import app.smarthome.core.ui.RateYesListener;
import app.smarthome.core.ui.RateMaybeListener;
import app.smarthome.core.ui.RateNoListener;
import app.smarthome.core.ui.PageChangeListener;
import app.smarthome.core.ui.PagerTouchListener;
import app.smarthome.core.ui.EnergyFragment;
import app.smarthome.core.ui.SceneFragment;
import app.smarthome.core.ui.IntercomFragment;
import app.smarthome.core.ui.WeatherFragment;
import app.smarthome.core.ui.AlarmFragment;
import app.smarthome.core.camera.CameraFragment;
import app.prefs.FeatureFlags;
import app.prefs.FirmwareConstants;
import app.prefs.Formats;
import app.smarthome.core.prefs.HelpManager;
import app.battery.ui.HeatModeFragment;
import app.battery.ui.LightPickerFragment;
import app.battery.ui.ColorPickerFragment;
import app.battery.ui.ShutterFragment;
import app.battery.ui.WhiteFragment;
import app.battery.ui.BatteryListFragment;
import app.battery.ui.BooleanDeviceFragment;
import app.battery.ui.ClimateFragment;
import app.smarthome.core.detail.DetectorFragment;
import app.smarthome.core.detail.GateFragment;
import app.thermostat.view.HeatValveDialogFragment;
import app.model.DeviceChannel2;
import app.model.Channel2;
import app.model.Device;
import app.model.Device2;
import app.model.Device3;
import app.model.DeviceKey;
import app.model.Room;
import app.cloud.FirmwareUtils;
import app.smarthome.core.util.SipManager;
import app.loader.CameraTable;
import app.loader.CloudRoomContract;
import app.loader.CloudRoomDeviceContract;
import app.loader.DeviceTable;
import app.loader.ElanContract;
import app.loader.CursorMapper;
import app.smarthome.core.adapter.RoomPagerAdapter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.LinphoneService;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneEvent;
import org.linphone.core.LinphoneFriend;
import org.linphone.core.LinphoneFriendList;
import org.linphone.core.LinphoneInfoMessage;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PublishState;
import org.linphone.core.SubscriptionState;

public class ActivityMainTablet extends BaseActivity implements
    View.OnClickListener, LinphoneCoreListener, SipManager.Listener, View.OnLongClickListener {
  /**
   * Fragment currently placed in the `sidecontent` container; `openSideFragment` and `showDevice`
   * assign it, `hideSidePanel` removes it and sets it back to null.
   */
  public Fragment sideFragment;
  /**
   * Loaded once in `onCreate` from the left and right animation resources.
   */
  public Animation animRight, animLeft;
  public int selectedPage = 0;
  public LinearLayout elanStatusBar;
  public TextView elanStatusText;
  public LinearLayout batteryStatusBar;
  public RelativeLayout alarmBar;
  public TextView alarmText;
  /**
   * Page numbers 0 to 6 that `currentPage` holds; `selectPage` switches on the literal values 0 to
   * 7, so these numbers must stay in step with its cases.
   */
  public static int pageRooms = 0;
  public static int pageScene = 1;
  public static int pageCamera = 2;
  public static int pageAlarm = 3;
  public static int pageIntercom = 4;
  public static int pageWeather = 5;
  public static int pageEnergy = 6;
  /**
   * Created lazily in `onResume` and reused afterwards; `onPause` and `onDestroy` stop it.
   */
  public SipManager sipManager;
  public List<String> disconnectedNames = new ArrayList<>();
  /**
   * Filled by `setupPager`: cloud rooms come first in the pager, then the local entries from
   * `elanList`.
   */
  public List<Room> cloudList;
  public List<DeviceKey> elanList;
  /**
   * Either a cloud room label or "host:serial" for a local entry; the presence of a colon decides
   * which list `setupPager` searches.
   */
  public String currentKey;
  public DeviceKey currentItem;
  /**
   * Both set to null by `resetPager` when a content fragment replaces the room pager, and rebuilt
   * by `setupPager`.
   */
  public RoomPagerAdapter pagerAdapter;
  public CustomViewPager pager;
  public LinearLayout dotsLayout;
  /**
   * `pageCount` is the number of pager pages (cloud rooms plus local entries); `currentPage` is
   * the selected menu tab, starting on rooms.
   */
  public int pageCount = 0, currentPage = pageRooms;
  /**
   * Read once in `onCreate`; it selects the layout, the off and on tab drawables, the highlight
   * colours and the pager dot images.
   */
  public boolean whiteTheme = false;
  /**
   * Positions of the shown pager page within `cloudList` and `elanList`; whichever list is not
   * shown is marked with -1.
   */
  public int currentIndex, currentLocalIndex;
  /**
   * Each receiver is built with this activity so it can update the screen; all of them are
   * registered in `onResume` and unregistered in `onPause`.
   */
  public BroadcastReceiver detectorReceiver = new DetectorReceiver(this);
  public BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
  public BroadcastReceiver installBeginReceiver = new InstallBeginReceiver(this);
  public BroadcastReceiver installEndReceiver = new UploadSuccessListener(this);
  public BroadcastReceiver installErrorReceiver = new UploadErrorListener(this);
  public BroadcastReceiver unauthorizedReceiver = new MobileDataDeclineListener(this);
  public BroadcastReceiver connectedReceiver = new DevicePickedListener(this);
  public BroadcastReceiver loadingFinishedReceiver = new LoadingFinishedReceiver(this);
  public BroadcastReceiver elanOldReceiver = new ElanOldReceiver(this);
  public BroadcastReceiver elanNotOldReceiver = new ElanNotOldReceiver(this);
  public BroadcastReceiver appOldReceiver = new AppOldReceiver(this);
  /**
   * `showUpdateDialog` only builds a dialog when it flips this from false to true, so repeated
   * calls while one is showing do nothing.
   */
  public AtomicBoolean updateDialogShowing = new AtomicBoolean(false);
  public AlertDialog updateDialog = null;

  /**
   * Assigned in `onResume`, so it holds the last resumed screen for code that reaches it
   * statically.
   */
  public static ActivityMainTablet instance;

  /**
   * True once `onResume` has run in this process.
   */
  public static final boolean hasInstance() {
    return instance != null;
  }

  /**
   * Tab buttons act only when their page is not already current, so tapping the open tab does not
   * recreate its fragment. Each tab highlights itself, swaps the content and then recomputes the
   * battery bar, which only shows on the rooms page.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.energyBtn:
        if (currentPage != pageEnergy) {
          selectPage(pageEnergy);
          showEnergyFragment();
          updateBatteryStatus();
        }
        break;
      case R.id.weatherBtn:
        if (currentPage != pageWeather) {
          selectPage(pageWeather);
          showWeatherFragment();
          updateBatteryStatus();
        }
        break;
      case R.id.exitBtn:
        // The negative button has a null listener, so it only dismisses; the positive button hands
        // control to `ExitButtonListener`.
        AlertDialog.Builder exitDialog =
            new AlertDialog.Builder(this, R.style.MaterialDialog);

        exitDialog.setMessage(R.string.confirm_exit_dialog_title);
        exitDialog.setNegativeButton(android.R.string.no, null);
        exitDialog.setPositiveButton(android.R.string.yes, new ExitButtonListener(this));
        exitDialog.create().show();

        break;
      case R.id.historyBtn:
        startActivity(new Intent(this, ActivityHistory.class));
        break;
      case R.id.eshopBtn:
        startActivity(new Intent(this, ActivityEshop.class));
        break;
      case R.id.settingsBtn:
        startActivity(new Intent(this, ActivitySettings.class));
        break;
      case R.id.helpBtn:
        HelpManager.INSTANCE.showHelp(this);
        break;
      case R.id.signInOutBtn:
        // `CLEAR_TOP` drops any activities above the login form in the task; the extra asks that
        // form to sign out.
        startActivity(new Intent(this, ActivityAppLoginForm.class).setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("signout", true));

        break;
      case R.id.controlBoxRight:
        // The same login form opens, but the sign-out extra is true only when the cloud connection
        // flag is set.
        startActivity(new Intent(this, ActivityAppLoginForm.class).setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("signout", FeatureFlags.INSTANCE.getFlag("CLOUD_CONNECTED")));

        break;
      case R.id.roomsBtn:
        if (currentPage != pageRooms) {
          selectPage(pageRooms);
          showRoomsView();
          updateBatteryStatus();
        }
        break;
      case R.id.sceneBtn:
        if (currentPage != pageScene) {
          selectPage(pageScene);
          showSceneFragment();
          updateBatteryStatus();
        }
        break;
      case R.id.camBtn:
        if (currentPage != pageCamera) {
          selectPage(pageCamera);
          showCameraFragment();
          updateBatteryStatus();
        }
        break;
      case R.id.alarmBtn:
        if (currentPage != pageAlarm) {
          selectPage(pageAlarm);
          showAlarmFragment();
          updateBatteryStatus();
        }
        break;
      case R.id.mute:
        // The mute choice is stored as a feature flag, so it outlasts this screen, and the alarm
        // bar is hidden straight away.
        Application.silenceAlarm();
        FeatureFlags.INSTANCE.setFlag(getString(R.string.muteAlarmAndVibrator), true);
        alarmBar.setVisibility(View.GONE);

        break;
      case R.id.intercomBtn:
        if (currentPage != pageIntercom) {
          selectPage(pageIntercom);
          showIntercomFragment();
          updateBatteryStatus();
        }

        break;
      // The ID spelling matches the layout resource; tapping the battery bar opens the battery
      // list in the side panel.
      case R.id.baterryStatusBar:
        openSideFragment();
        break;
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The theme flag must be read before `setContentView` because it chooses which of the two
    // layouts is inflated.
    whiteTheme = FeatureFlags.INSTANCE.getFlag(getString(R.string.enableWhite));
    setContentView(whiteTheme ? R.layout.white_activity_main_tablet : R.layout.activity_main_tablet);

    animLeft = AnimationUtils.loadAnimation(this, R.anim.anim_left);
    animRight = AnimationUtils.loadAnimation(this, R.anim.anim_right);

    // Only the seven tab buttons and settings are wired here; the battery bar and the mute button
    // get this listener below.
    findViewById(R.id.roomsBtn).setOnClickListener(this);
    findViewById(R.id.sceneBtn).setOnClickListener(this);
    findViewById(R.id.camBtn).setOnClickListener(this);
    findViewById(R.id.alarmBtn).setOnClickListener(this);
    findViewById(R.id.intercomBtn).setOnClickListener(this);
    findViewById(R.id.weatherBtn).setOnClickListener(this);
    findViewById(R.id.energyBtn).setOnClickListener(this);
    findViewById(R.id.settingsBtn).setOnClickListener(this);

    elanStatusBar = (LinearLayout) findViewById(R.id.elanStatusBar);
    elanStatusText = (TextView) findViewById(R.id.elanStatusBarTxt);

    batteryStatusBar = (LinearLayout) findViewById(R.id.baterryStatusBar);
    batteryStatusBar.setOnClickListener(this);

    alarmBar = (RelativeLayout) findViewById(R.id.alarmBar);
    alarmText = (TextView) findViewById(R.id.alarmTxt);
    findViewById(R.id.mute).setOnClickListener(this);

    // Runs on every creation, which is also what counts launches for the rating prompt.
    showRatingPrompt();

    if (FirmwareConstants.startupChecksEnabled) {
      runStartupChecks();
      // Local checks run only without a cloud connection; they may start the login choice and
      // finish this activity.
      if (!FeatureFlags.INSTANCE.getFlag("CLOUD_CONNECTED")) {
        runLocalStartupChecks();
      }
    }

    // Buttons are hidden or shown first so the weights are right before the rooms tab is
    // highlighted and the pager is built.
    updateMenuButtons();
    selectPage(pageRooms);
    showRoomsView();
  }

  // Shows the battery warning bar on the rooms page when any device reports a low battery.
  public final void updateBatteryStatus() {
    // A null argument is passed for the server IDs; the lookup runs even when the rooms page is
    // not current.
    Device2[] allDevices = DeviceTable.getByServerIdsArray(getContentResolver(), null);

    // The bar is hidden first and only turned visible by a matching device, so a single low device
    // anywhere is enough and none leaves it hidden.
    batteryStatusBar.setVisibility(View.GONE);

    if (currentPage == pageRooms) {
      if (allDevices != null) {
        for (Device2 device2 : allDevices) {

          // A local device counts as low when its battery state exists, is valid and is not
          // active.
          if (device2.getState(Channel2.ChannelType.battery) != null &&
                  device2.getState(Channel2.ChannelType.battery).valid &&
                  !device2.getState(Channel2.ChannelType.battery).active) {

            batteryStatusBar.setVisibility(View.VISIBLE);
          }
        }
      }

      // Cloud devices are checked as well and need an active state plus a low-battery report.
      for (Device ihcDevice : CloudRoomDeviceContract.getAll()) {
        if (ihcDevice.hasActiveState() && ihcDevice.isBatteryLow()) {
          batteryStatusBar.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Clears `pref_update_available`, then sets it when any selected eLAN's installed firmware
   * compares below the value stored for its firmware type. For example, an installed 1.2 against a
   * stored 1.3 gives a negative comparison and sets the flag.
   */
  public final void checkUpdateAvailable() {
    List<Device3> elans = ElanContract.getSelectedElans();
    FeatureFlags.INSTANCE.setFlag("pref_update_available", false);
    if (elans != null) {
      for (Device3 elan : elans) {
        String version = elan.fwVersion;
        String newVersion =
            FirmwareUtils.getStoredValue(elan.fwType, getApplicationContext());

        // The stored value must be non-null and the installed version non-empty for the comparison
        // to count.
        if (Formats.compareVersions(version, newVersion) < 0 && newVersion != null
            && !version.equals("")) {
          Log.d(ActivityMainTablet.class.toString(), "New version available");
          FeatureFlags.INSTANCE.setFlag("pref_update_available", true);
        }
      }
    } else {
      // With no selected eLAN list the flag stays false.
      FeatureFlags.INSTANCE.setFlag("pref_update_available", false);
    }
  }

  // The alarm bar shows detectors that were already in alarm when the screen opened.
  public final void runStartupChecks() {
    // Calls the receiver directly with the action it is registered for in `onResume`, so detectors
    // already in alarm are handled before registration happens.
    detectorReceiver.onReceive(this, new Intent("detector_active_notification"));
  }

  // Without a cloud account the screen needs a chosen eLAN; with none, the login choice opens.
  public final void runLocalStartupChecks() {
    if (ElanContract.getSelectedElans().isEmpty()) {
      // The activity finishes after starting the login choice, so Back does not return to an empty
      // home screen.
      startActivity(new Intent(this, ActivityAppLogin.class));
      finish();
    }
  }

  /**
   * Runs a `RequestHelper` one second later on a `Handler` tied to the calling thread's looper;
   * the handler is passed to the helper as well.
   */
  public void scheduleTimeSync() {
    final Handler mHandler = new Handler();
    mHandler.postDelayed(new RequestHelper(this, mHandler), 1000L);
  }

  @Override public void onBackPressed() {
    // A hidden left menu means the side panel is open, so Back closes the panel instead of asking
    // to exit.
    if (findViewById(R.id.leftMenu).getVisibility() != View.VISIBLE) {
      hideSidePanel();
    } else {

      AlertDialog.Builder exitDialog =
          new AlertDialog.Builder(this, R.style.MaterialDialog);

      exitDialog.setMessage(R.string.confirm_exit_dialog_title);
      exitDialog.setNegativeButton(android.R.string.no, null);
      // This path uses `ExitConfirmListener`, while the exit button uses `ExitButtonListener`.
      exitDialog.setPositiveButton(android.R.string.yes, new ExitConfirmListener(this));
      exitDialog.create().show();
    }
  }

  /**
   * Only views laid out inside a `LinearLayout` have a weight; views with other layout params are
   * left unchanged.
   */
  public final void setViewWeight(int id, float weight) {
    if (findViewById(id).getLayoutParams() instanceof LinearLayout.LayoutParams) {
      LinearLayout.LayoutParams lParam =
          (LinearLayout.LayoutParams)  findViewById(id).getLayoutParams();
      lParam.weight = weight;
      // Setting the params again makes the view lay out with the new weight.
      findViewById(id).setLayoutParams(lParam);
    }
  }

  // Hides unavailable menu buttons and spreads the remaining ones evenly.
  public final void updateMenuButtons() {
    int count;
    findViewById(R.id.camBtn).setVisibility(View.VISIBLE);
    // The count starts at 8 for rooms, scene, camera, alarm, intercom, weather, energy and
    // settings, or at 7 when there is no camera.
    if (CameraTable.count2() < 1) {
      findViewById(R.id.camBtn).setVisibility(View.GONE);
      count = 7;
    } else {
      count = 8;
    }

    findViewById(R.id.intercomBtn).setVisibility(View.VISIBLE);
    // Intercom needs the SIP flag and no cloud connection.
    if (!FeatureFlags.INSTANCE.getFlag(getString(R.string.sipkey)) || FeatureFlags.INSTANCE.getFlag
        ("CLOUD_CONNECTED")) {
      findViewById(R.id.intercomBtn).setVisibility(View.GONE);
      count--;
    }

    findViewById(R.id.energyBtn).setVisibility(View.VISIBLE);
    // Energy needs a selected RFPM eLAN and no cloud connection.
    if (ElanContract.getSelectedRfpmElan() == null || FeatureFlags.INSTANCE.getFlag
        ("CLOUD_CONNECTED")) {
      findViewById(R.id.energyBtn).setVisibility(View.GONE);
      count--;
    }

    findViewById(R.id.alarmBtn).setVisibility(View.VISIBLE);
    if (!FeatureFlags.INSTANCE.getFlag(getString(R.string.alarmKey))) {
      findViewById(R.id.alarmBtn).setVisibility(View.GONE);
      count--;
    }

    findViewById(R.id.weatherBtn).setVisibility(View.VISIBLE);
    if (!FeatureFlags.INSTANCE.getFlag(getString(R.string.enableWeather)) || FeatureFlags
        .INSTANCE.getFlag("CLOUD_CONNECTED")) {
      findViewById(R.id.weatherBtn).setVisibility(View.GONE);
      count--;
    }

    // Rooms, scene and settings always stay, so `count` is at least 3. For example, 7 (no camera)
    // minus intercom, energy and weather hidden by a cloud connection leaves 4, so each visible
    // button gets weight 25.
    float menuItemWidth = 100.0F / count;

    // Hidden buttons also get the weight, but views marked GONE take no space.
    setViewWeight(R.id.roomsBtn, menuItemWidth);
    setViewWeight(R.id.sceneBtn, menuItemWidth);
    setViewWeight(R.id.camBtn, menuItemWidth);
    setViewWeight(R.id.alarmBtn, menuItemWidth);
    setViewWeight(R.id.intercomBtn, menuItemWidth);
    setViewWeight(R.id.weatherBtn, menuItemWidth);
    setViewWeight(R.id.energyBtn, menuItemWidth);
    setViewWeight(R.id.settingsBtn, menuItemWidth);
  }

  public void showRoomsView() {
    // Existing fragments are removed first, so only the pager's page fragments remain in the
    // manager.
    clearFragments();
    findViewById(R.id.content).setVisibility(View.GONE);
    findViewById(R.id.pagerLayout).setVisibility(View.VISIBLE);
    setupPager();
  }

  /**
   * Removes every non-null fragment in the manager, the side panel's included, in one transaction.
   */
  public final void clearFragments() {
    // Guarded because the support manager's fragment list may be null.
    if (getSupportFragmentManager().getFragments() != null) {

      List<Fragment> fragments =  getSupportFragmentManager().getFragments();

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

      for (Fragment fragment : fragments) {
        if (fragment != null) {

          ft.remove(fragment);
        }
      }

      // The commit is asynchronous; the removals take effect when the manager next runs its
      // pending transactions.
      ft.commit();

      getSupportFragmentManager().getFragments().size();
    }
  }

  /**
   * Shows the single content container and tears down the pager and its fragments before a new
   * content fragment is added.
   */
  public final void showContentView() {
    findViewById(R.id.content).setVisibility(View.VISIBLE);
    findViewById(R.id.pagerLayout).setVisibility(View.GONE);
    resetPager();
  }

  public final void resetPager() {
    if (pager != null) {
      // Removing the pager's child views and dropping the references makes `setupPager` build a
      // new pager and adapter next time.
      pager.removeAllViews();
      pager = null;
    }
    if (pagerAdapter != null) pagerAdapter = null;

    clearFragments();
  }

  /**
   * `Fragment.instantiate` builds a new instance from the class name each time, so every call
   * replaces the content fragment; the caller's `currentPage` check avoids doing this for the tab
   * already open. The other `show*` methods follow the same pattern.
   */
  public void showWeatherFragment() {
    showContentView();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.content, Fragment.instantiate(this, WeatherFragment.class.getName()));
    ft.commit();
  }

  public void showEnergyFragment() {
    showContentView();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.content, Fragment.instantiate(this, EnergyFragment.class.getName()));
    ft.commit();
  }

  public void showSceneFragment() {
    showContentView();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.content, Fragment.instantiate(this, SceneFragment.class.getName()));
    ft.commit();
  }

  public void showAlarmFragment() {
    showContentView();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.content, Fragment.instantiate(this, AlarmFragment.class.getName()));
    ft.commit();
  }

  public void showIntercomFragment() {
    showContentView();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.content, Fragment.instantiate(this, IntercomFragment.class.getName()));
    ft.commit();
  }

  /**
   * The camera tab is only reachable when `updateMenuButtons` found at least one camera.
   */
  public void showCameraFragment() {
    showContentView();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.content, Fragment.instantiate(this, CameraFragment.class.getName()));
    ft.commit();
  }

  /**
   * Puts all eight tabs in their off image and idle colour for the current theme, so `selectPage`
   * only has to light the chosen one.
   */
  public final void resetTabColors() {
    if (whiteTheme) {
      ((ImageView) findViewById(R.id.roomsImg)).setImageResource(
          R.drawable.w_mistnosti_off);
      ((TextView) findViewById(R.id.roomsTxt)).setTextColor(
          getResources().getColor(R.color.white_grey_to_white_click));

      ((ImageView) findViewById(R.id.sceneImg)).setImageResource(R.drawable.w_sceny_off);
      ((TextView) findViewById(R.id.sceneTxt)).setTextColor(
          getResources().getColor(R.color.white_grey_to_white_click));

      ((ImageView) findViewById(R.id.camImg)).setImageResource(R.drawable.w_kamery_off);
      ((TextView) findViewById(R.id.camTxt)).setTextColor(
          getResources().getColor(R.color.white_grey_to_white_click));

      ((ImageView) findViewById(R.id.alarmsImg)).setImageResource(
          R.drawable.w_alarm_off_tablet);
      ((TextView) findViewById(R.id.alarmsTxt)).setTextColor(
          getResources().getColor(R.color.white_grey_to_white_click));

      ((ImageView) findViewById(R.id.intercomImg)).setImageResource(R.drawable.w_intercom_off);
      ((TextView) findViewById(R.id.intercomTxt)).setTextColor(
          getResources().getColor(R.color.white_grey_to_white_click));

      ((ImageView) findViewById(R.id.weatherImg)).setImageResource(R.drawable.w_pocasi_off);
      ((TextView) findViewById(R.id.weatherTxt)).setTextColor(
          getResources().getColor(R.color.white_grey_to_white_click));

      ((ImageView) findViewById(R.id.energyImg)).setImageResource(
          R.drawable.w_mereni_energii_off);
      ((TextView) findViewById(R.id.energyTxt)).setTextColor(
          getResources().getColor(R.color.white_grey_to_white_click));

      ((ImageView) findViewById(R.id.settingsImg)).setImageResource(
          R.drawable.w_nastaveni_off_tablet);
      ((TextView) findViewById(R.id.settingsTxt)).setTextColor(
          getResources().getColor(R.color.white_grey_to_white_click));
    } else {
      ((ImageView) findViewById(R.id.roomsImg)).setImageResource(R.drawable.mistnosti_off);
      ((TextView) findViewById(R.id.roomsTxt)).setTextColor(
          getResources().getColor(R.color.room_text));

      ((ImageView) findViewById(R.id.sceneImg)).setImageResource(R.drawable.sceny_off);
      ((TextView) findViewById(R.id.sceneTxt)).setTextColor(
          getResources().getColor(R.color.room_text));

      ((ImageView) findViewById(R.id.camImg)).setImageResource(R.drawable.kamery_off);
      ((TextView) findViewById(R.id.camTxt)).setTextColor(
          getResources().getColor(R.color.room_text));

      ((ImageView) findViewById(R.id.alarmsImg)).setImageResource(R.drawable.alarm_off_tablet);
      ((TextView) findViewById(R.id.alarmsTxt)).setTextColor(
          getResources().getColor(R.color.room_text));

      ((ImageView) findViewById(R.id.intercomImg)).setImageResource(R.drawable.intercom_off);
      ((TextView) findViewById(R.id.intercomTxt)).setTextColor(
          getResources().getColor(R.color.room_text));

      ((ImageView) findViewById(R.id.weatherImg)).setImageResource(R.drawable.pocasi_off);
      ((TextView) findViewById(R.id.weatherTxt)).setTextColor(
          getResources().getColor(R.color.room_text));

      ((ImageView) findViewById(R.id.energyImg)).setImageResource(
          R.drawable.mereni_energii_off);
      ((TextView) findViewById(R.id.energyTxt)).setTextColor(
          getResources().getColor(R.color.room_text));

      ((ImageView) findViewById(R.id.settingsImg)).setImageResource(
          R.drawable.nastaveni_off_tablet);
      ((TextView) findViewById(R.id.settingsTxt)).setTextColor(
          getResources().getColor(R.color.room_text));
    }
  }

  /**
   * `currentPage` is updated before any drawing, so later checks in `onClick` and
   * `updateBatteryStatus` see the new tab. Case numbers are the page constants; case 7 lights the
   * settings tab, which has no page constant.
   */
  public final void selectPage(int page) {
    currentPage = page;
    resetTabColors();
    // The white theme highlights with purple and its own drawables; the default theme uses a blue
    // colour.
    if (whiteTheme) {
      switch (page) {
        case 0:
          ((ImageView) findViewById(R.id.roomsImg)).setImageResource(R.drawable.w_mistnosti_on);
          ((TextView) findViewById(R.id.roomsTxt)).setTextColor(
              getResources().getColor(R.color.purple));
          break;
        case 1:
          ((ImageView) findViewById(R.id.sceneImg)).setImageResource(R.drawable.w_sceny_on);
          ((TextView) findViewById(R.id.sceneTxt)).setTextColor(
              getResources().getColor(R.color.purple));
          break;
        case 2:
          ((ImageView) findViewById(R.id.camImg)).setImageResource(R.drawable.w_kamery_on);
          ((TextView) findViewById(R.id.camTxt)).setTextColor(
              getResources().getColor(R.color.purple));
          break;
        case 3:
          ((ImageView) findViewById(R.id.alarmsImg)).setImageResource(
              R.drawable.w_alarm_on_tablet);
          ((TextView) findViewById(R.id.alarmsTxt)).setTextColor(
              getResources().getColor(R.color.purple));
          break;
        case 4:
          ((ImageView) findViewById(R.id.intercomImg)).setImageResource(R.drawable.w_intercom_on);
          ((TextView) findViewById(R.id.intercomTxt)).setTextColor(
              getResources().getColor(R.color.purple));
          break;
        case 5:
          ((ImageView) findViewById(R.id.weatherImg)).setImageResource(R.drawable.w_pocasi_on);
          ((TextView) findViewById(R.id.weatherTxt)).setTextColor(
              getResources().getColor(R.color.purple));
          break;
        case 6:
          ((ImageView) findViewById(R.id.energyImg)).setImageResource(
              R.drawable.w_mereni_energii_on);
          ((TextView) findViewById(R.id.energyTxt)).setTextColor(
              getResources().getColor(R.color.purple));
          break;
        case 7:
          ((ImageView) findViewById(R.id.settingsImg)).setImageResource(
              R.drawable.w_nastaveni_on_tablet);
          ((TextView) findViewById(R.id.settingsTxt)).setTextColor(
              getResources().getColor(R.color.purple));
          break;
      }
    } else {
      switch (page) {
        case 0:
          ((ImageView) findViewById(R.id.roomsImg)).setImageResource(R.drawable.mistnosti_on);
          ((TextView) findViewById(R.id.roomsTxt)).setTextColor(
              getResources().getColor(R.color.b_blue_water));
          break;
        case 1:
          ((ImageView) findViewById(R.id.sceneImg)).setImageResource(R.drawable.sceny_on);
          ((TextView) findViewById(R.id.sceneTxt)).setTextColor(
              getResources().getColor(R.color.b_blue_water));
          break;
        case 2:
          ((ImageView) findViewById(R.id.camImg)).setImageResource(R.drawable.kamery_on);
          ((TextView) findViewById(R.id.camTxt)).setTextColor(
              getResources().getColor(R.color.b_blue_water));
          break;
        case 3:
          ((ImageView) findViewById(R.id.alarmsImg)).setImageResource(R.drawable.alarm_on);
          ((TextView) findViewById(R.id.alarmsTxt)).setTextColor(
              getResources().getColor(R.color.b_blue_water));
          break;
        case 4:
          ((ImageView) findViewById(R.id.intercomImg)).setImageResource(R.drawable.intercom_on);
          ((TextView) findViewById(R.id.intercomTxt)).setTextColor(
              getResources().getColor(R.color.b_blue_water));
          break;
        case 5:
          ((ImageView) findViewById(R.id.weatherImg)).setImageResource(R.drawable.pocasi_on);
          ((TextView) findViewById(R.id.weatherTxt)).setTextColor(
              getResources().getColor(R.color.b_blue_water));
          break;
        case 6:
          ((ImageView) findViewById(R.id.energyImg)).setImageResource(R.drawable.mereni_energii_on);
          ((TextView) findViewById(R.id.energyTxt)).setTextColor(
              getResources().getColor(R.color.b_blue_water));
          break;
        case 7:
          ((ImageView) findViewById(R.id.settingsImg)).setImageResource(
              R.drawable.nastaveni_on_tablet);
          ((TextView) findViewById(R.id.settingsTxt)).setTextColor(
              getResources().getColor(R.color.b_blue_water));
          break;
      }
    }
  }

  /**
   * The battery list always replaces the current side content; the null branch closes the panel.
   */
  public void openSideFragment() {
    sideFragment = BatteryListFragment.newInstance();
    if (sideFragment != null) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.sidecontent, sideFragment);
      ft.commit();
      showSidePanel();
    } else {
      hideSidePanel();
    }
  }

  /**
   * Hiding the left menu is what `onBackPressed` reads to know the panel is open.
   */
  public void showSidePanel() {
    findViewById(R.id.leftMenu).setVisibility(View.GONE);
    findViewById(R.id.sidecontent).setVisibility(View.VISIBLE);
  }

  /**
   * Restores the left menu and removes the side fragment, if any.
   */
  public void hideSidePanel() {
    findViewById(R.id.leftMenu).setVisibility(View.VISIBLE);
    findViewById(R.id.sidecontent).setVisibility(View.GONE);
    if (sideFragment != null) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.remove(sideFragment);
      ft.commit();
      // fragment close transition
      ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
      // Cleared so a second hide does not try to remove the same fragment again.
      sideFragment = null;
    }
  }

  // Opens the detail panel of a cloud device (when cloudKey is set) or of a local device.
  public void showDevice(String deviceId, String cloudKey) {
    // A null or empty cloud key selects the local device path.
    if (!TextUtils.isEmpty(cloudKey)) {
      Device device = CloudRoomDeviceContract.findByNameAndMac(deviceId, cloudKey);
      // An unknown cloud device does nothing and leaves the panel as it was.
      if (device != null) {
        switch (device.kind) {
          case white_led:
            sideFragment = WhiteFragment.newInstance(device);
            break;
          case rgba:
            sideFragment = ColorPickerFragment.newInstance(device);
            break;
          case heat_cool_area:
            sideFragment = HeatModeFragment.newInstanceForCloudDevice(device);
            break;
          case tsensor:
            // A temperature sensor only gets a detail panel when it has a temperatures channel.
            if (device.getChannel(DeviceChannel2.ChannelType.temperatures) != null) {
              sideFragment = HeatValveDialogFragment.newInstance(device);
            } else {
              sideFragment = null;
            }
            break;
          case rf_blinds:
            sideFragment = ShutterFragment.newInstance(device);
            break;
          case dimmer:
            sideFragment = LightPickerFragment.newInstance(device);
            break;
          case switchOnOff:
            sideFragment = BooleanDeviceFragment.newInstance(device);
            break;
          // All three detector kinds share one detail fragment.
          case magnetic_detector:
          case fsensor:
          case msensor:
            sideFragment = DetectorFragment.newInstance(device);
            break;
          case gate:
            sideFragment = GateFragment.newInstance(device);
            break;
          default:
            sideFragment = null;
            break;
        }
        // A panel opens only for a supported kind with non-null states; otherwise the panel
        // closes.
        if (sideFragment != null && device.states != null) {
          FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
          ft.replace(R.id.sidecontent, sideFragment);
          ft.commit();
          showSidePanel();
        } else {
          hideSidePanel();
        }
      }
    } else {
      // The local device's control type decides the fragment; heat modes, valves, shutters and
      // others each map to their own screen.
      Device2 device2 = DeviceTable.getByServerId(deviceId);
      switch (Device2.detectControlType(device2)) {
        case white:
          sideFragment = WhiteFragment.newInstance(device2);
          break;
        case rgb:
          sideFragment = ColorPickerFragment.newInstance(device2);
          break;
        case heatCollArea:
          sideFragment = HeatModeFragment.newInstance(device2);
          break;
        case heatThermoVentil:
          sideFragment = HeatValveDialogFragment.newInstance(device2);
          break;
        case integer:
          sideFragment = LightPickerFragment.newInstance(device2);
          break;
        case shutters:
          sideFragment = ShutterFragment.newInstance(device2);
          break;
        case bool:
          sideFragment = BooleanDeviceFragment.newInstance(device2);
          break;
        case gate:
          sideFragment = GateFragment.newInstance(device2);
          break;
        case detector:
          sideFragment = DetectorFragment.newInstance(device2);
          break;
        default:
          // Devices with no matching control type get the climate panel only when their product
          // name equals one specific string.
          if (device2.productName.equals("Nilan")) {
            sideFragment = ClimateFragment.newInstance(device2);
          } else {
            sideFragment = null;
          }
          break;
      }
      // As with cloud devices, the panel needs current states or it closes.
      if (sideFragment != null && device2.currentStates != null) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.sidecontent, sideFragment);
        ft.commit();
        showSidePanel();
      } else {
        hideSidePanel();
      }
    }
  }

  /**
   * Stops SIP, then unregisters the same eleven receivers that `onResume` registers.
   */
  @Override public void onPause() {
    super.onPause();
    if (sipManager != null) {
      sipManager.stop();
    }
    // `unregisterReceiver` throws `IllegalArgumentException` for a receiver that is not
    // registered; the catch logs it, and any calls after the failing one in the try block are
    // skipped.
    try {
      unregisterReceiver(detectorReceiver);

      unregisterReceiver(batteryReceiver);
      unregisterReceiver(installEndReceiver);
      unregisterReceiver(installErrorReceiver);
      unregisterReceiver(installBeginReceiver);

      unregisterReceiver(connectedReceiver);

      unregisterReceiver(elanOldReceiver);
      unregisterReceiver(elanNotOldReceiver);
      unregisterReceiver(appOldReceiver);
      unregisterReceiver(loadingFinishedReceiver);
      unregisterReceiver(unauthorizedReceiver);
    } catch (IllegalArgumentException e) {
      Log.e(ActivityMainTablet.class.toString(), e.getMessage(), e);
    }
  }

  @Override public void onResume() {
    super.onResume();

    // Application-level resume hooks run first so the decor view is configured before the screen
    // content is refreshed.
    Application.onAppResumed();
    Application.applyDecorView(getWindow().getDecorView());

    // Recomputes the update flag on every resume.
    checkUpdateAvailable();

    final boolean syncTime = FeatureFlags.INSTANCE.getFlag(getString(R.string.syncTime));
    if (syncTime) {
      scheduleTimeSync();
    }

    // Three actions are plain strings and the rest are prefixed with the package name; senders
    // must use exactly these strings.
    registerReceiver(detectorReceiver, new IntentFilter("detector_active_notification"));
    registerReceiver(batteryReceiver, new IntentFilter("battery_notification"));
    registerReceiver(installBeginReceiver, new IntentFilter(getPackageName() + "INSTALLATION_BEGIN"));
    registerReceiver(installEndReceiver, new IntentFilter(getPackageName() + "INSTALLATION_END"));
    registerReceiver(installErrorReceiver, new IntentFilter(getPackageName() + "INSTALLATION_ERROR"));

    registerReceiver(connectedReceiver, new IntentFilter(getPackageName() + "intent_connected"));
    registerReceiver(appOldReceiver, new IntentFilter(getPackageName() + "intent_app_api_old"));
    registerReceiver(elanOldReceiver, new IntentFilter(getPackageName() + "intent_elan_api_old"));
    registerReceiver(elanNotOldReceiver,
        new IntentFilter(getPackageName() + "intent_elan_api_not_old"));
    registerReceiver(loadingFinishedReceiver, new IntentFilter("loadingFinished"));
    registerReceiver(unauthorizedReceiver, new IntentFilter(getPackageName() + "UNAUTHORIZED_DEVICE"));

    // Every resume asks `RequestService` for an install request.
    startService(new Intent(this, RequestService.class).putExtra("requestType",
        RequestService.RequestType.install));

    Application.onServicesStarted();

    updateBatteryStatus();
    // Published only after the receivers are registered and the battery bar is updated.
    instance = this;

    // The phone service is started only when the SIP flag is on.
    if (FeatureFlags.INSTANCE.getFlag(getString(R.string.sipkey))) {
      startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
    }

    // The manager is created once and restarted on each resume after `onPause` stopped it.
    if (sipManager == null) {
      sipManager = new SipManager();
      sipManager.setListener(this);
    }
    sipManager.start();
    // Settings may have changed flags while paused, so the menu layout is recomputed.
    updateMenuButtons();
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Stops SIP on teardown; a `NullPointerException` from `stop` is printed instead of
    // propagated.
    try {
      if (sipManager != null) {
        sipManager.stop();
      }
    } catch (NullPointerException ex) {
      ex.printStackTrace();
    }
  }

  // Counts app launches and asks for a rating after the tenth one until the user has answered.
  public final void showRatingPrompt() {
    // Stored launch counts of 0 to 9 are incremented without a dialog; the creation that finds 10
    // or more shows it. For example, a stored 9 becomes 10 on this launch, and the next launch
    // sees 10 and prompts. Once above 9, the count stops changing.
    if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt(FirmwareConstants.launchCountKey, 0) > 9) {

      // A stored rated flag suppresses the prompt on every later launch.
      if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean(FirmwareConstants.ratedKey, false)) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
            this, R.style.MaterialDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_rating, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.show();

        // Widening the window has to happen after `show`, when the dialog's window exists.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setupRatingButtons(dialogView, dialog);
      }
    } else {
      // `commit` writes the new count synchronously before creation continues.
      getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt(FirmwareConstants.launchCountKey,
          getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt(FirmwareConstants.launchCountKey,
              0) + 1).commit();
    }
  }

  public final void setupRatingButtons(View dialogView, final AlertDialog dialog) {
    // One editor is shared by the yes and no listeners; the maybe listener gets only the dialog.
    final SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
    dialogView.findViewById(R.id.rate_dialog_yes).setOnClickListener(new RateYesListener(this, editor, dialog));
    dialogView.findViewById(R.id.rate_dialog_maybe).setOnClickListener(new RateMaybeListener(this, dialog));
    dialogView.findViewById(R.id.rate_dialog_no).setOnClickListener(new RateNoListener(this, editor, dialog));
  }

  public final void showUpdateDialog() {
    // The atomic swap lets only one caller build and show the dialog.
    if (updateDialogShowing.compareAndSet(false, true)) {
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
          this, R.style.MaterialDialog);
      dialogBuilder.setTitle(R.string.elan_update_title);
      // The dialog is built with setCancelable(false) before it is shown.
      dialogBuilder.setCancelable(false);
      dialogBuilder.setMessage(R.string.elan_need_update);
      dialogBuilder.setCancelable(false);
      // Updating goes to `UpdateNowListener`, and choosing another eLAN goes to
      // `ChangeElanListener`.
      dialogBuilder.setPositiveButton(R.string.elan_update_btn, new UpdateNowListener(this));
      dialogBuilder.setNegativeButton(R.string.change_elan, new ChangeElanListener(this));

      updateDialog = dialogBuilder.create();
      updateDialog.show();
    }
  }

  /**
   * The menu key opens settings instead; returning false means no options menu is shown.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    startActivity(new Intent(this, ActivitySettings.class));
    return false;
  }

  // Builds the room pager: cloud rooms first, then local rooms keyed as "host:serial".
  public final void setupPager() {
    // The pager is built only when at least one cloud room or local entry exists; otherwise the
    // method returns without touching the pager.
    cloudList = CursorMapper.getAll();
    elanList = CloudRoomContract.getForSelectedDevices();

    if (cloudList.size() > 0 || elanList.size() > 0) {

      if (cloudList.size() > 0) {
        // The key is always the first page: the first cloud room, or the first local entry when
        // there are no cloud rooms.
        currentKey = cloudList.get(0).label;
      } else if (elanList.size() > 0) {
        currentKey = elanList.get(0).host + ":" + elanList.get(0).serial;
      }

      // Any key containing a colon takes the local branch; it is split into host and serial and
      // matched against `elanList`.
      if (currentKey.contains(":")) {
        String[] shit = currentKey.split(":");
        for (int i = 0; i < elanList.size(); i++) {
          if (elanList.get(i).host.equals(shit[0]) && elanList.get(i).serial.equals(
              shit[1])) {
            currentLocalIndex = i;
            currentItem = elanList.get(i);
            currentIndex = -1;
          }
        }
      } else {
        for (int i = 0; i < cloudList.size(); i++) {
          if (cloudList.get(i).label.equals(currentKey)) {
            currentIndex = i;
            currentLocalIndex = -1;
            currentItem = null;
          }
        }
      }

      // Cloud rooms occupy pages 0 to size-1, and local entries follow them.
      pageCount = cloudList.size() + elanList.size();
      pagerAdapter = new RoomPagerAdapter(getSupportFragmentManager());

      pager = (CustomViewPager) findViewById(R.id.fragmentPager);
      pager.setAdapter(pagerAdapter);

      // A local index is shifted past the cloud pages; for example, 3 cloud rooms and local index
      // 1 give page 4.
      if (currentLocalIndex != -1) {
        pager.setCurrentItem(currentLocalIndex + cloudList.size());
      } else {
        pager.setCurrentItem(currentIndex);
      }

      dotsLayout = (LinearLayout) findViewById(R.id.slideTecky);
      dotsLayout.removeAllViews();

      List<ImageView> dots = new ArrayList<>();
      // Tags are assigned in reverse, and each dot is later inserted at position 0, so the row
      // reads 0 to pageCount-1 from left to right. For example, 3 pages give the list tags 2, 1, 0
      // and the row 0, 1, 2.
      for (int i = 0; i <= pageCount - 1; i++) {
        dots.add(new ImageView(this));
        dots.get(i).setTag(pageCount - 1 - i);
      }

      // Each dot is 50 pixels wide.
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.WRAP_CONTENT);

      for (ImageView dot : dots) {
        // Tags are boxed `Integer` values, so `equals` against the boxed index works; -1 matches
        // no tag, which is why the local case uses the shifted position.
        if (dot.getTag().equals(currentIndex)) {
          dot.setImageResource(
              whiteTheme ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
        } else if (dot.getTag().equals(currentLocalIndex + cloudList.size())
            && currentIndex == -1) {
          dot.setImageResource(
              whiteTheme ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
        } else {
          dot.setImageResource(
              whiteTheme ? R.drawable.w_tecky_stranky_off : R.drawable.tecky_stranky_off);
        }

        dotsLayout.addView(dot, 0, params);
      }

      final TextView actualRoom = (TextView) findViewById(R.id.actual);
      final TextView leftRoom = (TextView) findViewById(R.id.nextLeft);
      final TextView rightRoom = (TextView) findViewById(R.id.nextRight);

      // The centre title is the current cloud label, or the local host; all titles are
      // upper-cased.
      if (currentLocalIndex == -1) {
        actualRoom.setText(cloudList.get(currentIndex).label.toUpperCase());
      } else {
        actualRoom.setText(elanList.get(currentLocalIndex).host.toUpperCase());
      }
      // The neighbour titles come from the combined order, so the last cloud room's right
      // neighbour is the first local host.
      if (currentIndex > 0) {
        leftRoom.setText(cloudList.get(currentIndex - 1).label.toUpperCase());
      } else {
        leftRoom.setText("");
      }

      if (currentIndex < (cloudList.size() - 1)) {
        rightRoom.setText(cloudList.get(currentIndex + 1).label.toUpperCase());
      } else {
        if (elanList.size() > 0 && currentIndex == cloudList.size() - 1) {
          rightRoom.setText(elanList.get(0).host.toUpperCase());
        } else {
          rightRoom.setText("");
        }
      }

      // For a local page, this block overwrites both neighbour titles. For example, cloud rooms A
      // and B with local host h1 at index 0 give left B and right empty.
      if (currentIndex == -1) {
        if (currentLocalIndex > 0) {
          leftRoom.setText(elanList.get(currentLocalIndex - 1).host.toUpperCase());
        } else if (currentLocalIndex == 0 && cloudList.size() > 0) {
          leftRoom.setText(cloudList.get(cloudList.size() - 1).label.toUpperCase());
        } else {
          leftRoom.setText("");
        }

        if (currentLocalIndex < (elanList.size() - 1)) {
          rightRoom.setText(elanList.get(currentLocalIndex + 1).host.toUpperCase());
        } else {
          rightRoom.setText("");
        }
      }

      // The listener gets the title views, the dots and their params so it can redraw them on
      // every swipe.
      pager.addOnPageChangeListener(new PageChangeListener(this, actualRoom, dots, params, leftRoom, rightRoom));
      pager.setOnTouchListener(new PagerTouchListener(this));
    }
  }

  /**
   * Marks the device available and writes that to the eLAN store.
   */
  @Override public void onDeviceSelected(Device3 device) {
    device.available = true;
    ElanContract.updateAvailability(device);
  }

  /**
   * Marks the device unavailable and writes that to the eLAN store.
   */
  @Override public void onDeviceDeselected(Device3 device) {
    device.available = false;
    ElanContract.updateAvailability(device);
  }

  /**
   * The parameter shadows the field of the same name. Each name is appended with ", " and the last
   * separator is cut; for example, names A and B give the disconnected label followed by "A, B".
   * An empty list hides the bar.
   */
  @Override public void onDisconnectedNames(List<String> disconnectedNames) {
    String disconnected = getString(R.string.disconnected) + ": ";
    for (String name : disconnectedNames) {
      disconnected += name + ", ";
    }
    if (disconnectedNames.size() > 0) {
      disconnected = disconnected.substring(0, disconnected.lastIndexOf(", "));
      elanStatusBar.setVisibility(View.VISIBLE);
      elanStatusText.setText(disconnected);
    } else {
      elanStatusBar.setVisibility(View.GONE);
    }
  }

  /**
   * Returning false leaves a long press unconsumed.
   */
  @Override public boolean onLongClick(View view) {
    return false;
  }

  /**
   * Most phone-core callbacks are empty; `callState` only logs, and `fileTransferSend` only
   * returns 0.
   */
  @Override public void registrationState(LinphoneCore linphoneCore, LinphoneProxyConfig cfg,
      LinphoneCore.RegistrationState state, String smessage) {
  }

  @Override public void callState(LinphoneCore linphoneCore, LinphoneCall linphoneCall,
      LinphoneCall.State state, String s) {
    // Logs each call state at error level under the tag "StateMain".
    Log.e("StateMain", state.toString());
  }

  @Override public void callStatsUpdated(LinphoneCore linphoneCore, LinphoneCall linphoneCall,
      LinphoneCallStats linphoneCallStats) {
  }

  @Override public void callEncryptionChanged(LinphoneCore linphoneCore, LinphoneCall linphoneCall,
      boolean b, String s) {
  }

  @Override public void transferState(LinphoneCore linphoneCore, LinphoneCall linphoneCall,
      LinphoneCall.State state) {

  }

  @Override public void infoReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall,
      LinphoneInfoMessage linphoneInfoMessage) {

  }

  @Override public void subscriptionStateChanged(LinphoneCore linphoneCore,
      LinphoneEvent linphoneEvent, SubscriptionState subscriptionState) {

  }

  @Override public void notifyReceived(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent,
      String s, LinphoneContent linphoneContent) {

  }

  @Override public void publishStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent,
      PublishState publishState) {

  }

  @Override public void configuringStatus(LinphoneCore linphoneCore,
      LinphoneCore.RemoteProvisioningState remoteProvisioningState, String s) {

  }

  @Override public void show(LinphoneCore linphoneCore) {

  }

  @Override public void displayStatus(LinphoneCore linphoneCore, String s) {

  }

  @Override public void displayMessage(LinphoneCore linphoneCore, String s) {
  }

  @Override public void displayWarning(LinphoneCore linphoneCore, String s) {

  }

  @Override public void globalState(LinphoneCore linphoneCore,
      LinphoneCore.GlobalState globalState, String s) {

  }

  @Override public void dtmfReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, int i) {

  }

  @Override public void messageReceived(LinphoneCore linphoneCore, LinphoneChatRoom linphoneChatRoom,
      LinphoneChatMessage linphoneChatMessage) {

  }

  @Override public void isComposingReceived(LinphoneCore linphoneCore,
      LinphoneChatRoom linphoneChatRoom) {

  }

  @Override public void ecCalibrationStatus(LinphoneCore linphoneCore,
      LinphoneCore.EcCalibratorStatus ecCalibratorStatus, int i, Object o) {

  }

  @Override
  public void uploadProgressIndication(LinphoneCore linphoneCore, int i, int i1) {

  }

  @Override public void uploadStateChanged(LinphoneCore linphoneCore,
      LinphoneCore.LogCollectionUploadState logCollectionUploadState, String s) {

  }

  @Override public void friendListCreated(LinphoneCore linphoneCore, LinphoneFriendList
      linphoneFriendList) {

  }

  @Override public void friendListRemoved(LinphoneCore linphoneCore, LinphoneFriendList
      linphoneFriendList) {

  }

  @Override public void networkReachableChanged(LinphoneCore linphoneCore,
      boolean b) {

  }

  @Override public void newSubscriptionRequest(LinphoneCore linphoneCore, LinphoneFriend
      linphoneFriend, String s) {

  }

  @Override public void notifyPresenceReceived(LinphoneCore linphoneCore, LinphoneFriend
      linphoneFriend) {

  }

  @Override public void messageReceivedUnableToDecrypted(LinphoneCore linphoneCore,
      LinphoneChatRoom linphoneChatRoom, LinphoneChatMessage linphoneChatMessage) {

  }

  @Override public void fileTransferRecv(LinphoneCore linphoneCore,
      LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent,
      byte[] bytes, int i) {

  }

  @Override public int fileTransferSend(LinphoneCore linphoneCore,
      LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent,
      ByteBuffer byteBuffer, int i) {

    // Returns 0 and sends no data.
    return 0;
  }

  @Override public void fileTransferProgressIndication(LinphoneCore linphoneCore,
      LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent,
      int i) {

  }

  /**
   * This overload of `notifyReceived` takes a call, an address and raw bytes, which tells it apart
   * from the event form above.
   */
  @Override public void notifyReceived(LinphoneCore linphoneCore, LinphoneCall
      linphoneCall,
      LinphoneAddress linphoneAddress, byte[] bytes) {

  }

  /**
   * Authentication requests get no credentials from this screen.
   */
  @Override public void authInfoRequested(LinphoneCore linphoneCore, String s, String s1,
      String s2) {

  }

  @Override public void authenticationRequested(LinphoneCore linphoneCore, LinphoneAuthInfo
      linphoneAuthInfo, LinphoneCore.AuthMethod authMethod) {

  }

}
