/*
 * Finds a free local TCP port by binding a server socket to port 0, storing the port the system
 * assigned in Application.localPort and closing the socket.
 */
package app.prefs;

import cz.dratemex.ihcmarf.common.Application;

import java.io.IOException;
import java.net.ServerSocket;

public final class FreePortFinder implements Runnable {
    @Override
    public void run() {
        ServerSocket socket = null;
        try {
            // port 0 lets the system pick a free port
            socket = new ServerSocket(0);
            socket.setReuseAddress(true);
            // This line is reached only if binding succeeded; on an IOException, localPort keeps
            // its previous value.
            Application.localPort = socket.getLocalPort();
        } catch (IOException e1) {
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
