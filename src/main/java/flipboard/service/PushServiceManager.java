/*
 * Base class for push-notification services whose concrete instance comes from build
 * configuration. getInstance returns that configured object after setting its context, so every
 * call shares one instance and the latest context wins. canPush decides eligibility from a pending
 * data-use dialog, login state and a shared enabled flag, and subclasses supply initialize,
 * registerUser and unregisterUser.
 */
package flipboard.service;

import android.content.Context;

import flipboard.app.BuildConfig;
import flipboard.util.Log;

public abstract class PushServiceManager {
    public static Log LOG = Log.getLogger("push notification");

    public Context context;

    public static PushServiceManager getInstance(Context context) {
		return PushServiceManager.setupInstance(context);
    }

    public abstract boolean initialize(Context context);

	public static boolean isNotificationsEnabled() {
		return FlipboardManager.instance.getSettings().NotificationsEnabled;
	}

    /**
     * @return true if a User should or already has registered for push notifications.
     */
    public static boolean canPush(User user) {
        // While the data-use dialog still has to be shown, or without a user, pushing is refused.
        if (FlipboardManager.instance.shouldShowDataUseDialog || user == null) {
            return false;
        }
        // With pushEnabled at its default of true, any user passes once the checks above are
        // clear, logged in or not.
        return user.isLoggedIn() || PushServiceManager.pushEnabled;
    }


	public abstract void unregisterUser(User user);

	protected static boolean pushEnabled = true;

	public abstract void registerUser(User user);

	private static PushServiceManager setupInstance(Context context) {
		PushServiceManager instance = BuildConfig.pushServiceManager;
		instance.context = context;
		return instance;
	}
}
