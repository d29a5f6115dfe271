package app.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.model.Thermostat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Temperature sources of the eLANs: server_id is the source's key on its eLAN, name its label,
 * elan_ip the eLAN's address and elan_id its id.
 */
public class TemperatureSourceTable implements BaseColumns {

    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/temperature_sources");

    /**
     * Upserts by the source's key.
     */
    public static void save(JSONObject source, String key, String elanIp, String elanId) {
        ContentValues values = new ContentValues();
        values.put("server_id", key);
        // A source without a "label" field is named by its key.
        values.put("name", source.optString("label", key));
        values.put("elan_ip", elanIp);
        values.put("elan_id", elanId);
        LabelTable.upsert(contentUri, values, "server_id", key);
    }

    /**
     * Thermostat.serial is the source's key, name its label and location its eLAN's address.
     */
    public static List<Thermostat> getAll() {
        List<Thermostat> sources = new ArrayList<>();
        Cursor cursor = Application.getResolver().query(contentUri, null, null, null, _ID + " ASC");
        while (cursor.moveToNext()) {
            Thermostat source = new Thermostat();
            source.serial = cursor.getString(cursor.getColumnIndex("server_id"));
            source.name = cursor.getString(cursor.getColumnIndex("name"));
            source.location = cursor.getString(cursor.getColumnIndex("elan_ip"));
            sources.add(source);
        }
        cursor.close();
        return sources;
    }

    /**
     * Deletes every source whose key is not in the list.
     */
    public static void deleteExcludingIds(List<String> ids) {
        LabelTable.deleteOthers(contentUri, "server_id", ids);
    }

    /**
     * Only this eLAN's sources are deleted; the others stay.
     */
    public static void deleteByElanIp(String ip) {
        Application.getResolver().delete(contentUri, "elan_ip=?", new String[]{ip});
    }

    public static void deleteAll() {
        Application.getResolver().delete(contentUri, null, null);
    }
}
