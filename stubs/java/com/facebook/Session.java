// Stand-in for the Facebook sign-in SDK: a Session that keeps its state and callbacks, but never opens,
// since no Facebook sign-in can be had here; an open request ends in CLOSED_LOGIN_FAILED.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
    public static final String ACTION_ACTIVE_SESSION_SET = "com.facebook.sdk.ACTIVE_SESSION_SET";
    public static final String ACTION_ACTIVE_SESSION_UNSET = "com.facebook.sdk.ACTIVE_SESSION_UNSET";
    private static final String SAVE_SESSION_KEY = "com.facebook.sdk.Session.saveSessionKey";

    private static Session activeSession;

    private final Context context;
    private String applicationId;
    private SessionState state = SessionState.CREATED;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public Session(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        Session old = activeSession;
        if (old == session) {
            return;
        }
        activeSession = session;
        if (old != null) {
            LocalBroadcastManager.getInstance(old.context).sendBroadcast(new Intent(ACTION_ACTIVE_SESSION_UNSET));
        }
        if (session != null) {
            LocalBroadcastManager.getInstance(session.context).sendBroadcast(new Intent(ACTION_ACTIVE_SESSION_SET));
        }
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (bundle != null && session != null) {
            // Only the state goes into the bundle in this stub, while the Facebook SDK serializes
            // the whole Session, token included, under its save key.
            bundle.putSerializable(SAVE_SESSION_KEY, session.state);
        }
    }

    public static Session restoreSession(Context context, StatusCallback callback, Bundle bundle) {
        if (bundle == null || !(bundle.getSerializable(SAVE_SESSION_KEY) instanceof SessionState)) {
            return null;
        }
        Session session = new Session(context);
        SessionState saved = (SessionState) bundle.getSerializable(SAVE_SESSION_KEY);
        // No token is kept, so a saved open session comes back closed.
        session.state = saved.isOpened() ? SessionState.CLOSED : saved;
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    public final String getAccessToken() {
        // Always null in this stub; the Facebook SDK returns the token of an opened session.
        return null;
    }

    public final List<String> getPermissions() {
        return Collections.emptyList();
    }

    public final void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public final void openForRead(OpenRequest request) {
        open(request);
    }

    public final void openForPublish(OpenRequest request) {
        open(request);
    }

    private void open(OpenRequest request) {
        if (request != null && request.callback != null) {
            addCallback(request.callback);
        }
        if (request == null) {
            return;
        }
        // Every open in this stub ends at once in CLOSED_LOGIN_FAILED with a FacebookException,
        // whereas the Facebook SDK starts a login and can reach OPENED.
        changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Facebook sign-in is not available"));
    }

    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Always false in this stub; the Facebook SDK takes its login activity's result here and
        // returns true when it handled it.
        return false;
    }

    public final void close() {
        if (!state.isClosed()) {
            changeState(SessionState.CLOSED, null);
        }
    }

    public final void closeAndClearTokenInformation() {
        close();
    }

    private void changeState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            Session session = new Session(context);
            session.applicationId = applicationId;
            return session;
        }
    }

    public static final class OpenRequest {
        private final Fragment fragment;
        private StatusCallback callback;
        private List<String> permissions = Collections.emptyList();

        public OpenRequest(Fragment fragment) {
            this.fragment = fragment;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }
}
