// Stand-in for the support library's android.support.v4.app.Fragment under its shrunk name. It is
// built on the real DialogFragment with its dialog turned off, because the shrunk DialogFragment
// (a.b.g.a.h) must be an l too; an l that is not an h behaves as a plain Fragment.
package a.b.g.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends DialogFragment {

    public static l a(Context context, String name) {
        return (l) Fragment.instantiate(context, name);
    }

    public static l a(Context context, String name, Bundle args) {
        return (l) Fragment.instantiate(context, name, args);
    }

    public final FragmentActivity h() {
        return getActivity();
    }

    public final Bundle m() {
        return getArguments();
    }

    public final void m(Bundle args) {
        setArguments(args);
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }

    public final Resources z() {
        return getResources();
    }

    public final View E() {
        return getView();
    }

    @Override
    public void onAttach(Activity activity) {
        a(activity);
    }

    public void a(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c(savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(this instanceof h)) {
            setShowsDialog(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        V();
    }

    public void V() {
        super.onStart();
    }

    @Override
    public void onResume() {
        U();
    }

    public void U() {
        super.onResume();
    }

    @Override
    public void onPause() {
        T();
    }

    public void T() {
        super.onPause();
    }

    @Override
    public void onStop() {
        W();
    }

    public void W() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        P();
    }

    public void P() {
        super.onDestroy();
    }
}
