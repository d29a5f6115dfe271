// Stand-in for Java-WebSocket's org.java_websocket.handshake.ServerHandshake under its shrunk name:
// it holds the real handshake.
package f.b.f;

import org.java_websocket.handshake.ServerHandshake;

public class h {

    public final ServerHandshake handshake;

    public h(ServerHandshake handshake) {
        this.handshake = handshake;
    }
}
