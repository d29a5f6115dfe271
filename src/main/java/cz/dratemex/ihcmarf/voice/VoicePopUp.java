/*
 * Runs as a service that owns an overlay icon and a SpeechRecognizer, created in onCreate and
 * released in onDestroy. The icon's position starts from the saved lastX and lastY values, and its
 * touches go to VoicePopUpLayout. The recogniser reports back to this service, and onResults
 * passes the phrases to runCommand, which matches them against scenes and devices and sends the
 * command. Both results and errors schedule iconRunnable half a second later.
 */
package cz.dratemex.ihcmarf.voice;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;

import app.cloud.CommandSender;
import app.loader.DeviceTable;
import app.loader.SceneTable;
import app.model.Device2;
import app.model.Scene;
import app.prefs.FeatureFlags;
import app.voice.SteadyIconRunnable;
import app.voice.VoicePopUpLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A floating microphone icon over the screen. A tap (VoicePopUpLayout) starts speech recognition;
 * the first recognised phrase that names a scene runs it, one that names a device switches it:
 * on or off when the phrase says so, else it toggles.
 */
public class VoicePopUp extends Service implements RecognitionListener {

    public WindowManager windowManager;
    public ImageView iconView;
    public SpeechRecognizer speechRecognizer;
    public Runnable iconRunnable = new SteadyIconRunnable(this);

    @Override
    public IBinder onBind(Intent intent) {
        // No binding interface; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        iconView = new ImageView(this);
        iconView.setImageResource(R.drawable.hlas_steady);

        // TYPE_APPLICATION_OVERLAY is the overlay type required from Android O on, and older
        // versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Top-start gravity makes x and y offsets from the top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = FeatureFlags.INSTANCE.getInteger("lastX");
        params.y = FeatureFlags.INSTANCE.getInteger("lastY");

        iconView.setOnTouchListener(new VoicePopUpLayout(this, this, params));
        windowManager.addView(iconView, params);

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);
    }

    @Override
    public void onDestroy() {
        // Pending icon updates are removed before the view goes, so none runs on a detached view.
        iconView.removeCallbacks(iconRunnable);
        windowManager.removeView(iconView);
        speechRecognizer.destroy();
        super.onDestroy();
    }

    @Override
    public void onResults(Bundle results) {
        List<String> phrases = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Scheduled before matching, so it runs whether or not a command matches.
        iconView.postDelayed(iconRunnable, 500);

        if (phrases != null && runCommand(phrases)) {
            return;
        }
        // The toast quotes the first phrase, or an empty string when none came back.
        Toast.makeText(this, getString(R.string.voiceNoMatch, phrases == null || phrases.isEmpty() ? "" : phrases.get(0)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(int error) {
        iconView.postDelayed(iconRunnable, 500);
    }

    /**
     * Scenes are tried before devices, each phrase in the recogniser's order; names match
     * regardless of case.
     */
    public boolean runCommand(List<String> phrases) {
        // Scenes and devices are loaded once per call, not per phrase.
        List<Scene> scenes = SceneTable.listByCloud(false);
        Device2[] devices = DeviceTable.getAll(getContentResolver());

        for (String phrase : phrases) {
            // Lower-cased with the default locale on both sides and matched as a substring, so a
            // label anywhere in the phrase counts.
            String text = phrase.toLowerCase(Locale.getDefault());

            for (Scene scene : scenes) {
                if (scene.label != null && text.contains(scene.label.toLowerCase(Locale.getDefault()))) {
                    Toast.makeText(this, R.string.sceneInProgress, Toast.LENGTH_SHORT).show();
                    // The scene's group is used as the host of the scene API URL.
                    CommandSender.INSTANCE.runScene(scene.key, "http://" + scene.group + "/api/scenes/");
                    return true;
                }
            }

            for (Device2 device : devices) {
                if (device.label != null && text.contains(device.label.toLowerCase(Locale.getDefault()))) {
                    // Off and on are matched as whole words; off is checked first, so a phrase
                    // with both switches the device off.
                    List<String> words = Arrays.asList(text.split("\\s+"));
                    if (words.contains(getString(R.string.voiceOff))) {
                        Device2.sendStateCommand(device, false);
                    } else if (words.contains(getString(R.string.voiceOn))) {
                        Device2.sendStateCommand(device, true);
                    } else {
                        Device2.sendCommand(device);
                    }
                    // Only the first match across all phrases is acted on.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    public static ImageView getIconView(VoicePopUp popUp) {
        return popUp.iconView;
    }

    public static WindowManager getPopUpWindowManager(VoicePopUp popUp) {
        return popUp.windowManager;
    }

    public static SpeechRecognizer getSpeechRecognizer(VoicePopUp popUp) {
        return popUp.speechRecognizer;
    }

    public static Runnable getIconRunnable(VoicePopUp popUp) {
        return popUp.iconRunnable;
    }

}
