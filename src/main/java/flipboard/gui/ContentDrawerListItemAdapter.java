/*
 * Supplies the rows of a scrolling drawer list: each ContentDrawerListItem gets a layout chosen by
 * its item type, such as headers, search headers, notifications, "more" rows, guide rows, image
 * bricks in one to three columns, and regular rows with icon, badges and edit controls.
 * getItemViewType and getView must agree on those types, because the list recycles a row view only
 * into a position whose view type matches, and getView then reads the row's view holder back from
 * its tag. The adapter keeps its own items list, an optional loading placeholder, a folder filter
 * flag and an edit-mode flag. Every mutator first checks that it runs on the main thread, then
 * changes the list and calls notifyDataSetChanged.
 */
package flipboard.gui;


import flipboard.app.R;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.model.ConfigBrick;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemBase;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.DualBrick;
import flipboard.model.FeedItem;
import flipboard.model.SearchResultHeader;
import flipboard.model.SearchResultHeader$HeaderType;
import flipboard.model.SectionListItem;
import flipboard.model.TripleBrick;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ContentDrawerListItemAdapter extends BaseAdapter implements EditableAdapter {
    /**
     * Shared logger under the "contentdrawer" tag, public so other classes can use the same one.
     */
    public static Log log = Log.getLogger("contentdrawer");
    /**
     * Placeholder row added by showLoadingItem and removed by hideLoadingItem; non-null exactly
     * while it is meant to be shown, which stops a second one being added.
     */
    protected ContentDrawerListItem loadingItem;
    /**
     * When true, setItems keeps only folders that have a remote id, or all folders when the
     * manager's useTrackedTasks flag is set.
     */
    public boolean filterFolders;
    /**
     * Set through setEditing and read by getView when it binds regular rows, to slide the delete
     * button and drag handle in or out.
     */
    private boolean editMode;
    protected FlipboardActivity activity;
    protected LayoutInflater inflater;
    /**
     * The adapter's own backing list; setItems replaces its contents but never the list object, so
     * references from getItems stay current.
     */
    protected List<ContentDrawerListItem> items;
    /**
     * Package used to look up drawable resources by the icon name in regular rows.
     */
    protected final String packageName;

    /**
     * Cached views of a brick row, with three columns a, b and c, each holding an image, title,
     * author, text container and outer container, plus the row's subhead.
     */
    protected static class ViewHolderBricks {
        FLImageView firstImage, secondImage, thirdImage;
        FLStaticTextView firstTitle, firstAuthor, secondTitle, secondAuthor, thirdTitle, thirdAuthor;
        LinearLayout innerContainer;
        RelativeLayout secondContainer, thirdContainer;
        FLLabelTextView subhead;
        View subheadContainer, firstTextContainer, secondTextContainer, thirdTextContainer, firstOuterContainer,
                secondOuterContainer, thirdOuterContainer;
    }

    /**
     * Cached views shared by default, regular and guide rows; each layout fills only the fields it
     * has, so the others stay null.
     */
    protected static class ViewHolderDefault {
        FLImageView image;
        FLTextIntf title, titleSuffix, description;
        FLImageView verifiedBadge;
        ImageButton deleteButton;
        ImageView dragHandle;
        FLTextIntf unreadCount;
        ViewGroup textContainer;
        ViewGroup wrapperContainer;
    }

    /**
     * Cached views of a notification row: author badge, message text, relative timestamp and a
     * preview image.
     */
    protected static class ViewHolderNotification {
        FLImageView userBadge;
        FLTextIntf message, timestamp;
        FLImageView imagePreview;
    }

    /**
     * Cached title view of a plain category header row.
     */
    protected static class ViewHolderHeader {
        FLTextIntf title;
    }

    /**
     * Cached title of a search sub-header row, which reuses the plain header layout.
     */
    protected static class ViewHolderSearchResultSubHeader {
        FLTextIntf title;
    }

    /**
     * Cached icon and title of a top-level search result header.
     */
    protected static class ViewHolderSearchResultHeader {
        FLImageView icon;
        FLTextIntf title;
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    /**
     * Delegates straight to the list, so a position outside 0 to size-1 throws instead of
     * returning null.
     */
    public final ContentDrawerListItem getListItem(int position) {
        return this.items.get(position);
    }

    /**
     * Returns the live backing list, not a copy; changing it directly skips the UI-thread check
     * and the change notification.
     */
    public final List<ContentDrawerListItem> getItems() {
        return this.items;
    }

    /**
     * Ids are the positions themselves, which is why hasStableIds reports false: an id moves to
     * another item when rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The list requires every value from getItemViewType to lie in 0 to this count minus one; the
     * highest type returned is 9, so any new type must raise this count.
     */
    @Override
    public int getViewTypeCount() {
        return 10;
    }

    /**
     * Maps item types to recycling buckets: 2→1, 1→2, 4 with a brick→3, 10→4, 11→5, 12→6, 14 top
     * header→8, other 14→9, and everything else to 0, which is the regular row getView builds in
     * its last branch.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType = 0;
        // An out-of-range or empty request returns the regular type instead of throwing.
        if (position >= this.items.size() || this.items.isEmpty()) {
            return 0;
        }
        ContentDrawerListItem item = (ContentDrawerListItem) this.items.get(position);
        int listItemType = item.getItemType();
        // Maps the item type to the view type used for recycling
        if (listItemType == 2) {
            itemType = 1;
        } else if (listItemType == 1) {
            itemType = 2;
        } else {
            // A section without a brick keeps type 0, so it is recycled with regular rows and
            // bound by getView's regular branch.
            if (listItemType == 4) {
                if (((ConfigSection) item).brick != null) {
                    itemType = 3;
                }
            } else if (listItemType == 10) {
                itemType = 4;
            } else if (listItemType == 11) {
                itemType = 5;
            } else if (listItemType == 12) {
                itemType = 6;
            } else if(listItemType == 14) {
                // Top and other search headers get separate types because they use different
                // layouts and holder classes; mixing them would make getView's tag cast fail.
                if( ((SearchResultHeader)item).type == SearchResultHeader$HeaderType.Top ) {
                    itemType = 8;
                } else {
                    itemType = 9;
                }

            }
        }
        return itemType;
    }

    /**
     * Starts with an empty list; rows come from setItems, addItem, insertItem or showLoadingItem.
     */
    public ContentDrawerListItemAdapter(FlipboardActivity activity) {
        this.items = null;
        this.activity = activity;
        // Fetches the inflater through the "layout_inflater" system service name, which is the
        // string behind the standard constant.
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.items = new ArrayList();
        // Read once here because getView needs it for every icon lookup.
        this.packageName = FlipboardManager.instance.appContext.getPackageName();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Builds or rebinds one row. For each type, a null convertView means inflating the layout and
     * caching its children in a holder on the view's tag; otherwise the holder is read back from
     * the tag. Every field a row shows is set again, because a recycled view still carries the
     * previous item's text, images and visibility.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertViewReal = convertView;
        // Out-of-range positions or an empty list return the given convertView unchanged, which
        // may be null.
        if (position < this.items.size() && !this.items.isEmpty()) {
            ContentDrawerListItem listItem = (ContentDrawerListItem) this.items.get(position);
            ViewHolderDefault holderDefault;
            if (listItem.getItemType() == 11) {
                FeedItem feed = (FeedItem) listItem;
                ViewHolderNotification holder = null;
                // Also inflates a new view when a recycled one has no tag, so the holder cast
                // below always has a holder to read.
                if (convertViewReal == null || convertViewReal.getTag() == null) {
                    convertViewReal = this.inflater.inflate(R.layout.list_item_notification, parent, false);
                    holder = new ViewHolderNotification();
                    holder.userBadge = (FLImageView) convertViewReal.findViewById(R.id.user_badge);
                    holder.message = (FLTextIntf) convertViewReal.findViewById(R.id.message);
                    holder.timestamp = (FLTextIntf) convertViewReal.findViewById(R.id.timestamp);
                    holder.imagePreview = (FLImageView) convertViewReal.findViewById(R.id.image_preview);
                    convertViewReal.setTag(holder);
                } else {
                    // Clears both images so a reused row does not show the previous notification's
                    // pictures while new ones load.
                    holder = (ViewHolderNotification) convertViewReal.getTag();
                    holder.userBadge.reset();
                    holder.imagePreview.reset();
                }
                if(feed.authorImage != null) {
                    holder.userBadge.setImage(feed.authorImage);
                }
                holder.message.setText(feed.text);
                // dateCreated is scaled by 1000 to get milliseconds; the long literal keeps the
                // product in long arithmetic.
                holder.timestamp.setText(JavaUtil.formatRelativeTime(this.activity, feed.dateCreated * 1000L));
                String urlBadge = null;
                // The preview shows the image of the first referring item; with no referring
                // items, or a null URL, the preview is hidden below.
                if (feed.referredByItems != null && !feed.referredByItems.isEmpty()) {
                    holder.imagePreview.setVisibility(View.VISIBLE);
                    urlBadge = feed.referredByItems.get(0).getImageUrl();
                }
                if (urlBadge != null) {
                    holder.imagePreview.setVisibility(View.VISIBLE);
                    holder.imagePreview.setImage(urlBadge);
                } else {
                    holder.imagePreview.setVisibility(View.GONE);
                }
            } else if (listItem.getItemType() == 12) {
                // The "more notes" row has no bound data, so a recycled view is returned as is.
                if (convertViewReal == null) {
                    convertViewReal = this.inflater.inflate(R.layout.list_item_morenotes, parent, false);
                }
            } else if (listItem.getItemType() == 1) {
                ViewHolderHeader holder;
                // A recycled header view carries a ViewHolderHeader, because only type-1 items map
                // to view type 2.
                if (convertViewReal != null) {
                    holder = (ViewHolderHeader) convertViewReal.getTag();
                } else {
                    convertViewReal = this.inflater.inflate(R.layout.list_item_header, parent, false);
                    holder = new ViewHolderHeader();
                    holder.title = (FLTextIntf) convertViewReal.findViewById(R.id.category_name);
                    convertViewReal.setTag(holder);
                }

                // Makes the title visible again, since the same view may have been hidden for a
                // signed-out Flipboard header earlier.
                holder.title.setVisibility(View.VISIBLE);
                String category = ((ContentDrawerListItemHeader) listItem).category;
                // A header whose category matches the localized Flipboard header string, in any
                // case, shows the user's Flipboard account name instead of its own title.
                if (category != null && category
                        .equalsIgnoreCase(this.activity.getResources().getString(R.string.header_flipboard))) {
                    User user = FlipboardManager.instance.user;
                    if (user.hasAccount("flipboard")) {
                        Account flipboardService = user.getAccount("flipboard");
                        String accountName = flipboardService.getName();
                        // Example: an account with an empty display name shows its service screen
                        // name instead.
                        if (TextUtils.isEmpty(accountName)) {
                            accountName = flipboardService.userService.screenname;
                        }
                        holder.title.setText(accountName);
                    } else {
                        holder.title.setVisibility(View.GONE);
                    }
                } else {
                    holder.title.setText(((ContentDrawerListItemHeader) listItem).title);
                }

            } else if (listItem.getItemType() == 2) {
                ViewHolderDefault holder;
                // Recycled default rows clear their image first so the old icon is gone before the
                // new one loads.
                if (convertViewReal != null) {
                    holder = (ViewHolderDefault) convertViewReal.getTag();
                    holder.image.reset();
                } else {
                    convertViewReal = this.inflater.inflate(R.layout.list_item_default, parent, false);
                    holder = new ViewHolderDefault();
                    convertViewReal.setTag(holder);
                    holder.image = (FLImageView) convertViewReal.findViewById(R.id.list_item_image);
                    holder.title = (FLTextIntf) convertViewReal.findViewById(R.id.list_item_title);
                    holder.description = (FLTextIntf) convertViewReal.findViewById(R.id.list_item_description);
                    holder.textContainer = (ViewGroup) convertViewReal.findViewById(R.id.text_container);
                    holder.wrapperContainer = (ViewGroup) convertViewReal.findViewById(R.id.wrapper_container);
                }

                FLImageView icon = holder.image;
                icon.setAlign(FLImageView.Align.FILL);
                // The value 0 is View.VISIBLE; setVisibilityIfChanged only acts when the
                // visibility differs.
                AndroidUtil.setVisibilityIfChanged(icon, 0);
                Object[] logArgs = new Object[1];
                logArgs[0] = listItem.getIcon();
                icon.setImage(listItem.getIcon());
                // Makes the icon a square whose side is the list item height; the params object is
                // changed in place and applied with the view's next layout.
                ViewGroup.LayoutParams params = icon.getLayoutParams();
                params.width = this.activity.getResources().getDimensionPixelSize(R.dimen.list_item_height);
                params.height = this.activity.getResources().getDimensionPixelSize(R.dimen.list_item_height);
                holder.title.setText(listItem.getName());
                holder.description.setText(listItem.getDescription());
            } else if (listItem.getItemType() == 4 && ((ConfigSection) listItem).brick != null) {
                ViewHolderBricks holder;
                if (convertViewReal != null) {
                    holder = (ViewHolderBricks) convertViewReal.getTag();
                } else {
                    convertViewReal = this.inflater.inflate(R.layout.list_item_bricks, parent, false);
                    holder = new ViewHolderBricks();
                    convertViewReal.setTag(holder);

                    // Each column layout uses the same child ids, so lookups go through the column
                    // container a, b or c to reach the right copy.
                    holder.firstImage = (FLImageView) convertViewReal.findViewById(R.id.container_a).findViewById(R.id.list_item_bricks_image);
                    holder.secondImage = (FLImageView) convertViewReal.findViewById(R.id.container_b).findViewById(R.id.list_item_bricks_image);
                    holder.thirdImage = (FLImageView) convertViewReal.findViewById(R.id.container_c).findViewById(R.id.list_item_bricks_image);
                    holder.firstTitle = (FLStaticTextView) convertViewReal.findViewById(R.id.container_a).findViewById(R.id.list_item_bricks_title);
                    holder.secondTitle = (FLStaticTextView) convertViewReal.findViewById(R.id.container_b).findViewById(R.id.list_item_bricks_title);
                    holder.thirdTitle = (FLStaticTextView) convertViewReal.findViewById(R.id.container_c).findViewById(R.id.list_item_bricks_title);
                    holder.firstAuthor = (FLStaticTextView) convertViewReal.findViewById(R.id.container_a).findViewById(R.id.list_item_bricks_author);
                    holder.secondAuthor = (FLStaticTextView) convertViewReal.findViewById(R.id.container_b).findViewById(R.id.list_item_bricks_author);
                    holder.thirdAuthor = (FLStaticTextView) convertViewReal.findViewById(R.id.container_c).findViewById(R.id.list_item_bricks_author);
                    holder.innerContainer = (LinearLayout) convertViewReal.findViewById(R.id.inner_container);
                    holder.secondContainer = (RelativeLayout) convertViewReal.findViewById(R.id.container_b);
                    holder.thirdContainer = (RelativeLayout) convertViewReal.findViewById(R.id.container_c);
                    holder.firstImage.setAlign(FLImageView.Align.FILL);
                    holder.secondImage.setAlign(FLImageView.Align.FILL);
                    holder.thirdImage.setAlign(FLImageView.Align.FILL);

                    holder.subheadContainer = convertViewReal.findViewById(R.id.threecolumn_subhead_container);
                    holder.subhead = (FLLabelTextView) convertViewReal.findViewById(R.id.threecolumn_subhead);

                    holder.firstTextContainer = convertViewReal.findViewById(R.id.container_a).findViewById(R.id.list_item_bricks_text_container);
                    holder.secondTextContainer = convertViewReal.findViewById(R.id.container_b).findViewById(R.id.list_item_bricks_text_container);
                    holder.thirdTextContainer = convertViewReal.findViewById(R.id.container_c).findViewById(R.id.list_item_bricks_text_container);

                    holder.firstOuterContainer = convertViewReal.findViewById(R.id.container_a).findViewById(R.id.outer_container);
                    holder.secondOuterContainer = convertViewReal.findViewById(R.id.container_b).findViewById(R.id.outer_container);
                    holder.thirdOuterContainer = convertViewReal.findViewById(R.id.container_c).findViewById(R.id.outer_container);
                }

                ConfigSection section = (ConfigSection) listItem;
                // Shows the subhead bar only for a non-empty subhead; otherwise both the label and
                // its container are hidden so no empty band is left.
                if (!TextUtils.isEmpty(section.subhead)) {
                    holder.subhead.setText(section.subhead);
                    holder.subhead.setVisibility(View.VISIBLE);
                    holder.subheadContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.subheadContainer.setVisibility(View.GONE);
                    holder.subhead.setVisibility(View.GONE);
                }

                // Resets before loading so a recycled brick never shows the previous section's
                // image.
                holder.firstImage.reset();
                holder.firstImage.setImage(section.brick.getImageURL());
                // Author is empty when the brick hides authors or no display name exists;
                // otherwise the name goes into the localized author format string.
                String author =
                        ((section.brick != null && !section.brick.showAuthor) || section.author == null
                                || section.author.authorDisplayName == null) ? "" : Format.format(
                                this.activity.getResources().getString(R.string.author), section.author.authorDisplayName);
                holder.firstAuthor.setText(author);
                // The title is blanked when the brick turns titles off.
                String title = (section.brick == null || section.brick.showTitle) ? section.title : "";
                holder.firstTitle.setText(title);

                // The first text container is shown if the brick shows an author or a title, and
                // is removed from layout when it shows neither.
                boolean showSubhead = section.brick.showAuthor || section.brick.showTitle;
                AndroidUtil.setVisibilityIfChanged(holder.firstTextContainer, showSubhead ? View.VISIBLE : View.GONE);

                // Sizing needs a measured parent and a known brick width; on the first pass, when
                // the parent is still 0 wide, the image keeps its current params.
                if (parent.getWidth() > 0 && section.brick.width > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.firstImage.getLayoutParams();
                    float containerWidth = parent.getWidth() - (holder.innerContainer.getPaddingLeft() + holder.innerContainer.getPaddingRight());
                    float brickWidth = (float) section.brick.width;
                    float brickHeight = (float) section.brick.height;
                    // The brick is scaled to fill the padded inner width while keeping its aspect
                    // ratio. Example: parent 480 wide with 16 padding on each side gives 448; a
                    // 224×112 brick gives scale 2.0 and a 448×224 image.
                    float scale = containerWidth / brickWidth;

                    if (params == null) {
                        params = new RelativeLayout.LayoutParams(Math.round(brickWidth * scale),
                                Math.round(brickHeight * scale));
                    } else {
                        params.width = Math.round(brickWidth * scale);
                        params.height = Math.round(brickHeight * scale);
                    }
                    holder.firstImage.setLayoutParams(params);
                    holder.firstOuterContainer.setTag(listItem);
                }

                // A dual brick splits the row into two columns showing the brick and its child,
                // and the third column is removed from layout.
                if(section.brick.isDualBrick()){
                    DualBrick dualBrick = (DualBrick) section.brick;
                    if(dualBrick.childBrick != null) {
                        int width = holder.firstImage.getLayoutParams().width;
                        int height = holder.firstImage.getLayoutParams().height;
                        // Each half takes half the scaled size in both directions. Example: a
                        // 448×224 first image becomes 224×112, and the second image gets the same
                        // size.
                        if (width > 0 && height > 0) {
                            holder.firstImage.getLayoutParams().width = width/2;
                            holder.firstImage.getLayoutParams().height = height/2;
                            Object[] logArgs = new Object[1];
                            logArgs[0] = holder.secondImage.getPaddingLeft();
                            holder.secondImage.getLayoutParams().width = width/2;
                            holder.secondImage.getLayoutParams().height = height/2;
                        }

                        holder.secondImage.reset();
                        holder.secondImage.setImage(dualBrick.childBrick.getImageURL());
                        AndroidUtil.setVisibilityIfChanged(holder.secondImage, View.VISIBLE);

                        AndroidUtil.setVisibilityIfChanged(holder.secondContainer, View.VISIBLE);
                        AndroidUtil.setVisibilityIfChanged(holder.thirdContainer, View.GONE);

                        holder.secondAuthor.setText(getAuthorText(dualBrick.childBrick));
                        holder.secondTitle.setText(getTitleText(dualBrick.childBrick));

                        boolean showChildSubhead = dualBrick.childBrick.showAuthor || dualBrick.childBrick.showTitle;
                        AndroidUtil.setVisibilityIfChanged(holder.secondTextContainer, showChildSubhead ? View.VISIBLE : View.GONE);
                        // Stores the child's section on the second column's tag, just as the first
                        // column holds the row's item, so code reading the tag can tell which
                        // section a column stands for.
                        holder.secondOuterContainer.setTag(dualBrick.childBrick.section);
                    }else{
                        AndroidUtil.setVisibilityIfChanged(holder.secondContainer, View.GONE);
                        AndroidUtil.setVisibilityIfChanged(holder.thirdContainer, View.GONE);
                    }
                }else if(section.brick.isTripleBrick()){
                    // Clears any click listener left on the row view before the triple layout is
                    // bound.
                    convertViewReal.setOnClickListener(null);

                    int width = holder.firstImage.getLayoutParams().width;
                    int height = holder.firstImage.getLayoutParams().height;
                    // Each column takes a third of the scaled width and a third of the height
                    // minus a divider. Example: 448×224 with a divider of 2 gives 149×72 for all
                    // three images.
                    if (width > 0 && height > 0) {
                        holder.firstImage.getLayoutParams().width = width/3;
                        holder.firstImage.getLayoutParams().height = height/3 - this.activity.getResources().getDimensionPixelSize(R.dimen.drawer_divider_height);
                        holder.thirdImage.getLayoutParams().width = holder.secondImage.getLayoutParams().width = holder.firstImage.getLayoutParams().width;
                        holder.thirdImage.getLayoutParams().height = holder.secondImage.getLayoutParams().height = holder.firstImage.getLayoutParams().height;
                    }
                    TripleBrick tripleBrick = (TripleBrick) section.brick;
                    // With both extra columns present, all three columns are filled with their own
                    // images, text and section tags.
                    if (tripleBrick.secondColumn != null && tripleBrick.thirdColumn != null) {
                        holder.secondImage.reset();
                        holder.secondImage.setImage(tripleBrick.secondColumn.getImageURL());

                        holder.thirdImage.reset();
                        holder.thirdImage.setImage(tripleBrick.thirdColumn.getImageURL());

                        AndroidUtil.setVisibilityIfChanged(holder.secondImage, View.VISIBLE);
                        AndroidUtil.setVisibilityIfChanged(holder.thirdImage, View.VISIBLE);
                        AndroidUtil.setVisibilityIfChanged(holder.secondContainer, View.VISIBLE);
                        AndroidUtil.setVisibilityIfChanged(holder.thirdContainer, View.VISIBLE);

                        holder.secondAuthor.setText(getAuthorText(tripleBrick.secondColumn));
                        holder.secondTitle.setText(getTitleText(tripleBrick.secondColumn));
                        holder.thirdAuthor.setText(getAuthorText(tripleBrick.thirdColumn));
                        holder.thirdTitle.setText(getTitleText(tripleBrick.thirdColumn));


                        showSubhead = tripleBrick.secondColumn.showAuthor || tripleBrick.secondColumn.showTitle;
                        AndroidUtil.setVisibilityIfChanged(holder.secondTextContainer, showSubhead ? View.VISIBLE : View.GONE);
                        boolean showSubheadThird = tripleBrick.thirdColumn.showAuthor || tripleBrick.thirdColumn.showTitle;
                        AndroidUtil.setVisibilityIfChanged(holder.thirdTextContainer, showSubheadThird ? View.VISIBLE : View.GONE);

                        holder.secondOuterContainer.setTag(tripleBrick.secondColumn.section);
                        holder.thirdOuterContainer.setTag(tripleBrick.thirdColumn.section);

                    } else if (tripleBrick.secondColumn != null) {
                        holder.secondImage.reset();
                        holder.secondImage.setImage(tripleBrick.secondColumn.getImageURL());
                        AndroidUtil.setVisibilityIfChanged(holder.secondImage, View.VISIBLE);
                        AndroidUtil.setVisibilityIfChanged(holder.thirdImage, View.INVISIBLE);
                        AndroidUtil.setVisibilityIfChanged(holder.secondContainer, View.VISIBLE);
                        AndroidUtil.setVisibilityIfChanged(holder.thirdContainer, View.INVISIBLE);

                        holder.secondAuthor.setText(getAuthorText(tripleBrick.secondColumn));
                        holder.secondTitle.setText(getTitleText(tripleBrick.secondColumn));

                        showSubhead = tripleBrick.secondColumn.showAuthor || tripleBrick.secondColumn.showTitle;
                        AndroidUtil.setVisibilityIfChanged(holder.secondTextContainer, showSubhead ? View.VISIBLE : View.GONE);

                        holder.secondOuterContainer.setTag(tripleBrick.secondColumn.section);
                    } else {
                        holder.secondImage.reset();
                        holder.thirdImage.reset();
                        AndroidUtil.setVisibilityIfChanged(holder.secondImage, View.INVISIBLE);
                        AndroidUtil.setVisibilityIfChanged(holder.thirdImage, View.INVISIBLE);
                        AndroidUtil.setVisibilityIfChanged(holder.secondContainer, View.INVISIBLE);
                        AndroidUtil.setVisibilityIfChanged(holder.thirdContainer, View.INVISIBLE);
                    }
                }else {
                    AndroidUtil.setVisibilityIfChanged(holder.secondContainer, View.GONE);
                    AndroidUtil.setVisibilityIfChanged(holder.thirdContainer, View.GONE);
                }
            } else if (listItem.getItemType() == 10) {
                Object[] logArgs = new Object[2];
                logArgs[0] = convertViewReal;
                logArgs[1] = convertViewReal != null ? convertViewReal.getTag() : null;
                ViewHolderDefault guideHolder;
                // A recycled guide view is reused only if its stats container already has a width;
                // a view that was never laid out is replaced by a fresh inflation.
                if (convertViewReal == null
                        || ((ViewHolderDefault) convertViewReal.getTag()).wrapperContainer.getWidth() <= 0) {
                    convertViewReal = this.inflater.inflate(R.layout.list_item_mtext, parent, false);
                    guideHolder = new ViewHolderDefault();
                    convertViewReal.setTag(guideHolder);
                    guideHolder.title = (FLTextIntf) convertViewReal.findViewById(R.id.list_item_title);
                    guideHolder.description = (FLTextIntf) convertViewReal.findViewById(R.id.list_item_description);
                    guideHolder.wrapperContainer = (ViewGroup) convertViewReal.findViewById(R.id.stats_container);
                } else {
                    guideHolder = (ViewHolderDefault) convertViewReal.getTag();
                }
                guideHolder.title.setText(listItem.getTitle());
                guideHolder.description.setText(listItem.getDescription());
                // A new click handler, given this adapter, is attached on every bind.
                guideHolder.wrapperContainer.setOnClickListener(new ContentDrawerListItemAdapterContentGuidesClick(this));

                Object[] widthLogArgs = new Object[2];
                widthLogArgs[0] = parent.getWidth();
                widthLogArgs[1] = guideHolder.wrapperContainer.getWidth();
                // Once the parent has a width but the container still has none, it gets
                // full-width, wrap-content list params and asks for a new layout.
                if (parent.getWidth() > 0 && guideHolder.wrapperContainer.getWidth() == 0) {
                    guideHolder.wrapperContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    guideHolder.wrapperContainer.requestLayout();
                }
            } else if (listItem.getItemType() == 14) {
                // Top search headers show the result title with the service's icon; other search
                // headers use the plain header layout.
                if( ((SearchResultHeader)listItem).type == SearchResultHeader$HeaderType.Top){

                    ViewHolderSearchResultHeader holder;

                    if (convertViewReal != null) {
                        holder = (ViewHolderSearchResultHeader) convertViewReal.getTag();
                    } else {
                        convertViewReal = this.inflater.inflate(R.layout.list_item_content_search_result_top_header, parent, false);
                        holder = new ViewHolderSearchResultHeader();
                        holder.icon = (FLImageView) convertViewReal.findViewById(R.id.image);
                        holder.title = (FLTextIntf) convertViewReal.findViewById(R.id.category_name);
                        convertViewReal.setTag(holder);
                    }


                    holder.title.setText(((SearchResultHeader) listItem).title);

                    // The icon is hidden when the service has no config or the config has no icon.
                    ConfigService serviceConfig = FlipboardManager.instance.getConfigService(((SearchResultHeader) listItem).service);
                    if(serviceConfig != null && serviceConfig.getIcon() != null){
                        holder.icon.setImage(serviceConfig.getIcon());
                        holder.icon.setVisibility(View.VISIBLE);
                    }else{
                        holder.icon.setVisibility(View.GONE);
                    }

                }else{
                    ViewHolderSearchResultSubHeader holder;
                    if (convertViewReal != null) {
                        holder = (ViewHolderSearchResultSubHeader) convertViewReal.getTag();
                    } else {
                        convertViewReal = this.inflater.inflate(R.layout.list_item_header, parent, false);
                        holder = new ViewHolderSearchResultSubHeader();
                        holder.title = (FLTextIntf) convertViewReal.findViewById(R.id.category_name);
                        convertViewReal.setTag(holder);
                    }

                    // Drops the category list prefix from the title. Example: title "Sports
                    // Football" with categoryList "Sports" shows "Football".
                    String tittle = ((SearchResultHeader) listItem).title;

                    if(tittle.startsWith(((SearchResultHeader)listItem).categoryList) ){
                        tittle = tittle.substring(((SearchResultHeader)listItem).categoryList.length()).trim();
                    }

                    holder.title.setText(tittle);

                }

            } else {
                // Regular rows cover view type 0. A recycled view here holds the holder built by
                // bindRegularViewHolder, and its image is reset before rebinding.
                if (convertViewReal != null) {
                    holderDefault = (ViewHolderDefault) convertViewReal.getTag();
                    holderDefault.image.reset();
                } else {
                    convertViewReal = this.inflater.inflate(R.layout.list_item_regular, parent, false);
                    bindRegularViewHolder(convertViewReal);
                    holderDefault = (ViewHolderDefault) convertViewReal.getTag();
                }

                FLTextIntf titleText = holderDefault.title;
                FLTextIntf descriptionText = holderDefault.description;
                FLImageView icon = holderDefault.image;
                icon.setAlign(FLImageView.Align.FILL);

                // The holder fields come from findViewById and are null when the layout lacks that
                // view, hence the checks before each use.
                if (titleText != null) {
                    titleText.setText(listItem.getName());
                    // Disabled items take the disabled text color; the color is set on every bind
                    // so a recycled row does not keep the previous item's color.
                    titleText.setTextColor(this.activity.getResources().getColor(
                            listItem.isDisabled() ? R.color.disabled_text : R.color.enabled_text));
                }
                if (descriptionText != null) {
                    // A null or empty description removes the description view so the title is not
                    // pushed off center by an empty line.
                    if (listItem.getDescription() == null || listItem.getDescription().isEmpty()) {
                        AndroidUtil.setTextIntfVisibility(descriptionText, View.GONE);
                    } else {
                        AndroidUtil.setTextIntfVisibility(descriptionText, View.VISIBLE);
                        descriptionText.setText(listItem.getDescription());
                    }
                }

                if (icon != null && listItem.getIcon() != null) {
                    AndroidUtil.setVisibilityIfChanged(icon, View.VISIBLE);

                    // An icon string is first tried as a drawable name in this package;
                    // getIdentifier returns 0 when there is no such drawable.
                    int iconResID = this.activity.getResources().getIdentifier(listItem.getIcon(), "drawable",
                            this.packageName);
                    if (iconResID != 0) {
                        icon.setBitmap(iconResID);
                    } else {
                        String iconString = listItem.getIcon();
                        if (iconString != null) {
                            // Otherwise only values starting with "http" are loaded as remote
                            // images, with the item's clipRound flag; any other value hides the
                            // icon.
                            if (iconString.startsWith("http")) {
                                icon.setImage(iconString);
                                icon.setClipRound(((ContentDrawerListItemBase) listItem).clipRound);
                            } else {
                                icon.reset();
                                icon.setVisibility(View.GONE);
                            }
                        } else if (listItem instanceof ConfigSection) {
                            ConfigSection configSection = (ConfigSection) listItem;
                            if (configSection.remoteid != null) {
                                ConfigService serviceConfigSection = FlipboardManager.instance
                                        .getConfigService(String.valueOf(configSection.remoteid));
                                icon.setImage(serviceConfigSection.getIcon());
                            } else {
                                icon.reset();
                                icon.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Sets the icon to the drawer icon size; these params are changed in place and
                    // take effect on the next layout.
                    ViewGroup.LayoutParams params = icon.getLayoutParams();
                    params.width = this.activity.getResources().getDimensionPixelSize(R.dimen.drawer_icon_size);
                    params.height = this.activity.getResources().getDimensionPixelSize(R.dimen.drawer_icon_size);
                } else {
                    AndroidUtil.setVisibilityIfChanged(icon, View.GONE);
                }

                FLTextIntf titleSuffix = holderDefault.titleSuffix;
                if (titleSuffix != null) {
                    // A null suffix still clears the text so a recycled row does not keep the
                    // previous item's suffix.
                    String suffix = listItem.getTitleSuffix();
                    if (suffix != null) {
                        titleSuffix.setText(suffix);
                    } else {
                        titleSuffix.setText(null);
                    }
                }

                // The item's service is looked up through String.valueOf, so a null service is
                // passed as the text "null".
                ConfigService serviceConfigNormal = FlipboardManager.instance
                        .getConfigService(String.valueOf(listItem.getService()));
                FLImageView firstVerifiedBadge = holderDefault.verifiedBadge;
                if (firstVerifiedBadge != null) {
                    // The verified badge needs both the verified flag and a service, and shows
                    // that service's verified image or its default.
                    if (listItem.isVerified() && listItem.getService() != null) {
                        firstVerifiedBadge.setImage(serviceConfigNormal.getVerifiedImageURLOrDefault());
                        AndroidUtil.setVisibilityIfChanged(firstVerifiedBadge, View.VISIBLE);
                    } else {
                        AndroidUtil.setVisibilityIfChanged(firstVerifiedBadge, View.GONE);
                    }
                }
                FLTextIntf unreadBadge = holderDefault.unreadCount;
                // Unread counts appear only for services that support them and only when above
                // zero.
                if (serviceConfigNormal.supportsUnreadCounts) {
                    if (listItem.getUnreadCount() > 0) {
                        // Counts are capped for display: 42 shows "42", 999 shows "999", and 1000
                        // or more shows "999+".
                        unreadBadge
                                .setText(listItem.getUnreadCount() < 1000 ? Integer.toString(listItem.getUnreadCount())
                                        : "999+");
                        AndroidUtil.setTextIntfVisibility(unreadBadge, View.VISIBLE);
                    } else {
                        AndroidUtil.setTextIntfVisibility(unreadBadge, View.GONE);
                    }
                } else {
                    AndroidUtil.setTextIntfVisibility(unreadBadge, View.GONE);
                }
                // Runs after all icon handling, so an item that hides its image hides it even when
                // an icon was just loaded.
                if (listItem.hideImageURL()) {
                    AndroidUtil.setVisibilityIfChanged(icon, View.GONE);
                }

                // Animate editing handle
                if (this.editMode && listItem.canEdit()) {
                    // Animates only on the change from GONE to VISIBLE, so rows that are already
                    // showing the controls do not replay the slide on every rebind.
                    if (holderDefault.deleteButton.getVisibility() == View.GONE) {
                        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

                        // Ok, first, animate in the delete button
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holderDefault.deleteButton.getLayoutParams();
                        int edge = holderDefault.deleteButton.getDrawable().getIntrinsicWidth();
                        // The delete button starts one button width plus its left margin off to
                        // the left. Example: a 48-pixel drawable with an 8-pixel margin starts at
                        // -56 and slides to 0 over 200 ms.
                        TranslateAnimation slide = new TranslateAnimation(-edge - params.leftMargin, 0, 0, 0);
                        slide.setDuration(200);
                        slide.setInterpolator(interpolator);
                        holderDefault.deleteButton.startAnimation(slide);
                        holderDefault.deleteButton.setVisibility(View.VISIBLE);

                        // Animate in the drag handle
                        ViewGroup.MarginLayoutParams handleParams = (ViewGroup.MarginLayoutParams) holderDefault.dragHandle.getLayoutParams();
                        int handleEdge = holderDefault.dragHandle.getDrawable().getIntrinsicWidth();
                        // The drag handle enters from the right by its own width plus right
                        // margin, mirroring the delete button.
                        slide = new TranslateAnimation(handleParams.rightMargin + handleEdge, 0, 0, 0);
                        slide.setDuration(200);
                        slide.setInterpolator(interpolator);
                        holderDefault.dragHandle.startAnimation(slide);
                        holderDefault.dragHandle.setVisibility(View.VISIBLE);

                        // Slide the rest of the stuff by the delete button's width
                        slide = new TranslateAnimation(-edge - params.leftMargin, 0, 0, 0);
                        slide.setDuration(200);
                        slide.setInterpolator(interpolator);
                        holderDefault.textContainer.startAnimation(slide);

                        // Animate the imageview
                        if (listItem.getIcon() != null) {
                            slide = new TranslateAnimation(-edge - params.leftMargin, 0, 0, 0);
                            slide.setDuration(200);
                            slide.setInterpolator(interpolator);
                            holderDefault.image.startAnimation(slide);
                        }
                    }

                    // Make sure we have the right item associated
                    holderDefault.deleteButton.setTag(listItem);
                } else {
                    // Leaving edit mode reverses the slides only for rows whose delete button is
                    // still visible.
                    if (holderDefault.deleteButton.getVisibility() == View.VISIBLE) {
                        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

                        // Ok, first animate out the delete button
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holderDefault.deleteButton.getLayoutParams();
                        int edge = holderDefault.deleteButton.getDrawable().getIntrinsicWidth();
                        TranslateAnimation slide = new TranslateAnimation(0, -edge - params.leftMargin, 0, 0);
                        slide.setDuration(200);
                        slide.setInterpolator(interpolator);
                        holderDefault.deleteButton.startAnimation(slide);
                        holderDefault.deleteButton.setVisibility(View.GONE);

                        // Animate out the drag handle
                        ViewGroup.MarginLayoutParams handleParams = (ViewGroup.MarginLayoutParams) holderDefault.dragHandle.getLayoutParams();
                        int handleEdge = holderDefault.dragHandle.getDrawable().getIntrinsicWidth();
                        slide = new TranslateAnimation(0, handleParams.rightMargin + handleEdge, 0, 0);
                        slide.setDuration(200);
                        slide.setInterpolator(interpolator);
                        holderDefault.dragHandle.startAnimation(slide);
                        holderDefault.dragHandle.setVisibility(View.GONE);

                        // Slide the rest of the stuff by the delete button's width
                        slide = new TranslateAnimation(params.leftMargin + edge, 0, 0, 0);
                        slide.setDuration(200);
                        slide.setInterpolator(interpolator);
                        holderDefault.textContainer.startAnimation(slide);

                        // Animate the imageview
                        if (listItem.getIcon() != null) {
                            slide = new TranslateAnimation(params.leftMargin + edge, 0, 0, 0);
                            slide.setDuration(200);
                            slide.setInterpolator(interpolator);
                            holderDefault.image.startAnimation(slide);
                        }
                    }
                }
            }
            // INVISIBLE keeps the row's height, so the list layout does not shift for hidden
            // items.
            if (listItem.isInvisible()) {
                AndroidUtil.setVisibilityIfChanged(convertViewReal, View.INVISIBLE);
            } else {
                AndroidUtil.setVisibilityIfChanged(convertViewReal, View.VISIBLE);
            }
        }
        return convertViewReal;
    }

    /**
     * Builds a column's author line in the same way as the first column, but takes the author from
     * the brick's own section; any missing part gives an empty string.
     */
    private String getAuthorText(ConfigBrick brick) {
        String authorText = (!brick.showAuthor || brick.section == null || brick.section.author == null
                || brick.section.author.authorDisplayName == null) ? "" : Format.format(
                this.activity.getResources().getString(R.string.author), brick.section.author.authorDisplayName);
        return authorText;
    }

    /**
     * A column's title is its section's title when the brick shows titles and has a section,
     * otherwise empty.
     */
    private static String getTitleText(ConfigBrick brick) {
        String titleText = (brick.showTitle && brick.section != null) ? brick.section.title : "";
        return titleText;
    }

    /**
     * Fills a ViewHolderDefault from the regular row layout and stores it on the view's tag;
     * getView reads it back from the tag right after calling this.
     */
    private void bindRegularViewHolder(View parent) {
        ViewHolderDefault holder = new ViewHolderDefault();
        parent.setTag(holder);
        holder.title = (FLTextIntf) parent.findViewById(R.id.list_item_title);
        holder.titleSuffix = (FLTextIntf) parent.findViewById(R.id.list_item_title_suffix);
        holder.description = (FLTextIntf) parent.findViewById(R.id.list_item_description);
        holder.verifiedBadge = (FLImageView) parent.findViewById(R.id.list_item_verified);
        holder.image = (FLImageView) parent.findViewById(R.id.list_item_image);

        holder.deleteButton = (ImageButton) parent.findViewById(R.id.list_item_delete);
        holder.dragHandle = (ImageView) parent.findViewById(R.id.list_item_drag_handle);
        holder.unreadCount = (FLTextIntf) parent.findViewById(R.id.tv_unread_count);
        holder.textContainer = (ViewGroup) parent.findViewById(R.id.text_container);
        holder.wrapperContainer = (ViewGroup) parent.findViewById(R.id.wrapper_container);
    }

    /**
     * Appends a placeholder row titled with the loading string; a second call while one is shown
     * adds nothing.
     */
    public final void showLoadingItem() {
        checkUiThread();
        if (this.loadingItem == null) {
            this.loadingItem = new SectionListItem();
            this.loadingItem.setTitle(this.activity.getString(R.string.list_item_loading));
            this.items.add(this.loadingItem);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the placeholder and clears the field so showLoadingItem can add one again later.
     */
    public final void hideLoadingItem() {
        checkUiThread();
        if (this.loadingItem != null) {
            this.items.remove(this.loadingItem);
            this.loadingItem = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Headers (types 1 and 14), the loading placeholder and out-of-range positions cannot be
     * selected; all other rows can.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean enabled = false;
        if (position >= this.items.size() || this.items.isEmpty()) {
            return false;
        }
        ContentDrawerListItem item = (ContentDrawerListItem) this.items.get(position);
        if (item == this.loadingItem) {
            return false;
        }
        if (item.getItemType() != 1 && item.getItemType() != 14 ) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Appends at the end; duplicates are allowed, since no check is made.
     */
    public final void addItem(ContentDrawerListItem item) {
        checkUiThread();
        this.items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry equal to the item and returns its former index, or -1 with no change
     * notification when it is absent.
     */
    public final int removeItem(ContentDrawerListItem item) {
        checkUiThread();
        int removedItemPosition = this.items.indexOf(item);
        if (removedItemPosition >= 0) {
            this.items.remove(removedItemPosition);
            notifyDataSetChanged();
        }
        return removedItemPosition;
    }

    /**
     * Inserts before the given position; ArrayList throws for positions below 0 or above the
     * current size.
     */
    public final void insertItem(int position, ContentDrawerListItem item) {
        checkUiThread();
        this.items.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the given list, optionally filtered to folders, and works on a copy
     * so the caller's list is never changed.
     */
    public final void setItems(List<ContentDrawerListItem> list) {
        checkUiThread();
        if (list != null) {
            // Example: with filterFolders on and tracked tasks off, a section and a folder with no
            // remote id are dropped and only folders with a remote id remain.
            if (this.filterFolders) {
                List<ContentDrawerListItem> allItems = new ArrayList<ContentDrawerListItem>(list);
                list = new ArrayList<ContentDrawerListItem>();
                for (ContentDrawerListItem item : allItems) {
                    if ((item instanceof ConfigFolder) && (((ConfigFolder) item).remoteid != null || FlipboardManager.instance.useTrackedTasks)) {
                        list.add(item);
                    }
                }
            }

            // Clears and refills the existing list instead of swapping in the caller's, so the
            // adapter keeps owning its list.
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        } else {
            // A null list is logged and ignored, leaving the current rows unchanged.
            Log.mainLog.warn("Tried to setItems to a null list in content drawer, ignoring", new Object[0]);
        }
    }

    /**
     * Throws a RuntimeException when called from any thread other than the main looper's thread,
     * so list changes and notifyDataSetChanged happen only where the list view reads them.
     */
    private static void checkUiThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("Only the UI thread is allowed to do this");
        }
    }

    /**
     * Only records the flag; rows change when getView next rebinds them, so the caller must
     * refresh the list for the slide animations to run.
     */
    @Override
    public final void setEditing(boolean edit) {
        this.editMode = edit;
    }
}
