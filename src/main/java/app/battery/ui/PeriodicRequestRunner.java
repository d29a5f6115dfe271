package app.battery.ui;

import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.network.RequestService;

/**
 * Asks RequestService to fetch url, then reposts itself every 5000 ms until the host's handler
 * callbacks are removed.
 */
public class PeriodicRequestRunner implements Runnable {

    public final ClimateFragment host;
    public final String url;

    public PeriodicRequestRunner(ClimateFragment host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            this.host.getActivity().startService(new Intent(this.host.getActivity(), RequestService.class)
                    .putExtra("requestType", RequestService.RequestType.device)
                    .putExtra("url", url));
        } catch (NullPointerException e) {
            // getActivity() can be null once the fragment is detached; the run is skipped but the repost
            // still happens.
            Log.w("NPE", e);
        }
        ClimateFragment.getHandler(host).postDelayed(this, 5000);
    }

}
