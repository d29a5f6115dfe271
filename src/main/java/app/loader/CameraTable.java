/*
 * Stores and reads camera records through the app's content provider at the cameras URI.
 * saveCamera flattens a CameraInfo into ContentValues and inserts it, and fromCursor applies the
 * same column-to-field mapping in reverse, so the two methods must change together when a column
 * is added or renamed. getAll builds a list right away and loaderAll returns a CursorLoader for
 * asynchronous loading, both ordered by name. count2 and deleteById act on the same table.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import android.support.v4.content.CursorLoader;

import app.model.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class CameraTable implements BaseColumns {

    /**
     * Built from the provider authority plus "/cameras". Every query, insert and delete in this
     * class targets this URI.
     */
    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/cameras");

    public static void saveCamera(ContentResolver cr, CameraInfo cameraInfo) {
        ContentValues values = new ContentValues();

        // Column names differ from field names, so the pairing lives only in this block and in
        // fromCursor. For example, snapshotUrl is written to "user_name" and read back from
        // "user_name" into snapshotUrl, and both places must keep that pairing.
        values.put("video", cameraInfo.model);
        values.put("name", cameraInfo.displayName);
        values.put("user_name", cameraInfo.snapshotUrl);
        values.put("password", cameraInfo.streamUrl);
        values.put("left", cameraInfo.name);
        values.put("right", cameraInfo.host);
        values.put("down", cameraInfo.username);
        values.put("up", cameraInfo.password);
        values.put("zoom_in", cameraInfo.mainUrl);
        values.put("zoom_out", cameraInfo.subUrl);
        values.put("rawUrl", cameraInfo.description);
        // The type is stored as text. fromCursor turns it back with CameraType.valueOf, which
        // throws IllegalArgumentException for any text that is not a constant name.
        values.put("type", cameraInfo.type.toString());
        values.put("audio", cameraInfo.serial);

        // lastSeen also serves as the row _ID. A value of zero leaves _ID out of the insert, and
        // any other value is inserted as the row id.
        if (cameraInfo.lastSeen != 0)
            values.put(_ID, cameraInfo.lastSeen);

        cr.insert(contentUri, values);
    }

    public static int count2() {
        // The projection asks for an aliased count(*), read from column 0 of the single result
        // row. If there is no first row, the method falls through to return 0.
        Cursor cursor = Application.getResolver().query(contentUri, new String[]{"count(*) AS count"}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }


    public static CursorLoader loaderAll(Context context) {
        // A null projection returns every column, which fromCursor needs because it looks up each
        // column by name without checking for -1.
        return new CursorLoader(context, contentUri, null, null, null, "name ASC");
    }

    public static void deleteById(long id, ContentResolver cr) {

        cr.delete(contentUri, _ID + "=?", new String[]{String.valueOf(id)});
    }

    public static CameraInfo fromCursor(Cursor cursor) {
        CameraInfo camera = new CameraInfo();
        camera.displayName = cursor.getString(cursor.getColumnIndex("name"));
        camera.snapshotUrl = cursor.getString(cursor.getColumnIndex("user_name"));
        camera.streamUrl = cursor.getString(cursor.getColumnIndex("password"));
        camera.model = cursor.getString(cursor.getColumnIndex("video"));
        camera.serial = cursor.getString(cursor.getColumnIndex("audio"));
        camera.name = cursor.getString(cursor.getColumnIndex("left"));
        camera.host = cursor.getString(cursor.getColumnIndex("right"));
        camera.password = cursor.getString(cursor.getColumnIndex("up"));
        camera.username = cursor.getString(cursor.getColumnIndex("down"));
        camera.mainUrl = cursor.getString(cursor.getColumnIndex("zoom_in"));
        camera.subUrl = cursor.getString(cursor.getColumnIndex("zoom_out"));
        // Reads _ID back into lastSeen, the reverse of the conditional put in saveCamera.
        camera.lastSeen = cursor.getLong(cursor.getColumnIndex(_ID));
        camera.description = cursor.getString(cursor.getColumnIndex("rawUrl"));
        camera.type = CameraInfo.CameraType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
        return camera;
    }

    public static List<CameraInfo> getAll() {
        List<CameraInfo> cameras = new ArrayList<>();
        // Rows come back in name order. Each row is mapped through fromCursor, and the cursor is
        // closed once the loop ends.
        Cursor cursor = Application.getResolver().query(contentUri, null, null, null, "name ASC");
        while (cursor.moveToNext()) {
            cameras.add(fromCursor(cursor));
        }

        cursor.close();
        return cameras;
    }

}
