package app.loader.scene;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import app.loader.CloudRoomDeviceContract;
import app.loader.DeviceTable;

/**
 * Loads the devices a scene can act on: every cloud room device for a cloud scene, every local
 * device except the IR ones for a local scene, by name. The receiver closes the cursor.
 */
public class SceneLoader extends android.support.v4.content.AsyncTaskLoader<SceneLoader.Result> {
    public boolean cloud;

    public SceneLoader(Context context, boolean cloud) {
        super(context);
        this.cloud = cloud;
    }

    /**
     * Every start queries again; nothing is cached.
     */
    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Override
    public Result loadInBackground() {
        if (cloud) {
            // Each result is a new cursor, which the receiver must close.
            return new Result(getContext().getContentResolver().query(CloudRoomDeviceContract.contentUri, null, null, null, "name ASC"));
        }
        return new Result(getContext().getContentResolver().query(DeviceTable.contentUri, null,
                DeviceTable.PRODUCT_TYPE + "!='IR'", null, DeviceTable.NAME + " ASC"));
    }

    /**
     * Wraps the cursor so the loader has its own result type; every call goes to the wrapped
     * cursor.
     */
    public static class Result extends CursorWrapper {
        public Result(Cursor cursor) {
            super(cursor);
        }
    }
}
