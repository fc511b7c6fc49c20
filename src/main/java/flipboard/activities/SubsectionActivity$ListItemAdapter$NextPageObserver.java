/*
 * Listens for the result of one next-page request of the subsection list and keeps the adapter and
 * the page key that request used. Success posts AppendPage and failure posts RestorePageKey, so
 * every adapter change happens on the main thread.
 */
package flipboard.activities;

import flipboard.model.SectionListResult;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.FlipboardManager;

class SubsectionActivity$ListItemAdapter$NextPageObserver implements Flap$SectionListObserver {
    final SubsectionActivity$ListItemAdapter adapter;
    /**
     * Kept so that RestorePageKey can put this key back after a failure.
     */
    final String pageKey;

    SubsectionActivity$ListItemAdapter$NextPageObserver(SubsectionActivity$ListItemAdapter adapter, String pageKey) {
        this.adapter = adapter;
        this.pageKey = pageKey;
    }

    @Override
    public void notifySuccess(SectionListResult result) {
        FlipboardManager.instance.runOnMainThread(new SubsectionActivity$ListItemAdapter$NextPageObserver$AppendPage(this, result) );
    }

    @Override
    public void notifyFailure(String message) {
        FlipboardManager.instance.runOnMainThread(new SubsectionActivity$ListItemAdapter$NextPageObserver$RestorePageKey(this) );
    }
}
