// Stand-in for Java-WebSocket's org.java_websocket.framing.Framedata (a frame) under its shrunk
// name: it holds the real frame.
package f.b.e;

import org.java_websocket.framing.Framedata;

public class f_2 {

    public final Framedata frame;

    public f_2(Framedata frame) {
        this.frame = frame;
    }
}
