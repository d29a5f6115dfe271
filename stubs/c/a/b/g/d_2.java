// Stand-in for Firebase's RemoteMessage under its shrunk name c.a.b.g.d_2: not served at the version
// these files use. A message that a test or a run hands to b_2.deliver: a() is getData(), b()
// getFrom(), c() getNotification() (null for a data-only message), whose a() is getBody().
package c.a.b.g;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class d_2 {

    private final String from;
    private final Map<String, String> data;
    private final a_2 notification;

    public d_2(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = (notificationBody == null) ? null : new a_2(notificationBody);
    }

    public Map<String, String> a() {
        return data;
    }

    public String b() {
        return from;
    }

    public a_2 c() {
        return notification;
    }

    public static class a_2 {

        private final String body;

        a_2(String body) {
            this.body = body;
        }

        public String a() {
            return body;
        }
    }
}
