/*
 * A dialog button handler that restarts the download for the held firmware update through
 * FirmwareInfo.startDownload, whichever button it is attached to.
 */
package app.cloud;

import android.content.Context;
import android.content.DialogInterface;

public class RetryDownloadListener implements DialogInterface.OnClickListener {
    public final FirmwareInfo wUpdate;
    public final Context context;

    public RetryDownloadListener(FirmwareInfo wUpdate, Context context) {
        this.wUpdate = wUpdate;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FirmwareInfo.startDownload(wUpdate, context);
    }
}
