/*
 * Shows a sidebar group as a vertical list: a header with a logo or title, one row per item, and a
 * read-more bar pinned at the bottom. setPagebox applies the group's color and image hints and
 * inflates a tagged row per item. onMeasure stacks row heights until the available height is
 * exceeded and decides whether read-more shows. onLayout places rows under the title bar and stops
 * at the first row measured to zero height. bind must run before measuring, because onMeasure
 * reads the section.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.SubsectionActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ColorFilterUtil;

import java.util.ArrayList;
import java.util.List;

public class PageboxList extends ViewGroup implements PageboxView {

    private View titleBar;
    private View readMore;
    private View headerView;
    private FLLabelTextView title;
    private FLImageView logoView;
    private View divider;
    private FLStaticTextView moreLabel;
    private List<View> rows = new ArrayList<View>(10);
    private final int bottomPadding;
    /**
     * Set by onMeasure and read by onLayout to decide whether the read-more bar is placed.
     */
    private boolean allItemsFit;
    FeedItem item;
    private SidebarGroup$RenderHints hints;
    private Section section;

    public PageboxList(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomPadding = getResources().getDimensionPixelSize(R.dimen.spacing_small);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findViewById(R.id.header);
        titleBar = findViewById(R.id.more);
        title = (FLLabelTextView) findViewById(R.id.title);
        logoView = (FLImageView) findViewById(R.id.logo);
        divider = findViewById(R.id.divider);
        readMore = findViewById(R.id.read_more);
        moreLabel = (FLStaticTextView) readMore.findViewById(R.id.label);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;
        this.section = section;
    }

    @Override
    public void setPagebox(SidebarGroup sidebar) {
        hints = sidebar.getPageboxHints();
        if (hints.backgroundColor != null) {
            // Colors in the hints are hex strings parsed by ColorFilterUtil, and each is applied
            // only when present.
            headerView.setBackgroundColor(ColorFilterUtil.parseHexColor(hints.backgroundColor));
        }
        String titleImage = null;
        if (hints.logoImage != null) {
            titleImage = hints.logoImage.getImage();
        }
        // A logo image, when the hints supply one, replaces the text title.
        if (titleImage != null) {
            logoView.setImage(titleImage);
            logoView.setVisibility(VISIBLE);
            title.setVisibility(GONE);
        } else {
            title.setText(sidebar.title);
            if (hints.titleColor != null) {
                title.setTextColor(ColorFilterUtil.parseHexColor(hints.titleColor));
            }
        }
        if (hints.dividerColor != null) {
            divider.setBackgroundColor(ColorFilterUtil.parseHexColor(hints.dividerColor));
        }

        for (FeedItem item : sidebar.items) {
            item.sidebarType = "pageboxList";
            View child = View.inflate(getContext(), R.layout.pagebox_list_row, null);
            FLImageView image = (FLImageView) child.findViewById(R.id.image);
            String coverImage = item.getImageUrl();
            // The row image is shown only when the item has an image URL and the hints allow
            // images.
            if (coverImage != null && hints.showImages) {
                image.setImage(coverImage);
                image.setVisibility(VISIBLE);
            }

            FLStaticTextView text = (FLStaticTextView) child.findViewById(R.id.title);
            text.setText(item.title);
            if (hints.textColor != null) {
                text.setTextColor(ColorFilterUtil.parseHexColor(hints.textColor));
            }

            if (item.remoteid != null && item.remoteid.equals(section.tocSection.remoteid)) {
                // This is the current subsection. Add bold typeface.
                text.setTypeface(FlipboardManager.instance.boldTypeface);
                // Passing null removes any click listener the inflated row carried.
                child.setOnClickListener(null);
            }

            View childDivider = child.findViewById(R.id.divider);
            if (hints.dividerColor != null) {
                childDivider.setBackgroundColor(ColorFilterUtil.parseHexColor(hints.dividerColor));
            }

            child.setTag(item);
            addView(child);
            rows.add(child);
        }
        if (hints.textColor != null) {
            moreLabel.setTextColor(ColorFilterUtil.parseHexColor(hints.textColor));
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int maxHeight = height - getPaddingBottom() - getPaddingTop();
        int openAccess = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(widthMeasureSpec, heightMeasureSpec);
        // The title bar, read-more and rows share one exact width: the header's measured width
        // minus horizontal padding. Their heights are unbounded.
        int measureSpec = MeasureSpec.makeMeasureSpec(headerView.getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        titleBar.measure(measureSpec, openAccess);
        readMore.measure(measureSpec, openAccess);
        // Starting the running total with the title bar and read-more heights reserves room for
        // both before any row is counted.
        int sampleMeasure = titleBar.getMeasuredHeight() + readMore.getMeasuredHeight();
        allItemsFit = true;
        boolean flag = false;
        for (int i = 0; i < rows.size() && !flag; i++) {
            View child = rows.get(i);
            child.measure(measureSpec, openAccess);
            sampleMeasure = sampleMeasure + child.getMeasuredHeight();
            // Example: 400 px available, with a 50 px title bar and a 40 px read-more. With 100 px
            // rows, the fourth brings the total to 490. It is measured to 0 by 0, allItemsFit
            // turns false and the loop stops.
            flag = sampleMeasure > maxHeight;
            if (flag) {
                int unspecifiedHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                child.measure(unspecifiedHeight, unspecifiedHeight);
                allItemsFit = false;
            }
        }
        // Read-more is shown only when the section's sidebar groups have render hints and either
        // rows were cut or the hints always ask for it.
        boolean enableMore = SubsectionActivity.hasSidebarRenderHints(section.sidebarGroups) && (!allItemsFit || hints.alwaysShowMore);
        readMore.setVisibility(enableMore ? VISIBLE : GONE);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int margin = b - t;
        int marginLeft = getPaddingLeft();
        int marginTop = getPaddingTop();
        headerView.layout(marginLeft, marginTop, marginLeft + headerView.getMeasuredWidth(), marginTop + headerView.getMeasuredHeight());
        // The title bar shares the header's top-left corner, and rows start below the title bar's
        // height.
        titleBar.layout(marginLeft, marginTop, marginLeft + titleBar.getMeasuredWidth(), marginTop + titleBar.getMeasuredHeight());
        int previousHeight = marginTop + titleBar.getMeasuredHeight();
        for (View child : rows) {
            // A zero-height row marks where onMeasure stopped, so it and every later row are left
            // unplaced.
            if (child.getMeasuredHeight() <= 0) {
                break;
            }
            child.layout(marginLeft, previousHeight, marginLeft + child.getMeasuredWidth(), previousHeight + child.getMeasuredHeight());
            previousHeight = previousHeight + child.getMeasuredHeight();
        }

        if (!allItemsFit || hints.alwaysShowMore) {
            // b - t is this view's height, and read-more is pinned bottomPadding above the bottom
            // edge. Example: height 400, bottomPadding 4 and a 40 px bar give top 356 and bottom
            // 396.
            margin = margin - bottomPadding;
            readMore.layout(marginLeft, margin - readMore.getMeasuredHeight(), marginLeft + readMore.getMeasuredWidth(), margin);
        }
    }

}
