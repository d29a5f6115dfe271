/*
 * Tests the energy screens against meters served by an ElanBox. Each test starts with one selected
 * meter, Kitchen, on the box's meter port for SampleHouse.SWITCH. The screen reaches the meters
 * through BinaryUdpProtocol intents, which runServices takes and handles one at a time so that
 * their broadcasts reach the screen. One test adds a second meter and checks both readings and one
 * meter's history; the other checks that prices are fetched only after the question dialog is
 * confirmed.
 */
package cz.dratemex.ihcmarf.energy;

import static cz.dratemex.ihcmarf.TestSupport.idle;
import static cz.dratemex.ihcmarf.TestSupport.lines;
import static cz.dratemex.ihcmarf.TestSupport.nextStarted;
import static cz.dratemex.ihcmarf.TestSupport.startNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.loader.ElanContract;
import app.model.Device3;
import app.shared.core.adapter.EnergyDetailFragment;
import app.shared.core.adapter.EnergySettingsFragment;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import elan.ElanBox;
import elan.SampleHouse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The energy meters beside the eLAN stand-in: their readings, and the prices that need the meter's clock. */
@RunWith(RobolectricTestRunner.class)
public class EnergySettingsTest {

  /**
   * The server that answers the meter ports, started fresh for each test.
   */
  private ElanBox box;

  @Before
  public void setUp() throws Exception {
    box = ElanBox.start(SampleHouse.json());
    Device3 meter = new Device3();
    meter.name = "Kitchen";
    meter.ip = "127.0.0.1";
    // meterPort gives each device id its own port, so Kitchen reads the meter for
    // SampleHouse.SWITCH.
    meter.port = box.meterPort(SampleHouse.SWITCH);
    meter.rfpm = true;
    meter.selected = true;
    // The record is saved first and then marked selected; both happen before any test opens the
    // screen.
    ElanContract.saveElan(meter);
    ElanContract.updateSelected(meter);
  }

  @After
  public void tearDown() {
    box.stop();
  }

  @Test
  public void meterAddedAndReadingsOfBothListed() throws Exception {
    ActivityEnergySettings screen = open();
    // The energy menu must be opened before its addMeter item can be clicked.
    screen.findViewById(R.id.energyMenu).performClick();
    idle();
    screen.findViewById(R.id.addMeter).performClick();
    idle();
    ((EditText) screen.findViewById(R.id.name)).setText("Boiler");
    ((EditText) screen.findViewById(R.id.meterIp)).setText("127.0.0.1");
    ((EditText) screen.findViewById(R.id.meterPort)).setText(String.valueOf(box.meterPort(SampleHouse.DIMMER)));
    screen.findViewById(R.id.save).performClick();
    idle();
    // Saving starts reading requests for the list; they are run before the rows are read.
    runServices();

    // One line per meter in list order, Kitchen first, each with its power and energy.
    assertArrayEquals(new String[]{"Kitchen: 40.0 W, 12.600 kWh", "Boiler: 15.0 W, 3.400 kWh"}, lines(screen.findViewById(R.id.energyList)));
    ListView list = screen.findViewById(R.id.energyList);
    // Clicking row 0 opens EnergyDetailFragment, whose history list must hold two entries.
    list.performItemClick(null, 0, 0);
    idle();
    assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergyDetailFragment);
    assertEquals(2, ((ListView) screen.findViewById(R.id.meterHistory)).getAdapter().getCount());
  }

  @Test
  public void pricesRefusedUntilTheMeterClockIsSynced() throws Exception {
    ActivityEnergySettings screen = open();
    // controlBoxRight opens EnergySettingsFragment; the requests run here leave a question dialog
    // showing and no prices downloaded.
    screen.findViewById(R.id.controlBoxRight).performClick();
    idle();
    runServices();
    assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EnergySettingsFragment);
    AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(question.isShowing());
    assertFalse(screen.pricesDownloaded);

    // Confirming the question starts more requests; once they run, pricesDownloaded is set and the
    // price and currency fields are filled.
    question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    runServices();
    assertTrue(screen.pricesDownloaded);
    assertEquals("4.5", ((TextView) screen.findViewById(R.id.price)).getText().toString());
    assertEquals("CZK", ((TextView) screen.findViewById(R.id.currency)).getText().toString());
  }

  /** From the advanced settings, with the readings that the list asks for on its first showing. */
  private ActivityEnergySettings open() throws Exception {
    // The energy screen is reached by the advanced settings' energySettings click, and startNext
    // returns it.
    Activity settings = Robolectric.buildActivity(ActivityAdvancedSettings.class).setup().get();
    settings.findViewById(R.id.energySettings).performClick();
    ActivityEnergySettings screen = startNext(settings);
    idle();
    runServices();
    return screen;
  }

  /** Runs the protocol's requests that the screen started, in order, and delivers their broadcasts. */
  private void runServices() {
    // Loops until nextStarted finds no more BinaryUdpProtocol intents. Each one is handled on this
    // thread by calling onHandleIntent directly, and idle() then delivers its broadcasts; any
    // request the screen starts in reply is picked up by the next pass.
    Intent intent;
    while ((intent = nextStarted(BinaryUdpProtocol.class)) != null) {
      Robolectric.buildIntentService(BinaryUdpProtocol.class, intent).create().get().onHandleIntent(intent);
      idle();
    }
  }
}
