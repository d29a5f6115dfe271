// Stand-in for the support library's android.support.v4.app.FragmentActivity under its shrunk name.
package a.b.g.a;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class n extends FragmentActivity {

    public FragmentManager a() {
        return getSupportFragmentManager();
    }
}
