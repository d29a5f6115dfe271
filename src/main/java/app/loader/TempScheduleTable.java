/*
 * Stores thermostat programs in the provider's tempSchedule table, keyed by server_id. save takes
 * a program as a JSON object, keeps its modes and schedule sub-objects as JSON text, and upserts
 * by server_id. fromCursor parses those texts back through ThermostatProgram's parsers. Lookups,
 * listing and deletes share the static column-name fields, and deleteExcludingServerIds prunes
 * rows whose server_id is not in a kept list.
 */
package app.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.model.ThermostatProgram;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TempScheduleTable implements BaseColumns {
    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/tempSchedule");
    /**
     * These column names are non-final statics shared by every query here, so reassigning one
     * changes all of them at once.
     */
    public static String nameColumn = "name";
    public static String hysteresisColumn = "hysteresis";
    public static String modesColumn = "modes";
    public static String serverIdColumn = "server_id";
    public static String scheduleColumn = "schedule";
    public static String elanIpColumn = "elan_ip";


    public static ThermostatProgram fromCursor(Cursor cursor) {
        ThermostatProgram program = new ThermostatProgram();

        program.title = cursor.getString(cursor.getColumnIndex(TempScheduleTable.nameColumn));
        program.code = cursor.getString(cursor.getColumnIndex(TempScheduleTable.serverIdColumn));
        // The hysteresis column is read as a double into lastUpdated. It was written from the
        // "hysteresis" key in save.
        program.lastUpdated = cursor.getDouble(cursor.getColumnIndex(TempScheduleTable.hysteresisColumn));
        program.owner = cursor.getString(cursor.getColumnIndex(TempScheduleTable.elanIpColumn));

        // A JSON parse failure in either text is logged. The program is still returned, with the
        // remaining fields filled.
        try {
            program.temperatureLevels = ThermostatProgram.parseTemperatureLevels(
                    cursor.getString(cursor.getColumnIndex(TempScheduleTable.modesColumn)));
            program.days = ThermostatProgram.parseDays(
                    cursor.getString(cursor.getColumnIndex(TempScheduleTable.scheduleColumn)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // elan_mac is optional because save writes it only when a source was given.
        if (cursor.getColumnIndex("elan_mac") != -1)
            program.location = cursor.getString(cursor.getColumnIndex("elan_mac"));
        return program;
    }

    public static void deleteByElanIp(String ip) {
        Application.getResolver().delete(TempScheduleTable.contentUri, TempScheduleTable.elanIpColumn + "=?", new String[]{ip});
    }

    public static boolean existsByServerId(String serverId) {
        Cursor cursor = Application.getResolver().query(contentUri, new String[]{
                serverIdColumn
        }, serverIdColumn + "=?", new String[]{String.valueOf(serverId)}, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public static ThermostatProgram getByServerId(String serverId) {
        // A null id returns null without querying.
        if (serverId == null) return null;
        // The null projection returns every column fromCursor reads. Only the first matching row
        // is used.
        Cursor cursor = Application.getResolver().query(contentUri, null, serverIdColumn + "=?", new String[]{serverId}, null);
        try {
            // no programs found
            if(!cursor.moveToFirst()) {
                return null;
            }

            // return first found program
            return TempScheduleTable.fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    public static List<ThermostatProgram> getAll() {
        List<ThermostatProgram> programs = new ArrayList<>();
        // All rows come back in the provider's default order. Each row is mapped through
        // fromCursor.
        Cursor cursor = Application.getResolver().query(contentUri, null, null, null, null);

        // Iterate all programs
        try {
            while (cursor.moveToNext()) {
                programs.add(TempScheduleTable.fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return programs;
    }

    /**
     * Each getter throws JSONException when its key is missing or has the wrong type, and that
     * happens before anything is written. For example,
     * {"label":"Night","hysteresis":0.5,"modes":{…},"schedule":{…}} stores name "Night",
     * hysteresis 0.5, and modes and schedule as JSON text.
     */
    public static void save(JSONObject schedule, String serverId, String groupId, String source) throws JSONException {
        ContentValues values = new ContentValues();
        values.put(nameColumn, schedule.getString("label"));
        values.put(modesColumn, schedule.getJSONObject("modes").toString());
        values.put(hysteresisColumn, schedule.getDouble("hysteresis"));
        values.put(scheduleColumn, schedule.getJSONObject("schedule").toString());
        values.put(serverIdColumn, serverId);
        values.put(elanIpColumn, groupId);
        // elan_mac is written only when source is non-null, so an update with a null source keeps
        // the stored value.
        if (source != null)
            values.put("elan_mac", source);
        // Upsert by server_id: the row is inserted when absent and otherwise updated in place.
        if (!TempScheduleTable.existsByServerId(serverId))
            Application.getResolver().insert(contentUri, values);
        else {
            Application.getResolver().update(contentUri, values, serverIdColumn + "=?", new String[]{String.valueOf(serverId)});
        }
    }


    public static void deleteAll() {
        // A null selection matches every row, which empties the table.
        Application.getResolver().delete(contentUri, null, null);
    }

    public static void deleteByServerId(String serverId) {
        Application.getResolver().delete(contentUri, serverIdColumn + "=?", new String[]{serverId});
    }

    /**
     * Each kept id adds one placeholder, so ["a","b"] gives "server_id!=? AND server_id!=?". That
     * deletes every row except those two. An empty list leaves the clause as an empty string.
     */
    public static void deleteExcludingServerIds(ArrayList<String> existingServerIds) {
        String whereClause = "";
        for (String key : existingServerIds) {
            whereClause += serverIdColumn + "!=? AND ";
        }
        if (whereClause.contains(" AND "))
            whereClause = whereClause.substring(0, whereClause.lastIndexOf(" AND "));
        Application.getResolver().delete(contentUri, whereClause, existingServerIds.toArray(new String[0]));
    }
}
