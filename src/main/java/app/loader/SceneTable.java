/*
 * Persists scenes in the provider's scenes table, with the isCloud flag separating local rows from
 * cloud rows. saveScene is an upsert keyed by server_id: existsByServerId decides between update
 * and insert. Action arrays are stored as blobs through DeviceTable.serialize, and fromCursor
 * restores them. The list methods, loaders and queryWidgets all map rows through fromCursor, which
 * skips a few optional columns when they are absent but requires the core ones. The pruning
 * deletes build their WHERE clauses by repeating one condition per kept key and trimming the
 * trailing joiner.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import android.support.v4.content.CursorLoader;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.model.ActionSet;
import app.model.DeviceInfo;
import app.model.EmptyRecord;
import app.model.Scene;

import java.util.ArrayList;
import java.util.List;

public class SceneTable implements BaseColumns {

    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/scenes");

    public static void saveScene(Scene scene) {
        ContentValues values = new ContentValues();
        // Stored as a serialized blob. fromCursor casts the deserialized object back to
        // ActionSet[].
        values.put("actions", DeviceTable.serialize(scene.actions));
        values.put("name", scene.label);
        values.put("server_id", scene.key);
        values.put("elan_ip", scene.group);
        values.put("position", scene.defaultId);
        values.put("address", scene.address);
        // The icon is stored as its ordinal, and fromCursor indexes SceneIcon.values() with it. A
        // stored 2 therefore always loads as the third constant, so reordering the enum changes
        // the icon of existing rows.
        values.put("icon_type", scene.icon.ordinal());
        values.put("scene_id", scene.sceneId);
        // elan_mac is written only when source is non-null. An update with a null source therefore
        // leaves the stored value untouched.
        if (scene.source != null) {
            values.put("elan_mac", scene.source);
        }

        values.put("isCloud", scene.isCloud);
        if (scene.addresses != null) {
            values.put("cloudActions", DeviceTable.serialize(scene.addresses));
        }
        // The update changes only the columns put into values above, matching every row with this
        // server_id.
        if (existsByServerId(scene.key))
            Application.getResolver().update(contentUri, values, "server_id=?", new String[]{String.valueOf(scene.key)});
        else {
            // isWidget is written only for new rows, so re-saving an existing scene keeps the flag
            // set earlier through updateWidgetById.
            values.put("isWidget", scene.selected);
            Application.getResolver().insert(contentUri, values);
        }
    }


    /**
     * Removes every scene whose elan_ip equals ip, whether local or cloud.
     */
    public static void deleteByElanIp(String ip) {
        Application.getResolver().delete(contentUri, "elan_ip=?", new String[]{ip});
    }


    public static int getMaxSceneId(String mac) {
        // The query result is not read; this always returns 0
        Application.getResolver().query(contentUri, new String[]{"MAX(scene_id) AS scene_id"}, "elan_mac!=? AND isCloud=1", new String[]{mac}, null);
        return 0;
    }

    /**
     * Removes only cloud rows for this elan_mac. Local rows with the same MAC are kept.
     */
    public static void deleteCloudByElanMac(String mac) {
        Application.getResolver().delete(contentUri, "elan_mac=? AND isCloud=1", new String[]{mac});
    }

    /**
     * When there is no match, or the cursor is null, the caller gets an empty new Scene rather
     * than null.
     */
    public static Scene getByServerId(String serverId) {
        Cursor cursor = Application.getResolver().query(contentUri, null, "server_id=?", new String[]{serverId}, null);
        Scene scene = new Scene();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                scene = fromCursor(cursor);
            }
            cursor.close();
        }
        return scene;
    }

    public static boolean existsByServerId(String serverId) {
        // Only one column is projected because the method just tests for a row. The finally block
        // closes the cursor on both return paths.
        Cursor cursor = Application.getResolver().query(contentUri, new String[]{"server_id"}, "server_id=?", new String[]{String.valueOf(serverId)}, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public static List<Scene> listByCloud(boolean isFromCloud) {
        List<Scene> scenes = new ArrayList<>();
        // The flag is written as a literal 1 or 0, so no selection arguments are needed.
        Cursor cursor = Application.getResolver().query(contentUri, null, "isCloud=" + (isFromCloud ? "1" : "0"), null, null);

        // Iterate through results
        try {
            while (cursor.moveToNext()) {
                scenes.add(fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return scenes;
    }

    /**
     * The numeric id is concatenated into the clause, so id 42 gives "_id=42".
     */
    public static void updateWidgetById(boolean selected, long id) {
        ContentValues values = new ContentValues();
        values.put("isWidget", selected);
        Application.getResolver().update(contentUri, values, _ID + "=" + id, null);
    }

    public static CursorLoader loaderAll(Context context) {
        // The projection has no isWidget, so scenes mapped from this loader keep Scene's default
        // for selected.
        String[] projection = new String[]
                {
                        "name",
                        "actions",
                        "elan_ip",
                        "server_id",
                        _ID,
                        "isCloud",
                        "cloudActions",
                        "address",
                        "icon_type",
                        "position",
                        "elan_mac",
                        "scene_id"
                };
        return new CursorLoader(context, contentUri, projection, null, null, "name ASC");
    }

    public static CursorLoader loaderByCloud(Context context, boolean isFromCloud) {
        String[] projection = new String[]
                {
                        "name",
                        "actions",
                        "elan_ip",
                        "server_id",
                        _ID,
                        "isCloud",
                        "cloudActions",
                        "address",
                        "icon_type",
                        "position",
                        "elan_mac",
                        "scene_id"
                };

        String[] args = null;
        String groupSelection = "";
        // For cloud scenes, rows are also restricted to the MACs of the currently selected cloud
        // devices, one bound argument per device. With no selected devices, args is a zero-length
        // array and the selection is just "isCloud=1".
        if (isFromCloud) {
            args = new String[CloudDeviceContract.getSelected().size()];
            int argIndex = 0;

            // Build an OR group matching the selected devices' MACs
            if (args.length > 0) {

                // Iterate through devices
                for (DeviceInfo device : CloudDeviceContract.getSelected()) {
                    args[argIndex++] = device.mac;
                    groupSelection += "elan_mac=? OR ";
                }

                // Remove last OR
                if (groupSelection.contains(" OR "))
                    groupSelection = groupSelection.substring(0, groupSelection.lastIndexOf(" OR "));

                // Wrap in parentheses
                groupSelection = "(" + groupSelection + ") AND ";
            }
        }

        String selection = groupSelection + "isCloud" + "=" + (isFromCloud ? "1" : "0");
        return new CursorLoader(context, contentUri, projection, selection, args, "name ASC");
    }

    public static void deleteByServerIdAndElanMac(String serverId, String mac) {
        Application.getResolver().delete(contentUri, "server_id=? AND elan_mac=?", new String[]{serverId, mac});
    }

    public static void deleteBySceneIdAndElanMac(int sceneId, String mac) {
        // sceneId is concatenated directly while mac is bound, so sceneId 5 gives "scene_id=5 AND
        // elan_mac=?".
        Application.getResolver().delete(contentUri, "scene_id=" + sceneId + " AND elan_mac=?", new String[]{mac});
    }


    public static void deleteByServerId(String serverId) {
        Application.getResolver().delete(contentUri, "server_id=?",
                new String[]{serverId});
    }

    public static void deleteByCloud(boolean isFromCloud) {
        Application.getResolver().delete(contentUri, "isCloud=" + (isFromCloud ? "1" : "0"), null);

    }

    /**
     * Each kept key adds "server_id!=? AND isCloud=0", so keys ["a","b"] give "server_id!=? AND
     * isCloud=0 AND server_id!=? AND isCloud=0". That deletes local rows whose server_id matches
     * neither key. An empty list leaves the clause as an empty string.
     */
    public static void deleteExcludingServerIds(ArrayList<String> goodKeys) {
        String whereClause = "";
        for (String key : goodKeys) {
            whereClause += "server_id!=? AND isCloud=0 AND ";
        }
        if (whereClause.contains(" AND "))
            whereClause = whereClause.substring(0, whereClause.lastIndexOf(" AND "));
        Application.getResolver().delete(contentUri, whereClause, goodKeys.toArray(new String[0]));
    }

    /**
     * Uses the same pattern as deleteExcludingServerIds but without the isCloud filter, so rows on
     * both sides are pruned unless their server_id is among the given scenes' keys.
     */
    public static void deleteExcludingScenes(List<Scene> scenes) {
        List<String> goodKeys = new ArrayList<>();
        for (Scene scene : scenes) {
            goodKeys.add(scene.key);
        }

        String whereClause = "";
        for (String key : goodKeys) {
            whereClause += "server_id!=? AND ";
        }
        if (whereClause.contains(" AND "))
            whereClause = whereClause.substring(0, whereClause.lastIndexOf(" AND "));
        Application.getResolver().delete(contentUri, whereClause, goodKeys.toArray(new String[0]));
    }

    public static Scene fromCursor(Cursor cursor) {
        Scene scene = new Scene();
        scene.key = cursor.getString(cursor.getColumnIndex("server_id"));
        scene.label = cursor.getString(cursor.getColumnIndex("name"));
        scene.address = cursor.getInt(cursor.getColumnIndex("address"));
        // An ordinal outside the range of SceneIcon.values() throws
        // ArrayIndexOutOfBoundsException.
        scene.icon = Scene.SceneIcon.values()[cursor.getInt(cursor.getColumnIndex("icon_type"))];
        scene.defaultId = cursor.getInt(cursor.getColumnIndex("position"));
        scene.sceneId = cursor.getInt(cursor.getColumnIndex("scene_id"));


        // These columns are checked for -1 so the method works with projections that omit them,
        // such as loaderAll's, which has no isWidget.
        if (cursor.getColumnIndex("elan_ip") != -1)
            scene.group = cursor.getString(cursor.getColumnIndex("elan_ip"));

        if (cursor.getColumnIndex(_ID) != -1)
            scene.updatedAt = cursor.getInt(cursor.getColumnIndex(_ID));

        if (cursor.getColumnIndex("isWidget") != -1) {
            scene.selected = cursor.getInt(cursor.getColumnIndex("isWidget")) > 0;
        }

        if (cursor.getColumnIndex("elan_mac") != -1)
            scene.source = cursor.getString(cursor.getColumnIndex("elan_mac"));

        if (cursor.getColumnIndex("isCloud") != -1)
            scene.isCloud = cursor.getInt(cursor.getColumnIndex("isCloud")) > 0;

        // A failure here is logged and leaves actions unset. The cloudActions read below has no
        // such catch, so an exception there reaches the caller.
        try {
            scene.actions = (ActionSet[]) DeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex("actions")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        scene.addresses = (EmptyRecord[]) DeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex("cloudActions")));


        return scene;
    }

    public static Scene[] queryWidgets(ContentResolver cr, boolean isCloud) {
        String[] projection = new String[]{
                "name",
                "actions",
                "elan_ip",
                "server_id",
                _ID,
                "isWidget",
                "isCloud",
                "cloudActions",
                "address",
                "icon_type",
                "position",
                "elan_mac",
                "scene_id"
        };
        // Selects rows flagged isWidget=1 on the chosen side. All columns come back.
        Cursor cursor = cr.query(contentUri, null, "isWidget=1 AND isCloud=" + (isCloud ? "1" : "0"), null, null);
        // The array is sized to the row count, and each row is stored at its cursor position, so
        // the array is filled in query order. An empty result gives a zero-length array.
        Scene[] scenes = new Scene[cursor.getCount()];

        if (cursor.moveToFirst()) {
            do {
                scenes[cursor.getPosition()] = fromCursor(cursor);
            } while (cursor.moveToNext());
        }
        return scenes;
    }

    public static void updateWidgetFlag(boolean selected, long sceneId) {
        // Delegates unchanged. sceneId is used as the row _ID, not as the scene_id column.
        updateWidgetById(selected, sceneId);
    }
}
