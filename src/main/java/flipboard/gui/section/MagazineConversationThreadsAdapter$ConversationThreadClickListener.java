/*
 * Opens the detail view of a tapped conversation thread. It reads the row position from the
 * clicked view's Holder tag and looks that thread up in the adapter's comments list. It packs the
 * thread's id, text, author, creation time and avatar URL, plus the adapter's socialId, into
 * arguments, then swaps a MagazineConversationThreadDetailFragment into the conversation
 * container.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import flipboard.app.R;
import flipboard.model.Commentary;

class MagazineConversationThreadsAdapter$ConversationThreadClickListener
  implements View.OnClickListener
{
  final MagazineConversationThreadsAdapter adapter;
  
  MagazineConversationThreadsAdapter$ConversationThreadClickListener(MagazineConversationThreadsAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  public void onClick(View view)
  {
    // Views without a tag are ignored; a tag must be a Holder whose position getView has set.
    if (view.getTag() != null)
    {
      int position = ((MagazineConversationThreadsAdapter$Holder)view.getTag()).position;
      Commentary commentary = (Commentary)adapter.comments.get(position);
      MagazineConversationThreadDetailFragment fragment = new MagazineConversationThreadDetailFragment();
      Bundle bundle = new Bundle();
      bundle.putString("feedItemId", commentary.id);
      bundle.putString("magazine_id", adapter.socialId);
      bundle.putString("magazine_conversation_thread_description", commentary.text);
      bundle.putString("magazine_conversation_thread_creator_username", commentary.authorDisplayName);
      bundle.putString("magazine_conversation_thread_creation_time", String.valueOf(commentary.dateCreated));
      bundle.putString("magazine_conversation_thread_creator_image_url", commentary.authorImage.smallURL);
      fragment.setArguments(bundle);
      FragmentTransaction transaction = adapter.activity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.conversation_fragment_container, fragment, "magazine_conversation_thread_detail");
      // Putting the swap on the back stack lets Back return to the thread list.
      transaction.addToBackStack(null);
      transaction.commit();
    }
  }
}
