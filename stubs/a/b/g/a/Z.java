// Stand-in for the support library's android.support.v4.app.NotificationCompat under its shrunk
// name; Z.d_2 stands for NotificationCompat.Builder.
package a.b.g.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class Z {

    public static class d_2 extends NotificationCompat.Builder {

        public d_2(Context context) {
            super(context);
        }

        public d_2 d(int icon) {
            setSmallIcon(icon);
            return this;
        }

        public d_2 c(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        public d_2 b(CharSequence text) {
            setContentText(text);
            return this;
        }

        public d_2 a(boolean autoCancel) {
            setAutoCancel(autoCancel);
            return this;
        }

        public d_2 a(Uri sound) {
            setSound(sound);
            return this;
        }

        public d_2 a(PendingIntent intent) {
            setContentIntent(intent);
            return this;
        }

        public Notification a() {
            return build();
        }
    }
}
