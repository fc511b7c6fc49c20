package flipboard.util;

import flipboard.model.FLObject;
import flipboard.service.Flap$TypedResultObserver;

final class SocialHelperPromoteToCoverObserver implements Flap$TypedResultObserver {
    @Override
    public final void notifySuccess(Object response) {
        // the log call was stripped from the build; only its arguments remain
        Log log = ShareHelper.log;
        Object[] args = new Object[]{(FLObject) response};
    }

    @Override
    public final void notifyFailure(String message) {
        Log log = ShareHelper.log;
        Object[] args = new Object[]{message};
    }
}
