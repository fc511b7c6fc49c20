package flipboard.activities;

import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLTextIntf;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListResult;
import flipboard.service.FlipboardManager;

import java.util.List;

class SubsectionActivity$3$1 implements Runnable {
    final SubsectionActivity$3 outer;
    final SectionListResult result;

    SubsectionActivity$3$1(SubsectionActivity$3 outer, SectionListResult result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        List<ContentDrawerListItem> items = this.result.getItems();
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
