/*
 * Shows the inline action hints of a phone post. The four action bar buttons get their hints only
 * while the bar exists and is on screen, and the service info shows its own hints when it is
 * visible.
 */
package flipboard.gui.section.item;

import android.view.View;

import flipboard.gui.section.ItemActionBar;
import flipboard.service.HintManager;

class PostItemPhoneShowActionHints implements Runnable {
    final PostItemPhone phone;

    PostItemPhoneShowActionHints(PostItemPhone phone) {
        this.phone = phone;
    }

    @Override
    public void run() {
        // isShown also requires every ancestor to be visible, so a bar inside a hidden parent gets
        // no hints.
        if (phone.actionBar != null && phone.actionBar.isShown()) {
            ItemActionBar ab = phone.actionBar;
            HintManager.instance.showHint(ab.relatedTopic, "topicButtonInlineActionHint");
            HintManager.instance.showHint(ab.flipButton, "collectButtonInlineActionHint");
            HintManager.instance.showHint(ab.likeButton, "likeButtonInlineActionHint");
            HintManager.instance.showHint(ab.commentButton, "commentButtonInlineActionHint");
        }
        if (phone.serviceInfo.getVisibility() == View.VISIBLE) {
            phone.serviceInfo.showActionHints();
        }
    }
}
