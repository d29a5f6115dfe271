/*
 * Keeps room type labels as one-column rows of the room_types table, passing reads and writes to
 * LabelTable with this table's URI.
 */
package app.loader;

import android.net.Uri;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.List;

/**
 * Room type labels: the roomTypes resource array and those stored before.
 */
public class RoomTypeTable {

    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/room_types");

    /**
     * Queries first and inserts only when no row holds the label, so repeated calls leave a single
     * row.
     */
    public static void save(String label) {
        LabelTable.save(contentUri, label);
    }

    public static String[] getAll() {
        return LabelTable.getAll(contentUri);
    }

    public static void replaceAll(List<String> labels) {
        LabelTable.replaceAll(contentUri, labels);
    }

    public static void deleteAll() {
        Application.getResolver().delete(contentUri, null, null);
    }
}
