/*
 * Result observer for the "inappropriate" flag sent by SocialHelper$FlagInappropriateConfirm. It reads the item id
 * through its parent.
 */
package flipboard.util;

import flipboard.service.Flap$TypedResultObserver;

class SocialHelper$FlagInappropriateConfirm$FlagResultObserver implements Flap$TypedResultObserver {

    final SocialHelper$FlagInappropriateConfirm parent;

    @Override
    public void notifyFailure(String message)
    {
        // A failed flag logs a warning naming that item id.
        Log.mainLog.warn("failed to flag %s ", new Object[] {
            parent.item.id
        });
    }

    @Override
    public void notifySuccess(Object result)
    {
        Log log = SocialHelper.log;
        Object[] args = {parent.item.id};
    }

    SocialHelper$FlagInappropriateConfirm$FlagResultObserver(SocialHelper$FlagInappropriateConfirm confirm)
    {
        super();
        parent = confirm;
    }
}
