/*
 * Lets the user edit the weekly intervals of a device schedule shown in DeviceScheduleTimeView,
 * then saves it either through the cloud RPC service or to a local server over HTTP. onCreate
 * takes the schedule from the intent extras, and the add button opens a TimeScheduleDialog with
 * this activity as its listener, so dialog results come back through handleEvent and change the
 * view. The save button reads the schedule back from the view and branches on isCloud: saveToCloud
 * sends an RPC with encoded codes, while sendToServer posts the JSON built by buildScheduleJson.
 * The receivers that a save registers, and any pending timeout, are released in onPause, and the
 * finishing flag keeps finishEditing from running twice.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.support.v7.app.AlertDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

import app.smarthome.core.ui.BaseActivity;
import app.prefs.CloudRequestController;
import app.prefs.FeatureFlags;
import app.core.lib.colorpicker.TimeScheduleDialog;
import app.core.lib.colorpicker.TimeoutRunnable;
import app.core.lib.colorpicker.SaveSuccessListener;
import app.core.lib.colorpicker.SaveErrorListener;
import app.core.lib.colorpicker.LoadingReceiver;
import app.core.lib.colorpicker.SaveSuccessReceiver;
import app.core.lib.colorpicker.SaveFailedReceiver;
import app.core.lib.colorpicker.DelayedAddRunnable;
import app.core.lib.colorpicker.BackConfirmListener;
import app.core.lib.colorpicker.LeftBackConfirmListener;
import app.core.lib.colorpicker.FinishRunnable;
import app.core.lib.colorpicker.SendSuccessListener;
import app.core.lib.colorpicker.SendErrorListener;
import app.core.lib.listener.DeviceEventListener;
import app.model.Device2;
import app.model.Schedule;
import app.cloud.CommandSender;
import app.cloud.CloudRpc;
import app.cloud.RpcRequest;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceTimeSchedule extends BaseActivity implements DeviceEventListener {

  /**
   * The schedule being edited; it is replaced from the view on each save and stays null when the
   * scheduleId extra is an empty string.
   */
  public Schedule deviceSchedule;
  public DeviceScheduleTimeView scheduleView;
  public Handler timeoutHandler;
  /**
   * Posted by startTimeout after 5000 ms and removed in onPause if it is still pending.
   */
  public Runnable timeoutRunnable;
  public Activity activity;
  public boolean saving = false;
  public ViewFlipper viewFlipper;
  /**
   * Set once finishEditing has scheduled its delayed finish, so later calls do nothing.
   */
  public boolean finishing = false;
  public boolean fromGuide = false;
  /**
   * Created along with the activity but registered only by the save paths; unregisterReceivers
   * tries all three.
   */
  public BroadcastReceiver loadingReceiver = new LoadingReceiver(this),
      saveSuccessReceiver = new SaveSuccessReceiver(this),
      saveFailedReceiver = new SaveFailedReceiver(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Application.initActivity(this);
    // Both layouts must contain every id looked up below, or findViewById returns null and the
    // casts and listeners fail.
    if (FeatureFlags.INSTANCE.isEnabled(this.getString(R.string.enableWhite)))
      setContentView(R.layout.white_activity_device_schedule_time);
    else
      setContentView(R.layout.activity_device_schedule_time);
    activity = this;
    scheduleView = (DeviceScheduleTimeView) findViewById(R.id.time_schedule_view);
    this.setLeftControlText(R.string.back);
    if (getIntent().hasExtra("fromGuide"))
      fromGuide = getIntent().getBooleanExtra("fromGuide",false);
    // A serialized schedule takes precedence over a scheduleId extra, and with neither extra a new
    // empty Schedule is edited.
    if (getIntent().hasExtra("deviceSchedule")) {
      deviceSchedule = (Schedule) getIntent().getSerializableExtra("deviceSchedule");
      scheduleView.setDeviceSchedule(deviceSchedule);
    } else if (getIntent().hasExtra("scheduleId")){
      if (!getIntent().getStringExtra("scheduleId").isEmpty()) {
        scheduleView.setDeviceScheduleById(getIntent().getStringExtra("scheduleId"));
        deviceSchedule = scheduleView.getDeviceSchedule();
      }
    } else {
      deviceSchedule = new Schedule();
      scheduleView.setDeviceSchedule(deviceSchedule);
    }

    viewFlipper = (ViewFlipper) findViewById(R.id.AddAndSaveAndOk);//add/ok page
    findViewById(R.id.add).setOnClickListener(this);
    findViewById(R.id.save).setOnClickListener(this);
    findViewById(R.id.ok).setOnClickListener(this);
    ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
    // The adjustment is applied to the first child of the content root, which is the inflated
    // layout.
    if (Application.isLayoutAdjustmentNeeded())
      Application.adjustLayout((ViewGroup)vg.getChildAt(0),R.id.mainLayout);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.save:
        try {
          // The schedule is reloaded from the view so the save includes the edits; only the local
          // server path can throw JSONException.
          deviceSchedule = scheduleView.getDeviceSchedule();
          if (deviceSchedule.isCloud)
            saveToCloud();
          else
            sendToServer();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      case R.id.ok:
        // Applies the pending edit, redraws the view and returns the flipper to child 0.
        scheduleView.applyEdit();
        scheduleView.refreshView();
        showPage(false);
        break;
      case R.id.add:
        // A dialog with no interval and -1 indexes starts a new interval for the current schedule.
        TimeScheduleDialog dialog = TimeScheduleDialog.create(scheduleView.getDeviceSchedule(), null, -1, -1, false);
        dialog.setListener(this);
        dialog.show(this.getSupportFragmentManager(), "timeScheduleDialog");
        break;
      // After the confirmation dialog is shown, control falls through to default, which only
      // breaks.
      case R.id.controlBoxLeft:
          AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,R.style.MaterialDialog);
          dialogBuilder.setMessage(R.string.backButtonDialog);
          dialogBuilder.setNegativeButton(android.R.string.no, null);
          dialogBuilder.setPositiveButton(android.R.string.yes, new LeftBackConfirmListener(this));
          dialogBuilder.create().show();
      default:
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Back always asks for confirmation; the null negative listener only dismisses the dialog.
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,R.style.MaterialDialog);
    dialogBuilder.setMessage(R.string.backButtonDialog);
    dialogBuilder.setNegativeButton(android.R.string.no, null);
    dialogBuilder.setPositiveButton(android.R.string.yes, new BackConfirmListener(this));
    dialogBuilder.create().show();
  }

  public void showPage(boolean save) {
    if (save)
      viewFlipper.setDisplayedChild(1);
    else
      viewFlipper.setDisplayedChild(0);
  }

  @Override
  public void handleEvent(EventType type, Object... params) {
    switch (type) {
      case addCurrentDaySchedule:
        // params[0] is the interval. With four params and params[3] not -1, it is edited with day
        // -1 and then re-added 500 ms later from day params[1] to params[3]. With four params and
        // params[3] equal to -1, nothing happens. Three params edit the interval in place, and
        // fewer add it at params[1].
        if (params.length > 2) {//edit event
          if (params.length > 3) {//both day update
            if (((Integer) params[3]) != -1) {
              int fromDay = (int) params[1];
              int toDay = (int) params[3];
              scheduleView.editInterval((Schedule.Interval) params[0], -1, (int) params[2]);
              new Handler().postDelayed(new DelayedAddRunnable(this, fromDay, toDay), 500);
            }
          } else scheduleView.editInterval((Schedule.Interval) params[0], (int) params[1], (int) params[2]);
        } else scheduleView.addInterval((Schedule.Interval) params[0], (int) params[1]);
        break;
      case addNextDaySchedule:
        // The day index wraps around, so a params[2] of 6 becomes 7 and then 0.
        int dayIndex = (int) params[2] + 1;
        if (dayIndex == 7) dayIndex = 0;
        Schedule.DaySchedule nextDay = deviceSchedule.findDay(dayIndex);
        // This writes to deviceSchedule directly rather than through the view, so no redraw
        // happens here.
        nextDay.setInterval((Schedule.Interval) params[0], (int) params[1]);
        break;
      case deleteTimeSchedule:
        scheduleView.deleteInterval((int) params[0], (int) params[1]);
        break;
    }

  }

  /**
   * Builds the payload for the local server with id, label, modes, schedule, devices and type; it
   * changes level.position and interval.duration in place on the schedule.
   */
  public final JSONObject buildScheduleJson() throws JSONException {
    JSONObject json = new JSONObject();
    if (deviceSchedule.autoshId != null) json.put("id", deviceSchedule.autoshId);
    json.put("label", deviceSchedule.label);
    JSONObject modes = new JSONObject();
    for (Schedule.Level level : deviceSchedule.levels) {
      JSONObject levels = new JSONObject();
      // For cloud schedules that are not switches, the stored position is decremented on the Level
      // object itself, so every call shifts it again.
      if (deviceSchedule.type != Device2.ProductType.switch_type && deviceSchedule.isCloud) {
        level.position -= 1;
      }
      // The empty levels object is put first and filled by reference afterwards, so the entry in
      // modes reflects the later puts.
      modes.put(String.valueOf(level.position), levels);
      if (deviceSchedule.type == Device2.ProductType.diming_type) {
        // The level value must be a decimal integer string, or parseInt throws
        // NumberFormatException.
        levels.put("value", Integer.parseInt(level.value));
        modes.put(String.valueOf(level.position), levels);
      } else if (deviceSchedule.type == Device2.ProductType.rgb) {
        levels.put("brightness", Integer.parseInt(level.value));
        levels.put("R", level.red);
        levels.put("G", level.green);
        levels.put("B", level.blue);
      } else if(deviceSchedule.type == Device2.ProductType.white) {
        levels.put("brightness", Integer.parseInt(level.value));
        levels.put("white", level.white);
      } else {
        if (deviceSchedule.type == Device2.ProductType.switch_type && level.position == 2) {//switch mode 2 is stored under key 0
          levels.put("value", level.value);
          modes.put(String.valueOf(0), levels);
        } else {
          levels.put("value", level.value);
          modes.put(String.valueOf(level.position), levels);
        }
      }
    }
    json.put("modes", modes);

    JSONObject sched = new JSONObject();
    for (Schedule.DaySchedule day : deviceSchedule.days) {
      JSONArray dayArray = new JSONArray();
      for (Schedule.Interval i : day.intervals) {
        // The duration is recomputed whenever it is zero or disagrees with end minus start; for
        // example, start 480 and end 600 give 120.
        if (i.duration == 0 || i.duration != i.end - i.start) {
          i.duration = i.end - i.start;
        }
        JSONObject time = new JSONObject();
        time.put("duration", i.duration);
        // On a cloud schedule, switch mode 2 is sent as 1 and other switch modes as mode + 1, so
        // mode 0 also becomes 1; locally, mode 2 becomes 0.
        if ((deviceSchedule.type == Device2.ProductType.switch_type && i.mode == 2)) {
          time.put("mode", deviceSchedule.isCloud ? 1 : 0);
        } else if (deviceSchedule.type == Device2.ProductType.switch_type && deviceSchedule.isCloud) {
          time.put("mode", i.mode + 1);
        } else {
          time.put("mode", i.mode);
        }
        dayArray.put(time);
      }
      // Days are keyed by dayName, so two days with the same name leave only the last one.
      sched.put(day.dayName, dayArray);
    }
    json.put("schedule", sched);

    // A single array collects device ids followed by channel codes, and the devices key is written
    // only when at least one of the two lists is non-null.
    JSONArray devices = new JSONArray();
    if (deviceSchedule.devices != null) {
      for (Device2 dev : deviceSchedule.devices) {
        devices.put(dev.deviceId);
      }
      json.put("devices", devices);
    }
    if (deviceSchedule.channels != null) {
      long[] channels = deviceSchedule.getChannelCodes();
      for (long id : channels) {
        devices.put(Long.valueOf(id));
      }
      json.put("devices", devices);
    }
    json.put("type", Device2.ProductType.toLabel(deviceSchedule.type));
    return json;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing stops the wait session, cancels any pending timeout and unregisters the receivers,
    // so a save still in flight gets no broadcast callbacks after this.
    CloudRequestController.INSTANCE.stopSession();
    if (timeoutHandler != null && timeoutRunnable != null)
      timeoutHandler.removeCallbacks(timeoutRunnable);
    unregisterReceivers();
  }

  @Override
  public void onResume() {
    super.onResume();
    Application.applyToView(getWindow().getDecorView());
  }

  public final void saveToCloud() {
    if (deviceSchedule == null)
      return;

    // Ids that are not plain digits, such as null or "abc", give 0 and a create_autosh call, while
    // "42" gives edit_autosh with 42; the normalized id is written back to the schedule.
    long scheduleID = 0;
    if (NumberUtils.isDigits(deviceSchedule.autoshId))
      scheduleID = Long.parseLong(deviceSchedule.autoshId);
    if (scheduleID < 0)
      scheduleID = 0;
    deviceSchedule.autoshId = String.valueOf(scheduleID);

    CloudRequestController.INSTANCE.restartSession(R.string.device_schedule_dialog_wait_tile, getSupportFragmentManager(), "waitDialog");
    // Receivers are registered before the RPC is sent, so a fast reply is not missed.
    registerReceiver(saveSuccessReceiver, new IntentFilter("INTENT_CLOUD_SCHEDULE_SAVE_SUCCESS"));
    registerReceiver(saveFailedReceiver, new IntentFilter("INTENT_CLOUD_SCHEDULE_SAVE_FAILED"));

    RpcRequest request = new RpcRequest();
    request.setMethod(scheduleID == 0 ? "create_autosh" : "edit_autosh");
    request.setId(0);
    request.addParam("mac", deviceSchedule.macAddress);

    request.addParam("schedule_id", scheduleID);
    // The type is sent as its enum ordinal plus one, so reordering ProductType would change the
    // codes sent.
    request.addParam("schedule_type", 1 + deviceSchedule.type.ordinal());
    request.addParam("label", deviceSchedule.label);

    request.addParam("modes", deviceSchedule.getLevelCodes());
    request.addParam("durations", deviceSchedule.getDayCodes());
    request.addParam("devices", deviceSchedule.getChannelCodes());

    CloudRpc.INSTANCE.sendRpc(1, request.toJson(), new SaveSuccessListener(this), new SaveErrorListener(this));
  }

  public final void sendToServer() throws JSONException {
    CloudRequestController.INSTANCE.restartSession(R.string.device_schedule_dialog_wait_tile, getSupportFragmentManager(), "waitDialog");
    // The local path registers only loadingReceiver; the two cloud receivers stay unregistered.
    this.registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
    JSONObject json = buildScheduleJson();
    // The owner name is used as the host of a plain HTTP URL.
    String url = "http://" + deviceSchedule.ownerName + "/api/automat/schedules";
    CommandSender.INSTANCE.sendRequest(1, json, url, new SendSuccessListener(this), new SendErrorListener(this), null);
  }

  /**
   * Each call creates a new Handler and keeps only the latest runnable, which is the one onPause
   * can cancel.
   */
  public final void startTimeout() {
    saving = false;
    timeoutHandler = new Handler();
    timeoutRunnable = new TimeoutRunnable(this);
    timeoutHandler.postDelayed(timeoutRunnable, 5000);
  }

  public void finishEditing() {
    // activity is assigned in onCreate, so after creation the first branch runs: it shows the
    // finishing dialog and runs FinishRunnable after 3000 ms.
    if (!finishing) {
      CloudRequestController.INSTANCE.startSession(R.string.finishing, getSupportFragmentManager(), "finishDialog", false);
      if (activity != null) {
        Log.e(ActivityDeviceTimeSchedule.class.toString(), "finishDialogIf");
        finishing = true;
        new Handler().postDelayed(new FinishRunnable(this), 3000);
      } else {
        // This branch does not set finishing; it closes the session and returns to
        // ActivityDeviceSettings with the activities above it cleared.
        Log.e(ActivityDeviceTimeSchedule.class.toString(), "finishDialogElse");
        CloudRequestController.INSTANCE.stopSession();
        startActivity(new Intent(this, ActivityDeviceSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      }
    }
  }

  /**
   * unregisterReceiver throws for a receiver that is not registered, and each save path registers
   * only some of the three, so at least one failure is usually logged here.
   */
  public void unregisterReceivers() {
    // each receiver separately, so one that was never registered does not keep the others registered
    for (BroadcastReceiver receiver : new BroadcastReceiver[]{loadingReceiver, saveSuccessReceiver, saveFailedReceiver}) {
      try {
        unregisterReceiver(receiver);
      } catch (Exception e) {
        Log.e(ActivitySceneSettings.class.toString(), e.getMessage(), e);
      }
    }
  }

}
