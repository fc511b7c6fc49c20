/*
 * A single table-of-contents page: a grid of section tiles, plus a header with the account, a page
 * indicator and the connectivity state, and pen-hover section previews. While the page is attached
 * to a window it registers a network observer and a user observer. Their callbacks post to the
 * main thread to update the no-internet view and the account header. setSections reconciles the
 * grid with a section-to-tile map that is shared across pages, and it can move tiles between page
 * grids. Hovering a tile for half a second grows a preview over it. Each preview stays in
 * sectionPreviews until it is removed, so onMeasure and onLayout keep sizing and placing it around
 * its anchor even while it shrinks out.
 */
package flipboard.gui.toc;

import flipboard.service.User$Message;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewIntf;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar$FLActionBarButtonStyle;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.samsung.spen.OnSamsungViewListener;
import flipboard.samsung.spen.TOCSectionPreview;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import flipboard.samsung.spen.TOCSectionPreview$SectionPreviewItem;

public class TOCPage extends FLRelativeLayout implements FLViewIntf, OnSamsungViewListener {
    static Log tileLog = Log.getLogger("tileflips");
    static Log sectionPreviewLog = Log.getLogger("sectionpreview");

    /**
     * Owning TOC view, set through setTocView; used to list sibling pages, to check edit mode for
     * new tiles, and handed to each preview.
     */
    protected TOCView tocView;
    /**
     * Compared against sibling pages' numbers in PageOffsetRunnable and shown in the page
     * indicator.
     */
    protected int pageNumber;
    protected int pageCount;
    protected int maxTiles;

    private FLTextView accountNameView;
    private FLLabelTextView pagesLabel;
    private FLImageView accountIconView;
    protected DynamicGridLayout gridLayout;
    protected TOCSearchBoxContainer searchBox;
    /**
     * Extra tile that exists only while this page is marked last; setSections moves it after the
     * section tiles.
     */
    protected TileContainer$MoreTileContainer moreTileContainer;
    /**
     * The preview currently shown or growing, or null when there is none; a preview being hidden
     * is no longer referenced here but is still held in sectionPreviews.
     */
    protected TOCSectionPreview sectionPreview;
    /**
     * Every preview still attached to this page, including ones in the middle of their removal
     * delay; sizes and positions are applied to all of them.
     */
    protected final List<TOCSectionPreview> sectionPreviews = new ArrayList<TOCSectionPreview>();
    protected ImageView shadowView;
    protected FLTextIntf pageIndicator;
    /**
     * Must be found in onFinishInflate before updateNoInternetView runs, because that method uses
     * it without a null check; connectedView may be absent.
     */
    View noInternetView;
    View connectedView;
    /**
     * Both observers are non-null only between attach and detach.
     */
    private Observer<NetworkManager, Boolean, Boolean> connectionObserver;
    private Observer<User, User$Message, Object> userObserver;

    /**
     * PageOffsetRunnable, which is handed to runInBackground, iterates this list while setSections
     * changes it on the UI thread; a copy-on-write list lets each iteration work over a snapshot.
     */
    final CopyOnWriteArrayList<Section> sections = new CopyOnWriteArrayList<Section>();

    // slides the top shadow out to the right
    static void slideShadowOut(TOCPage page) {
        // Moves from an x offset of zero to one full width of the view, with y unchanged; because
        // fill-after is not set, the shadow returns to its place after 300 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        page.shadowView.startAnimation(animation);
    }

    public TOCPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh observer is registered on each attach and unregistered on detach, so reattaching
        // a page does not leave two live registrations.
        connectionObserver = new ConnectionObserver(this);
        NetworkManager.sharedInstance.addConnectionObserver(connectionObserver);
        // Applies the current state at once, because the observer only reacts to later
        // notifications.
        updateNoInternetView(NetworkManager.sharedInstance.isUsable());
        this.userObserver = new UserObserver(this);
        FlipboardManager.instance.user.addObserver(userObserver);
    }

    /**
     * Shows exactly one of the connected and no-internet views. It requires noInternetView to have
     * been looked up already. ConnectionRunnable calls it on the main thread.
     */
    public final void updateNoInternetView(boolean isUsable) {
        new StringBuilder("Updating the no-internet view on page ").append(pageNumber);
        FlipboardManager.doNothing();
        if (isUsable) {
            if (connectedView != null) {
                connectedView.setVisibility(View.VISIBLE);
            }
            noInternetView.setVisibility(View.GONE);
        } else {
            if (connectedView != null) {
                connectedView.setVisibility(View.GONE);
            }
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null checks make a detach without a prior attach, or a second detach, do nothing.
        if (connectionObserver != null) {
            NetworkManager.sharedInstance.removeConnectionObserver(connectionObserver);
            connectionObserver = null;
        }
        if (userObserver != null) {
            FlipboardManager.instance.user.removeObserver(this.userObserver);
            this.userObserver = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Only restores visibility when focus is gained; losing focus changes nothing here.
        if (hasWindowFocus) {
            if (shadowView != null) {
                shadowView.setVisibility(VISIBLE);
            }
            if (searchBox != null) {
                searchBox.setVisibility(VISIBLE);
            }
        }
    }

    @SuppressWarnings("hiding")
    public void setTocView(TOCView tocView) {
        this.tocView = tocView;
    }

    @Override
    protected void onFinishInflate() {
        // Grid size and top padding are set only while gridLayout is still unset; the gap setup
        // and view lookups after this block run on every call.
        if (gridLayout == null) {
            gridLayout = (DynamicGridLayout) findViewById(R.id.dynamic_grid_layout);

            if (FlipboardApplication.instance.tvMode) {
                // This is a fixed size grid
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Both dimensions come from resources, and the two values swap argument
                    // positions between portrait and landscape.
                    gridLayout.setGridSize(getResources().getInteger(R.integer.toc_grid_columns), getResources().getInteger(R.integer.toc_grid_rows));
                } else {
                    gridLayout.setGridSize(getResources().getInteger(R.integer.toc_grid_rows), getResources().getInteger(R.integer.toc_grid_columns));
                }

                searchBox = (TOCSearchBoxContainer) findViewById(R.id.toc_search);
                if (searchBox != null) {
                    searchBox.setClickable(true);
                    searchBox.setOnClickListener(new TOCPage$SearchBoxOnClickListener(this));
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Outside TV mode the grid is fixed: portrait passes (3, 2), landscape passes
                    // (2, 3), six tiles either way.
                    gridLayout.setGridSize(3, 2);
                } else {
                    gridLayout.setGridSize(2, 3);
                }
            }

            if (FlipboardApplication.instance.tvMode) {
                int padding = getResources().getDimensionPixelSize(R.dimen.toc_tile_padding);
                gridLayout.setPadding(0, (int) padding, 0, 0);
            } else {
                // Top padding is 1.5 times the tile padding, truncated; for example 10 px becomes
                // 15 and 7 px becomes 10.
                int padding = (int) (1.5 * getResources().getDimensionPixelSize(R.dimen.toc_tile_padding));
                gridLayout.setPadding(0, padding, 0, 0);
            }
        }

        int padding = getResources().getDimensionPixelSize(R.dimen.toc_tile_padding);
        // The same tile padding serves as both the column gap and the row gap.
        gridLayout.columnGap = padding;
        gridLayout.rowGap = padding;
        pageIndicator = (FLTextIntf) findViewById(R.id.page_number);
        if (pageIndicator != null) {
            Object[] args = { pageNumber, pageCount };
            // Formats the indicator from pageNumber and pageCount as they stand now; setPageInfo
            // refreshes it when they change.
            pageIndicator.setText(Format.format(getContext().getString(R.string.page_number_indicator), args));
        }
        connectedView = findViewById(R.id.connected);
        noInternetView = findViewById(R.id.no_internet_connection);
        // noInternetView has to be assigned on the previous line before this call, since
        // updateNoInternetView dereferences it unconditionally.
        updateNoInternetView(NetworkManager.sharedInstance.isUsable());

        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity act = (Activity) getContext();
        FLActionBar actionBar = (FLActionBar) findViewById(R.id.action_bar);
        if (actionBar != null) {
            // The menu is built from two resources in order, the common secondary-screen items and
            // then the home items, with each item's placement adjusted after its resource is
            // inflated.
            FLActionBarMenu actionBarMenu = new FLActionBarMenu(act);
            MenuInflater menuInflater = act.getMenuInflater();
            menuInflater.inflate(R.menu.menu_items_common_secondary_screens, actionBarMenu);
            FLActionBarMenuItem home = actionBarMenu.findItemById(R.id.action_bar_home);
            home.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            FLActionBarMenuItem share = actionBarMenu.findItemById(R.id.action_bar_share);
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            act.getMenuInflater().inflate(R.menu.menu_items_home, actionBarMenu);

            // Set display attributes of menu items for global menu
            FLActionBarMenuItem settings = actionBarMenu.findItemById(R.id.action_bar_settings);
            settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            FLActionBarMenuItem help = actionBarMenu.findItemById(R.id.action_bar_help_feedback);
            help.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            help.enabled = FlipboardManager.isChinaBuild;
            actionBar.setMenu(actionBarMenu);

            actionBar.setOverflowButtonStyle(FLActionBar$FLActionBarButtonStyle.SMALL_GRAY);
        }

        // find views for the user info
        accountNameView = (FLTextView) findViewById(R.id.toc_title);
        pagesLabel = (FLLabelTextView) findViewById(R.id.user_pages);
        accountIconView = (FLImageView) findViewById(R.id.toc_icon);

        shadowView = (ImageView) findViewById(R.id.top_shadow);

        // Runs after the header views are looked up; if the icon view was not found, updateAccount
        // falls back to the logged-out display.
        updateAccount(FlipboardManager.instance.user);

        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal measure, each preview is remeasured at exactly 1.5 times its anchor
        // plus its own padding; for example, a 200×120 anchor with 10 px padding on every side
        // gives a 320×200 preview (integer math, so a 201-wide anchor gives 301 plus padding).
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (TOCSectionPreview sectionPreview : sectionPreviews) {
            int w = MeasureSpec.makeMeasureSpec(
                    sectionPreview.getAnchor().getWidth() * 3 / 2
                    + sectionPreview.getPaddingLeft()
                    + sectionPreview.getPaddingRight(),
                    MeasureSpec.EXACTLY);

            int h = MeasureSpec.makeMeasureSpec(
                    sectionPreview.getAnchor().getHeight() * 3 / 2
                    + sectionPreview.getPaddingTop()
                    + sectionPreview.getPaddingBottom(),
                    MeasureSpec.EXACTLY);

            sectionPreview.measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each preview is centred on its anchor unless its content would cross the grid's edge. In
        // that case the content is aligned with the anchor's top, bottom, left or right edge
        // instead. The vertical checks add t to the grid bounds, while the horizontal checks use
        // the grid's left and right as they are.
        super.onLayout(changed, l, t, r, b);
        for (TOCSectionPreview sectionPreview : sectionPreviews) {
            // Anchor position from AndroidUtil.getAbsoluteLocation; it drives both the edge checks
            // and the final placement.
            final int[] location = AndroidUtil.getAbsoluteLocation(sectionPreview.getAnchor());
            final int top, left;

            // Vertical layout
            int topIfCenter = location[1] + sectionPreview.getAnchor().getHeight() / 2 - sectionPreview.getMeasuredHeight() / 2 + sectionPreview.getPaddingTop();
            int bottomIfCenter = location[1] + sectionPreview.getAnchor().getHeight() / 2 + sectionPreview.getMeasuredHeight() / 2 - sectionPreview.getPaddingBottom();
            // Example: anchor y 100, height 120, preview measured 200 tall with 10 px top and
            // bottom padding gives topIfCenter = 100 + 60 - 100 + 10 = 70; if the grid top plus t
            // is 80, top becomes 90, so the content starts level with the anchor's top.
            if (topIfCenter < (t + (gridLayout).getTop())) {
                top = location[1] - sectionPreview.getPaddingTop();
            } else if (bottomIfCenter > (t + (gridLayout).getBottom())) {
                // Places the content's bottom, measured height minus bottom padding, level with
                // the anchor's bottom.
                top = location[1] + sectionPreview.getAnchor().getHeight() - sectionPreview.getMeasuredHeight() + sectionPreview.getPaddingBottom();
            } else {
                // Centred case with the same numbers: 100 + 60 - 180/2 - 10 = 60, so the 180 px of
                // content spans 70 to 250, centred on the anchor's midpoint of 160.
                top = location[1] + sectionPreview.getAnchor().getHeight() / 2
                    - (sectionPreview.getMeasuredHeight() - sectionPreview.getPaddingTop() - sectionPreview.getPaddingBottom()) / 2
                    - sectionPreview.getPaddingTop();
            }

            // Horizontal layout
            int leftIfCenter = location[0] + sectionPreview.getAnchor().getWidth() / 2 - sectionPreview.getMeasuredWidth() / 2 + sectionPreview.getPaddingLeft();
            int rightIfCenter = location[0] + sectionPreview.getAnchor().getWidth() / 2 + sectionPreview.getMeasuredWidth() / 2 - sectionPreview.getPaddingRight();
            if (leftIfCenter < gridLayout.getLeft()) {
                left = location[0] - sectionPreview.getPaddingLeft();
            } else if (rightIfCenter > gridLayout.getRight()) {
                // Places the content's right edge level with the anchor's right edge.
                left = location[0] + sectionPreview.getAnchor().getWidth() - sectionPreview.getMeasuredWidth() + sectionPreview.getPaddingRight();
            } else {
                left = location[0] + sectionPreview.getAnchor().getWidth() / 2
                    - (sectionPreview.getMeasuredWidth() - sectionPreview.getPaddingLeft() - sectionPreview.getPaddingRight()) / 2
                    - sectionPreview.getPaddingLeft();
            }

            // The preview keeps its measured size; only its position changes.
            sectionPreview.layout(left, top, left + sectionPreview.getMeasuredWidth(), top + sectionPreview.getMeasuredHeight());
        }
    }

    protected View getLatestSectionPreview() {
        return this.sectionPreview;
    }

    /* Animate a preview in for a tile container */
    protected final void showSectionPreview(View view) {
        // Views that are not tiles are ignored, and a tile whose section has no items shows
        // nothing and schedules no check.
        if (view instanceof TileContainer) {
            TileContainer viewContainer = (TileContainer) view;
            List<FeedItem> items = viewContainer.section.getItems();
            if (items.size() == 0) {
                return;
            }
            // Only one preview shows at a time; if one already exists nothing is rebuilt, but
            // another hide check is still posted below.
            if (sectionPreview == null) {
                sectionPreview = (TOCSectionPreview) View.inflate(getContext(), R.layout.tile_preview, null);
                sectionPreview.anchor = view;
                sectionPreview.tocView = this.tocView;
                sectionPreview.setIsCoverStories(viewContainer.section.isCoverStories());
                this.addView(sectionPreview);
                // The preview is added both as a child and to sectionPreviews, so onMeasure and
                // onLayout size and place it relative to its anchor.
                sectionPreviews.add(sectionPreview);
                // With the page as hover listener, leaving the preview reaches onSPenHoverExit and
                // hides it.
                sectionPreview.setSPenHoverListener(this);
                sectionPreview.setSection(viewContainer.section);

                // fill the preview with the section's cover and its first items
                FeedItem coverItem = sectionPreview.section.coverItem;
                // All content is filled in only when the section has a cover item; without one,
                // the preview shows only what its inflated layout already contains.
                if (coverItem != null) {
                    if (!coverItem.hasImage()) {
                        // Without a cover image, the background uses the gradient that the anchor
                        // tile currently shows, looked up in TileView.gradientBackgrounds.
                        if (sectionPreview.anchor instanceof TileContainer) {
                            int gradientIndex = ((TileContainer) sectionPreview.anchor).getCurrentTile().getGradientIndex();
                            sectionPreview.imageView.setBackgroundDrawable(sectionPreview.getResources().getDrawable(TileView.gradientBackgrounds[gradientIndex]));
                        }
                    } else {
                        sectionPreview.imageView.setImage(coverItem.getImage());
                    }
                    if (coverItem != null) {
                        if (sectionPreview.section.isCoverStories()) {
                            sectionPreview.titleView.setText(sectionPreview.getResources().getString(R.string.cover_stories));
                        } else {
                            sectionPreview.titleView.setText(sectionPreview.section.getDisplayTitle());
                        }
                    }
                    if (sectionPreview.coverStories && !FlipboardApplication.instance.tvMode) {
                        sectionPreview.titleView.setTextSize(0, sectionPreview.getResources().getDimensionPixelSize(R.dimen.toc_cover_story_title_size));
                    }
                    List<TOCSectionPreview$SectionPreviewItem> previewItems = new ArrayList<TOCSectionPreview$SectionPreviewItem>();
                    // Keeps at most the first three items; with five items the loop adds three and
                    // breaks, and with two it adds both.
                    for (FeedItem item : items) {
                        previewItems.add(new TOCSectionPreview$SectionPreviewItem(sectionPreview, item));
                        if (previewItems.size() >= 3) {
                            break;
                        }
                    }
                    // Clears any existing rows before adding one row per kept item.
                    sectionPreview.itemContainer.removeAllViews();
                    for (int i = 0; i < previewItems.size(); i++) {
                        View row = View.inflate(sectionPreview.getContext(), R.layout.toc_section_preview_row, null);
                        FLTextIntf titleText = (FLTextIntf) row.findViewById(R.id.name);
                        FLTextIntf subtitleText = (FLTextIntf) row.findViewById(R.id.subtitle_text);
                        FLTextIntf timeText = (FLTextIntf) row.findViewById(R.id.toc_preview_time);
                        View divider = row.findViewById(R.id.toc_preview_divider);
                        // Every row but the first shows its divider, separating consecutive items.
                        if (i > 0) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        TOCSectionPreview$SectionPreviewItem previewItem = previewItems.get(i);
                        titleText.setText(previewItem.title);
                        // The subtitle row is hidden when the author is null or empty.
                        if (previewItem.author != null && previewItem.author.length() > 0) {
                            subtitleText.setText(previewItem.author);
                            subtitleText.setVisibility(View.VISIBLE);
                        } else {
                            subtitleText.setVisibility(View.GONE);
                        }
                        // dateCreated is multiplied by 1000, treating it as seconds and turning it
                        // into milliseconds for formatTimeAgo.
                        timeText.setText(JavaUtil.formatTimeAgo(sectionPreview.getContext(), previewItem.dateCreated * 1000L));
                        sectionPreview.itemContainer.addView(row);
                    }
                }

                // Starting at two thirds of full size cancels the 1.5 times measurement, so the
                // first frame roughly matches the anchor's own size, apart from padding.
                float fromX = 0.6666667f;
                float fromY = 0.6666667f;
                // The pivots make the preview grow away from nearby edges instead of past them.
                Animation scaleToGiantAnimation = new ScaleAnimation(fromX, 1.0f, fromY, 1.0f, Animation.RELATIVE_TO_SELF, computeHorizontalPivot(sectionPreview), Animation.RELATIVE_TO_SELF, computeVerticalPivot(sectionPreview));
                scaleToGiantAnimation.setDuration(300);
                // fillBefore applies the two-thirds scale from the start, so the preview never
                // flashes at full size first.
                scaleToGiantAnimation.setFillBefore(true);
                sectionPreview.startAnimation(scaleToGiantAnimation);

                TOCSectionPreview.fadeIn(sectionPreview.topView);
                TOCSectionPreview.fadeIn(sectionPreview.itemContainer);
                // Cover-stories previews hide the bottom view and fade out the provenance views;
                // other previews fade out the bottom view. hideSectionPreview reverses whichever
                // branch applied.
                if (sectionPreview.coverStories) {
                    sectionPreview.bottomView.setVisibility(View.GONE);
                    TOCSectionPreview.fadeOut(sectionPreview.provenanceContainer, 150);
                    TOCSectionPreview.fadeOut(sectionPreview.provenanceView, 150);
                } else {
                    TOCSectionPreview.fadeOut(sectionPreview.bottomView, 300);
                }
            }

            // One second later the check hides the preview unless the pen is hovering over it;
            // each call posts its own check, so repeated calls queue several.
            FlipboardManager.instance.postDelayedOnMainThread(1000, new PreviewCheckRunnable(this));
        }
    }

    /**
     * Reverses the show animation: the preview shrinks back to two thirds with fillAfter so it
     * stays small, its content fades out, and the bottom or provenance views fade back in. Removal
     * is deferred 300 ms, the animation's length, to PreviewRemoveRunnable. Until then the preview
     * stays in sectionPreviews and keeps being laid out. Clearing the field at the end lets a new
     * preview be shown right away.
     */
    protected final void hideSectionPreview() {
        if (sectionPreview != null) {
            View view = sectionPreview.getAnchor();

            float fromX, fromY;
            fromX = 1.0f;
            fromY = 1.0f;
            Animation removeAnimation = new ScaleAnimation(fromX, 0.6666667f, fromY, 0.6666667f, Animation.RELATIVE_TO_SELF, computeHorizontalPivot(sectionPreview), Animation.RELATIVE_TO_SELF, computeVerticalPivot(sectionPreview));
            removeAnimation.setDuration(300);
            removeAnimation.setFillAfter(true);
            sectionPreview.startAnimation(removeAnimation);

            TOCSectionPreview.fadeOut(sectionPreview.topView, 300);
            TOCSectionPreview.fadeOut(sectionPreview.itemContainer, 300);
            if (sectionPreview.coverStories) {
                TOCSectionPreview.fadeIn(sectionPreview.provenanceContainer);
                TOCSectionPreview.fadeIn(sectionPreview.provenanceView);
            } else {
                TOCSectionPreview.fadeIn(sectionPreview.bottomView);
            }

            FlipboardManager.instance.postDelayedOnMainThread(300, new PreviewRemoveRunnable(this, sectionPreview));

            // The listener is cleared only if it is still this page, so hover events from the
            // shrinking preview no longer call back into it.
            if (sectionPreview.hoverListener == this) {
                sectionPreview.hoverListener = null;
            }
            sectionPreview = null;
        }
    }

    /**
     * Returns the pivot as a fraction of the preview width w, which is 1.5 times the anchor width
     * plus horizontal padding. An anchor whose x is under half its own width pivots at the left
     * padding and grows rightwards; for example, width 200 with 10 px padding gives w 320, and at
     * x 50 the pivot is 10/320 ≈ 0.031.
     */
    private float computeHorizontalPivot(TOCSectionPreview sectionPreview) {
        float pivot = 0.5f;
        int[] location = AndroidUtil.getAbsoluteLocation(sectionPreview.getAnchor());
        int w = sectionPreview.getAnchor().getWidth() * 3 / 2 + sectionPreview.getPaddingLeft() + sectionPreview.getPaddingRight();
        if (location[0] < sectionPreview.getAnchor().getWidth() * 0.5f) {
            pivot = (float)sectionPreview.getPaddingLeft() / w;
        } else if (location[0] + sectionPreview.getAnchor().getWidth() > this.gridLayout.getWidth() * 0.9f) {
            pivot = (float) (w - sectionPreview.getPaddingRight()) / w;
        }
        return pivot;
    }

    /**
     * The first check uses the absolute location against 85% of this page's height; the second
     * uses the anchor's top within its parent against its own height. Example: page height 1000,
     * anchor at y 800 and 120 tall gives 920 > 850, h = 200, and a pivot of 190/200 = 0.95, so the
     * preview grows upward.
     */
    private float computeVerticalPivot(TOCSectionPreview sectionPreview) {
        final float pivotFactor = 0.85f;
        int[] location = AndroidUtil.getAbsoluteLocation(sectionPreview.getAnchor());
        int h = sectionPreview.getAnchor().getHeight() * 3 / 2 + sectionPreview.getPaddingTop() + sectionPreview.getPaddingBottom();
        if ((location[1] + sectionPreview.getAnchor().getHeight()) > (pivotFactor * getHeight())) {
            return (float)(h - sectionPreview.getPaddingBottom()) / h;
        } else if (sectionPreview.getAnchor().getTop() < sectionPreview.getAnchor().getHeight()) {
            return (float)sectionPreview.getPaddingTop() / h;
        }
        return 0.5f;
    }

    @Override
    public final void onSPenHoverEnter(View view) {
        if (view instanceof TileContainer) {
            hideSectionPreview();
            FlipboardManager.instance.postDelayedOnMainThread(500, new TileHoverRunnable(this, view));
        }
    }

    @Override
    public final void onSPenHoverExit(View view) {
        // Only leaving a preview hides it immediately; leaving a tile is handled by the delayed
        // PreviewCheckRunnable instead.
        if (view instanceof TOCSectionPreview && sectionPreview != null) {
            hideSectionPreview();
        }
    }

    /**
     * The logged-out display is also used when the icon view is missing. The logged-in branch
     * null-checks only the icon view, so the name view and magazine label must exist whenever the
     * icon view does.
     */
    public final void updateAccount(User user) {
        if (!user.isLoggedIn() || accountIconView == null) {
            /* logged out state */
            final Resources resources = getResources();
            String text;
            if (accountNameView != null) {
                text = resources.getString(R.string.toc_myname_flipboard_text);
                accountNameView.setText(text);
            }

            if (pagesLabel != null) {
                text = resources.getString(R.string.toc_magazine_create);
                pagesLabel.setText(text);
                pagesLabel.setVisibility(VISIBLE);
            }

            if (accountIconView != null) {
                accountIconView.setBitmap(R.drawable.ic_accounts_flipboard);
            }
        } else {
            // setup the flipboard account at the top
            Account account = user.getAccount("flipboard");
            if (account.getIcon() == null) {
                accountIconView.setBitmap(R.drawable.ic_accounts_flipboard);
            } else {
                accountIconView.setImage(account.getIcon());
            }

            accountNameView.setText(account.getName());

            List<Magazine> magazines = user.getMagazines();
            if (!magazines.isEmpty()) {
                int magazinesSize = magazines.size();
                String magazineString;
                // Chooses the singular resource for exactly one magazine and the plural otherwise;
                // both are formatted with the count, for example 1 or 4.
                if (magazinesSize == 1) {
                    magazineString = getResources().getString(R.string.toc_magazine);
                } else {
                    magazineString = getResources().getString(R.string.toc_magazines);
                }
                Object[] args = { magazinesSize };
                pagesLabel.setText(Format.format(magazineString, args));

                pagesLabel.setVisibility(VISIBLE);
            } else {
                // The magazine label is hidden entirely when the user has none.
                pagesLabel.setVisibility(GONE);
            }
        }
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Changes only the page count and keeps the current page number.
     */
    protected void setPaginator(int pageCount) {
        setPageInfo(pageNumber, pageCount);
    }

    /**
     * When called before inflation the indicator is still null, so only the fields change;
     * onFinishInflate later formats the indicator from them.
     */
    protected final void setPageInfo(int pageNumber, int pageCount) {
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;
        if (pageIndicator != null) {
            Object[] args = { pageNumber, pageCount };
            pageIndicator.setText(Format.format(getContext().getString(R.string.page_number_indicator), args));
        }
    }

    public List<Section> getSections() {
        return sections;
    }

    /**
     * Reconciles this grid with mySections using tileMap, a section-to-tile lookup. A section with
     * no tile gets a new one; a tile sitting in another grid is moved here; a tile already here is
     * kept. Reused tiles are removed from tileMap, new ones are never put in it, and entries for
     * sections not passed here remain. Must run on the UI thread.
     */
    void setSections(List<Section> mySections, Map<Section, TileContainer> tileMap) {
        FlipboardManager.checkUIThread("TOCPage:setSections");

        List<View> tiles = new ArrayList<View>(mySections.size());
        for (Section section : mySections) {
            TileContainer sectionContainer = tileMap.get(section);
            if (sectionContainer == null) {
                sectionContainer = new TileContainer(getContext(), section);
                if (tocView.isEditing()) {
                    // New tiles take on the editing drag state while the TOC is in edit mode.
                    sectionContainer.setDragState(DynamicGridLayout.State.editing, false);
                }
                sectionContainer.setSPenHoverListener(this);
                this.sections.add(section);
                this.gridLayout.addView(sectionContainer);
            } else if (!AndroidUtil.isAncestor(gridLayout, sectionContainer)) {
                // The current parent is assumed to be another page's DynamicGridLayout; the tile
                // is removed there first because a view can have only one parent.
                DynamicGridLayout existingParent = (DynamicGridLayout) sectionContainer.getParent();
                existingParent.removeView(sectionContainer);
                tileMap.remove(sectionContainer.section);
                this.gridLayout.addView(sectionContainer);
            } else {
                tileMap.remove(sectionContainer.section);
            }
            tiles.add(sectionContainer);

            // Every listed section is asked for an update, whether its tile is new or reused.
            section.fetchUpdate(false, null, null);
        }

        // Tiles are handed over in the same order as mySections.
        this.gridLayout.setGridOrder(tiles);
        this.gridLayout.clearDisappearingChildren();

        if (moreTileContainer != null) {
            // bringToFront moves the more tile to the end of the grid's children, after any
            // section tiles added above.
            moreTileContainer.bringToFront();
        }
        this.gridLayout.requestLayout();

        // Rebuilds the list in one step so it matches mySections in order and without the
        // duplicates the loop may have added.
        this.sections.clear();
        this.sections.addAll(mySections);
    }

    public void setMaxTiles(int maxTiles) {
        this.maxTiles = maxTiles;
    }

    /**
     * The more tile is added only for the last page and removed otherwise; repeating the same flag
     * changes nothing. Must run on the UI thread.
     */
    public void setLast(boolean isLast) {
        FlipboardManager.checkUIThread("TOCPage:setLast");

        if (isLast) {
            if (moreTileContainer == null) {
                moreTileContainer = new TileContainer$MoreTileContainer(getContext());
                this.gridLayout.addView(moreTileContainer);
            }
        } else {
            if (moreTileContainer != null) {
                this.gridLayout.removeView(moreTileContainer);
                moreTileContainer = null;
            }
        }
    }

    /**
     * Ignored unless this page currently has a more tile.
     */
    public void setMoreTileCount(int count) {
        if (moreTileContainer != null) {
            moreTileContainer.setCount(count);
        }
    }

    @Override
    public final void onStateChanged(boolean activated, int pageOffset) {
        if (activated) {
            if (pageOffset == 0) {
                if (!FlipboardApplication.instance.tvMode) {
                    FlipboardManager.instance.runInBackground("TOCPage:onPageOffsetChange", new PageOffsetRunnable(this));
                }
            }
        }
    }
}
