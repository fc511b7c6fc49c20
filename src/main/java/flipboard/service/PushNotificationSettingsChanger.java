package flipboard.service;

import flipboard.model.FLObject;

/**
 * Sets the push notification settings in the user's current state
 */
class PushNotificationSettingsChanger implements User$StateChanger {
    final User owner;
    final FLObject settings;

    PushNotificationSettingsChanger(User owner, FLObject settings) {
        this.owner = owner;
        this.settings = settings;
    }

    @Override
    public final boolean apply() {
        if (owner.userState == null) {
            return false;
        } else {
            owner.userState.setPushNotificationSettings(settings);
            return true;
        }
    }
}
