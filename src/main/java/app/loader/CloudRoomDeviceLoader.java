/*
 * Loads one Device from cloud_room_devices by name and MAC address on a background thread. Its
 * cursor stays open with a ForceLoadContentObserver registered, so a change to that data makes the
 * loader load again. onStartLoading hands back the cached device and reloads when content changed
 * or nothing is cached. loadInBackground swaps in a new cursor, and deliverResult caches the
 * device it receives.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;

import app.model.Device;

public class CloudRoomDeviceLoader
  extends android.support.v4.content.AsyncTaskLoader<Object>
{
  public Cursor cursor;
  public Device device;
  public final ForceLoadContentObserver observer = new ForceLoadContentObserver();
  public String name;
  public String macAddress;
  
  public CloudRoomDeviceLoader(Context context, String name, String macAddress)
  {
    super(context);
    this.name = name;
    this.macAddress = macAddress;
  }
  
  public String[] getProjection()
  {
    // There is no _id column here, so fromCursor leaves deviceId unset.
    return new String[] { "name", "position", "mac_address", "type", "icon_type", "room_name", "states", "old_states", "addresses", "read_only", "isWidget", "server_id" };
  }
  
  /** Closes the cursor and drops the loaded device. */
  public void releaseResources()
  {
    if (this.cursor != null) {
      this.cursor.close();
    }
    this.device = null;
  }
  
  @Override
  public void deliverResult(Object data)
  {
    if (isReset())
    {
      releaseResources();
      return;
    }
    this.device = ((Device)data);
    if (isStarted()) {
      super.deliverResult(data);
    }
    // The cursor and device now belong to the delivered result, so nothing is released here. The
    // previous cursor is closed in loadInBackground when a new one replaces it.
  }
  
  @Override
  public void onCanceled(Object data)
  {
    releaseResources();
  }
  
  @Override
  public void onReset()
  {
    onStopLoading();
    if (this.device != null) {
      releaseResources();
    }
    this.device = null;
  }
  
  @Override
  public void onStartLoading()
  {
    if (this.device != null) {
      deliverResult(this.device);
    }
    if ((takeContentChanged()) || (this.device == null)) {
      forceLoad();
    }
  }
  
  @Override
  public Device loadInBackground()
  {
    String[] projection = getProjection();
    Cursor oldCursor = this.cursor;
    this.cursor = getContext().getContentResolver().query(CloudRoomDeviceContract.contentUri, projection, "name=? AND mac_address=?", new String[] { this.name, this.macAddress }, null);
    this.cursor.registerContentObserver(this.observer);
    // The old cursor is closed only after the new one is open and has the observer. When no row
    // matches, the previously loaded device is returned again.
    if ((oldCursor != null) && (oldCursor != this.cursor)) {
      oldCursor.close();
    }
    if (this.cursor.moveToFirst()) {
      this.device = CloudRoomDeviceContract.fromCursor(this.cursor);
    }
    return this.device;
  }
}
