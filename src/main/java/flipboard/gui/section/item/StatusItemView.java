/*
 * Lays out a status post as a left view and a text block side by side, centered vertically, with
 * an attribution line below them. onMeasure estimates how many lines the status text needs at the
 * large and medium font sizes, compares that area with the space left after the attribution, and
 * picks the large, medium or small size before measuring the text. onLayout stacks the children
 * using those measurements. bind must run before the first measure, because onMeasure reads the
 * bound item's text.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.Attribution;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

public class StatusItemView extends ViewGroup implements ItemView {

    /**
     * Field initializers run after the ViewGroup constructor, so getResources is usable here.
     */
    private final int attributionSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_medium);

    FLStaticTextView textView;
    private Attribution attribution;
    private View leftView;

    FeedItem item;

    public StatusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        leftView = findViewById(R.id.left_view);
        textView = (FLStaticTextView) findViewById(R.id.text);
        attribution = (Attribution) findViewById(R.id.attribution);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent implementation records this view's own measured size from the specs; the rest
        // only measures children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        leftView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        attribution.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

        // Space left for the text once the attribution and its gap are removed, clamped at zero so
        // a short view never yields a negative spec.
        int availableTextHeight = Math.max(height - attribution.getMeasuredHeight() - attributionSpacing, 0);

        /*
         * scale the font size proportional to the view area.
         */

        float densityDpi = getResources().getDisplayMetrics().density;
        // Available text area in square dp.
        float sizeA = (float) width / densityDpi * ((float) availableTextHeight / densityDpi);

        // A repost is measured by the original item's text, the same content bind displays.
        String itemText = (item.original != null ? item.original : item).getPlainText();

        // With no text both thresholds stay 0, so the choice depends only on the 400x400 dp
        // minimum for the large size.
        int largeFontThreshold = 0, mediumFontThreshold = 0;
        if (itemText != null) {
            /* estimate the area the text needs at the large and at the medium font size.
             * this is compared with the available area to pick the most appropriate font.
             */
            float widthDp = (float) width / densityDpi;
            int largeFontTextSize = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.status_text_size_large) / densityDpi);
            int mediumFontTextSize = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.status_text_size_medium) / densityDpi);

            // Assumes a character is about as wide as the font size, so this is the number of
            // characters per line. For example, 720 px at density 2 is 360 dp; a 24 dp large font
            // gives 15 per line, and 100 characters need 7 lines.
            int charWidth = (int) (widthDp / (float) largeFontTextSize);
            int estimatedLinesLargeFont = (int) Math.ceil((float) itemText.length() / (float) charWidth);
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // Area is lines times width times font size, scaled by scaledDensity over density to
            // account for the user's font scale. With the numbers above and no font scaling: 7 x
            // 360 x 24 = 60480 square dp.
            int estimatedAreaLargeFont = (int) ((float) estimatedLinesLargeFont * widthDp * largeFontTextSize * metrics.scaledDensity / densityDpi);

            int charWidthMedium = (int) (widthDp / (float) mediumFontTextSize);
            int estimatedLinesMediumFont = (int) Math.ceil((float) itemText.length() / (float) charWidthMedium);
            mediumFontThreshold = (int) ((float) estimatedLinesMediumFont * widthDp * mediumFontTextSize * metrics.scaledDensity / densityDpi);

            largeFontThreshold = estimatedAreaLargeFont;
        }

        // 400 dp squared is 160000. For example, 360 dp by 400 dp gives 144000, too small for the
        // large size even if the text would fit, so the medium threshold is checked next.
        if (sizeA >= largeFontThreshold && sizeA > (400F * 400F)) {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.status_text_size_large));
        } else if (sizeA >= mediumFontThreshold) {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.status_text_size_medium));
        } else {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.status_text_size_small));
        }

        // The text is measured after its size is set, so wrapping uses the chosen font; its width
        // excludes the left view.
        textView.measure(MeasureSpec.makeMeasureSpec(width - leftView.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableTextHeight, MeasureSpec.AT_MOST));
    }

    void setTextSizes(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // Free height after the stacked block; halving it centers the block. For example, height
        // 600 with attribution 40, spacing 16 and a 300 px text row leaves 244, so the block
        // starts at 122. When the content is taller this is negative and the block starts above
        // the top edge.
        int heightLessBottom = height - (attribution.getMeasuredHeight() + attributionSpacing + Math.max(textView.getMeasuredHeight(), leftView.getMeasuredHeight()));
        int centeredTop = heightLessBottom / 2;
        int left = getPaddingLeft();
        leftView.layout(left, centeredTop, left + leftView.getMeasuredWidth(), centeredTop + leftView.getMeasuredHeight());

        left = left + leftView.getMeasuredWidth();
        // The text sits right of the left view with the same top.
        textView.layout(left, centeredTop, left + textView.getMeasuredWidth(), centeredTop + textView.getMeasuredHeight());

        left = getPaddingLeft();
        // The attribution starts below whichever of text and left view is taller, plus the
        // spacing, aligned to the left padding.
        int top = centeredTop + Math.max(textView.getMeasuredHeight(), leftView.getMeasuredHeight()) + attributionSpacing;
        attribution.layout(left, top, left + attribution.getMeasuredWidth(), top + attribution.getMeasuredHeight());
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;

        // A non-status item is still stored for getItem, but nothing is bound.
        if (!item.type.equals("status")) {
            Log.mainLog.warn("StatusItemView got a FeedItem that is not a status: %s", item);
            return;
        }

        setTag(item);
        // For a repost the text comes from the original item, while the attribution below is bound
        // to the outer item.
        FeedItem displayContent = item;
        if (item.original != null) {
            displayContent = item.original;
        }

        String text = displayContent.getPlainText();
        // With no plain text, the first URL is shown as a link; if there are no URLs either, the
        // text view keeps what it already held.
        if (text != null && text.length() > 0) {
            this.textView.setText(text);
        } else if (displayContent.urls != null && !displayContent.urls.isEmpty()) {
            String linkText = displayContent.urls.get(0);
            this.textView.setText(AndroidUtil.linkifyText(linkText));
        }

        attribution.bind(section, item);
    }

    @Override
    public FeedItem getItem() {
        return this.item;
    }
}
