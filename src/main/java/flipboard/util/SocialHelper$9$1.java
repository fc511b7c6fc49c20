/*
 * Result observer for the "inappropriate" flag sent by SocialHelper$9. It reads the item id
 * through its parent.
 */
package flipboard.util;

import flipboard.service.Flap$TypedResultObserver;

class SocialHelper$9$1 implements Flap$TypedResultObserver {

    final SocialHelper$9 parent;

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

    SocialHelper$9$1(SocialHelper$9 socialhelper$9)
    {
        super();
        parent = socialhelper$9;
    }
}
