/*
 * Builds a plain ListView for one magazine thread. A header shows the creator's username and the
 * description from the arguments, and the thread's comments follow below it. The comments adapter
 * starts with a loading footer. MagazineConversationThreadsFragment.loadComments fills the shared
 * comments list on the main thread, and the callback then removes the footer and redraws.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.Commentary;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one conversation thread of a magazine: who started it, its text, and its comments.
 */
public class MagazineConversationThreadDetailFragment extends FlipboardFragment {
    /**
     * The adapter is given this exact list, and loadComments appends to it in place, so the two
     * must stay the same instance.
     */
    private final List<Commentary> comments = new ArrayList<>();
    private MagazineConversationThreadCommentsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        ListView list = new ListView(getActivity());
        FLTextView header = new FLTextView(getActivity());
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing_small);
        header.setPadding(padding, padding, padding, padding);
        // Username and description are joined by a newline; a missing argument is turned into the
        // text "null" by string concatenation.
        header.setText(args.getString("magazine_conversation_thread_creator_username") + "\n" + args.getString("magazine_conversation_thread_description"));
        // Passing false as isSelectable keeps the header from being selected or clicked like a
        // comment row.
        list.addHeaderView(header, null, false);
        // The comments are tied to the magazine through the "magazine_id" argument, while
        // "feedItemId" names the thread whose comments are fetched.
        adapter = new MagazineConversationThreadCommentsAdapter((GenericFragmentActivity) getActivity(), comments, args.getString("magazine_id"));
        adapter.hasLoadingFooter = true;
        list.setAdapter(adapter);
        MagazineConversationThreadsFragment.loadComments(args.getString("feedItemId"), comments, new Runnable() {
            @Override
            public void run() {
                // This callback also runs when the fetch fails; then nothing was added, and only
                // the footer disappears.
                adapter.hasLoadingFooter = false;
                adapter.notifyDataSetChanged();
            }
        });
        return list;
    }
}
