/*
 * Relogin-aware observer for a like or unlike request. On failure it logs a warning, then shows an
 * error toast in the stored activity, using a label that SocialFormatter builds for the service
 * and action.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;
import flipboard.gui.SocialFormatter;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.service.ServiceReloginObserver;

final class SocialHelper$LikeResultObserver extends ServiceReloginObserver {
    /**
     * True for a like and false for an unlike; the "un" prefix follows it, so a failed unlike logs
     * "failed to unlike item".
     */
    final boolean like;
    final FlipboardActivity activity;
    final ConfigService service;

    SocialHelper$LikeResultObserver(boolean like, FlipboardActivity activity, ConfigService service) {
        super();
        this.like = like;
        this.activity = activity;
        this.service = service;
    }

    @Override
    public final void notifySuccess(FLObject result) {
        Log log = SocialHelper.log;
        Object[] args = {like ? "" : "un", result};
    }

    @Override
    public final void notifyFailure(String message) {
        SocialHelper.log.warn("failed to %slike item: %s", (like ? "" : "un"), message);
        String errorMessage = SocialFormatter.getLikeActionLabel(activity, service, like);
        FLToast.showError(activity, errorMessage);
    }

    /**
     * Returns the activity given to the constructor, as ServiceReloginObserver requires.
     */
    @Override
    protected final FlipboardActivity getActivity() {
        return activity;
    }
}
