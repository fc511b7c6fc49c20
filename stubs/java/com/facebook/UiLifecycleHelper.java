// Stand-in for the Facebook sign-in SDK: the helper that ties the active Session to an activity's life
// (its callers drive the steps themselves through these fields).
package com.facebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    public final Activity activity;
    public final Session.StatusCallback callback;
    public final BroadcastReceiver receiver;
    public final LocalBroadcastManager broadcastManager;
    public FacebookDialog.PendingCall pendingFacebookDialogCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Session session = Session.getActiveSession();
                if (session == null || UiLifecycleHelper.this.callback == null) {
                    return;
                }
                if (Session.ACTION_ACTIVE_SESSION_SET.equals(intent.getAction())) {
                    session.addCallback(UiLifecycleHelper.this.callback);
                } else if (Session.ACTION_ACTIVE_SESSION_UNSET.equals(intent.getAction())) {
                    session.removeCallback(UiLifecycleHelper.this.callback);
                }
            }
        };
        this.broadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    /** Ends a pending share dialog call that this result answers; returns whether it did. */
    public boolean handleFacebookDialogActivityResult(int requestCode, Intent data) {
        if (pendingFacebookDialogCall == null || pendingFacebookDialogCall.getRequestCode() != requestCode) {
            return false;
        }
        pendingFacebookDialogCall = null;
        return true;
    }
}
