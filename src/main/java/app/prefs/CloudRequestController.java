/*
 * Single shared holder of one CloudSession used for cloud requests. Starting or restarting a
 * session dismisses any current one and shows a new one. sendRequest hands a new request code to
 * the existing session, and it only creates a session, non-cancelable, when none is held.
 */
package app.prefs;

import android.support.v4.app.FragmentManager;

import app.room.adapter.CloudSession;

public enum CloudRequestController {
    INSTANCE;

    public CloudSession session;

    public void startSession(final int requestCode, final FragmentManager listener, final String apiUrl, boolean animation) {
        if (session != null) {
            session.dismiss();
            session = null;
        }
        session = CloudSession.create(requestCode, animation);
        session.show(listener, apiUrl);
    }

    public void restartSession(final int requestCode, final FragmentManager listener, final String apiUrl) {
        if (session != null) {
            session.dismiss();
            session = null;
        }
        session = CloudSession.createFor(requestCode);
        session.show(listener, apiUrl);
    }

    public void sendRequest(final int requestCode, final FragmentManager listener, final String apiUrl) {
        if (session != null) {
            session.update(requestCode);
        } else {
            session = CloudSession.createFor(requestCode);
            session.setCancelable(false);
            session.show(listener, apiUrl);
        }
    }

    public void stopSession() {
        try {
            // An IllegalStateException from dismiss is printed and swallowed, so stopping never
            // throws it to the caller.
            if (session != null) session.dismiss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
