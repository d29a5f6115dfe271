// Stand-in for ZXing's scan-intent helper (com.google.zxing.integration.android.IntentIntegrator)
// under its shrunk name: it sets up the scan and starts it through the real IntentIntegrator.
package c.a.d.e.a;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Collection;

public class a_2 extends IntentIntegrator {

    public static final Collection<String> e = QR_CODE_TYPES;

    private Collection<String> formats = ALL_CODE_TYPES;
    private int cameraId = -1;

    public a_2(Activity activity) {
        super(activity);
    }

    public final a_2 a(Collection<String> desiredBarcodeFormats) {
        formats = desiredBarcodeFormats;
        return this;
    }

    public final a_2 a(String prompt) {
        addExtra("PROMPT_MESSAGE", prompt);
        return this;
    }

    public final a_2 a(int cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    public final a_2 b(boolean enabled) {
        addExtra("BEEP_ENABLED", enabled);
        return this;
    }

    public final a_2 a(boolean enabled) {
        addExtra("BARCODE_IMAGE_ENABLED", enabled);
        return this;
    }

    public final void d() {
        initiateScan(formats, cameraId);
    }

    public static b_2 a(int requestCode, int resultCode, Intent intent) {
        IntentResult result = parseActivityResult(requestCode, resultCode, intent);
        return result == null ? null : new b_2(result);
    }
}
