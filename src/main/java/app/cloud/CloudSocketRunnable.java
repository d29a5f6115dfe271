/*
 * Wraps CloudWebSocketService.runCheck for the service it was built with, so the check can be run
 * wherever a Runnable is accepted.
 */
package app.cloud;

import cz.dratemex.ihcmarf.network.CloudWebSocketService;

public class CloudSocketRunnable implements Runnable {
    public final CloudWebSocketService service;

    public CloudSocketRunnable(CloudWebSocketService service) {
        this.service = service;
    }

    @Override
    public void run() {
        CloudWebSocketService.runCheck(service);
    }
}
