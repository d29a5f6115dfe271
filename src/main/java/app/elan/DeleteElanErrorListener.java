/*
 * Volley error callback for a device delete request; it shows a short failure toast on the
 * application context whatever the error is, and it does not inspect the error.
 */
package app.elan;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

public class DeleteElanErrorListener implements Response.ErrorListener {

    public final DeleteElanRequest request;

    public DeleteElanErrorListener(DeleteElanRequest request) {
        this.request = request;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(Application.getInstance(), R.string.deleteElanFailed, Toast.LENGTH_SHORT).show();
    }
}
