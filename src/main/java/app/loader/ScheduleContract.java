package app.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Device;
import app.model.Device2;
import app.model.Schedule;

/**
 * Rídící třída pro přístup k tabulce Schedule.
 */
public class ScheduleContract implements BaseColumns {

	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/deviceSchedule");
	
	public static String type = "type";
	public static String modes = "modes";
	public static String schedule = "schedule";
	public static String devices = "devices";
	public static String name = "name";		
	public static String serverId = "server_id";	
	public static String elanIp = "elanIP";
	

	/**
	 * Builds a Schedule from the current cursor row. The elanIP and elan_mac columns are read only
	 * when the cursor includes them. The isCloud flag decides how the devices column is parsed.
	 * Any parse failure is swallowed, so the returned Schedule may be only partly filled, with
	 * levels, days, channels or devices left unset.
	 */
	public static Schedule fromCursor(Cursor cursor){
		Schedule s = new Schedule();
		s.label = cursor.getString(cursor.getColumnIndex(ScheduleContract.name));
		s.autoshId = cursor.getString(cursor.getColumnIndex(ScheduleContract.serverId));
		s.schedule = cursor.getString(cursor.getColumnIndex(ScheduleContract.schedule));
		s.type = Device2.ProductType.fromLabel(cursor.getString(cursor.getColumnIndex(ScheduleContract.type)));
		// The isCloud column is stored as an integer, so any positive value marks a cloud
		// schedule.
		s.isCloud = cursor.getInt(cursor.getColumnIndex("isCloud")) > 0;
		s.slot = cursor.getInt(cursor.getColumnIndex("position"));
		if(cursor.getColumnIndex(ScheduleContract.elanIp) != -1) s.ownerName = cursor.getString(cursor.getColumnIndex(ScheduleContract.elanIp));
		if(cursor.getColumnIndex("elan_mac") != -1) s.macAddress = cursor.getString(cursor.getColumnIndex("elan_mac"));
		
		try {
			s.levels = Schedule.parseLevels(
					cursor.getString(cursor.getColumnIndex(ScheduleContract.modes)),
					s.type, s.isCloud);
			
			s.days =  Schedule.parseDays(
					cursor.getString(cursor.getColumnIndex(ScheduleContract.schedule)),
					s.type, s.isCloud);
			
			/**
			 * Cloud rozvrh: jednotky v <channels>
			 * Adhoc rozvrh: jenotky v <devices>
			 */
			if(s.isCloud){
				// A cloud schedule fills channels, tagged with the row's MAC, and leaves devices
				// null. A local schedule fills devices and leaves channels null. Callers rely on
				// this split to tell the two kinds apart.
				s.channels = Schedule.parseDeviceArray(cursor.getString(cursor.getColumnIndex(ScheduleContract.devices)), s.macAddress);
			}else{
				s.devices = Schedule.parseProductArray(cursor.getString(cursor.getColumnIndex(ScheduleContract.devices)));			
			}
		} catch (Exception e) {
		}

		return s;
	}
	
	/**
	 * Nahraje vsechny jednotky z ulozenych rozvrhu.
	 */
	public static List<Device2> loadAllDevices(ContentResolver cr){
		List<Device2> allDevices = new ArrayList<Device2>(); //vystup
		List<Schedule> schedules;
		
		schedules = new ArrayList<Schedule>();
		
		Cursor cursor = cr.query(ScheduleContract.contentUri, null, null, 
				null, ScheduleContract.name + " ASC");
		
		// The cursor is assumed to be non-null here and is only closed after the loop, so an
		// exception thrown while reading leaves it open.
		while(cursor.moveToNext()){
			schedules.add(ScheduleContract.fromCursor(cursor));
		}
		
		for(Schedule sch : schedules){
			// Cloud schedules never have devices set, so this also skips every cloud row.
			if(sch.devices == null || sch.devices.length == 0) continue; //plati pro cloud rozvrhy, ktere nemaji zadne jednotky
			for(Device2 d : sch.devices){
				allDevices.add(d);
			}
		}
		cursor.close();
		
		return allDevices;
	}
	
	public static Schedule findByServerId(String srvId){
		ContentResolver db = Application.getResolver();
		Schedule result = null;
		
		Cursor c = db.query(contentUri, null, serverId + "=?", new String[]{srvId}, null);
		
		try{		
			// Returns null when no row matches the server id.
			if(c.moveToFirst() != true) return result;
			result = ScheduleContract.fromCursor(c);
		}finally{
			c.close();
		}
		
		return result;
	}
	
	public static boolean existsByServerId(String srvId) {
		ContentResolver db = Application.getResolver();
		// Only the server_id column is projected because this method only checks whether a
		// matching row exists.
		Cursor cursor = db.query(contentUri,
				new String[] { serverId }, serverId + "=?", new String[] { srvId }, null);
		try {
			if (cursor.moveToFirst()) {
				return true;
			}
		} finally {
			cursor.close();
		}
		return false;
	}
	
	public static void deleteByElanIp(String elanIP) {
		ContentResolver db = Application.getResolver();
		db.delete(contentUri, elanIp + "=?",
				new String[] { elanIP });
	}
	
	public static void insertLocal(JSONObject rawObject, String srvId, String elanIP, String mac) throws JSONException {
		ContentResolver db = Application.getResolver();
		ContentValues cv = new ContentValues();
		cv.put(name, rawObject.getString("label"));
		cv.put(modes, rawObject.getJSONObject("modes").toString());
		cv.put(schedule, rawObject.getJSONObject("schedule").toString());
		cv.put(serverId, srvId);
		cv.put(type, rawObject.getString("type"));
		cv.put(devices, rawObject.getJSONArray("devices").toString());
		cv.put(ScheduleContract.elanIp, elanIP);
		// Rows inserted through this method are always marked as local, with isCloud set to false.
		cv.put("isCloud", false);
		if(mac != null) cv.put("elan_mac", mac);

		db.insert(ScheduleContract.contentUri, cv);
	}
	
	/**
	 * Ulozi do db.
	 */
	public static void save(JSONObject rawObject, Schedule s) throws JSONException {
		ContentResolver db = Application.getResolver();
		ContentValues cv = new ContentValues();
		cv.put(ScheduleContract.name, s.label);
		cv.put(ScheduleContract.modes, rawObject.getJSONObject("modes").toString());
		cv.put(ScheduleContract.schedule, rawObject.getJSONObject("schedule").toString());
		cv.put(ScheduleContract.serverId, s.autoshId);
		cv.put(ScheduleContract.type, rawObject.getString("type"));
		cv.put(ScheduleContract.devices, rawObject.getJSONArray("devices").toString());
		cv.put("isCloud", s.isCloud);
		if(s.macAddress != null) cv.put("elan_mac", s.macAddress);

		//pridat do seznamu (vzdy nebo aktualizaci)
		if (existsByServerId(s.autoshId) == false) {
			db.insert(ScheduleContract.contentUri, cv);
		} else {
			db.update(ScheduleContract.contentUri, cv,
					ScheduleContract.serverId + "=?", new String[] { s.autoshId });
		}
	}
	
	/**
	 * Vraci el. zarizeni s Cloudovymi rozvrhy. 
	 */
	public static List<Device> loadCloudDevices (ContentResolver cr){
		List<Device> devices = new ArrayList<Device>();
		List<Schedule> schedules = new ArrayList<Schedule>();
		
		Cursor cursor = cr.query(ScheduleContract.contentUri, null, null, null, ScheduleContract.name + " ASC");
		
		if(cursor != null){
			while(cursor.moveToNext()) schedules.add(fromCursor(cursor));
		}
		
		//pouze Cloud rozvrhy maji jednotky v <channels>
		for(Schedule sch : schedules){
			if(sch.channels == null || sch.channels.length == 0) continue;
			for(Device d : sch.channels){
				devices.add(d);
			}
		}
		
		cursor.close();
		
		return devices;
	}
	
	/**
	 * Vymaze rozvrhy dle jejich atributu isCloud.
	 * @param cloud - urcuje jestli se maji vymazat cloudove nebo lokalni rozvrhy.
	 */
	public static void deleteByCloudFlag(boolean cloud){
		// Cloud rows are stored as 1 and local rows as 0, matching the check in fromCursor.
		Application.getResolver().delete(ScheduleContract.contentUri, "isCloud=" + (cloud ? "1":"0"), null);
	}
	
	public static void deleteByServerId(String srvId){
		ContentResolver db = Application.getResolver();
		db.delete(ScheduleContract.contentUri, ScheduleContract.serverId + "=?", new String[]{srvId});
	}
	
	public static void deleteByServerIdAndElanMac(String srvId, String mac){
		ContentResolver db = Application.getResolver();
		db.delete(ScheduleContract.contentUri, ScheduleContract.serverId + "=?" + " AND elan_mac=?", new String[]{srvId, mac});
	}
	
	/**
	 * Nacita vsechny rozvrhy (jak cloudove, tak i lokalni)
	 */
	public static List<Schedule> loadAll(){
		List<Schedule> list = new ArrayList<Schedule>();
		
		ContentResolver db = Application.getResolver();
		Cursor c = db.query(ScheduleContract.contentUri, null, null, null, null);
		try{
			while(c.moveToNext()){
				list.add(ScheduleContract.fromCursor(c));
			}
			
			// The cursor is closed only on the success path. If a row throws, the cursor stays
			// open and the rows read before the failure are still returned.
			c.close();
		}catch(Exception exc){
			exc.printStackTrace();
		}
		
		return list;
	}
	
	
	/**
	 * Maze pouze lokalni rozvrhy neni-li jejich server_id v seznamu.
	 * @param list
	 */
	public static void deleteLocalExcept(ArrayList<String> list){
		// With N ids the where clause becomes N copies of "server_id!=? AND isCloud=0" joined by
		// AND. For example, two ids give "server_id!=? AND isCloud=0 AND server_id!=? AND
		// isCloud=0". An empty list gives "isCloud=0", so every local schedule is deleted.
		String condition = list.isEmpty() ? "isCloud=0" : "";
		/**
		 * Vyrobit cast v DELETE dotazu, ktera ma tvar:
		 * server_id!=? AND isCloud=0 AND ...
		 */
		for(int j=0; j<list.size(); j++){
			condition += serverId + "!=? AND isCloud=0 AND ";
		}
		// This strips the trailing " AND " left by the loop, so the clause does not end in a
		// dangling operator.
		if(condition.contains(" AND ")){
			condition = condition.substring(0, condition.lastIndexOf(" AND "));
		}
		
		Application.getResolver().delete(ScheduleContract.contentUri, condition, list.toArray(new String[]{}));		
	}
	
	
	public static void deleteCloudExcept(List<Schedule> list){
		// The selection arguments are added in pairs of label and then MAC, in the same order as
		// the placeholders in each group.
		List<String> items = new ArrayList<String>();
		for (Schedule s : list) {
			items.add(s.label);
			items.add(s.macAddress);
		}

		String condition = list.isEmpty() ? "isCloud=1" : "";
		/**
		 * Vyrobit cast v DELETE dotazu, ktera ma tvar: 
		 * ((name!=? or elan_mac!=?) and isCloud=1) AND ...
		 */
		for (int j = 0; j < list.size(); j++) {
			// Each schedule adds one parenthesised group with two placeholders. For example, two
			// schedules give "((name!=? OR elan_mac!=?) AND isCloud=1) AND ((name!=? OR elan_mac!=?)
			// AND isCloud=1)".
			condition += "((" + name + "!=?" + " OR " + "elan_mac" + "!=?"
					+ ") AND isCloud=1) AND ";
		}
		if (condition.contains(" AND ")) {
			condition = condition
					.substring(0, condition.lastIndexOf(" AND "));
		}

		Application.getResolver().delete(ScheduleContract.contentUri, condition,
				items.toArray(new String[] {}));
	}
}
