/*
 * Runnable that re-hides the navigation bar on the listener's view; the immersive flag keeps the
 * bar hidden until the user swipes it back.
 */
package app.prefs;

import android.view.View;

public class UiVisibilityRestorer implements Runnable {
    public final UiVisibilityListener listener;

    public UiVisibilityRestorer(UiVisibilityListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        listener.view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
