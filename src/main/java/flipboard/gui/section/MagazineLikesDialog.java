/*
 * A dialog listing the people who liked an item, in a ListView whose adapter reads the public
 * likes list directly. Reaching the bottom of the list calls loadMore. loadMore asks for the
 * item's activity from pageKey, then on the main thread appends the "like" entries, stores the
 * next page key and redraws. The loading flag allows only one request at a time, and hasMore stops
 * requests after the last page. Callers set item and a non-null likes list, and must set hasMore
 * to true, because its default of false means no page is ever asked for.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.service.Flap$CommentaryObserver;
import flipboard.service.FlipboardManager;

import java.util.Collections;
import java.util.List;

/**
 * Lists the people who liked a magazine, a page at a time from the server's likes of the item.
 */
public class MagazineLikesDialog extends FLDialogFragment {
    /**
     * The item whose likes are fetched; it must be set before the first loadMore.
     */
    public FeedItem item;
    /**
     * Must be non-null before the list is shown, because getCount reads its size; each page is
     * appended to it.
     */
    public List<Commentary> likes;
    /**
     * Starts false, so a caller must set it for the first request to go out. After each page it is
     * true only if the server returned a next page key.
     */
    public boolean hasMore;
    /**
     * Sent with each request; after each answer it holds the last page key found in that answer,
     * or null.
     */
    public String pageKey;
    public BaseAdapter adapter;
    /**
     * True from sending a request until its answer is handled; any loadMore in between returns at
     * once.
     */
    public boolean loading;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return likes.size();
            }

            @Override
            public Object getItem(int position) {
                return likes.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Positions serve as ids; the adapter doesn't declare stable ids.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only new rows hide the remove button. Recycled rows were inflated here and
                // already have it hidden.
                if (convertView == null) {
                    // Uses the contributor_row layout, whose remove button these rows don't need.
                    convertView = View.inflate(parent.getContext(), R.layout.contributor_row, null);
                    convertView.findViewById(R.id.remove_button).setVisibility(View.GONE);
                }
                Commentary like = likes.get(position);
                ((FLTextIntf) convertView.findViewById(R.id.name)).setText(like.authorDisplayName);
                ((FLTextIntf) convertView.findViewById(R.id.username)).setText(like.authorUsername);
                ((FLImageView) convertView.findViewById(R.id.avatar)).setImage(like.authorImage);
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Also true when every row fits on screen. For example, first 0 plus 4 visible is
                // at least 4 in total, so each scroll callback asks again while the list is short.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
        return listView;
    }

    /** Asks the server for the next page of likes, unless one is on its way or none are left. */
    public final void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // A single item is sent as a singleton list. The answer may still hold several result
        // items, and all of them are read.
        FlipboardManager.instance.fetchItemActivityWithOptions(Collections.singletonList(item), true, pageKey, new Flap$CommentaryObserver() {
            @Override
            public void notifySuccess(final CommentaryResult result) {
                // The likes list is changed on the main thread, where the adapter reads it.
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String nextPageKey = null;
                        if (result.items != null) {
                            for (CommentaryResult.Item resultItem : result.items) {
                                if (resultItem.commentary != null) {
                                    for (Commentary commentary : resultItem.commentary) {
                                        if ("like".equals(commentary.type)) {
                                            likes.add(commentary);
                                        }
                                    }
                                }
                                // If several result items carry a key, the last one wins; if none
                                // does, paging ends.
                                if (resultItem.likesPageKey != null) {
                                    nextPageKey = resultItem.likesPageKey;
                                }
                            }
                        }
                        pageKey = nextPageKey;
                        // A returned key lets the next scroll to the bottom fetch again; without
                        // one, loadMore returns early from then on.
                        hasMore = nextPageKey != null;
                        loading = false;
                        // The adapter is null if the answer arrives before onCreateView has built
                        // it.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                // Only loading is reset. hasMore and pageKey stay as they were, so the next scroll
                // to the bottom asks for the same page again.
                loading = false;
            }
        });
    }
}
