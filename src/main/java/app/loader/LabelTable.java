package app.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared rows of the label tables (room, product, device and scene types): one "name" column each.
 * Also the row helpers of the provider's other tables that are kept by a key.
 */
public class LabelTable implements BaseColumns {

    /**
     * Adds the label unless it is stored already.
     */
    public static void save(Uri contentUri, String label) {
        Cursor cursor = Application.getResolver().query(contentUri, new String[]{"name"}, "name=?", new String[]{label}, null);
        try {
            if (cursor.moveToFirst()) {
                return;
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("name", label);
        Application.getResolver().insert(contentUri, values);
    }

    /**
     * Stored labels in the order they were added.
     */
    public static String[] getAll(Uri contentUri) {
        List<String> labels = new ArrayList<>();
        Cursor cursor = Application.getResolver().query(contentUri, new String[]{"name"}, null, null, _ID + " ASC");
        while (cursor.moveToNext()) {
            labels.add(cursor.getString(0));
        }
        cursor.close();
        return labels.toArray(new String[0]);
    }

    /**
     * Leaves exactly the given labels stored: the others are deleted and the missing ones added.
     */
    public static void replaceAll(Uri contentUri, List<String> labels) {
        deleteOthers(contentUri, "name", labels);
        for (String label : labels) {
            save(contentUri, label);
        }
    }

    /**
     * Deletes every row whose column holds none of the kept values (every row for none).
     */
    public static void deleteOthers(Uri contentUri, String column, List<String> kept) {
        String where = "";
        for (int i = 0; i < kept.size(); i++) {
            where += column + "!=? AND ";
        }
        // Only the last " AND " is cut; for an empty list the selection stays empty.
        if (where.contains(" AND ")) {
            where = where.substring(0, where.lastIndexOf(" AND "));
        }
        Application.getResolver().delete(contentUri, where, kept.toArray(new String[0]));
    }

    /**
     * Updates the row whose column holds the key, or inserts the values when there is none.
     */
    public static void upsert(Uri contentUri, ContentValues values, String column, String key) {
        if (Application.getResolver().update(contentUri, values, column + "=?", new String[]{key}) == 0) {
            Application.getResolver().insert(contentUri, values);
        }
    }
}
