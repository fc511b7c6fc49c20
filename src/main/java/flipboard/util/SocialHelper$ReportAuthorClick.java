/*
 * Dialog click listener that opens a confirmation alert over the stored activity. Confirming that
 * alert runs SocialHelper$ReportAuthorClick$ReportConfirm, which reads this listener's item and section.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelper$ReportAuthorClick
    implements android.content.DialogInterface.OnClickListener {

    final FragmentActivity activity;
    final FeedItem item;
    final Section section;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FLAlertDialogFragment alertDialog = new FLAlertDialogFragment();
        alertDialog.setTitleResId(R.string.flag_title);
        alertDialog.message = activity.getResources().getString(R.string.flag_message);
        alertDialog.setNegativeTextResId(R.string.cancel);
        alertDialog.setPositiveTextResId(R.string.flag_inappropriate);
        // The adapter reads item and section back through this listener, so the constructor must
        // have set them before the alert can be confirmed.
        alertDialog.listener = new SocialHelper$ReportAuthorClick$ReportConfirm(this);
        // The alert is shown with the activity's support fragment manager under an empty tag.
        alertDialog.show(activity.getSupportFragmentManager(), "");
    }

    SocialHelper$ReportAuthorClick(FragmentActivity activity, FeedItem item, Section section) {
        this.activity = activity;
        this.item = item;
        this.section = section;
    }
}
