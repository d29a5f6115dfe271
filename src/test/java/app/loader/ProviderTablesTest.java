/*
 * Tests the app.loader tables by calling their static save, read and delete helpers directly, with
 * DatabaseProvider registered under its authority before each test. Each test writes rows and
 * reads them back through the same tables. It then deletes or replaces them and checks that only
 * the intended rows are gone. The tables covered are devices, rooms with their zones, room type
 * labels, and local and cloud schedules.
 */
package app.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.model.Device2;
import app.model.Room;
import app.model.Schedule;
import app.model.Zone;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tables of app.loader through the app's content provider: saved rows come back, resets empty them. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTablesTest {

  /**
   * Runs before every test, so the table helpers, which mostly take no resolver, find the provider
   * under DatabaseProvider.AUTHORITY.
   */
  @Before
  public void registerProvider() {
    Robolectric.setupContentProvider(DatabaseProvider.class, DatabaseProvider.AUTHORITY);
  }

  @Test
  public void deviceIsSavedOnceByServerIdReadBackAndReset() {
    // Both saves use the server id "7". The test expects a single row afterwards, carrying the
    // later label "Hall light".
    DeviceTable.save(device("7", "Kitchen light"));
    DeviceTable.save(device("7", "Hall light"));

    Device2[] all = DeviceTable.getAll(Application.getResolver());
    assertEquals(1, all.length);
    assertEquals("Hall light", DeviceTable.getByServerId("7").label);
    assertEquals(Device2.DeviceKind.light, all[0].type);

    // After deleteAll, the lookup by the same server id must come back null rather than return a
    // stale row.
    DeviceTable.deleteAll();
    assertNull(DeviceTable.getByServerId("7"));
  }

  @Test
  public void roomListsOnlyTheDevicesPlacedInIt() throws Exception {
    DeviceTable.save(device("7", "Kitchen light"));
    DeviceTable.save(device("8", "Hall light"));
    Room kitchen = new Room();
    kitchen.houseId = "1";
    kitchen.label = "Kitchen";
    CursorMapper.save(kitchen);
    // The zone links room "1" to the device's uid as read back from the table, not to its server
    // id. Device 7 must therefore be saved before this line.
    ScheduleLoader.saveZone(new Zone(null, "1", DeviceTable.getByServerId("7").uid));

    // Device "8" is saved but has no zone, so only "7" may be listed for the room.
    assertArrayEquals(new String[]{"7"}, ScheduleLoader.getRoomDeviceIds("1"));
    assertEquals("Kitchen", ScheduleLoader.loadAll().get(0).name);

    // Removing the room's zones leaves no device ids for it, which gives an empty array rather
    // than null.
    ScheduleLoader.deleteByRoom("1");
    assertEquals(0, ScheduleLoader.getRoomDeviceIds("1").length);
  }

  @Test
  public void roomWithoutTypeIsStoredUntypedAfterOneOfAnUnknownType() throws Exception {
    // The first room carries a type string and the second has no type key. The loop below expects
    // both to come back with the "notDefined" label.
    CursorMapper.save(new Room(new JSONObject("{\"room info\": {\"label\": \"Sauna\", \"type\": \"sauna\"}, \"floorplan\": null}"), "1", null, null));
    CursorMapper.save(new Room(new JSONObject("{\"room info\": {\"label\": \"Attic\"}, \"floorplan\": null}"), "2", null, null));

    for (Room room : CursorMapper.getAll()) {
      assertEquals("notDefined", room.type.getLabel());
    }
  }

  @Test
  public void labelsAreReplacedByTheGivenList() {
    // "kitchen" is saved twice, so the table holds a duplicate before the replacement.
    RoomTypeTable.save("kitchen");
    RoomTypeTable.save("garage");
    RoomTypeTable.save("kitchen");

    // The replacement drops "kitchen" and its duplicate, keeps "garage" and adds "cellar". The
    // exact order garage, cellar is what getAll must return.
    RoomTypeTable.replaceAll(Arrays.asList("garage", "cellar"));

    assertArrayEquals(new String[]{"garage", "cellar"}, RoomTypeTable.getAll());
  }

  @Test
  public void schedulesGoneFromTheirSourceAreDeletedAndOnlyThose() throws Exception {
    // One raw JSON is shared by all three schedules, and it is labelled "Morning". The cloud saves
    // below still read back as "Evening" and "Night", so their labels come from the Schedule
    // objects.
    JSONObject raw = new JSONObject("{\"label\": \"Morning\", \"type\": \"switch\", \"modes\": {}, \"schedule\": {}, \"devices\": []}");
    ScheduleContract.insertLocal(raw, "11", "127.0.0.1", "AA");
    Schedule evening = cloudSchedule("Evening", "12");
    ScheduleContract.save(raw, evening);
    ScheduleContract.save(raw, cloudSchedule("Night", "13"));

    // Only Night is a cloud schedule outside the kept list. The local Morning must survive this
    // call, and Evening must survive because it is kept.
    ScheduleContract.deleteCloudExcept(Collections.singletonList(evening));
    assertEquals(Arrays.asList("Morning", "Evening"), scheduleLabels());

    // An empty keep-list removes every local schedule, which here is Morning. The cloud Evening is
    // left.
    ScheduleContract.deleteLocalExcept(new ArrayList<>());
    assertEquals(Collections.singletonList("Evening"), scheduleLabels());
  }

  /**
   * Builds a cloud schedule with the same MAC "AA" as the local one. The two delete calls must
   * therefore separate the schedules by the cloud flag, not by MAC.
   */
  private static Schedule cloudSchedule(String label, String serverId) {
    Schedule schedule = new Schedule();
    schedule.label = label;
    schedule.autoshId = serverId;
    schedule.macAddress = "AA";
    schedule.isCloud = true;
    return schedule;
  }

  /**
   * Labels come in ScheduleContract.loadAll order, and the assertions above depend on that order.
   */
  private static List<String> scheduleLabels() {
    List<String> labels = new ArrayList<>();
    for (Schedule schedule : ScheduleContract.loadAll()) labels.add(schedule.label);
    return labels;
  }

  /**
   * Builds a light with the given server id and label and a fixed product type string. The other
   * tests use it as the minimal device to save.
   */
  static Device2 device(String serverId, String label) {
    Device2 device = new Device2();
    device.deviceId = serverId;
    device.label = label;
    device.type = Device2.DeviceKind.light;
    device.productType = "RFSA-61B";
    return device;
  }
}
