// Stand-in for the support library's android.support.v4.widget.CursorAdapter under its shrunk name:
// a(view, context, cursor) is bindView, b(context, cursor, parent) newView, b(cursor) swapCursor.
package a.b.g.l;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class h extends CursorAdapter {

    public h(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        a(view, context, cursor);
    }

    public abstract void a(View view, Context context, Cursor cursor);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return b(context, cursor, parent);
    }

    public abstract View b(Context context, Cursor cursor, ViewGroup parent);

    public Cursor b(Cursor cursor) {
        return swapCursor(cursor);
    }
}
