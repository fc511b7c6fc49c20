/*
 * Looks up the action bar's child views by resource id, casts them into ItemActionBar's fields,
 * and attaches click listeners to all of them except the flip button. reset nulls the same five
 * fields. ItemActionBar.onFinishInflate reaches inject through ButterKnife.inject, so the fields
 * are only set once inflation has finished. Each description string names its field and appears in
 * the error findRequiredView raises when that view is missing.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLTextView;

public class ItemActionBar$$ViewInjector implements butterknife.ButterKnife.Injector<ItemActionBar> {
    public void inject(ButterKnife.Finder finder, final ItemActionBar target, Object source) {
        // The flip button is bound without a click listener here.
        target.flipButton = (FLCameleonImageView) finder.findRequiredView(source, R.id.flip_button, "field 'flipButton'");
        View likeButton = finder.findRequiredView(source, R.id.like_button, "field 'likeButton' and method 'onSocialLikeClick'");
        target.likeButton = (FLCameleonImageView) likeButton;
        likeButton.setOnClickListener(new ItemActionBar$$ViewInjector$LikeClick(target));
        View commentButton = finder.findRequiredView(source, R.id.comment_button, "field 'commentButton' and method 'onSocialCommentClick'");
        target.commentButton = (FLCameleonImageView) commentButton;
        commentButton.setOnClickListener(new ItemActionBar$$ViewInjector$CommentClick(target));
        View relatedTopic = finder.findRequiredView(source, R.id.related_topic, "field 'relatedTopic' and method 'onTopicTagClick'");
        target.relatedTopic = (FLTextView) relatedTopic;
        relatedTopic.setOnClickListener(new ItemActionBar$$ViewInjector$TopicClick(target));
        // The activity_button id is stored in the activityText field, and its description string
        // names onSocialCommentClick.
        View activityText = finder.findRequiredView(source, R.id.activity_button, "field 'activityText' and method 'onSocialCommentClick'");
        target.activityText = (FLTextView) activityText;
        activityText.setOnClickListener(new ItemActionBar$$ViewInjector$ActivityTextClick(target));
    }

    /**
     * Clears only the field references; listeners already set on the views stay attached.
     */
    public void reset(ItemActionBar target) {
        target.flipButton = null;
        target.likeButton = null;
        target.commentButton = null;
        target.relatedTopic = null;
        target.activityText = null;
    }
}
