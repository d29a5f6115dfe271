/*
 * Watches system UI visibility for one view. Whenever the hide-navigation bit is clear, it posts a
 * UiVisibilityRestorer to the current thread's looper, where 1000 * 5 is a five-second delay.
 */
package app.prefs;

import android.os.Handler;
import android.view.View;

public final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    public final View view;

    public UiVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            // navigation bar became visible: hide it again after a delay
            new Handler().postDelayed(new UiVisibilityRestorer(this), 1000 * 5);
        }
    }

}
