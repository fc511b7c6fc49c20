/*
 * Feeds a ListView with a conversation's comments, plus an optional trailing loading row.
 * Positions below the comment count use view type 0 and show author, avatar, linked text and
 * relative time. Any later position is the footer, type 1. Comments the user may delete get an
 * overflow Remove item. It opens a confirmation dialog, calls removeReply for the conversation's
 * social id, and on success removes the comment on the main thread and refreshes. The list is held
 * by reference, so that removal also changes the caller's list.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar$FLActionBarButtonStyle;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.SocialHelper;

import java.util.List;

/**
 * Adapter for showing comments in conversation.
 */
public class MagazineConversationThreadCommentsAdapter extends BaseAdapter {

    List<Commentary> comments;
    GenericFragmentActivity activity;
    /**
     * When true, getCount reports one extra row past the comments, and getView renders it as the
     * loading footer. Callers should call notifyDataSetChanged after toggling it.
     */
    public boolean hasLoadingFooter = false;
    String socialId;

    public MagazineConversationThreadCommentsAdapter(GenericFragmentActivity activity, List<Commentary> comments,
                                                     String socialId) {
        this.activity = activity;
        this.comments = comments;
        this.socialId = socialId;
    }

    @Override
    public int getCount() {
        // Example: 3 comments with the footer gives 4 rows; a null list with the footer gives 1
        // row, the footer alone.
        int result = comments != null ? comments.size() : 0;
        if (hasLoadingFooter) {
            result++;
        }
        return result;
    }

    private Commentary getComment(int position) {
        // Returns null for the footer position or when there is no list, so getItem never throws
        // for the extra row.
        return comments != null && position < comments.size() ? comments.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when a comment is deleted and are not stable.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only comment rows are clickable; the loading footer is disabled.
        return comments != null && position < comments.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1, or ListView recycling fails.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (comments != null && position < comments.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        if (type == 0) {
            final Commentary comment = getComment(position);
            Holder holder;
            // Rows are inflated once and cache their child views in a Holder tag. Recycled rows
            // reuse the Holder and reset the image view before it is rebound.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.magazine_conversation_thread_list_item, null);
                holder = new Holder();
                holder.image = (FLImageView) convertView.findViewById(R.id.image_view);
                holder.author = (FLTextIntf) convertView.findViewById(R.id.author_view);
                holder.text = (FLTextIntf) convertView.findViewById(R.id.the_comment);
                holder.extra = (FLTextIntf) convertView.findViewById(R.id.extra_view);
                holder.timestamp = (FLTextIntf) convertView.findViewById(R.id.timestamp);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                holder.image.reset();
            }
            if (comment != null) {
                holder.author.setText(comment.authorDisplayName);
                holder.image.setImage(comment.authorImage);
                holder.text.setText(comment.text);
                ((TextView) holder.text).setTag(holder);
                holder.extra.setVisibility(View.GONE);
                // dateCreated holds seconds. It is cast to long before multiplying, so the product
                // is computed in long; for example, 1500 becomes 1,500,000 ms.
                long timestamp = ((long) comment.dateCreated) * DateUtils.SECOND_IN_MILLIS;
                CharSequence relativeTime = JavaUtil.formatRelativeTime(activity, timestamp);
                // " ago" is appended as a fixed English suffix after the formatted relative time.
                holder.timestamp.setText(relativeTime + " ago");

                String text = comment.text;
                Bundle attributes = new Bundle();
                // This replaces the plain text set above with the comment text plus its section
                // links.
                SocialHelper.setLinkedText((TextView) holder.text, text, comment.sectionLinks, attributes);

                // A new menu is built on every bind and installed by setMenu below, so a recycled
                // row does not keep the previous comment's Remove item.
                FLActionBarMenu actionBarMenu = new FLActionBarMenu(activity);
                FLActionBar actionBar = (FLActionBar) convertView.findViewById(R.id.action_items);
                actionBar.addHomeButton(false, false);
                actionBar.setOverflowButtonStyle(FLActionBar$FLActionBarButtonStyle.SMALL_GRAY);
                int topMargin = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_padding_top);
                actionBar.setOverflowButtonPadding(topMargin, activity.getResources().getDimensionPixelSize(R.dimen.actionbar_menu_padding_side), topMargin, topMargin);
                actionBar.setHost(activity, null);
                // The Remove item is added only for deletable comments; otherwise the menu stays
                // empty.
                if (comment.canDelete) {
                    actionBar.setVisibility(View.VISIBLE);
                    FLActionBarMenuItem menuItem =  actionBarMenu.addItemForTitleRes(R.string.common_remove_button);
                    menuItem.clickListener = new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem_) {
                            FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();

                            alertDialogFragment.setTitleResId(R.string.delete_comment_dialog_title);
                            alertDialogFragment.setTitle(R.string.delete_comment_dialog_message);

                            alertDialogFragment.setPositiveTextResId(R.string.delete_comment_dialog_ok);
                            alertDialogFragment.setNegativeTextResId(R.string.cancel);
                            alertDialogFragment.listener = new FLDialogAdapter() {
                                @Override
                                public void onPositive(DialogFragment dialog) {
                                    FeedItem item = new FeedItem();
                                    // A bare FeedItem is made only to carry the conversation's
                                    // social id into removeReply.
                                    item.flipboardSocialId = socialId;
                                    FlipboardManager.instance.removeReply(item, comment.id, new Flap$TypedResultObserver() {
                                        @Override
                                        public void notifySuccess(Object result) {
                                            // The result may arrive off the main thread, so the
                                            // list change and the refresh are posted to the main
                                            // thread, where the ListView reads the adapter.
                                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Removes the first element equal to this comment,
                                                    // then notifyDataSetChanged redraws the list with
                                                    // one fewer row.
                                                    comments.remove(comment);
                                                    notifyDataSetChanged();
                                                    activity.getToast().show(R.drawable.toast_plus_icon, "Comment deleted successfully!");
                                                }
                                            });
                                        }

                                        @Override
                                        public void notifyFailure(String message) {
                                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String deleteFailedMessage = activity.getString(R.string.comment_deleted_failed);
                                                    String deleteFailed = activity.getString(R.string.delete_comment_dialog_ok);
                                                    // The failure text is the comment_deleted_failed
                                                    // string formatted with the dialog's OK label.
                                                    String result = Format.format(deleteFailedMessage, deleteFailed);
                                                    activity.getToast().show(R.drawable.toast_x_icon, result);
                                                }
                                            });
                                        }
                                    });
                                }
                            };
                            alertDialogFragment.show(activity.getSupportFragmentManager(), "remove_comment");
                            // Returning true marks the menu click as handled.
                            return true;
                        }
                    };
                    menuItem.enabled = true;
                    // 0 matches Android's SHOW_AS_ACTION_NEVER, which keeps Remove out of the bar
                    // and in the overflow menu styled above.
                    menuItem.setShowAsAction(0);
                }
                actionBar.setMenu(actionBarMenu);
            }
            view = convertView;
        } else {
            // The footer view is inflated once and reused as-is; it binds no data.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.loading_list_item, null);
                convertView.setTag("loading");
            }
            view = convertView;
        }
        return view;
    }

    /**
     * Holds the row's child views so rebinding a recycled row skips findViewById.
     */
    private class Holder {
        public FLTextIntf author;
        public FLImageView image;
        public FLTextIntf text;
        public FLTextIntf extra;
        public FLTextIntf timestamp;
    }
}
