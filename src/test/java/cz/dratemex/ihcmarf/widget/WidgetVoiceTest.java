/*
 * Tests the home-screen widget and the voice pop-up against the box that the TestSupport.House
 * rule provides, with the switch turned on before each test. The widget test picks two devices in
 * the widget settings, checks the rows that WidgetService builds, then taps the lamp's row twice
 * and checks each state on the box. The voice tests start the pop-up, tap its icon and hand the
 * shadow recogniser a phrase: one naming a device switches it, one matching nothing shows a toast.
 */
package cz.dratemex.ihcmarf.widget;

import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.TestSupport;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.voice.VoicePopUp;

import app.voice.VoicePopUpLayout;

import elan.ElanBox;
import elan.SampleHouse;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget and the voice pop-up against the eLAN stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WidgetVoiceTest {

  /**
   * The rule starts the house; prepare runs before each test and turns the switch on.
   */
  @Rule
  public final TestSupport.House house = new TestSupport.House() {
    @Override
    protected void prepare(ElanBox box) throws Exception {
      box.setState(SampleHouse.SWITCH, "on", true);
    }
  };
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void widgetForTwoDevicesShowsStatesAndTogglesOnTheElan() throws Exception {
    // Registers a widget with the shadow widget manager, and its id goes to the settings screen in
    // the intent.
    int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ActivityWidget.class, R.layout.activity_widget);
    Activity settings = Robolectric.buildActivity(ActivityWidgetSettings.class,
        new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
    ListView devices = settings.findViewById(R.id.widgetDevices);
    // Builds each row through the adapter and clicks those named Ceiling light or Wall lamp,
    // whatever their order.
    for (int i = 0; i < devices.getAdapter().getCount(); i++) {
      TextView row = (TextView) devices.getAdapter().getView(i, null, devices);
      if (Arrays.asList("Ceiling light", "Wall lamp").contains(row.getText().toString())) row.performClick();
    }
    settings.findViewById(R.id.widgetSave).performClick();
    // Saving with devices picked must set the result to RESULT_OK.
    assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

    Intent adapter = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    // The row factory for this widget id; onDataSetChanged loads the rows before they are counted.
    RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class, adapter).create().get().onGetViewFactory(adapter);
    rows.onDataSetChanged();
    assertEquals(2, rows.getCount());
    int lamp = -1;
    // Applies each row into a FrameLayout and checks its icon: widget_on for Ceiling light, which
    // prepare turned on, and widget for Wall lamp. It also records which row holds the lamp.
    for (int i = 0; i < 2; i++) {
      View row = rows.getViewAt(i).apply(app, new FrameLayout(app));
      String name = ((TextView) row.findViewById(R.id.deviceName)).getText().toString();
      int icon = shadowOf(((ImageView) row.findViewById(R.id.clickButton)).getDrawable()).getCreatedFromResId();
      assertEquals(name, name.equals("Ceiling light") ? R.drawable.widget_on : R.drawable.widget, icon);
      if (name.equals("Wall lamp")) lamp = i;
    }

    // The tap names the lamp by its row index, found above.
    Intent tap = new Intent(app, ActivityWidget.class).setAction(ActivityWidget.ACTION_CLICK).putExtra(ActivityWidget.EXTRA_WIDGET_ID, lamp);
    app.sendBroadcast(tap);
    // The first tap sets the lamp's brightness to 100 on the box.
    idleUntil(() -> house.box.state(SampleHouse.DIMMER).getInt("brightness") == 100);
    // The request started after the tap is run so the app holds the lamp's new state, and the
    // second tap then brings its brightness to 0.
    Intent[] reload = new Intent[1];
    idleUntil(() -> (reload[0] = TestSupport.nextStarted(RequestService.class)) != null);
    TestSupport.runRequest(reload[0]);
    app.sendBroadcast(tap);
    idleUntil(() -> house.box.state(SampleHouse.DIMMER).getInt("brightness") == 0);
  }

  @Test
  public void phraseNamingADeviceSwitchesIt() throws Exception {
    // The switch starts on, so the phrase naming it must turn it off on the box.
    speak("turn off the ceiling light");
    idleUntil(() -> !house.box.state(SampleHouse.SWITCH).getBoolean("on"));
  }

  @Test
  public void phraseMatchingNothingSaysSo() throws Exception {
    speak("open the garage");
    // The toast repeats the phrase that matched no device.
    assertEquals(app.getString(R.string.voiceNoMatch, "open the garage"), ShadowToast.getTextOfLatestToast());
  }

  /** Taps the floating icon and hands the recogniser's result to the pop-up. */
  private void speak(String phrase) {
    // Starts the pop-up service, taps its floating icon through the icon's touch listener, then
    // sends the phrase as the latest recogniser's only result.
    VoicePopUp popUp = Robolectric.buildService(VoicePopUp.class).create().startCommand(0, 1).get();
    ((VoicePopUpLayout) shadowOf(VoicePopUp.getIconView(popUp)).getOnTouchListener()).onTap();
    Bundle results = new Bundle();
    results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrase)));
    shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
  }
}
