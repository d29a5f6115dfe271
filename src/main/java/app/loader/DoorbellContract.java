/*
 * Maps rows of the doorbell table, reached through a content provider URI, to DoorbellEntry
 * objects and back. Reads either take a caller's cursor whose columns follow createLoader's
 * projection, or run their own query by sipName; save writes through an update by row id with an
 * insert fallback. Both enums are stored as ordinals, so their constant order must stay fixed.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.io.Serializable;

/**
 * Kontrakt pro tabulku doorbell.
 */
public class DoorbellContract implements BaseColumns {

	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/doorbell");
	
	/**
	 * Reads columns by position, so the cursor must follow createLoader's order: url through
	 * switchCode at 0–6, _id at 7, deviceType at 8 and doorlock at 9.
	 */
	public static DoorbellEntry fromCursor(Cursor c) {
		DoorbellEntry result = new DoorbellEntry();
		result.url = c.getString(0);
		result.name = c.getString(1);
		result.sipName = c.getString(2);
		// The stored ordinal indexes values(); a number outside 0–2 throws
		// ArrayIndexOutOfBoundsException.
		result.type = DoorbellType.values()[c.getInt(3)];
		result.username = c.getString(4);
		result.password = c.getString(5);
		result.switchCode = c.getString(6);
		result.rowId = c.getInt(7);
		if(c.getColumnIndex("deviceType") != -1) result.deviceType = DoorbellDeviceType.values()[c.getInt(8)];
		
		result.doorlock = c.getString(9);
		return result;
	}
	
	/**
	 * Najde zvonek dle sipName, jinak vraci null.
	 */
	public static DoorbellEntry findBySipName(String sipName){
		ContentResolver db = Application.getResolver();
		DoorbellEntry result = null;		
		
		//url, name, sipName, type, username, password, switchCode, deviceType, doorlock
		Cursor cursor = db.query(contentUri, new String[]{"url", "name", "sipName", "type", "username", "password", "switchCode", 
				"deviceType", "doorlock"}, "sipName=?", new String[]{sipName}, null);
		
		// Only the first matching row is used, and no match returns null. This projection has no
		// _id, so deviceType sits at 7 and doorlock at 8, and rowId stays 0.
		if(cursor.moveToFirst()){
			result = new DoorbellEntry();
			result.url = cursor.getString(0);
			result.name = cursor.getString(1);
			result.sipName = cursor.getString(2);
			result.type = DoorbellType.values()[cursor.getInt(3)];
			result.username = cursor.getString(4);
			result.password = cursor.getString(5);
			result.switchCode = cursor.getString(6);
			if(cursor.getColumnIndex("deviceType") != -1) result.deviceType = DoorbellDeviceType.values()[cursor.getInt(7)];
			result.doorlock = cursor.getString(8);
		}
		
		cursor.close();
		
		return result;
	}
	
	/**
	 * Smaze zvonek dle sipName.
	 */
	public static void deleteBySipName(String sipName){
		String where = "sipName=?";
		Application.getResolver().delete(contentUri, where, new String[]{sipName});
	}
	
	/**
	 * This column order is the one fromCursor depends on.
	 */
	public static CursorLoader createLoader(Context context) {
		return new CursorLoader(context, contentUri,
				new String[] { "url", "name", "sipName", "type", "username", "password", "switchCode", BaseColumns._ID,
						"deviceType", "doorlock" }, null, null, null);
	}

	public static void deleteAll(ContentResolver cr) {
		cr.delete(contentUri, null, null);
	}	

	public static Uri save(DoorbellEntry ring) {
		ContentValues cv = new ContentValues();
		
		//enchancement URL detector pro Helios
		switch (ring.type) {
			case helios:
				if(!(ring.url.startsWith("http://") || ring.url.startsWith("rtsp://"))){
					ring.url = "http://" + ring.url + "/api/camera/snapshot?width=640&height=480&source=internal";
				}
				break;
		}
		cv.put("url", ring.url);
	    cv.put("name", ring.name);
	    cv.put("sipName", ring.sipName);
	    cv.put("type", ring.type.ordinal());
	    cv.put("username", ring.username);
	    cv.put("password", ring.password);
	    cv.put("switchCode", ring.switchCode);
	    cv.put("doorlock", ring.doorlock);
	    // A null deviceType is not written, so an update keeps the stored value.
	    if(ring.deviceType != null) cv.put("deviceType", ring.deviceType.ordinal());
	    
	    try{
		    // If no row has this _id, the values are inserted instead; this path returns the table
		    // URI rather than the new row's URI.
		    if(Application.getResolver().update(contentUri, cv, BaseColumns._ID + "=" + ring.rowId, null) == 0){
		    	//pokud neni nic aktualizovano
		    	Application.getResolver().insert(contentUri, cv);
		    }
		    return contentUri;
	    }catch(SQLiteConstraintException e){
	    	//pri poruseni omezeni vlozit jako novy zaznam
	    	return Application.getResolver().insert(contentUri, cv);
	    }
	}

	/**
	 * Stored by ordinal, so new constants go at the end.
	 */
	public enum DoorbellType {
		iHC,
		helios,
		dahua
	}

	/**
	 * Tento enum urcuje typ zarizeni zvonku.
	 *
	 */
	public enum DoorbellDeviceType{
		doorbell2n,
		doorbellIpBold,
		doorbellDahua,
		mobile;
		
		/**
		 * Matching ignores case; any other string, including an empty one, yields mobile, and null
		 * throws NullPointerException.
		 */
		public static DoorbellDeviceType fromString(String txt){
			if(txt.equalsIgnoreCase("vto2000a")){
				return DoorbellDeviceType.doorbellDahua;
			}
			if(txt.equalsIgnoreCase("ipbold")){
				return DoorbellDeviceType.doorbellIpBold;
			}else if(txt.equalsIgnoreCase("2n")){
				return DoorbellDeviceType.doorbell2n;
			}else{
				return DoorbellDeviceType.mobile;
			}
		};
	}

	public static class DoorbellEntry implements Serializable{

		public String url = "";
		public String name;
		public String sipName;
		public String username;
		public String password;
		public String switchCode;
		public int rowId;
		public DoorbellType type;
		public DoorbellDeviceType deviceType;
		public String doorlock = "";

		@Override
		public String toString() {
			return name;
		}

	}

}
