/*
 * Click listener that opens the signed-in user's own profile, using the uid from the manager's
 * user and flip_feed as the FollowFrom value.
 */
package flipboard.gui;

import android.view.View;

import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;
import flipboard.util.ActivityUtil;

class NoContentView$OpenProfileClick implements View.OnClickListener {
    final NoContentView noContentView;

    NoContentView$OpenProfileClick(NoContentView noContentView) {
        this.noContentView = noContentView;
    }

    @Override
    public void onClick(View v) {
        ActivityUtil.openProfileFragment(noContentView.getContext(), FlipboardManager.instance.user.uid, UsageEvent.FollowFrom.flip_feed);
    }
}
