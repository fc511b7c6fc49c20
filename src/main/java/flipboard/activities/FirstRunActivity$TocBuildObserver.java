/*
 * Observer of a TOCBuilder run started from the first-run activity. After the base handling,
 * failure calls the activity's tryBeginBuildingFlipboard, and completion logs the category
 * selector exit with the stored flag.
 */
package flipboard.activities;

import flipboard.util.TOCBuilder;

class FirstRunActivity$TocBuildObserver extends TOCBuilder.TOCBuilderObserver {
    final FirstRunActivity owner;
    final boolean showOnComplete;

    FirstRunActivity$TocBuildObserver(FirstRunActivity firstRunActivity, FlipboardActivity activity, boolean showOnComplete) {
        super(activity);
        this.owner = firstRunActivity;
        this.showOnComplete = showOnComplete;
    }

    @Override
    public final void onFailure() {
        super.onFailure();
        this.owner.tryBeginBuildingFlipboard();
    }

    @Override
    public final void onComplete() {
        super.onComplete();
        this.owner.logCategorySelectorExit(this.showOnComplete);
    }
}
