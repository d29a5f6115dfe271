package app.loader;

import android.net.Uri;

import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.List;

/**
 * Scene type labels, which name the scene icons: the sceneTypes resource array.
 */
public class IconRepository {

    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/scene_types");

    /**
     * A label stored already is not added twice.
     */
    public static void save(String label) {
        LabelTable.save(contentUri, label);
    }

    public static String[] getAll() {
        return LabelTable.getAll(contentUri);
    }

    /**
     * Stored labels missing from the list are deleted.
     */
    public static void replaceAll(List<String> labels) {
        LabelTable.replaceAll(contentUri, labels);
    }
}
