/*
 * PushServiceManager built on GCMRegistrar that keeps the device's GCM registration and the
 * backend's push registration in step with whether the user can receive pushes. registerUser does
 * one of three things: it sends an existing registration id to the backend, starts GCM
 * registration when there is no id, or, when pushes are off, unregisters from GCM and from the
 * backend. The backend calls go through Flap$NotificationRequest, and their callbacks set or clear
 * GCMRegistrar's registered-on-server flag, which initialize reports. The intent service's
 * onRegistered reaches registerNotification through getInstance once GCM issues an id.
 */
package flipboard.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import flipboard.model.ConfigSetting;
import flipboard.service.Flap$NotificationRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.PushServiceManager;
import flipboard.service.User;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

public class GCMPushServiceManager extends PushServiceManager {

    /**
     * Holds the last id read by getRegistrationId; every read refreshes it from GCMRegistrar.
     */
    private String registrationId = null;

    @Override
    public final void registerUser(User targetUser) {
        String newToken = getRegistrationId();
        if (isNotificationsEnabled() && canPush(targetUser)) {
            // An existing id is sent straight to the backend; the device checks and GCM
            // registration below run only when there is no id.
            if (!TextUtils.isEmpty(newToken)) {
                registerNotification(newToken, targetUser);
            } else {
                ConfigSetting settings = FlipboardManager.instance.getSettings();
                if (!isNotificationsEnabled() || !canPush(targetUser)) {
                    return;
                }

                // Each failed check logs a warning and returns without registering.
                try {
                    // Make sure the device has the proper dependencies.
                    GCMRegistrar.checkDevice(context);
                } catch (UnsupportedOperationException e) {
                    Log.mainLog.warn(e);
                    return;
                }

                try {
                    GCMRegistrar.checkManifest(context);
                } catch (IllegalStateException e) {
                    Log.mainLog.warn(e);
                    return;
                }

                // Check if it's safe to use GCMRegistrar.register()
                if (!AndroidUtil.hasPermission(context, "com.google.android.c2dm.permission.RECEIVE")) {
                    Log.mainLog.warn("GCM not supported. Device does not have GCM receive permission");
                } else if (TextUtils.isEmpty(newToken)) {
                    // Register with GCM using the configured sender id.
                    GCMRegistrar.register(context, settings.GoogleNotificationSenderID);
                } else {
                    // Do not register if already registered.
                    if (!GCMRegistrar.isRegisteredOnServer(context)) {
                        registerNotification(newToken, targetUser);
                    }
                }
            }
        } else {
            // When pushes are off, nothing happens while the data-use dialog is pending or when
            // the device has no id.
            if (!FlipboardManager.instance.shouldShowDataUseDialog && !TextUtils.isEmpty(newToken)) {
                // Only unregister when the device and manifest checks pass.
                if (tryRegister()) {
                    // GCM unregistration runs only when both the device and manifest checks pass.
                    GCMRegistrar.unregister(context);
                }

                // Only flip the isRegisteredOnServer flag if the device is registered.
                if (GCMRegistrar.isRegisteredOnServer(context)) {
                    // The backend is told only when the flag says it holds this device's
                    // registration.
                    unregisterNotification(newToken, targetUser);
                }
            }
        }
    }

    @Override
    public final void unregisterUser(User targetUser) {
        String currentRegistrationId = getRegistrationId();
        // Backend unregistration runs only while pushes are allowed and an id exists; the GCM
        // registration itself is kept.
        if (isNotificationsEnabled() && canPush(targetUser)) {
            if (!TextUtils.isEmpty(currentRegistrationId)) {
                unregisterNotification(currentRegistrationId, targetUser);
            }
        }
    }

    @Override
    public final boolean initialize(Context ctx) {
        // Only reports whether the backend registration is recorded as current; it registers
        // nothing.
        return GCMRegistrar.isRegisteredOnServer(ctx);
    }

    static GCMPushServiceManager getInstance() {
        PushServiceManager manager = FlipboardManager.instance.pushServiceManager;
        // Logs and returns null when no manager or a different push implementation is installed,
        // so callers must check for null.
        if (manager == null || !(manager instanceof GCMPushServiceManager)) {
            LOG.error("GCMPushServiceManager not available");
            return null;
        }
        return (GCMPushServiceManager) manager;
    }

    private String getRegistrationId() {
        registrationId = GCMRegistrar.getRegistrationId(context);
        return registrationId;
    }

    private boolean tryRegister() {
        // True only when both checks pass; a device failure returns false at once.
        boolean devReg = true;

        try {
            // Make sure the device has the proper dependencies.
            GCMRegistrar.checkDevice(context);
        } catch (UnsupportedOperationException unused) {
            return false;
        }

        try {
            // Make sure the manifest was properly set
            GCMRegistrar.checkManifest(context);
        } catch (IllegalStateException unused) {
            devReg = false;
        }

        return devReg;
    }

    final void registerNotification(final String registrationId, final User targetUser) {
        if (!canPush(targetUser)) {
            return;
        }

        ConfigSetting settings = FlipboardManager.instance.getSettings();
        // The setting is in seconds. Zero or less falls back to 604800000 ms, which is seven days
        // (7×24×3600×1000). isRegisteredOnServer turns false again once the lifespan passes.
        if (settings.NotificationIdRefreshOnServerInterval > 0) {
            GCMRegistrar.setRegisterOnServerLifespan(context, settings.NotificationIdRefreshOnServerInterval * 1000L);
        } else {
            GCMRegistrar.setRegisterOnServerLifespan(context, 604800000L);
        }

        // Call the register notification API.
        Flap$NotificationRequest request = new Flap$NotificationRequest(FlipboardManager.instance, targetUser);
        Flap$TypedResultObserver observer = new Flap$TypedResultObserver() {
            @Override
            public void notifySuccess(Object result) {
                // Make sure we're still using the same registration id
                if (registrationId.equals(GCMRegistrar.getRegistrationId(context))) {
                    GCMRegistrar.setRegisteredOnServer(context, true);
                }
            }

            @Override
            public void notifyFailure(String message) {
                Log.mainLog.warn("registerNotification failed: %s", message);

                // Unregister from GCM if the registration id is still the current one.
                if (registrationId.equals(GCMRegistrar.getRegistrationId(context))) {
                    // A failed backend call drops the GCM registration, so a later registerUser
                    // finds no id and requests a new one.
                    GCMRegistrar.unregister(context);
                }
            }
        };
        request.register(registrationId, observer);
    }

    private void unregisterNotification(final String registrationId, final User targetUser) {
        // The flag is cleared before the canPush check and before the request finishes, so even a
        // skipped or failed call leaves the device marked as not registered on the server.
        GCMRegistrar.setRegisteredOnServer(context, false);

        if (!canPush(targetUser)) {
            return;
        }

        // Call the unregister notification API.
        Flap$NotificationRequest request = new Flap$NotificationRequest(FlipboardManager.instance, targetUser);
        Flap$TypedResultObserver observer = new Flap$TypedResultObserver() {
            @Override
            public void notifySuccess(Object result) {
                // Nothing to do on success.
            }

            @Override
            public void notifyFailure(String message) {
                // A failure is only logged; the flag stays cleared.
                Log.mainLog.warn("unregisterNotification failed: %s", message);
            }
        };
        request.unregister(registrationId, observer);
    }

}
