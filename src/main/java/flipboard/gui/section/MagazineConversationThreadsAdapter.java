/*
 * Feeds a list of magazine conversation threads to a list view, with one extra loading row at the
 * end while showLoading is set. A thread row is inflated once, keeps its views in a Holder tag,
 * and is rebound on each getView with author, text, reply count, relative time and an action bar.
 * Taps open the thread detail through the shared click listener. A deletable thread gets a menu
 * item that asks for confirmation and calls FlipboardManager to remove the reply; on success the
 * thread is dropped from comments and the list refreshes on the main thread.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.SocialHelper;

import java.util.List;
import flipboard.service.Flap$TypedResultObserver;

public class MagazineConversationThreadsAdapter
  extends BaseAdapter
{
  GenericFragmentActivity activity;
  List<Commentary> comments;
  public boolean showLoading = false;
  String socialId;
  
  public MagazineConversationThreadsAdapter(GenericFragmentActivity activity, List<Commentary> comments, String socialId)
  {
    this.activity = activity;
    this.comments = comments;
    this.socialId = socialId;
  }
  
  /**
   * Returns null for any position past the list, which is where the loading row sits.
   */
  private Commentary getCommentary(int position)
  {
    if ((comments != null) && (position < comments.size())) {
      return (Commentary)comments.get(position);
    }
    return null;
  }
  
  public int getCount()
  {
    // With 3 comments and showLoading set this yields 4 rows, and the last one is the loading row.
    int count = 0;
    if (comments != null) {
      count = comments.size();
    }
    // one extra row for the loading indicator
    if (showLoading) {
      count = count + 1;
    }
    return count;
  }
  
  public Object getItem(int position)
  {
    return getCommentary(position);
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  /**
   * Type 0 is a thread row and type 1 the loading row; both stay below getViewTypeCount so the
   * list recycles each kind on its own.
   */
  public int getItemViewType(int position)
  {
    if ((comments != null) && (position < comments.size())) {
      return 0;
    }
    return 1;
  }
  
  public int getViewTypeCount()
  {
    return 2;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (getItemViewType(position) == 0)
    {
      // Attached only when a row is inflated, and also used below as the link-text click handler.
      // It finds the thread through the tag's position, so a recycled row's older listener still
      // opens the right thread.
      MagazineConversationThreadsAdapter$ConversationThreadClickListener threadClickListener = new MagazineConversationThreadsAdapter$ConversationThreadClickListener(this);
      MagazineConversationThreadsAdapter$Holder holder;
      if (convertView == null)
      {
        convertView = View.inflate(parent.getContext(), R.layout.magazine_conversation_threads, null);
        holder = new MagazineConversationThreadsAdapter$Holder(this);
        holder.avatar = ((FLImageView)convertView.findViewById(R.id.thread_avatar));
        holder.authorName = ((FLTextIntf)convertView.findViewById(R.id.title));
        holder.text = ((FLTextIntf)convertView.findViewById(R.id.thread_text));
        holder.repliesText = ((FLTextIntf)convertView.findViewById(R.id.replies_text));
        holder.timeText = ((FLTextIntf)convertView.findViewById(R.id.time_text));
        convertView.setTag(holder);
        convertView.setOnClickListener(threadClickListener);
      }
      else
      {
        holder = (MagazineConversationThreadsAdapter$Holder)convertView.getTag();
        // Clears the recycled avatar before the new image is set.
        holder.avatar.reset();
      }
      final Commentary commentary = getCommentary(position);
      if (commentary != null)
      {
        // Updating the position on every bind keeps the click listener pointing at the thread now
        // shown.
        holder.position = position;
        holder.authorName.setText(commentary.authorDisplayName);
        holder.avatar.setImage(commentary.authorImage);
        holder.text.setText(commentary.text);
        ((TextView)holder.text).setTag(holder);
        int commentCount = commentary.commentCount;
        String repliesLabel;
        // For example, 0 gives "Start the conversation!", 1 gives "1 reply" and 5 gives "5
        // replies".
        if (commentCount == 0) {
          repliesLabel = "Start the conversation!";
        } else if (commentCount == 1) {
          repliesLabel = "1 reply";
        } else {
          repliesLabel = String.format("%d replies", commentCount);
        }
        holder.repliesText.setText(repliesLabel);
        // dateCreated is treated as seconds and scaled to milliseconds before formatting, so
        // 1500000000 becomes 1500000000000.
        long createdMillis = commentary.dateCreated * 1000L;
        CharSequence relativeTime = JavaUtil.formatRelativeTime(activity, createdMillis);
        holder.timeText.setText(relativeTime + " ago");
        // The text is cut to 1500 characters with an ellipsis, then set on the text view with its
        // section links, using the row listener for clicks.
        String truncatedText = JavaUtil.truncateWithEllipsis(commentary.text, 1500);
        Bundle bundle = new Bundle();
        SocialHelper.setLinkedTextWithListener((TextView)holder.text, truncatedText, commentary.sectionLinks, threadClickListener, bundle);
        // A fresh menu is built on every bind, and the bar's home button, overflow style, padding
        // and host are set again each time.
        FLActionBarMenu menu = new FLActionBarMenu(activity);
        FLActionBar actionBar = (FLActionBar)convertView.findViewById(R.id.action_bar);
        actionBar.addHomeButton(false, false);
        actionBar.setOverflowButtonStyle(FLActionBar$FLActionBarButtonStyle.SMALL_GRAY);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.spacing_small);
        actionBar.setOverflowButtonPadding(padding, activity.getResources().getDimensionPixelSize(R.dimen.spacing_medium), padding, padding);
        actionBar.setHost(activity, null);
        // Only threads the user may delete get the delete item; the menu is set on the bar either
        // way.
        if (commentary.canDelete)
        {
          actionBar.setVisibility(View.VISIBLE);
          FLActionBarMenuItem item = menu.addItemForTitleRes(R.string.delete_thread);
          item.clickListener = new MenuItem.OnMenuItemClickListener()
          {
            public boolean onMenuItemClick(MenuItem menuItem)
            {
              // Nothing is sent until the positive button of this confirmation dialog is pressed.
              FLAlertDialogFragment dialog = new FLAlertDialogFragment();
              dialog.setTitleResId(R.string.remove_comment_title);
              dialog.setTitle(R.string.remove_comment_message);
              dialog.setPositiveTextResId(R.string.remove);
              dialog.setNegativeTextResId(R.string.cancel);
              dialog.listener = new FLDialogAdapter()
              {
                public final void onPositive(DialogFragment dialogFragment)
                {
                  // The removal call needs only a FeedItem carrying the magazine's socialId, plus
                  // the thread id.
                  FeedItem feedItem = new FeedItem();
                  feedItem.flipboardSocialId = MagazineConversationThreadsAdapter.this.socialId;
                  FlipboardManager.instance.removeReply(feedItem, commentary.id, new Flap$TypedResultObserver()
                  {
                    public void notifyFailure(String error)
                    {
                      // Results are posted to the main thread before any toast or list change.
                      FlipboardManager.instance.runOnMainThread(new Runnable()
                      {
                        public void run()
                        {
                          String failureFormat = activity.getString(R.string.action_failed_format);
                          String actionLabel = activity.getString(R.string.remove);
                          if (activity != null) {
                            activity.getToast().show(R.drawable.toast_error, Format.format(failureFormat, actionLabel));
                          }
                        }
                      });
                    }
                    
                    public void notifySuccess(Object result)
                    {
                      FlipboardManager.instance.runOnMainThread(new Runnable()
                      {
                        public void run()
                        {
                          // Removing this Commentary object and then notifying redraws the list
                          // without the deleted thread.
                          comments.remove(commentary);
                          notifyDataSetChanged();
                          if (activity != null) {
                            activity.getToast().show(R.drawable.toast_success, "Comment deleted successfully!");
                          }
                        }
                      });
                    }
                  });
                }
              };
              dialog.show(activity.getSupportFragmentManager(), "remove_comment");
              return true;
            }
          };
          item.enabled = true;
          item.setShowAsAction(0);
        }
        actionBar.setMenu(menu);
      }
    }
    else if ((convertView == null) && (showLoading))
    {
      convertView = View.inflate(parent.getContext(), R.layout.conversation_thread_row, null);
      // The string tag sets this row apart from thread rows, whose tag is a Holder.
      convertView.setTag("loading");
    }
    return convertView;
  }
  
  /**
   * The loading row cannot be selected or clicked.
   */
  public boolean isEnabled(int position)
  {
    return (comments != null) && (position < comments.size());
  }
}
