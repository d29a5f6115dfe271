// Stand-in for ZXing's scan result (com.google.zxing.integration.android.IntentResult) under its
// shrunk name: a() is the scanned contents.
package c.a.d.e.a;

import com.google.zxing.integration.android.IntentResult;

public final class b_2 {

    public final IntentResult result;

    b_2(IntentResult result) {
        this.result = result;
    }

    public String a() {
        return result.getContents();
    }
}
