/*
 * Supplies the rows of a search result list: it holds an ordered list of SearchResultItem objects
 * and turns each into a row view chosen by the item's feedType string. getItemViewType and getView
 * must agree, because the view type decides which recycled convertView the list hands back, and
 * each branch of getView casts that view's tag to the holder class its own branch created.
 * addItem, insertItem, sortItemsFrom and removeItem change the shared list and then call
 * notifyDataSetChanged, while clearItems and removeMoreItemsByTitle only change the list.
 * lastIndexOfFeedType lets callers find where a group of results ends before they insert or sort.
 */
package flipboard.gui;


import flipboard.app.R;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.activities.FlipboardActivity;
import flipboard.model.ConfigService;
import flipboard.model.SearchResultItem;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private FlipboardActivity activity;
    /**
     * Backing list read by getCount, getItem and getView; every position the list passes in
     * indexes it directly. It is package-private, so other classes in flipboard.gui can reach it
     * without going through the mutators below.
     */
    List<SearchResultItem> items = null;

    /**
     * Keeps the activity for strings, resources and inflation, and starts with an empty list so
     * getCount is 0 before any item is added.
     */
    public SearchListAdapter(FlipboardActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<SearchResultItem>();
    }

    /**
     * Must exceed every value getItemViewType can return other than -1; the types run from 0 to 8,
     * so a tenth kind of row would need this count raised.
     */
    @Override
    public int getViewTypeCount() {
        // one view type for each feed type handled in getItemViewType
        return 9;
    }

    /**
     * Maps feedType case-insensitively onto 0 to 8. Source, profile and keyword search share type
     * 2 because getView builds all three with ViewHolderSource on the same layout, so their views
     * can be swapped. The -1 returned for out-of-range positions and unknown feed types is the
     * value Android's AdapterView treats as ITEM_VIEW_TYPE_IGNORE, so such rows are not recycled.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= items.size() || items.isEmpty()) {
            return -1;
        }

        String feedType = items.get(position).feedType;
        if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_TOPIC))
            return 0;
        else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MAGAZINE))
            return 1;
        else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_SOURCE) ||
                 feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_PROFILE) ||
                 feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_KEYWORD_SEARCH))
            return 2;
        else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MORE))
            return 3;
        else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_SUB))
            return 4;
        else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_TOP))
            return 5;
        else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT))
                return 6;
        else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_COLLAPSED))
            return 7;
        else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_LOADING))
            return 8;
        return -1;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so an item's id shifts whenever items are inserted, removed
     * or sorted ahead of it.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or refills a row using the same feedType tests as getItemViewType. In each branch, a
     * null convertView means the layout is inflated and a new holder is stored in its tag. A
     * non-null convertView is taken to come from the same view type, so its tag is cast to that
     * branch's holder class. Every field a branch fills must be set on each call, because a
     * recycled view still carries the previous item's values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // For a position past the end, the recycled view, which may be null, is handed back
        // untouched.
        if (position >= items.size() || items.isEmpty()) {
            return view;
        }

        SearchResultItem item = items.get(position);

        if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MORE)) {
            // See-all row: the label is the search_see_all format string filled with the item's
            // title.
            SearchListAdapter$ViewHolderSeeAll holder;
            if (view != null) {
                holder = (SearchListAdapter$ViewHolderSeeAll) view.getTag();
            } else {
                view = View.inflate(activity, R.layout.list_section_item_see_all, null);
                holder = new SearchListAdapter$ViewHolderSeeAll();
                holder.label = (FLLabelTextView) view.findViewById(R.id.section_item_label);
                view.setTag(holder);
            }
            String seeAll = activity.getString(R.string.search_see_all);
            holder.label.setText(String.format(seeAll, item.title));
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
            SearchListAdapter$ViewHolderHeader holder;
            if (view != null) {
                holder = (SearchListAdapter$ViewHolderHeader) view.getTag();
            } else {
                view = inflater.inflate(R.layout.search_list_section_header, null);

                // A clickable row view consumes its own touches, so the ListView's item click does
                // not fire for sub headers.
                view.setClickable(true);
                view.setFocusable(true);

                holder = new SearchListAdapter$ViewHolderHeader();
                holder.title = (FLTextIntf) view.findViewById(R.id.search_section_title);
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimensionPixelSize. The
                // size is set only once, at inflation, because it does not depend on the item.
                holder.title.setTextSize(0,
                        activity.getResources().getDimensionPixelSize(R.dimen.flipping_tile_titletext_size));

                view.setTag(holder);
            }
            if (item.title != null) {
                holder.title.setText(item.title.toUpperCase());
            }
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
            SearchListAdapter$ViewHolderHeader holder;
            if (view != null) {
                holder = (SearchListAdapter$ViewHolderHeader) view.getTag();
            } else {
                view = inflater.inflate(R.layout.search_list_top_header, null);

                holder = new SearchListAdapter$ViewHolderHeader();
                holder.title = (FLTextIntf) view.findViewById(R.id.search_section_title);
                holder.icon = (FLImageView) view.findViewById(R.id.search_section_icon);
                view.setTag(holder);
            }

            holder.title.setText(item.title.toUpperCase());
            // The icon comes from the ConfigService for item.service; when there is no service or
            // it has no icon, the icon view is hidden.
            ConfigService service = FlipboardManager.instance.getConfigService(item.service);
            if (service != null && service.getIcon() != null) {
                holder.icon.setImage(service.getIcon());
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            // A bannerColor that Color.parseColor can read paints the background and switches to
            // the custom text color, then returns early. For a string it cannot read, parseColor
            // throws IllegalArgumentException; the stack trace is printed and control falls
            // through to the default styling below.
            if (item.bannerColor != null) {
                try {
                    view.setBackgroundColor(Color.parseColor(item.bannerColor.trim()));
                    holder.title.setTextColor(FlipboardManager.instance.appContext.getResources().getColor(R.color.search_section_header_text_custom));
                    return view;
                } catch (IllegalArgumentException iie) {
                    iie.printStackTrace();
                }
            }
            // The default background and text color are applied on every call without a banner, so
            // a recycled header that once had a banner color does not keep it.
            view.setBackgroundResource(R.drawable.search_list_section_header_shadow);
            holder.title.setTextColor(FlipboardManager.instance.appContext.getResources().getColor(R.color.search_section_header_text));
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_TOPIC)) {
            SearchListAdapter$ViewHolderTopic holder;
            if (view != null) {
                holder = (SearchListAdapter$ViewHolderTopic) view.getTag();
            } else {
                view = inflater.inflate(R.layout.search_list_section_item_topic, null);
                holder = new SearchListAdapter$ViewHolderTopic();
                holder.label = (FLLabelTextView) view.findViewById(R.id.title_txt);
                view.setTag(holder);
            }
            holder.label.setText(item.title.toUpperCase());
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_SOURCE)) {
            SearchListAdapter$ViewHolderSource holder;
            if (view != null) {
                holder = (SearchListAdapter$ViewHolderSource) view.getTag();
            } else {
                // Source rows share the account layout and holder with profile rows and the
                // fallback branch at the end.
                view = inflater.inflate(R.layout.onboarding_account_item_with_data, null);
                holder = new SearchListAdapter$ViewHolderSource();
                holder.image = (FLImageView) view.findViewById(R.id.onboarding_account_left_icon);
                holder.title = (FLLabelTextView) view.findViewById(R.id.onboarding_account_text);
                holder.description = (FLLabelTextView) view.findViewById(R.id.onboarding_account_title_text);
                view.setTag(holder);
            }
            holder.image.setImage(item.imageURL);
            holder.title.setText(item.title);
            // An empty string is set rather than skipping the call, so text left by the previous
            // item in a recycled row is cleared.
            holder.description.setText(item.description != null ? item.description : "");
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_PROFILE)) {
            SearchListAdapter$ViewHolderSource holder;
            if (view != null) {
                holder = (SearchListAdapter$ViewHolderSource) view.getTag();
            } else {
                view = inflater.inflate(R.layout.onboarding_account_item_with_data, null);
                holder = new SearchListAdapter$ViewHolderSource();
                holder.image = (FLImageView) view.findViewById(R.id.onboarding_account_left_icon);
                holder.title = (FLLabelTextView) view.findViewById(R.id.onboarding_account_text);
                holder.description = (FLLabelTextView) view.findViewById(R.id.onboarding_account_title_text);
                view.setTag(holder);
            }
            holder.image.setImage(item.imageURL);
            holder.title.setText(item.title);
            holder.description.setText(item.description != null ? item.description : "");
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MAGAZINE)) {
            SearchListAdapter$ViewHolderMagazine holder;
            if (view != null) {
                holder = (SearchListAdapter$ViewHolderMagazine) view.getTag();
            } else {
                view = inflater.inflate(R.layout.search_list_section_item_magazine, null);
                holder = new SearchListAdapter$ViewHolderMagazine();
                holder.image = (FLImageView) view.findViewById(R.id.left_image);
                holder.title = (FLLabelTextView) view.findViewById(R.id.title);
                holder.author = (FLLabelTextView) view.findViewById(R.id.author);
                holder.description = (FLTextView) view.findViewById(R.id.description);
                holder.metrics = (FLLabelTextView) view.findViewById(R.id.metrics);
                view.setTag(holder);
            }
            holder.image.setImage(item.imageURL);
            holder.title.setText(item.title);
            holder.description.setText(item.description != null ? item.description : "");
            // The author line is magazine_author_by_prefix formatted with magazineAuthor, or empty
            // when there is none; metrics also fall back to empty for the same recycling reason.
            holder.author.setText(item.magazineAuthor != null ? String.format(this.activity.getString(R.string.magazine_author_by_prefix), item.magazineAuthor) : "");
            holder.metrics.setText(item.metricsDisplay != null ? item.metricsDisplay : "");
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_COLLAPSED)) {
            SearchListAdapter$ViewHolderSeeAll holder;
            if (view != null) {
                holder = (SearchListAdapter$ViewHolderSeeAll) view.getTag();
            } else {
                view = View.inflate(activity, R.layout.list_section_item_see_all, null);
                holder = new SearchListAdapter$ViewHolderSeeAll();
                holder.label = (FLLabelTextView) view.findViewById(R.id.section_item_label);
                view.setTag(holder);
            }
            // Collapsed rows must be FLSearchView$CollapsedItemList instances, or this cast throws
            // ClassCastException. The label is search_view_hidden_results formatted with the
            // number of hidden items, so 3 collapsedItems fill it with 3. The string is read
            // through the search view's context.
            FLSearchView$CollapsedItemList collapsedItemList = (FLSearchView$CollapsedItemList) item;
            holder.label.setText(Format.format(collapsedItemList.searchView.getContext().getString(R.string.search_view_hidden_results), collapsedItemList.collapsedItems.size()));
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_LOADING)) {
            // The progress row carries no item data, so a recycled view is returned as it is and
            // no holder is kept.
            if (view == null) {
                view = View.inflate(activity, R.layout.search_send_to_magazines_progress, null);
            }
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT)) {
            SearchListAdapter$ViewHolderSearchResult holder;
            if (view != null) {
                holder = (SearchListAdapter$ViewHolderSearchResult) view.getTag();
                // The image is reset on reuse so the previous item's picture does not remain; the
                // drawable branch below may set nothing at all.
                holder.image.reset();
            } else {
                view = inflater.inflate(R.layout.search_third_party_result, null);
                holder = new SearchListAdapter$ViewHolderSearchResult();
                view.setTag(holder);
                holder.title = (FLTextIntf) view.findViewById(R.id.title);
                holder.suffix = (FLTextIntf) view.findViewById(R.id.title_suffix);
                holder.description = (FLTextIntf) view.findViewById(R.id.description);
                holder.verifiedIcon = (FLImageView) view.findViewById(R.id.verified_icon);
                holder.image = (FLImageView) view.findViewById(R.id.image);
            }
            FLTextIntf title = holder.title;
            FLTextIntf descriptionView = holder.description;

            FLImageView imageView = holder.image;
            imageView.setAlign(FLImageView.Align.FILL);
            if (title != null) {
                title.setText(item.title);
            }
            if (descriptionView != null) {
                // A null or empty description hides the view; all visibility changes here go
                // through setVisibilityIfChanged.
                if (item.description == null || item.description.equals("")) {
                    AndroidUtil.setVisibilityIfChanged((View) descriptionView, View.GONE);
                }
                else {
                    AndroidUtil.setVisibilityIfChanged((View) descriptionView, View.VISIBLE);
                    descriptionView.setText(item.description);
                }

            }
            if (item.imageURL != null) {
                // set clip round

                if (item.category != null && item.category.contains("users")) {
                    imageView.setClipRound(true);
                } else {
                    imageView.setClipRound(false);
                }

                AndroidUtil.setVisibilityIfChanged(imageView, View.VISIBLE);
                // For an imageURL starting with "R.drawable", the part after its last dot is looked
                // up as a drawable resource name in the app package. getIdentifier returns 0 when no
                // such resource exists, and then no image is set.
                if (item.imageURL.startsWith("R.drawable")) {
                    // use bitmap
                    String drawableName = item.imageURL.substring(item.imageURL.lastIndexOf('.') + 1);
                    int id = activity.getResources().getIdentifier(drawableName, "drawable", FlipboardManager.instance.appContext.getPackageName());
                    if (id != 0) {
                        imageView.setBitmap(id);
                    }
                } else {
                    // use image fetcher
                    imageView.setImage(item.imageURL);
                }
                // The layout params are changed in place and take effect at the next layout pass.
                // Favicons get search_view_favicon_image_size, and other images get
                // search_view_third_party_image_size. Both sizes are set on every call because
                // recycled views carry the last size.
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                if (item.isFavicon) {
                    params.width = activity.getResources().getDimensionPixelSize(R.dimen.search_view_favicon_image_size);
                    params.height = activity.getResources().getDimensionPixelSize(R.dimen.search_view_favicon_image_size);
                } else {
                    params.width = activity.getResources().getDimensionPixelSize(R.dimen.search_view_third_party_image_size);
                    params.height = activity.getResources().getDimensionPixelSize(R.dimen.search_view_third_party_image_size);
                }
            } else {
                AndroidUtil.setVisibilityIfChanged(imageView, View.GONE);
            }

            FLTextIntf suffixView = holder.suffix;
            if (suffixView != null) {
                String suffix = item.titleSuffix;
                if (suffix != null) {
                    suffixView.setText(suffix);
                } else {
                    // Setting null clears a suffix left by the previous item.
                    suffixView.setText(null);
                }
            }
            // String.valueOf turns a null service into the text "null". configService is used only
            // when the item is verified and item.service is non-null.
            ConfigService configService = FlipboardManager.instance.getConfigService(String.valueOf(item.service));
            FLImageView vIcon = holder.verifiedIcon;
            if (vIcon != null) {
                if (!item.verified || item.service == null) {
                    AndroidUtil.setVisibilityIfChanged(vIcon, View.GONE);
                } else {
                    vIcon.setImage(configService.getVerifiedImageURLOrDefault());
                    AndroidUtil.setVisibilityIfChanged(vIcon, View.VISIBLE);
                }
            }
        } else {
            // Any other feedType, keyword search included, is drawn like a source row on the
            // shared account layout.
            SearchListAdapter$ViewHolderSource holder;
            if (view != null) {
                holder = (SearchListAdapter$ViewHolderSource) view.getTag();
            } else {
                view = inflater.inflate(R.layout.onboarding_account_item_with_data, null);
                holder = new SearchListAdapter$ViewHolderSource();
                holder.image = (FLImageView) view.findViewById(R.id.onboarding_account_left_icon);
                holder.title = (FLLabelTextView) view.findViewById(R.id.onboarding_account_text);
                holder.description = (FLLabelTextView) view.findViewById(R.id.onboarding_account_title_text);
                view.setTag(holder);
            }
            holder.image.setImage(item.imageURL);
            holder.title.setText(item.title);
            holder.description.setText(item.description != null ? item.description : "");
        }

        return view;
    }

    public final void addItem(SearchResultItem item) {
        items.add(item);
        this.notifyDataSetChanged();
    }

    /**
     * The index must lie in 0 to size, as List.add requires; otherwise IndexOutOfBoundsException
     * is thrown before any refresh.
     */
    public final void insertItem(int index, SearchResultItem item) {
        items.add(index, item);
        this.notifyDataSetChanged();
    }

    /**
     * Scans the whole list and keeps the last match. The result is the highest index whose
     * feedType contains the argument as a case-sensitive substring, or -1 when none does or the
     * list is empty. Items with a null feedType are skipped.
     */
    public final int lastIndexOfFeedType(String feedType) {
        int lastIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            SearchResultItem item = items.get(i);
            if (item.feedType != null && item.feedType.contains(feedType)) {
                lastIndex = i;
            }
        }

        return lastIndex;
    }

    /**
     * Sorts only the positions from start to the end through a subList view, so the sort rewrites
     * the backing list in place and earlier items keep their order. With 5 items and start 2,
     * indices 2 to 4 are sorted. When start is at or past the size, nothing changes and no refresh
     * is sent. A negative start makes subList throw.
     */
    public final void sortItemsFrom(Comparator<SearchResultItem> comparator, int start) {
        if (items.size() > start) {
            Collections.sort(items.subList(start, items.size()), comparator);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first element that is equal to item and returns the index it had. When the item
     * is absent, it returns -1 and sends no refresh.
     */
    public final int removeItem(SearchResultItem item) {
        int index = this.items.indexOf(item);
        if (index >= 0) {
            this.items.remove(index);
            this.notifyDataSetChanged();
        }
        return index;
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the list view sees the change only
     * at the next notification.
     */
    public final void clearItems() {
        items.clear();
    }

    /**
     * Removes every see-all row whose title equals the argument. Both tests are case-sensitive,
     * unlike getView's equalsIgnoreCase. Removal goes through the iterator so the loop avoids
     * ConcurrentModificationException, and no refresh is sent.
     */
    public final void removeMoreItemsByTitle(String title) {
        for (Iterator<SearchResultItem> iter = items.iterator(); iter.hasNext(); ) {
            SearchResultItem item = iter.next();
            if (item.feedType != null && item.feedType.equals(SearchResultItem.FEED_TYPE_MORE)) {
                if (item.title != null && item.title.equals(title)) {
                    iter.remove();
                }
            }
        }
    }
}
