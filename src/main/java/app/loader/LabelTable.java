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
        String where = "";
        for (int i = 0; i < labels.size(); i++) {
            where += "name!=? AND ";
        }
        if (where.contains(" AND ")) {
            where = where.substring(0, where.lastIndexOf(" AND "));
        }
        Application.getResolver().delete(contentUri, where, labels.toArray(new String[0]));
        for (String label : labels) {
            save(contentUri, label);
        }
    }
}
