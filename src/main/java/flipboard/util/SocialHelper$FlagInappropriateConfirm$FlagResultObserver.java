/*
 * Result observer for the "inappropriate" flag sent by SocialHelper$FlagInappropriateConfirm. It reads the item id
 * through its parent.
 */
package flipboard.util;

import flipboard.service.Flap$TypedResultObserver;

class SocialHelper$FlagInappropriateConfirm$FlagResultObserver implements Flap$TypedResultObserver {

    final SocialHelper$FlagInappropriateConfirm parent;

    @Override
    public void notifyFailure(String s)
    {
        // A failed flag logs a warning naming that item id.
        Log.mainLog.warn("failed to flag %s ", new Object[] {
            parent.item.id
        });
    }

    @Override
    public void notifySuccess(Object obj)
    {
        Log log = SocialHelper.log;
        Object[] args = {parent.item.id};
    }

    SocialHelper$FlagInappropriateConfirm$FlagResultObserver(SocialHelper$FlagInappropriateConfirm socialhelper$9)
    {
        super();
        parent = socialhelper$9;
    }
}
