/*
 * Result observer for the report-author flag request. Both callbacks read the item id through the
 * confirm adapter's parent click listener, and only failure writes a warning.
 */
package flipboard.util;

import flipboard.service.Flap$TypedResultObserver;

class SocialHelperReportAuthorFlagObserver implements Flap$TypedResultObserver {
    final SocialHelper$ReportAuthorClick$ReportConfirm parent;

    SocialHelperReportAuthorFlagObserver(SocialHelper$ReportAuthorClick$ReportConfirm parent) {
        this.parent = parent;
    }

    @Override
    public void notifySuccess(Object result) {
        // the log call was stripped from the build; only its arguments remain
        Log log = Log.mainLog;
        // The id is reached through two parent links, so both must be set before a result arrives.
        Object[] args = new Object[]{this.parent.parent.item.id};
    }

    @Override
    public void notifyFailure(String reason) {
        Log.mainLog.warn("failed to flag %s ", new Object[]{this.parent.parent.item.id});
    }
}
