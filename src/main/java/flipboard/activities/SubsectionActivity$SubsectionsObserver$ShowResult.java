/*
 * Runs on the main thread with the first result of a subsection list request. If the item list is
 * empty or missing, it shows the "no more items" text and hides the progress bar. Otherwise the
 * items and the result's page key go to the observer's addItems, which posts them to the adapter.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLTextIntf;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListResult;
import flipboard.service.FlipboardManager;

import java.util.List;

class SubsectionActivity$SubsectionsObserver$ShowResult implements Runnable {
    final SubsectionActivity$SubsectionsObserver outer;
    final SectionListResult result;

    SubsectionActivity$SubsectionsObserver$ShowResult(SubsectionActivity$SubsectionsObserver outer, SectionListResult result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        List<ContentDrawerListItem> items = this.result.getItems();
        // A null list and an empty list are treated alike: the adapter is not touched, so no page
        // key is stored.
        if (items == null || items.isEmpty()) {
            ((FLTextIntf)this.outer.view.findViewById(R.id.contentdrawer_empty_text)).setText(this.outer.activity.getString(R.string.no_more_items));
            this.outer.view.findViewById(R.id.contentdrawer_progressbar).setVisibility(View.GONE);
        } else {
            if (this.outer.activity.configService.id.equals("flipboard")) {
                String pageKey = this.result.pageKey;
                FlipboardManager.instance.user.getAccount("flipboard");
                this.outer.addItems(items, pageKey);
            } else {
                this.outer.addItems(items, result.pageKey);
            }
        }
    }
}
