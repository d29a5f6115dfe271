// Stand-in for the support library's android.support.v4.app.FragmentActivity under its shrunk name;
// its fragment manager is handed out as the shrunk FragmentManager (r).
package a.b.g.a;

import android.support.v4.app.FragmentActivity;

public class n extends FragmentActivity {

    private r fragmentManager;

    @Override
    public r getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new r(super.getSupportFragmentManager());
        }
        return fragmentManager;
    }

    public r a() {
        return getSupportFragmentManager();
    }
}
