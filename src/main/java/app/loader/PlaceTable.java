package app.loader;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import android.support.v4.content.CursorLoader;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.model.Place;

/**
 * The scenes placed in the local rooms: room_id is the room's key, scene_id the scene's _id in the
 * scenes table and x/y its coordinates on the room's floor plan.
 */
public class PlaceTable implements BaseColumns {

    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/room_scenes");

    /**
     * Place.label2 is the room's key and Place.sourceId the scene's _id.
     */
    public static void saveElan(Place place) {
        ContentValues values = new ContentValues();
        values.put("room_id", place.label2);
        values.put("scene_id", place.sourceId);
        values.put("x", place.x);
        values.put("y", place.y);
        Application.getResolver().insert(contentUri, values);
    }

    public static void deleteByRoom(String roomId) {
        Application.getResolver().delete(contentUri, "room_id=?", new String[]{roomId});
    }

    public static void deleteAll() {
        Application.getResolver().delete(contentUri, null, null);
    }

    /**
     * Rows of the scenes table for the scenes in the room, by name. A null room id matches no room.
     */
    public static CursorLoader createLoader(Context context, String roomId) {
        return new CursorLoader(context, SceneTable.contentUri, null,
                _ID + " IN (SELECT scene_id FROM room_scenes WHERE room_id=?)", new String[]{String.valueOf(roomId)},
                "name ASC");
    }
}
