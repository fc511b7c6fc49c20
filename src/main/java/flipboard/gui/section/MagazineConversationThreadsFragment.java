/*
 * Shows the threads of the item whose id arrives as "feedItemId", with a loading row until the
 * fetch ends. loadComments is shared with the detail fragment: it asks FlipboardManager for the
 * commentary of one item and keeps only the "comment" entries. On the main thread it appends them
 * to the caller's list and then runs the callback. On failure the list is left alone and only the
 * callback runs.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.service.Flap$CommentaryObserver;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the conversation threads of a magazine; a tap opens the thread's comments.
 */
public class MagazineConversationThreadsFragment extends FlipboardFragment {
    private final List<Commentary> threads = new ArrayList<>();
    private MagazineConversationThreadsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String socialId = getArguments().getString("feedItemId");
        ListView list = new ListView(getActivity());
        // The same id goes to the adapter and to the fetch below.
        adapter = new MagazineConversationThreadsAdapter((GenericFragmentActivity) getActivity(), threads, socialId);
        // The loading row stays until the callback below clears the flag and redraws.
        adapter.showLoading = true;
        list.setAdapter(adapter);
        loadComments(socialId, threads, new Runnable() {
            @Override
            public void run() {
                adapter.showLoading = false;
                adapter.notifyDataSetChanged();
            }
        });
        return list;
    }

    /**
     * Fetches the comments on the item with that id into the list, then runs the callback on the
     * main thread.
     */
    static void loadComments(String id, final List<Commentary> into, final Runnable done) {
        FlipboardManager.instance.fetchCommentary(Collections.singletonList(id), new Flap$CommentaryObserver() {
            @Override
            public void notifySuccess(CommentaryResult result) {
                // Matches are gathered in a fresh list first, so the caller's list, which an
                // adapter reads, is changed only on the main thread.
                final List<Commentary> comments = new ArrayList<>();
                // Only the first result item is read, since a single id was requested. No items,
                // or an item without commentary, adds nothing.
                if (result.items != null && !result.items.isEmpty() && result.items.get(0).commentary != null) {
                    for (Commentary commentary : result.items.get(0).commentary) {
                        // Every other commentary type is dropped, for example the "like" entries
                        // that MagazineLikesDialog collects.
                        if ("comment".equals(commentary.type)) {
                            comments.add(commentary);
                        }
                    }
                }
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // addAll appends, so a second load into the same list would repeat the
                        // comments.
                        into.addAll(comments);
                        done.run();
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                // The callback still runs, so callers can hide their loading state even when
                // nothing arrived.
                FlipboardManager.instance.runOnMainThread(done);
            }
        });
    }
}
