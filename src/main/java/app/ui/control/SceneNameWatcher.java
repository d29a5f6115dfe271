package app.ui.control;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the scene's label equal to the name being typed.
 */
public class SceneNameWatcher implements TextWatcher {
    public final SceneSettingsFragment fragment;

    public SceneNameWatcher(SceneSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after every edit, deletions included, so the label always holds the field's whole
     * current text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        fragment.scene.label = s.toString();
    }
}
