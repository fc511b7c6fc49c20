package flipboard.util;

import flipboard.service.Flap$TypedResultObserver;

class SocialHelperClosure30x1x1 implements Flap$TypedResultObserver {
    final SocialHelper$30$1 parent;

    SocialHelperClosure30x1x1(SocialHelper$30$1 parent) {
        this.parent = parent;
    }

    @Override
    public void notifySuccess(Object obj) {
        // the log call was stripped from the build; only its arguments remain
        Log log = Log.mainLog;
        Object[] args = new Object[]{this.parent.parent.item.id};
    }

    @Override
    public void notifyFailure(String reason) {
        Log.mainLog.warn("failed to flag %s ", new Object[]{this.parent.parent.item.id});
    }
}
