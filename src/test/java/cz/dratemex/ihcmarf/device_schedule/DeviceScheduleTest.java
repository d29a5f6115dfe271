/*
 * Starts an ElanBox from a SampleHouse JSON, which one test alters beforehand, then stores its
 * port and credentials and installs the app's data from it. Schedules are made through the
 * screens: the dimmer's detail, its schedule list, a new schedule with the device picker, and the
 * week screen, where addInterval fills TimeScheduleDialog. After a save, the test runs the reload
 * request the app queued and reads ScheduleContract. describe turns a day into "mode:start-end"
 * strings in minutes. The cloud test uses CloudServer and CloudWebSocketService instead of a box.
 */
package cz.dratemex.ihcmarf.device_schedule;

import static cz.dratemex.ihcmarf.TestSupport.idle;
import static cz.dratemex.ihcmarf.TestSupport.idleFor;
import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static cz.dratemex.ihcmarf.TestSupport.install;
import static cz.dratemex.ihcmarf.TestSupport.nextRequest;
import static cz.dratemex.ihcmarf.TestSupport.nextStarted;
import static cz.dratemex.ihcmarf.TestSupport.runCloud;
import static cz.dratemex.ihcmarf.TestSupport.runRequest;
import static cz.dratemex.ihcmarf.TestSupport.startCloud;
import static cz.dratemex.ihcmarf.TestSupport.startNext;
import static cz.dratemex.ihcmarf.TestSupport.storeElan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import app.colorpicker.DeviceScheduleFragment;
import app.core.lib.colorpicker.TimeScheduleDialog;
import app.loader.ScheduleContract;
import app.loader.TempScheduleTable;
import app.model.Device;
import app.model.Device2;
import app.model.Schedule;
import app.model.ThermostatProgram;
import app.prefs.FeatureFlags;
import app.room.adapter.DevicePickerDialog;
import app.room.adapter.DevicePickerFragment;

import cloud.CloudServer;
import cloud.SampleAccount;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.devices.ActivityActionDevices;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;
import cz.dratemex.ihcmarf.network.RequestService;

import elan.ElanBox;
import elan.SampleHouse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device schedules made, saved, chosen and deleted against the eLAN and cloud stand-ins; a thermostat program from the eLAN. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceScheduleTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Set by start. It stays null in the cloud test, which tearDown allows for.
   */
  private ElanBox box;

  @After
  public void tearDown() {
    if (box != null) box.stop();
  }

  @Test
  public void dimmerScheduleIsSavedOnTheElanChosenForTheDeviceAndDeleted() throws Exception {
    start(SampleHouse.json());
    ActivityDeviceSettings settings = fromDimmerDetail();
    newSchedule(settings, "Evening lamp").getView().findViewById(R.id.next).performClick();
    ActivityDeviceTimeSchedule week = startNext(settings);
    // Day 0 gets 18:00–22:00, i.e. 1080–1320 minutes, at spinner index 2. Day 1 gets 06:30–08:00,
    // i.e. 390–480, at index 4.
    addInterval(week, 0, 18 * 60, 22 * 60, 2);
    addInterval(week, 1, 6 * 60 + 30, 8 * 60, 4);
    // Drains queued requests so that the next one taken after the save is the reload it starts.
    while (nextRequest() != null) {
    }
    week.findViewById(R.id.save).performClick();
    Intent[] reload = new Intent[1];
    idleUntil(() -> (reload[0] = nextRequest()) != null);
    runRequest(reload[0]);
    idleFor(3000);
    // After the save, the week screen returns to the schedule list.
    settings = startNext(week);

    Schedule saved = null;
    for (Schedule schedule : ScheduleContract.loadAll()) {
      if (schedule.label.equals("Evening lamp")) saved = schedule;
    }
    // Index 2 is stored as mode 3 for 1080–1320. Mode 1 fills the rest of the day from 0 to 1440,
    // so the expected day is "[1:0-1080, 3:1080-1320, 1:1320-1440]".
    assertEquals("[1:0-1080, 3:1080-1320, 1:1320-1440]", describe(saved.findDay(0)));
    // Likewise, index 4 becomes mode 5 for 390–480, with mode 1 before and after.
    assertEquals("[1:0-390, 5:390-480, 1:480-1440]", describe(saved.findDay(1)));
    // The schedule must be tied to the dimmer picked in the device picker.
    assertEquals(SampleHouse.DIMMER, ScheduleContract.loadAllDevices(app.getContentResolver()).get(0).deviceId);

    ListView list = settings.findViewById(R.id.schedulesList);
    // The row is found by its label through the adapter. Here the positive button of the
    // long-press dialog deletes it.
    list.getOnItemLongClickListener().onItemLongClick(list, null, settings.adapter.getPosition("Evening lamp"), 0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The server id is copied before the wait so that the lambda gets an unchanging value.
    String id = saved.autoshId;
    idleUntil(() -> !ScheduleContract.existsByServerId(id));
    // Schedules are fetched again from the box's /api/automat/schedules, so the delete must have
    // reached the box and not only the table.
    runRequest(new Intent(app, RequestService.class).putExtra("requestType", RequestService.RequestType.configuration)
        .putExtra("url", box.base() + "/api/automat/schedules"));
    assertFalse(ScheduleContract.existsByServerId(id));
  }

  @Test
  public void newScheduleBeyondTheElansLimitIsRefused() throws Exception {
    JSONObject house = SampleHouse.json();
    // With the box's schedule limit set to 1, a new schedule must be refused at the next button.
    house.getJSONObject("limits").put("schedules", 1);
    start(house);
    ActivityDeviceSettings settings = fromDimmerDetail();

    newSchedule(settings, "Morning lamp").getView().findViewById(R.id.next).performClick();

    assertEquals(app.getString(R.string.maxSchedules, "1"), ShadowToast.getTextOfLatestToast());
    // No activity may be started after the refusal.
    assertNull(shadowOf(settings).getNextStartedActivity());
  }

  @Test
  public void thermostatProgramComesFromTheElanWithItsLevels() throws Exception {
    start(SampleHouse.json());

    // The program is available right after start, so it was loaded while the app was installed
    // from the box.
    ThermostatProgram program = TempScheduleTable.getByServerId("1");

    assertEquals("Workdays", program.title);
    assertEquals(17, program.getTemperatureLevel(1).minTemp, 0);
    assertEquals(22, program.getTemperatureLevel(3).maxTemp, 0);
    assertEquals(1320, program.getDaySchedule(0).intervals.get(1).end);
    assertEquals(2, program.getDaySchedule(6).intervals.get(0).mode);
  }

  @Test
  public void cloudScheduleIsSavedThroughTheCloud() throws Exception {
    CloudServer cloud = startCloud();
    ServiceController<CloudWebSocketService> socket = null;
    try {
      FeatureFlags.INSTANCE.put("CLOUD_USER", SampleAccount.USER);
      FeatureFlags.INSTANCE.put("CLOUD_PASSWORD", SampleAccount.PASSWORD);
      runCloud(CloudRPCProtocol.CloudMethod.auth);
      runCloud(CloudRPCProtocol.CloudMethod.getDevices);
      socket = Robolectric.buildService(CloudWebSocketService.class).create().startCommand(0, 1);
      // Waits until the socket service has itself started a getDevices cloud request.
      idleUntil(() -> nextStarted(intent -> intent.getSerializableExtra("INTENT_CLOUD_METHOD_REQUEST") == CloudRPCProtocol.CloudMethod.getDevices) != null);
      Schedule schedule = new Schedule(Device2.ProductType.diming_type);
      schedule.isCloud = true;
      schedule.label = "Cloud lamp";
      schedule.macAddress = SampleAccount.MAC;
      // The second device is gone from the account, as after its removal: it is not sent.
      schedule.channels = new Device[]{Device.findByAddress(SampleAccount.MAC, SampleAccount.DIMMER_ADDRESS), Device.findByAddress(SampleAccount.MAC, 199)};
      ActivityDeviceTimeSchedule week = Robolectric.buildActivity(ActivityDeviceTimeSchedule.class,
          new Intent(app, ActivityDeviceTimeSchedule.class).putExtra("deviceSchedule", schedule)).setup().get();
      // Day 2 gets 07:00–09:00, i.e. 420–540, at spinner index 3. This is expected back as mode 4.
      addInterval(week, 2, 7 * 60, 9 * 60, 3);

      week.findViewById(R.id.save).performClick();
      // Saving ends with the week screen finishing, and the server id is read from its schedule
      // only after that.
      idleUntil(() -> week.finishing);

      String id = week.deviceSchedule.autoshId;
      assertTrue(ScheduleContract.existsByServerId(id));
      // The local cloud rows are deleted and fetched again, so the assertions read what the cloud
      // kept. The second channel is gone, leaving one channel.
      ScheduleContract.deleteByCloudFlag(true);
      runCloud(CloudRPCProtocol.CloudMethod.getDevices);
      assertEquals("Cloud lamp", ScheduleContract.findByServerId(id).label);
      assertEquals(1, ScheduleContract.findByServerId(id).channels.length);
      assertEquals("[1:0-420, 4:420-540, 1:540-1440]", describe(ScheduleContract.findByServerId(id).findDay(2)));
    } finally {
      // Cleans up in finally, service first and then the server, even when an assertion fails.
      if (socket != null) socket.destroy();
      cloud.stop();
    }
  }

  private void start(JSONObject house) throws Exception {
    // The box is started first, then its port and the house's credentials are stored. Only after
    // that does install run.
    box = ElanBox.start(house);
    storeElan(box.port(), SampleHouse.USER, SampleHouse.PASSWORD);
    install();
  }

  /** The dimmer's detail and its schedules button. */
  private ActivityDeviceSettings fromDimmerDetail() throws Exception {
    ActivityActionDevices detail = Robolectric.buildActivity(ActivityActionDevices.class,
        new Intent(app, ActivityActionDevices.class).putExtra("deviceId", SampleHouse.DIMMER)).setup().get();
    // Lets the detail settle before its schedules button is pressed.
    idleFor(100);
    detail.findViewById(R.id.deviceSchedules).performClick();
    return startNext(detail);
  }

  /** Opens a new schedule, picks the eLAN, names it and picks the dimmer in the device picker. */
  private DeviceScheduleFragment newSchedule(ActivityDeviceSettings settings, String name) throws Exception {
    settings.findViewById(R.id.addSchedule).performClick();
    idle();
    DeviceScheduleFragment fragment = settings.fragment;
    fragment.getView().findViewById(R.id.elan).performClick();
    idle();
    DevicePickerDialog elans = (DevicePickerDialog) settings.getSupportFragmentManager().findFragmentByTag("picker");
    // Chooses the first entry of the picker, which is the box, and closes the picker by hand.
    elans.onClick(null, 0);
    elans.dismiss();
    ((EditText) fragment.getView().findViewById(R.id.device_schedule_name)).setText(name);
    idle();
    fragment.getView().findViewById(R.id.device_schedule).performClick();
    idle();
    DevicePickerFragment picker = (DevicePickerFragment) settings.getSupportFragmentManager().findFragmentByTag("picker");
    // The device picker's adapter is filled later, so the test waits for it before scanning its
    // items.
    idleUntil(() -> picker.adapter != null);
    for (int i = 0; i < picker.adapter.getCount(); i++) {
      if (SampleHouse.DIMMER.equals(((Device2) picker.adapter.items.get(i)).deviceId)) {
        // Each row is built with getView and the matching device's row is clicked. More than one
        // match would toggle more than one row.
        picker.adapter.getView(i, null, picker.listView).findViewById(R.id.rLayout).performClick();
      }
    }
    // The right button confirms the picked devices.
    picker.getView().findViewById(R.id.right).performClick();
    idle();
    return fragment;
  }

  /**
   * start and end are minutes since midnight, split into hour and minute spinners, so 390 becomes
   * 6 and 30. level is the mode spinner's index.
   */
  private void addInterval(ActivityDeviceTimeSchedule week, int day, int start, int end, int level) {
    week.findViewById(R.id.add).performClick();
    idle();
    TimeScheduleDialog dialog = (TimeScheduleDialog) week.getSupportFragmentManager().findFragmentByTag("timeScheduleDialog");
    dialog.daySpinner.setSelection(day);
    dialog.startHour.setValue(start / 60);
    dialog.startMinute.setValue(start % 60);
    dialog.endHour.setValue(end / 60);
    dialog.endMinute.setValue(end % 60);
    dialog.modeSpinner.setSelection(level);
    dialog.getView().findViewById(R.id.intervalSave).performClick();
    idle();
  }

  /**
   * Lists each interval of the day in order as "mode:start-end", for example "1:0-1080".
   */
  private static String describe(Schedule.DaySchedule day) {
    List<String> parts = new ArrayList<>();
    for (Schedule.Interval interval : day.intervals) parts.add(interval.mode + ":" + interval.start + "-" + interval.end);
    return parts.toString();
  }
}
