package app.loader;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.model.Channel;

/**
 * Floor plans of the eLANs: the floor's name (title) and the URL of its plan (code).
 */
public class ChannelTable implements BaseColumns {

    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/floorplans");

    /**
     * Upserts by floor name.
     */
    public static void save(Channel floorplan) {
        ContentValues values = new ContentValues();
        values.put("name", floorplan.title);
        values.put("url", floorplan.code);
        LabelTable.upsert(contentUri, values, "name", floorplan.title);
    }

    /**
     * Deletes every floor plan of every eLAN.
     */
    public static void deleteAll() {
        Application.getResolver().delete(contentUri, null, null);
    }
}
