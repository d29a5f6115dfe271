/*
 * Tests the weather settings, which send the chosen weather source to an eLAN on an ElanBox, and
 * the tablet main screen's weather page. There is no setup method: connect starts the sample house
 * box if no box is running yet, and one test starts its own box with an extra guest login first.
 * Each test connects, opens a group of the settings list, picks the eLAN in the picker, types two
 * values and saves. Choose then sends the settings to the box, unless the login has no admin
 * rights.
 */
package cz.dratemex.ihcmarf.weather;

import static cz.dratemex.ihcmarf.TestSupport.idle;
import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static cz.dratemex.ihcmarf.TestSupport.install;
import static cz.dratemex.ihcmarf.TestSupport.lines;
import static cz.dratemex.ihcmarf.TestSupport.nextStarted;
import static cz.dratemex.ihcmarf.TestSupport.runRequest;
import static cz.dratemex.ihcmarf.TestSupport.storeElan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.prefs.FeatureFlags;
import app.room.adapter.DevicePickerDialog;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.network.RequestService;

import elan.ElanBox;
import elan.SampleHouse;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The weather settings hand the chosen source to the eLAN stand-in; the main screen's weather page shows its weather. */
@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsTest {

  /**
   * Stays null until connect or a test starts a box; tearDown stops it.
   */
  private ElanBox box;
  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void tearDown() {
    box.stop();
  }

  @Test
  public void latitudeAndLongitudeChosenForTheElanReachIt() throws Exception {
    // The sample house login, the OpenWeatherMap group, and the box picked by its host and port
    // label.
    connect(SampleHouse.USER, SampleHouse.PASSWORD);
    ActivityWeatherSettings screen = open(ActivityWeatherSettings.groupOpenWeatherMap);
    pick(screen, "127.0.0.1:" + box.port());

    // 50.08N is not a number, so saving shows the insertNumber toast and lat stays empty.
    enter(screen, "50.08N", "14,42");
    assertEquals(screen.getString(R.string.insertNumber), ShadowToast.getTextOfLatestToast());
    assertEquals("", FeatureFlags.INSTANCE.getString("lat"));

    // A decimal comma is accepted and stored with a point: 50,08 becomes 50.08.
    enter(screen, "50,08", "14,42");
    assertEquals("50.08", FeatureFlags.INSTANCE.getString("lat"));
    // Choose sends the source and coordinates to the box; the test waits until the box holds them,
    // then for a started weather request.
    screen.findViewById(R.id.choose).performClick();
    idleUntil(() -> box.weatherSettings() != null);
    JSONObject chosen = box.weatherSettings();
    assertEquals("api.openweathermap.org", chosen.getString("source"));
    assertEquals(50.08, chosen.getDouble("lat"), 0);
    assertEquals(14.42, chosen.getDouble("lon"), 0);
    idleUntil(() -> nextStarted(WeatherSettingsTest::isWeatherRequest) != null);
  }

  @Test
  public void giomChosenWithoutAdminRightsIsRefused() throws Exception {
    // The house gets a guest login before the box starts, so the box accepts a login without admin
    // rights.
    JSONObject house = SampleHouse.json().put("guest", new JSONObject().put("user", "guest").put("password", "guest"));
    box = ElanBox.start(house);
    connect("guest", "guest");
    ActivityWeatherSettings screen = open(ActivityWeatherSettings.groupGiom);
    pick(screen, "127.0.0.1:" + box.port());
    enter(screen, "127.0.0.1", "8080");
    assertEquals("127.0.0.1:8080", FeatureFlags.INSTANCE.getString("ipaddress"));

    // The box refuses the choice, the adminPrivilegesRequired toast appears and the box keeps no
    // weather settings.
    screen.findViewById(R.id.choose).performClick();
    idleUntil(() -> screen.getString(R.string.adminPrivilegesRequired).equals(ShadowToast.getTextOfLatestToast()));
    assertNull(box.weatherSettings());
  }

  /**
   * Tablet landscape qualifiers, so the main screen is built with its tablet resources.
   */
  @Test
  @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
  public void weatherPageShowsTheElansWeather() throws Exception {
    connect(SampleHouse.USER, SampleHouse.PASSWORD);
    // The weather page is on only when the flag keyed by the enableWeather string is true.
    FeatureFlags.INSTANCE.setBoolean(app.getString(R.string.enableWeather), true);
    ActivityMainTablet main = Robolectric.buildActivity(ActivityMainTablet.class).setup().get();
    // The weather button starts a weather request; once it runs, the page lists rows from the
    // box's weather.
    main.findViewById(R.id.weatherBtn).performClick();
    idle();
    runRequest(nextStarted(WeatherSettingsTest::isWeatherRequest));
    ListView page = main.findViewById(R.id.pageList);
    idleUntil(() -> page.getAdapter().getCount() > 0);
    assertTrue(Arrays.asList(lines(page)).contains("temp: 12.5"));
    assertTrue(Arrays.asList(lines(page)).contains("source: giom 3000"));
  }

  /** An eLAN in use with the given login, installed from the stand-in. */
  private void connect(String user, String password) throws Exception {
    // Starts the sample house box only when none is running, so a box a test started with its own
    // house is kept.
    if (box == null) box = ElanBox.start(SampleHouse.json());
    storeElan(box.port(), user, password);
    install();
  }

  /**
   * Expands the given group and checks that the choose button became visible.
   */
  private ActivityWeatherSettings open(int group) throws Exception {
    ActivityWeatherSettings screen = Robolectric.buildActivity(ActivityWeatherSettings.class).setup().get();
    screen.expandableList.expandGroup(group);
    idle();
    assertEquals(View.VISIBLE, screen.findViewById(R.id.choose).getVisibility());
    return screen;
  }

  /**
   * Types both values and saves; what they mean depends on the expanded group.
   */
  private static void enter(ActivityWeatherSettings screen, String first, String second) {
    ((EditText) screen.findViewById(R.id.firstValue)).setText(first);
    ((EditText) screen.findViewById(R.id.secondValue)).setText(second);
    screen.findViewById(R.id.save).performClick();
  }

  /**
   * Waits until the picker fragment exists and has a dialog, then clicks the row whose label
   * matches; indexOf returns -1 when no row matches.
   */
  private static void pick(ActivityWeatherSettings screen, String label) throws Exception {
    screen.findViewById(R.id.weatherElan).performClick();
    DevicePickerDialog[] picker = new DevicePickerDialog[1];
    idleUntil(() -> (picker[0] = (DevicePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("picker")) != null
        && picker[0].getDialog() != null);
    shadowOf((AlertDialog) picker[0].getDialog()).clickOnItem(Arrays.asList(picker[0].items).indexOf(label));
  }

  /**
   * Matches a started intent whose requestType is the weather type.
   */
  private static boolean isWeatherRequest(Intent intent) {
    return intent.getSerializableExtra("requestType") == RequestService.RequestType.weather;
  }
}
