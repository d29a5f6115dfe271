/*
 * Makes the held image view visible again when the dialog button it is attached to is clicked,
 * whichever button that is; the firmware update is only stored.
 */
package app.cloud;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

public class ShowOnClickListener implements DialogInterface.OnClickListener {
    public final FirmwareInfo wUpdate;
    public final ImageView imageView;

    public ShowOnClickListener(FirmwareInfo wUpdate, ImageView imageView) {
        this.wUpdate = wUpdate;
        this.imageView = imageView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        imageView.setVisibility(View.VISIBLE);
    }
}
