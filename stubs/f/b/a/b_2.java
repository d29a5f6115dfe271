// Stand-in for Java-WebSocket's org.java_websocket.client.WebSocketClient under its shrunk name:
// a(handshake) is onOpen, a(message) onMessage, a(code, reason, remote) onClose, a(ex) onError,
// a(conn, frame)/b(conn, frame) onWebsocketPong/onWebsocketPing; b(text) sends, a(socket) sets the
// socket, j() connects, h() closes.
package f.b.a;

import f.b.b.a_2;
import f.b.c_2;
import f.b.e.f_2;
import f.b.f.h;

import java.net.Socket;
import java.net.URI;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public abstract class b_2 extends WebSocketClient {

    public b_2(URI serverUri, a_2 draft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverUri, draft.draft, httpHeaders, connectTimeout);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        a(new h(handshake));
    }

    public abstract void a(h handshake);

    @Override
    public void onMessage(String message) {
        a(message);
    }

    public abstract void a(String message);

    @Override
    public void onClose(int code, String reason, boolean remote) {
        a(code, reason, remote);
    }

    public abstract void a(int code, String reason, boolean remote);

    @Override
    public void onError(Exception ex) {
        a(ex);
    }

    public abstract void a(Exception ex);

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata frame) {
        a(new c_2(conn), new f_2(frame));
    }

    public void a(c_2 conn, f_2 frame) {
        super.onWebsocketPong(conn.connection, frame.frame);
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata frame) {
        b(new c_2(conn), new f_2(frame));
    }

    public void b(c_2 conn, f_2 frame) {
        super.onWebsocketPing(conn.connection, frame.frame);
    }

    public void b(String text) {
        send(text);
    }

    public void a(Socket socket) {
        setSocket(socket);
    }

    public void j() {
        connect();
    }

    public void h() {
        close();
    }
}
