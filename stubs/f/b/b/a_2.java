// Stand-in for Java-WebSocket's org.java_websocket.drafts.Draft under its shrunk name: it holds the
// real draft that a client speaks.
package f.b.b;

import org.java_websocket.drafts.Draft;

public class a_2 {

    public final Draft draft;

    public a_2(Draft draft) {
        this.draft = draft;
    }
}
