/*
 * Lists the stored cameras as "display name, new line, address" and stores a new Custom camera
 * from the name and address fields, reusing the shared list screen of the settings.
 */
package cz.dratemex.ihcmarf.camera;

import android.os.Bundle;
import android.view.View;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivitySettingsList;

import app.loader.CameraTable;
import app.model.CameraInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras: the stored ones are listed, and one is added by its name and the address of its
 * picture stream.
 */
public class ActivityCamerasSettings extends ActivitySettingsList {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showList(R.string.addCameras);
        // The enable checkbox of the shared layout has no meaning for cameras, so it is hidden.
        findViewById(R.id.enable).setVisibility(View.GONE);
        showItems();
    }

    @Override
    public List<String> items() {
        List<String> names = new ArrayList<>();
        for (CameraInfo camera : CameraTable.getAll()) {
            // Each row spans two lines: the display name, then the stream address stored in model.
            names.add(camera.displayName + "\n" + camera.model);
        }
        return names;
    }

    @Override
    public void add(String name, String url) {
        CameraInfo camera = new CameraInfo();
        // The typed address goes into the model field, which items() shows below the name.
        camera.type = CameraInfo.CameraType.Custom;
        camera.displayName = name;
        camera.model = url;
        CameraTable.saveCamera(getContentResolver(), camera);
    }
}
