// Stand-in for Java-WebSocket's org.java_websocket.WebSocket (a connection) under its shrunk name:
// it holds the real connection.
package f.b;

import org.java_websocket.WebSocket;

public class c_2 {

    public final WebSocket connection;

    public c_2(WebSocket connection) {
        this.connection = connection;
    }
}
