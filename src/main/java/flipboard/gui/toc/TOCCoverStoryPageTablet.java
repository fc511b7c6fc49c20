/*
 * Lays out a tablet table-of-contents page whose first section is a cover story, shown in its own
 * container two tiles wide, with the remaining sections passed to the inherited grid. setSections
 * requires the first section to be cover stories, builds the cover story tile container once, and
 * subscribes to its items so each emission rebuilds the provenance line of section titles.
 * onMeasure derives sizes for the current orientation and stores sidebarWidth and topOffset, which
 * onLayout reads, so layout relies on a prior measure pass. In landscape the grid sits left of a
 * sidebar holding the label and indicator; in portrait they sit in a band above the grid. S Pen
 * section previews are sized from their anchors and kept within the grid's edges.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.SocialFormatter;
import flipboard.model.FeedItem;
import flipboard.samsung.spen.TOCSectionPreview;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class TOCCoverStoryPageTablet extends TOCPage implements View.OnClickListener {

    private RelativeLayout coverStoryContainer;
    private View footerView;
    private View toolbarView;
    private CoverStoryTileContainerTablet coverStoryTileContainer;
    /**
     * Read once in onFinishInflate; measure and layout use this cached value rather than
     * re-reading the configuration.
     */
    private boolean landscape;
    /**
     * In portrait, the height of the band above the grid (20% of the page height); landscape sets
     * it to the full height, but onLayout does not read it there.
     */
    private int topOffset;
    private View labelView;
    private View indicatorView;
    /**
     * Landscape width of the right-hand sidebar, or the full page width in portrait; onLayout uses
     * it to centre the indicator.
     */
    private int sidebarWidth;
    /**
     * Defaults, replaced from resources in onFinishInflate; portrait uses them swapped, both here
     * and in onMeasure.
     */
    int columnCount = 3;
    int rowCount = 3;

    public TOCCoverStoryPageTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        coverStoryContainer = (RelativeLayout) findViewById(R.id.cover_story_container);
        gridLayout = (DynamicGridLayout) findViewById(R.id.grid_layout);

        columnCount = getResources().getInteger(R.integer.cover_story_page_columns);
        rowCount = getResources().getInteger(R.integer.cover_story_page_rows);
        // The swapped argument order in portrait mirrors the rows/columns swap in onMeasure, so
        // grid cells match the computed tile sizes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayout.setGridSize(rowCount, columnCount);
        } else {
            gridLayout.setGridSize(columnCount, rowCount);
        }
        gridLayout.setIsCoverStoryPage(true);
        footerView = findViewById(R.id.cover_story_footer);
        toolbarView = findViewById(R.id.cover_story_toolbar);

        searchBox = (TOCSearchBoxContainer) findViewById(R.id.toc_search_box_button);
        // Turning off clipping on the search box and this page lets children draw outside their
        // own bounds.
        searchBox.setClipChildren(false);
        searchBox.setClipToPadding(false);
        setClipChildren(false);
        setClipToPadding(false);
        searchBox.setOnClickListener(new TOCPage$SearchBoxOnClickListener(this));

        labelView = findViewById(R.id.active_section_label);
        indicatorView = findViewById(R.id.section_position_indicator);
        super.onFinishInflate();
    }

    @Override
    final void setSections(List<Section> sections, Map<Section, TileContainer> oldTileContainers) {
        Section coverStory = sections.get(0);
        if (!coverStory.isCoverStories()) {
            throw new RuntimeException("Not cover stories: " + coverStory);
        }
        if (coverStoryTileContainer == null) {
            final CoverStoryTileContainerTablet tileContainer = new CoverStoryTileContainerTablet(getContext(), coverStory);
            coverStoryTileContainer = tileContainer;
            coverStoryTileContainer.setSPenHoverListener(this);

            // Every emission of the cover story's items refreshes the provenance text.
            coverStory.observeItems().subscribe(new Action1<List<FeedItem>>() {
                @Override
                public void call(List<FeedItem> feedItems) {
                    loadProvenance(feedItems);
                }
            });

            coverStoryContainer.addView(coverStoryTileContainer);
        }
        super.setSections(sections.subList(1, sections.size()), oldTileContainers);
    }

    /**
     * An empty emission is ignored, so any provenance already shown stays.
     */
    protected final void loadProvenance(List<FeedItem> items) {
        if (items.isEmpty()) {
            return;
        }
        setProvenance(items);
    }

    /**
     * Fetches the provenance view from the tile container on first use and returns if none exists
     * yet, so a later emission can still fill it. Titles are deduplicated in first-seen order,
     * then added one at a time until the formatted text passes 70 characters; the title that
     * crossed the limit is kept.
     */
    private void setProvenance(List<FeedItem> items) {
        SocialFormatter socialFormatter = new SocialFormatter(getContext());
        if (provenanceView == null) {
            FLStaticTextView provenanceView = coverStoryTileContainer.getCoverStoryProvenanceView();
            if (provenanceView != null) {
                setCoverStoryProvenanceView(provenanceView);
            }
        }
        if (provenanceView == null || items == null) {
            return;
        }

        float textViewWidth = provenanceView.getMeasuredWidth() - provenanceView.getPaddingLeft() - provenanceView.getPaddingRight();
        int linesToMeasure = provenanceView.getMaxLines();
        Paint paint = provenanceView.getPaint();

        // Items without a section title are skipped, so the total passed to formatOthers counts
        // distinct, non-null titles only.
        List<String> titles = new ArrayList<>();
        for (FeedItem item : items) {
            String sectionTitle = SocialFormatter.getSectionTitle(item);
            if (sectionTitle != null && !titles.contains(sectionTitle)) {
                titles.add(sectionTitle);
            }
        }

        // titles are added until the formatted text gets longer than this
        int charsInTextView = 70;

        List<String> miniList = new ArrayList<>();
        for (String title : titles) {
            miniList.add(title);
            // Example: three distinct titles where formatting the first two already gives 75
            // characters; the loop stops with two in miniList, and formatOthers still receives the
            // total of 3.
            if (socialFormatter.formatOthers(miniList, titles.size()).length() > charsInTextView) {
                break;
            }
        }

        provenanceText = socialFormatter.formatOthers(miniList, titles.size());
        // setText goes through the manager's main-thread runner, so the view is updated on the UI
        // thread whichever thread emitted; the runnable reads the field when it runs, so the
        // latest text wins.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                provenanceView.setText(provenanceText);
            }
        });
    }

    protected void setCoverStoryProvenanceView(FLStaticTextView provenanceView) {
        this.provenanceView = provenanceView;
    }

    String provenanceText;
    FLStaticTextView provenanceView;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes directly whatever their mode, so this page always fills what its
        // parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int toolPadding = getResources().getDimensionPixelSize(R.dimen.toc_tile_padding_normal);
        int sectionFrameHeight = getResources().getDimensionPixelSize(R.dimen.toc_section_frame_height);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Toolbar and search box are measured unconstrained to get their natural widths for the
        // sidebar minimum.
        toolbarView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));
        searchBox.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));

        // Example: toolbar 100 px and search box 300 px give a minimum sidebar of 440 px.
        int minSidebarWidth = (int) ((toolbarView.getMeasuredWidth() + searchBox.getMeasuredWidth()) * 1.1);
        int gridHeight;
        // Example: width 1280 gives a 320 px sidebar, raised to 440 if that is the minimum,
        // leaving 840 px for the grid and footer.
        if (landscape) {
            sidebarWidth = (int) (0.25 * widthSize);
            if (sidebarWidth < minSidebarWidth) {
                sidebarWidth = minSidebarWidth;
            }
            topOffset = heightSize;
            widthSize -= sidebarWidth;
            gridHeight = heightSize;
        } else {
            // Example: height 1280 gives a 256 px top band; the grid loses that band plus the
            // section frame height.
            topOffset = (int) (0.2 * heightSize);
            sidebarWidth = widthSize;
            gridHeight = heightSize - topOffset - sectionFrameHeight;
        }

        // The footer is measured at the grid width and its height is taken off the grid's height.
        footerView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));
        gridHeight -= footerView.getMeasuredHeight();

        int tileHeight;
        int tileWidth;
        int rows;
        int columns;
        if (landscape) {
            rows = rowCount;
            columns = columnCount;
        } else {
            rows = columnCount;
            columns = rowCount;
        }
        // Padding sits only between tiles. Example: gridHeight 900, 3 rows, padding 10 gives (900
        // - 20) / 3 = 293 px per tile.
        tileHeight = (gridHeight - ((rows - 1) * toolPadding)) / rows;
        tileWidth = (widthSize - ((columns - 1) * toolPadding)) / columns;

        // the cover story spans two tile columns
        int coverWidth = tileWidth * 2 + toolPadding;
        // Example: tileWidth 273 and padding 10 give a cover 556 px wide and one tile tall.
        coverStoryContainer.measure(MeasureSpec.makeMeasureSpec(coverWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tileHeight, MeasureSpec.EXACTLY));
        gridLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));

        // The label and indicator may not exceed the sidebar width, which in portrait is the full
        // width.
        labelView.measure(MeasureSpec.makeMeasureSpec(sidebarWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));
        indicatorView.measure(MeasureSpec.makeMeasureSpec(sidebarWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));

        for (TOCSectionPreview sectionPreview : sectionPreviews) {
            // Each preview is 1.5 times its anchor plus its padding; a 200x100 anchor with 10 px
            // padding per side gives 320x170.
            int w = sectionPreview.getAnchor().getWidth() * 3 / 2 + sectionPreview.getPaddingLeft() + sectionPreview.getPaddingRight();
            int h = sectionPreview.getAnchor().getHeight() * 3 / 2 + sectionPreview.getPaddingTop() + sectionPreview.getPaddingBottom();
            int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            sectionPreview.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Unlike onMeasure, toolPadding here is the section frame height; the portrait grid top of
        // frame height plus topOffset matches the height onMeasure took off the grid.
        int toolPadding = getResources().getDimensionPixelSize(R.dimen.toc_section_frame_height);
        int leftIndent = getResources().getDimensionPixelSize(R.dimen.toc_tile_padding_big);

        int xOffset = 0;
        if (landscape) {
            // Centres the indicator horizontally in the right sidebar, then its left edge is
            // pulled further left by leftIndent; it sits just above the footer.
            int indicatorLeft = r - (sidebarWidth - indicatorView.getMeasuredWidth()) / 2 - indicatorView.getMeasuredWidth();
            int indicatorTop = b - footerView.getMeasuredHeight() - indicatorView.getMeasuredHeight();
            indicatorView.layout(indicatorLeft - leftIndent, indicatorTop,
                    indicatorLeft + indicatorView.getMeasuredWidth(), indicatorTop + indicatorView.getMeasuredHeight());
            // The label sits above the indicator, one frame height higher, and stretches to the
            // right edge.
            labelView.layout(indicatorLeft - leftIndent, indicatorTop - labelView.getMeasuredHeight() - toolPadding,
                    r, indicatorTop);
        } else {
            indicatorView.layout(toolPadding, toolPadding,
                    toolPadding + indicatorView.getMeasuredWidth(), toolPadding + indicatorView.getMeasuredHeight());
            labelView.layout(toolPadding, topOffset - labelView.getMeasuredHeight(),
                    toolPadding + labelView.getMeasuredWidth(), topOffset);
            // xOffset is used as the top coordinate of the grid and cover container.
            xOffset = toolPadding + topOffset;
        }
        gridLayout.layout(0, xOffset, gridLayout.getMeasuredWidth(), xOffset + gridLayout.getMeasuredHeight());
        // Shares the grid's origin, so the cover occupies its top-left area, two tiles wide and
        // one tall.
        coverStoryContainer.layout(0, xOffset, coverStoryContainer.getMeasuredWidth(), xOffset + coverStoryContainer.getMeasuredHeight());

        footerView.layout(0, b - footerView.getMeasuredHeight(), footerView.getMeasuredWidth(), b);
        // The toolbar is pinned to the top-right corner and the search box placed immediately to
        // its left.
        toolbarView.layout(r - toolbarView.getMeasuredWidth(), t, r, t + toolbarView.getMeasuredHeight());
        searchBox.layout(r - toolbarView.getMeasuredWidth() - searchBox.getMeasuredWidth(), t + searchBox.getPaddingTop(),
                r - toolbarView.getMeasuredWidth() - searchBox.getPaddingRight(), t + searchBox.getPaddingTop() + searchBox.getMeasuredHeight());
        for (TOCSectionPreview sectionPreview : sectionPreviews) {
            // Anchor position comes as an absolute location, x at index 0 and y at index 1; the
            // vertical checks add t to the grid bounds, the horizontal ones do not.
            int[] location = AndroidUtil.getAbsoluteLocation(sectionPreview.getAnchor());
            int anchorLeft = location[0];
            int anchorTop = location[1];
            int top = anchorTop + sectionPreview.getAnchor().getHeight() / 2 - sectionPreview.getMeasuredHeight() / 2 + sectionPreview.getPaddingTop();
            int bottom = anchorTop + sectionPreview.getAnchor().getHeight() / 2 + sectionPreview.getMeasuredHeight() / 2 - sectionPreview.getPaddingBottom();
            int yPos = 0;
            // A centred preview is kept inside the grid: if it would poke above, its top aligns
            // with the anchor's top; if below, its bottom aligns with the anchor's bottom.
            // Example: anchor top 50, height 100, preview 170 with padding 10 gives top 25; with a
            // grid top of 40, yPos becomes 40.
            if (top < gridLayout.getTop() + t) {
                yPos = anchorTop - sectionPreview.getPaddingTop();
            } else if (bottom > gridLayout.getBottom() + t) {
                yPos = anchorTop + sectionPreview.getAnchor().getHeight() - sectionPreview.getMeasuredHeight() + sectionPreview.getPaddingBottom();
            } else {
                yPos = anchorTop + sectionPreview.getAnchor().getHeight() / 2 - (sectionPreview.getMeasuredHeight() - sectionPreview.getPaddingTop() - sectionPreview.getPaddingBottom()) / 2 - sectionPreview.getPaddingTop();
            }
            int left = anchorLeft + sectionPreview.getAnchor().getWidth() / 2 - sectionPreview.getMeasuredWidth() / 2 + sectionPreview.getPaddingLeft();
            int right = anchorLeft + sectionPreview.getAnchor().getWidth() / 2 + sectionPreview.getMeasuredWidth() / 2 - sectionPreview.getPaddingRight();
            int xPos = 0;
            // The same three-way rule horizontally: align left edges, align right edges, or centre
            // on the anchor.
            if (left < gridLayout.getLeft()) {
                xPos = anchorLeft - sectionPreview.getPaddingLeft();
            } else if (right > gridLayout.getRight()) {
                xPos = anchorLeft + sectionPreview.getAnchor().getWidth() - sectionPreview.getMeasuredWidth() + sectionPreview.getPaddingRight();
            } else {
                xPos = anchorLeft + sectionPreview.getAnchor().getWidth() / 2 - (sectionPreview.getMeasuredWidth() - sectionPreview.getPaddingLeft() - sectionPreview.getPaddingRight()) / 2 - sectionPreview.getPaddingLeft();
            }
            sectionPreview.layout(xPos, yPos, xPos + sectionPreview.getMeasuredWidth(), yPos + sectionPreview.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving while a touch scroll is in progress are ignored.
        if (FlipboardManager.instance.isTouchScrolling()) {
            return;
        }
    }
}
