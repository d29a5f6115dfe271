/*
 * Makes the held image view visible again when its dialog is cancelled, for example by Back or by
 * touching outside it; the firmware update is only stored.
 */
package app.cloud;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

public class ShowOnCancelListener implements DialogInterface.OnCancelListener {
    public final FirmwareInfo wUpdate;
    public final ImageView imageView;

    public ShowOnCancelListener(FirmwareInfo wUpdate, ImageView imageView) {
        this.wUpdate = wUpdate;
        this.imageView = imageView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        imageView.setVisibility(View.VISIBLE);
    }
}
