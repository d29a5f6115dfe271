// Stand-in for the support library's android.support.v4.app.FragmentTransaction under its shrunk
// name, over a real FragmentTransaction.
package a.b.g.a;

import android.support.v4.app.FragmentTransaction;

public class F {

    public final FragmentTransaction transaction;

    public F(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public F b(int containerViewId, l fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public F b(int containerViewId, l fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    public F c(l fragment) {
        transaction.remove(fragment);
        return this;
    }

    public F a(int transit) {
        transaction.setTransition(transit);
        return this;
    }

    public int a() {
        return transaction.commit();
    }
}
