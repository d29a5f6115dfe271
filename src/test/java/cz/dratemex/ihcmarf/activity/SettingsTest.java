/*
 * Tests the jobs of ActivityOthersSettings and the chain of settings screens against an ElanBox.
 * The box is stored as the selected eLAN and is also set as the firmware update host. The backup
 * test writes a file to Downloads, uploads it to the box through two pickers, downloads it back
 * and compares the bytes. The firmware test adds versions to the box, checks the update flag, then
 * plays DownloadManager's part by hand. The switches test toggles settings three screens deep and
 * checks that the main screen applies them on resume. pick waits for the dialog fragment tagged
 * "picker" to list a label, then clicks it.
 */
package cz.dratemex.ihcmarf.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static cz.dratemex.ihcmarf.TestSupport.install;
import static cz.dratemex.ihcmarf.TestSupport.startNext;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import app.cloud.FirmwareUtils;
import app.loader.ElanContract;
import app.model.Device3;
import app.prefs.FeatureFlags;
import app.room.adapter.DevicePickerDialog;

import cz.dratemex.ihc_marf_us.R;

import elan.ElanBox;
import elan.SampleHouse;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the settings screen against the eLAN stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  private ElanBox box;
  private Application app;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Unlike storeElan, setUp does not mark the firmware as checked, which leaves the firmware
    // test free to run its own checks.
    box = ElanBox.start(SampleHouse.json());
    Device3 elan = new Device3();
    elan.name = "Home";
    elan.ip = "127.0.0.1";
    elan.port = box.port();
    elan.username = SampleHouse.USER;
    elan.password = SampleHouse.PASSWORD;
    elan.fwType = "ELAN-RF-BLACK";
    elan.selected = true;
    ElanContract.saveElan(elan);
    ElanContract.updateSelected(elan);
    // With the update host set to the box, the firmware list and its files are fetched from the
    // box.
    FirmwareUtils.getPreferences(app).edit().putString("pref_update_host", "127.0.0.1:" + box.port()).commit();
  }

  @After
  public void tearDown() {
    box.stop();
  }

  @Test
  public void backupUploadedToTheBoxAndDownloadedBackIsEqual() throws Exception {
    install();
    // The transfers run with storage write permission granted and a connected Wi-Fi network
    // reported.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    // The screen lists backup files from this folder under the public Downloads directory.
    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/iHC-MARF_eLAN_backup");
    folder.mkdirs();
    // Only byte-for-byte equality after the round trip is checked, so the content is arbitrary.
    byte[] backup = "{\"rooms\": 2, \"devices\": 5}".getBytes(UTF_8);
    Files.write(new File(folder, "home.bin").toPath(), backup);
    ActivityOthersSettings screen = Robolectric.buildActivity(ActivityOthersSettings.class).setup().get();

    screen.findViewById(R.id.rl_uploadSettings).performClick();
    // The first picker lists the backup files, and the second lists eLANs by ip:port.
    pick(screen, "home.bin");
    pick(screen, "127.0.0.1:" + box.port());
    idleUntil(() -> screen.getString(R.string.upload_succesfull).equals(ShadowToast.getTextOfLatestToast()));
    // Deleting the upload leaves the folder empty, so a later count of 1 means the downloaded copy
    // has arrived.
    new File(folder, "home.bin").delete();

    screen.findViewById(R.id.rl_downloadSettings).performClick();
    pick(screen, "127.0.0.1:" + box.port());
    idleUntil(() -> screen.deviceSelection.listBackupFiles().size() == 1);

    List<String> files = screen.deviceSelection.listBackupFiles();
    // The single file in the folder must hold exactly the bytes that were uploaded.
    assertArrayEquals(backup, Files.readAllBytes(new File(folder, files.get(0)).toPath()));
  }

  @Test
  public void firmwareCheckOffersOnlyANewerVersionWhichIsDownloadedAndUploadedToTheBox() throws Exception {
    box.addFirmware("ELAN-RF-BLACK", "3.1.0", new byte[]{1, 2});
    check();
    // A box offering only 3.1.0 must not raise the update flag.
    assertFalse(FeatureFlags.INSTANCE.getBoolean("pref_update_available"));

    box.addFirmware("ELAN-RF-BLACK", "3.3.0", new byte[]{3, 4});
    ActivityOthersSettings screen = check();
    // Once 3.3.0 is added, a fresh check raises the flag, so the assertions require the eLAN's
    // version to lie between the two.
    assertTrue(FeatureFlags.INSTANCE.getBoolean("pref_update_available"));

    // Picking the eLAN starts the firmware download through DownloadManager.
    pick(screen, "127.0.0.1:" + box.port());
    DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    // The requested URL is the box's /fw/files/ path with the type and version in the file name.
    assertEquals(box.base() + "/fw/files/ELAN-RF-BLACK_3.3.0.bin",
        shadowOf(shadowOf(downloads).getRequest(screen.firmwareSource.downloadId)).getUri().toString());

    // DownloadManager does no transfer in tests, so the request is marked successful and the file
    // is written where the app reads it, before the completion broadcast with the same id.
    shadowOf(shadowOf(downloads).getRequest(screen.firmwareSource.downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    Files.write(new File(app.getExternalFilesDir(null), "ELAN-RF-BLACK_3.3.0.bin").toPath(), new byte[]{3, 4});
    screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, screen.firmwareSource.downloadId));
    // After the broadcast, the file is uploaded to the box, and the job ends with the success
    // toast.
    idleUntil(() -> screen.getString(R.string.update_sucessful).equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void switchesSetFromTheMainScreensSettingsTakeEffectOnReturn() throws Exception {
    install();
    ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
    main.get().findViewById(R.id.settingsBtn).performClick();
    Activity settings = startNext(main.get());
    settings.findViewById(R.id.advancedSettings).performClick();
    Activity advanced = startNext(settings);
    // The alarm switch is on the advanced screen; time sync and weather are on the screen opened
    // after it.
    advanced.findViewById(R.id.alarm).performClick();
    advanced.findViewById(R.id.othersSettings).performClick();
    Activity others = startNext(advanced);
    others.findViewById(R.id.syncTime).performClick();
    others.findViewById(R.id.showWeather).performClick();

    // Pausing and resuming makes the main screen apply the changed settings, so its alarm and
    // weather buttons become visible.
    main.pause().resume();
    assertEquals(View.VISIBLE, main.get().findViewById(R.id.alarmBtn).getVisibility());
    assertEquals(View.VISIBLE, main.get().findViewById(R.id.weatherBtn).getVisibility());
    // Moving the clock on by 1 s runs work posted within that second; the test then waits until
    // the box has received a time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    idleUntil(() -> box.time() != null);
    // The time the box received must start with today's date in yyyy-MM-dd form.
    assertTrue(box.time().getString("current time").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
  }

  /** "Update firmware" fetches the list from the stand-in; the eLAN's connection compares its version with it. */
  private ActivityOthersSettings check() throws Exception {
    ActivityOthersSettings screen = Robolectric.buildActivity(ActivityOthersSettings.class).setup().get();
    // Removing the timestamp means the click must run a full check; its return below marks that
    // the check has finished.
    FirmwareUtils.getPreferences(app).edit().remove("pref_update_checked").commit();
    screen.findViewById(R.id.rl_downloadUpdate).performClick();
    idleUntil(() -> FirmwareUtils.getPreferences(app).contains("pref_update_checked"));
    // Installing after the list has been fetched loads the eLAN again, so that the version
    // comparison runs.
    install();
    return screen;
  }

  /** Taps the label in the picker that the screen shows. */
  private static void pick(ActivityOthersSettings screen, String label) throws Exception {
    // A one-element array lets the lambda hand the fragment back out.
    DevicePickerDialog[] picker = new DevicePickerDialog[1];
    idleUntil(() -> {
      picker[0] = (DevicePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("picker");
      // Waits for the dialog to be showing and for its items to include the label, since the list
      // may be filled after the dialog appears.
      return picker[0] != null && picker[0].getDialog() != null && picker[0].getDialog().isShowing()
          && Arrays.asList(picker[0].items).contains(label);
    });
    // The item is clicked by its index among the picker's items.
    shadowOf((AlertDialog) picker[0].getDialog()).clickOnItem(Arrays.asList(picker[0].items).indexOf(label));
  }
}
