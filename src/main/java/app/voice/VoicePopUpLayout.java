/*
 * Handles drags and taps on the floating voice icon. A drag moves the icon by re-applying window
 * layout params through the pop-up's window manager. A tap builds a free-form speech recognition
 * intent in the device language, shows the hlas_recording drawable and starts the pop-up's speech
 * recognizer. Any pending callback of the pop-up's icon runnable is then removed from the icon
 * view, so it cannot run afterwards and replace the recording image.
 */
package app.voice;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.WindowManager;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.voice.VoicePopUp;

import app.device.listener.DragTouchListener;

import java.util.Locale;

public class VoicePopUpLayout extends DragTouchListener {

    public final VoicePopUp popUp;

    public VoicePopUpLayout(VoicePopUp popUp, Context context, WindowManager.LayoutParams params) {
        super(context, params);
        this.popUp = popUp;
    }

    @Override
    public void moveTo(WindowManager.LayoutParams params) {
        // updateViewLayout requires the icon view to be attached to this same window manager, or
        // it throws.
        VoicePopUp.getPopUpWindowManager(popUp).updateViewLayout(VoicePopUp.getIconView(popUp), params);
    }

    @Override
    public void onTap() {
        // Only the language part of the locale, e.g. "cs" from "cs_CZ"
        String lang = Locale.getDefault().toString();
        // A locale with no underscore, e.g. "en", is used whole.
        if (lang.contains("_")) {
            lang = lang.substring(0, lang.indexOf("_"));
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                popUp.getPackageName());

        VoicePopUp.getIconView(popUp).setImageResource(R.drawable.hlas_recording);
        VoicePopUp.getSpeechRecognizer(popUp).startListening(intent);

        // Removing the pending runnable after listening starts keeps the recording icon visible.
        VoicePopUp.getIconView(popUp).removeCallbacks(VoicePopUp.getIconRunnable(popUp));

    }
}
