// Stand-in for Java-WebSocket's org.java_websocket.drafts.Draft_6455 (RFC 6455) under its shrunk
// name.
package f.b.b;

import org.java_websocket.drafts.Draft_6455;

public class b_2 extends a_2 {

    public b_2() {
        super(new Draft_6455());
    }
}
