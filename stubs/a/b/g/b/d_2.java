// Stand-in for the support library's android.support.v4.content.CursorLoader under its shrunk name:
// it queries the content resolver in the background, reloads when the rows change, and closes each
// cursor once a newer one replaces it or the loader is reset, as CursorLoader does.
package a.b.g.b;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class d_2 extends a_2<Cursor> {

    final e_2<Cursor>.a_2 observer = new e_2.a_2();
    final Uri uri;
    final String[] projection;
    final String selection;
    final String[] selectionArgs;
    final String sortOrder;
    Cursor cursor;

    public d_2(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    public Cursor z() {
        Cursor result = f().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (result != null) {
            result.getCount();
            result.registerContentObserver(observer);
        }
        return result;
    }

    @Override
    public void b(Cursor data) {
        if (i()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (j()) {
            super.b(data);
        }
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    public void p() {
        if (cursor != null) {
            b(cursor);
        }
        if (v() || cursor == null) {
            e();
        }
    }

    @Override
    public void q() {
        cancelLoad();
    }

    @Override
    public void c(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    public void o() {
        super.o();
        q();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
