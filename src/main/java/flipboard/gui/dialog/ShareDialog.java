/*
 * State for one share chooser: the hosting FlipboardActivity, a ListView inflated from share_dlg
 * and used as the custom view of an FLAlertDialog titled share_dlg_title, plus the extras, section
 * and item that ShareDialogFragment fills in.
 */
package flipboard.gui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class ShareDialog {
    final FlipboardActivity activity;

    public ShareDialog(Context context) {
        // The context must be a FlipboardActivity or this cast throws.
        activity = (FlipboardActivity) context;
        listView = (ListView) View.inflate(context, R.layout.share_dlg, null);
        dialog = new FLAlertDialog$Builder(context)
                .setTitle(R.string.share_dlg_title)
                .setCustomView(listView).materialBuilder.createDialog();
    }

    final FLAlertDialog dialog;
    Bundle extras;
    Section section;
    FeedItem item;
    ListView listView;

    /**
     * Row view holder, stored as the row's tag so recycled rows skip their findViewById lookups.
     */
    public static class Holder {
        public ImageView icon;
        public FLLabelTextView label;
    }
}
