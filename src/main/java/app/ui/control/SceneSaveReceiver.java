/*
 * Handles the broadcast reporting that a scene save finished. It sets the settings activity's
 * saving flag and stops the cloud session. When the intent carries a scene id, it writes that id
 * into the scene, rebuilds the scene's actions from the selected ids and stores the scene through
 * SceneTable. In every case it then returns to ActivityScenes with FLAG_ACTIVITY_CLEAR_TOP.
 */
package app.ui.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.loader.SceneTable;
import app.prefs.CloudRequestController;
import cz.dratemex.ihcmarf.scenes.ActivityScenes;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

public class SceneSaveReceiver extends BroadcastReceiver{
    public final ActivitySceneSettings settingsActivity;

    public SceneSaveReceiver(ActivitySceneSettings activity){
        super();
        this.settingsActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivitySceneSettings.setSaving(settingsActivity, true);
        CloudRequestController.INSTANCE.stopSession();
        // Without this extra, the scene is neither updated nor stored, but the navigation below
        // still runs.
        if(intent.hasExtra("SCENE_ALTER_SCENE_ID")) {
            ActivitySceneSettings.getScene(settingsActivity).sceneId = intent.getIntExtra("SCENE_ALTER_SCENE_ID", 0);
            // The id from the broadcast also becomes the scene's address.
            ActivitySceneSettings.getScene(settingsActivity).address = ActivitySceneSettings.getScene(settingsActivity).sceneId;
            // The selected ids are copied into a long array for buildActions. Each element is
            // unboxed, so a null id would throw.
            long[] ids = new long[ActivitySceneSettings.getSelectedIds(settingsActivity).size()];
            for (int ii = 0; ii < ids.length; ++ii)
                ids[ii] = ActivitySceneSettings.getSelectedIds(settingsActivity).get(ii);
            ActivitySceneSettings.getScene(settingsActivity).actions = ActivitySceneSettings.getScene(settingsActivity).buildActions(ids);
            // The selection is cleared only after buildActions has used it and before the scene is
            // saved.
            ActivitySceneSettings.getSelectedIds(settingsActivity).clear();
            SceneTable.saveScene(ActivitySceneSettings.getScene(settingsActivity));
        }

        // With FLAG_ACTIVITY_CLEAR_TOP, if an ActivityScenes instance is already in the task, the
        // activities above it are finished and that instance is brought to the front.
        settingsActivity.startActivity(new Intent(ActivitySceneSettings.getContext(settingsActivity), ActivityScenes.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
