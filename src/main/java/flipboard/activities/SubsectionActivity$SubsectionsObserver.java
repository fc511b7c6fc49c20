/*
 * Listens for the first subsection list load and hands each outcome to the main thread: ShowResult
 * for a result, ShowLoadError for a failure. It keeps the activity, the content drawer view (for
 * the empty text and the progress bar) and the list adapter that those runnables change.
 */
package flipboard.activities;

import android.view.View;

import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.FlipboardManager;

import java.util.List;

class SubsectionActivity$SubsectionsObserver implements Flap$SectionListObserver {
    final SubsectionActivity activity;
    final View view;
    final SubsectionActivity$ListItemAdapter adapter;

    SubsectionActivity$SubsectionsObserver(SubsectionActivity activity, View view, SubsectionActivity$ListItemAdapter adapter) {
        this.activity = activity;
        this.view = view;
        this.adapter = adapter;
    }

    @Override
    public void notifySuccess(SectionListResult result) {
        FlipboardManager.instance.runOnMainThread(new SubsectionActivity$SubsectionsObserver$ShowResult(this, result)); 
    }

    @Override
    public void notifyFailure(String message) {
        activity.flipboardManager.runOnMainThread(new SubsectionActivity$SubsectionsObserver$ShowLoadError(this)); 
    }

    /**
     * Posts an AppendItems runnable, so the adapter changes on the main thread whichever thread
     * calls this. When called from ShowResult, the append runs one main-thread turn later.
     */
    final void addItems(final List<ContentDrawerListItem> items, final String pageKey) {
        FlipboardManager.instance.runOnMainThread(new SubsectionActivity$SubsectionsObserver$AppendItems(this, pageKey, items) );
    }
}
