/*
 * Lays out and draws plain text as positioned segments instead of using the platform text layout.
 * The text is first normalized into a reusable char buffer, and every character's width is cached
 * in a static array shared by all instances. A greedy line breaker then turns the text into
 * Segment and FixedSegment objects, each with an x offset and a baseline dy; it handles soft
 * hyphens, CJK break rules, an optional reserved block on the right, justification and a trailing
 * ellipsis. onMeasure goes through computeMeasuredSize to layoutText, and onDraw calls layoutText
 * again, which returns at once when the cached segments match the size. Setters that change text
 * or metrics set segments to null or set needsLayout, which forces the next pass to rebuild them.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A lightweight view that lays out and draws static text.
 *
 * - text filtration built into the layout logic, e.g. collapsing whitespace and dropping control characters.
 * - supports leaving a block of width x height free on either the upper right or lower right.
 * - supports limiting the number of lines (0 means no limit, a negative value renders nothing).
 */
public class FLStaticTextView extends View implements FLTextIntf, FLViewIntf {
    /**
     * When enabled, onDraw paints debug rectangles and layoutText checks the segments of an
     * ellipsized layout.
     */
    private static final Log textLog = Log.getLogger("text");
    /**
     * Static, so all instances share it and each layout pass overwrites it. Index i holds the
     * width of textChars[i] from the latest layout. Its length of 8192 also caps how many
     * characters can be laid out.
     */
    private static final float[] charWidths = new float[8192];
    /**
     * Gates the measure counting and timing in onMeasure.
     */
    static final Log measureLog = Log.getLogger("measure");

    /**
     * Null means no block is reserved; TOP_RIGHT or BOTTOM_RIGHT narrows the lines that overlap
     * the block.
     */
    private FLStaticTextView$BlockType blockType;
    /** Set when the block parameters change so the next measure redoes the layout. **/
    private boolean needsLayout;
    /**
     * Together with measureNanos, this only accumulates while measureLog is enabled.
     */
    private int measureCount;
    private long measureNanos;
    /**
     * Zero is a sentinel meaning the space, dash and ellipsis widths must be remeasured on the
     * next layout; setTypeface and setTextSize reset it.
     */
    private float spaceWidth;
    private float dashWidth;
    private float ellipsisWidth;
    /**
     * Lines produced by the last layoutText run; it stays 0 when there was nothing to show.
     */
    private int lineCount;
    /**
     * Widest laid-out line in pixels, excluding padding; wrap-content width is derived from it.
     */
    private float maxLineWidth;
    /**
     * Equals fm.bottom - fm.top. fm.top is negative, so the result is the full glyph box height.
     */
    private float fontHeight;
    /**
     * Line pitch is scaledLineHeight + leading; the first line uses only scaledLineHeight.
     */
    private float scaledLineHeight;
    private float leading;
    /**
     * Together with layoutHeight and a non-null segments list, this lets layoutText skip work when
     * called again at the same size.
     */
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Null means the layout is stale. An empty list means the last layout had nothing to draw.
     */
    private List<FLStaticTextView$Segment> segments;
    /**
     * Normalized text that segments index into by start and end. It only grows, and content past
     * the normalized length is leftover.
     */
    char[] textChars;
    private int textColor;
    private int blockWidth;
    private int blockHeight;
    boolean rtl;
    private float lineSpacingMultiplier = 1.0f;
    final Paint paint;
    private CharSequence text;
    /**
     * Starting x for a line that follows an explicit newline. Wrapped lines and the first line
     * start at 0.
     */
    private int lineIndent;
    private boolean justify;
    /**
     * Only affects measurement: it raises AT_MOST or UNSPECIFIED heights to fit this many lines.
     */
    private int minLines;
    /**
     * 0 means no limit, 1 also strips soft hyphens during normalization, and a negative value lays
     * out nothing.
     */
    private int maxLines;
    /**
     * Pixel size truncated to int, as returned by getTextSize.
     */
    private int textSize;

    /*** For subclasses supporting passing a different style default. ***/
    public FLStaticTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources.Theme theme = context.getTheme();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        text = "";

        AndroidUtil.applyTextRenderingFlags(paint);

        int defStyleAttr = defStyle != 0 ? R.style.Widget_FLStaticTextView : defStyle;
        int defStyleRes = defStyle == 0 ? R.style.Widget_FLStaticTextView : defStyle;
        // Attributes resolve from the XML attrs first, then the style chosen above.
        TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.FLStaticTextView, defStyleAttr, defStyleRes);
        int count = array.getIndexCount();
        float shadowSize = 2.0f;
        float shadowOffsetY = 0;
        float shadowOffsetX = 0;
        int shadowColor = 0;
        String fontStyle = null;
        int maxLinesAttr = 0, minLinesAttr = 0;
        int textColorAttr = Color.BLACK;
        // Fallback of 14 pixels when the size attribute is absent.
        int textSizeAttr = 14;
        // indices into R.styleable.FLStaticTextView
        for (int i = 0; i < count; i++) {
            int index = array.getIndex(i);
            switch (index) {
            // The case values are positions in the R.styleable.FLStaticTextView array, so they
            // must stay in step with the order of that styleable.
            case 0:
                textSizeAttr = array.getDimensionPixelSize(index, textSizeAttr);
                break;
            case 1:
                textColorAttr = array.getInt(index, Color.TRANSPARENT);
                break;
            case 9:
                text = array.getText(index);
                break;
            case 10:
                maxLinesAttr = array.getInt(index, 0);
                break;
            case 11:
                minLinesAttr = array.getInt(index, 0);
                break;
            case 12:
                shadowColor = array.getInt(index, 0);
                break;
            case 13:
                shadowOffsetX = array.getFloat(index, 0);
                break;
            case 14:
                shadowOffsetY = array.getFloat(index, 0);
                break;
            case 15:
                shadowSize = array.getFloat(index, 0);
                break;
            case 16:
                lineSpacingMultiplier = array.getFloat(index, 1f);
                break;
            case 17:
                // Alignment attribute: 0 forces left-to-right, 1 forces right-to-left, and 2
                // follows the locale check in AndroidUtil.
                switch (array.getInt(17, 0)) {
                case 0:
                    setRtlAlignment(false);
                    break;
                case 1:
                    setRtlAlignment(true);
                    break;
                case 2:
                    setRtlAlignment(AndroidUtil.isRtlLocaleLegacy());
                    break;
                }
                break;
            case 18:
                lineIndent = array.getDimensionPixelSize(18, 0);
                break;
            case 19:
                // Only the value "full" turns justification on; any other value leaves it
                // unchanged.
                String justifyString = array.getString(19);
                if ("full".equals(justifyString)) {
                    justify = true;
                }
                break;
            case 20:
                fontStyle = array.getString(20);
                break;

            }
        }
        // TypedArray instances are pooled and must be recycled after use.
        array.recycle();

        // When no font style attribute was given, the android:textStyle raw value is checked.
        // "0x1" (bold) and "0x3" (bold|italic) select the "bold" face, and anything else selects
        // "normal".
        if(fontStyle == null) {
            fontStyle = "normal";
            if (attrs != null) {
                String attr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                if (attr != null && (attr.equals("0x1") || attr.equals("0x3"))) {
                    fontStyle = "bold";
                }
            }
        }

        maxLines = maxLinesAttr;
        minLines = minLinesAttr;
        textSize = textSizeAttr;
        // The typeface is looked up by the style name resolved above.
        paint.setTypeface(FlipboardManager.instance.getTypeface(fontStyle));
        paint.setTextSize(textSizeAttr);
        setTextColor(textColorAttr);

        // A shadow is applied only for a non-transparent color; its radius is 2 unless the size
        // attribute overrides it.
        if (shadowColor != Color.TRANSPARENT) {
            paint.setShadowLayer(shadowSize, shadowOffsetX, shadowOffsetY, shadowColor);
        }
    }

    public FLStaticTextView(Context context) {
        // With null attrs, every value comes from the widget default style.
        this(context, null);
    }

    public FLStaticTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.Widget_FLStaticTextView);
    }

    public void setText(int resid) {
        setText(getContext().getString(resid));
    }

    /**
     * Set a new text to show.
     *
     * @param text replacement text
     */
    @Override
    public void setText(CharSequence text) { setTextAndLanguage(text, null); }

    /**
     * Special version of {@link #setText} that allows explicitly specifying the text's language.
     * Arabic text switches to right-to-left alignment; Arabic and Chinese text are never justified.
     *
     * @param text new text to show
     * @param language language of the text to render
     */
    public final void setTextAndLanguage(CharSequence text, String language) {
        // Null is treated as empty text, so text is never null after this call.
        if (text == null) {
            text = "";
        }
        // When the text is equal to the current one, nothing happens, including the language
        // adjustments below. An Arabic language tag sets rtl but never clears it later.
        if (!text.equals(this.text)) {
            setContentDescription(text);
            this.text = text;
            // Clearing segments makes the next layoutText rebuild even if the size is unchanged.
            // This matters because computeMeasuredSize may skip layout, and then onDraw's call
            // does it.
            segments = null;
            invalidate();
            requestLayout();

            if(language != null && language.startsWith("ar")) {
                justify = false;
                rtl = true;
            }
            if (FlipboardManager.isChinaBuild || (language != null && language.startsWith("zh"))) {
                justify = false;
            }
        }
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        // Only the cached space, dash and ellipsis widths are reset. The existing segments stay
        // until something else triggers a relayout.
        spaceWidth = 0; // will be recalculated later
    }

    /**
     * Set the text color.
     *
     * @param hex an ARGB color
     */
    @Override
    public void setTextColor(int hex) {
        textColor = hex;
        // Color only affects drawing, so an invalidate is enough and no relayout is needed.
        invalidate();
    }

    public void setTextColorResource(int colorId) {
        setTextColor(getResources().getColor(colorId));
    }

    /**
     * Set the drop shadow for the text.
     *
     * @param radius blur radius
     * @param dx x-axis offset
     * @param dy y-axis offset
     * @param color shadow color
     */
    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    /**
     * Set the text size, interpreted in the given unit and adjusted by the current display metrics.
     *
     * @param unit one of the TypedValue TypedValue.COMPLEX_UNIT_* constants, e.g., "COMPLEX_UNIT_DIP".
     * @param size the size in the given unit
     */
    @Override
    public final void setTextSize(int unit, int size) {
        // Converts to pixels with the display density; for example, 14 in COMPLEX_UNIT_DIP at
        // density 2.0 gives 28px.
        paint.setTextSize(TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics()));
        spaceWidth = 0; // will be recalculated later
        textSize = (int) paint.getTextSize();
        segments = null;
        // needsLayout makes computeMeasuredSize call layoutText even when the measured size is the
        // same as the last layout.
        needsLayout = true;
        requestLayout();
        invalidate();
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    public void setMaxLines(int maxLines) {
        // Zeroing the cached sizes and segments makes the next measure or draw rebuild the layout;
        // no layout is requested here.
        layoutHeight = 0; // force recalculation of layout on next invalidate
        layoutWidth = 0;
        segments = null;
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public float getLineHeight() {
        // Distance between consecutive baselines as used by layoutText.
        return scaledLineHeight + leading;
    }

    public int getLineCount() {
        return lineCount;
    }

    public Paint getPaint() {
        return paint;
    }

    public final void setBlock(FLStaticTextView$BlockType blockType, int width, int blockHeight) {
        // Changes take effect only when a parameter differs. forceLayout marks this view for
        // re-measure on the next layout pass without asking the parent.
        if (width != blockWidth || blockHeight != this.blockHeight || blockType != this.blockType) {
            this.blockWidth = width;
            this.blockHeight = blockHeight;
            this.blockType = blockType;
            segments = null;
            needsLayout = true;
            forceLayout();
        }
    }

    /**
     * Compacts text in place into output and returns the new length. It works in place because the
     * write index k never passes the read index i: each code point writes at most as many chars as
     * it read. As a result, output[i + 1] still holds raw input when it is read for CRLF
     * detection. Tabs and other C0 controls are dropped, not turned into spaces, so '\0' never
     * survives and layoutText can use it as an end marker. For example, "  a \r\n b" becomes "a\n
     * b" with length 4.
     */
    static int normalizeText(CharSequence text, int textLength, char[] output, int requestedMaxLines, boolean allowLineBreaks) {
        TextUtils.getChars(text, 0, textLength, output, 0);

        // Build the output text, filtering out control characters.
        int k = 0;
        int lineBreaks = 0;
        int codePoint;
        for (int i = 0; i < textLength; i += Character.charCount(codePoint)) {
            codePoint = Character.codePointAt(output, i, textLength);
            if (codePoint == '\r') {
                if (i + 1 < textLength && output[i + 1] == '\n') {
                    // detect \r\n and just normalize back to \n.
                    continue;
                } else {
                    // a lone carriage return becomes a line break.
                    codePoint = '\n';
                }

            } else if (codePoint != '\n' && (codePoint <= '\u0020' || codePoint >= '\u007F')) {
                if (codePoint == '\u00ad') {
                    if (allowLineBreaks) {
                        // pass soft hyphens through, and have layout logic deal with it.
                    } else {
                        // strip out soft hyphens in one-line contexts (allowLineBreaks = false)
                        continue;
                    }

                } else if (codePoint == '\u200b' || codePoint == '\u00a0') {
                    // preserve zero-width space and non-breaking space as-is.

                } else if (Character.isSpaceChar(codePoint)) {
                    // Compared against the last kept char, so a run of spaces becomes one space. A
                    // newline is not a space char, so a space right after a newline is kept.
                    if (k == 0 || Character.isSpaceChar(output[k - 1])) {
                        // remove leading and repeated whitespace.
                        continue;
                    } else {
                        // convert whitespace to normal space character.
                        codePoint = ' ';
                    }

                } else {
                    // Strip other control characters.
                    final int type = Character.getType(codePoint);
                    if (Character.isISOControl(codePoint) || type == Character.PRIVATE_USE) {
                        continue;
                    }
                }
            }

            if (codePoint == '\n') {
                // keep track of line breaks to respect maxLines.
                lineBreaks++;
                // Copying stops at the requestedMaxLines-th line break. For example, with 2 lines
                // the second '\n' and everything after it are dropped.
                if (requestedMaxLines > 0 && lineBreaks >= requestedMaxLines) {
                    break;
                }
                // collapse any whitespace preceding linebreaks:
                if (k > 0 && output[k - 1] == ' ') {
                    k--;
                }
            }

            // Supplementary code points are written back as their two surrogate chars.
            final char[] chars = Character.toChars(codePoint);
            for (char c : chars) {
                output[k++] = c;
            }
        }

        // trim any trailing whitespace.
        while (k > 0 && Character.isSpaceChar(output[k - 1])) {
            k--;
        }

        return k;
    }

    /**
     * Lay out the text into segments for later drawing.
     */
    private void layoutText(int width, int height) {
        // A cache hit needs non-null segments and the same size. Setters force a rebuild by
        // nulling segments or zeroing the cached sizes.
        if (segments != null && layoutWidth == width && layoutHeight == height) {
            return;
        }

        final Paint.FontMetrics fm = paint.getFontMetrics();
        fontHeight = fm.bottom - fm.top;
        scaledLineHeight = fontHeight * lineSpacingMultiplier;
        leading = fm.leading;
        layoutWidth = width;
        layoutHeight = height;
        segments = new ArrayList<>(10);
        lineCount = 0;
        maxLineWidth = 0;
        final int availableWidth = width - (getPaddingLeft() + getPaddingRight());
        final int availableHeight = height - (getPaddingTop() + getPaddingBottom());
        final int textLength = text.length();
        // Leaves segments as an empty list with lineCount 0, so the result is cached and onDraw
        // draws nothing.
        if (availableWidth <= 0 || availableHeight < scaledLineHeight || maxLines < 0 || textLength == 0) {
            // any of these criteria mean we have nothing to show.
            return;
        }

        // The buffer is reused across layouts and only reallocated when the text is longer than
        // it.
        if (textChars == null || textChars.length < textLength) {
            textChars = new char[textLength];
        }
        // When maxLines is 1 the text is treated as one line, so soft hyphens are stripped.
        // Passing maxLines also truncates the text at the matching line break.
        int numChars = normalizeText(text, textLength, textChars, maxLines, (maxLines != 1));
        // Limit maximum allowed characters.
        if (!FlipboardManager.instance.useTrackedTasks) {
            numChars = Math.min(numChars, 8192);
        }
        // Characters past the shared width table's length are never laid out.
        numChars = Math.min(numChars, charWidths.length);
        if (numChars == 0) {
            return;
        }

        // Cache each character's width for later reference.
        if (rtl && Build.VERSION.SDK_INT < 17) {
            // Measure in chunks of five characters.
            final int sizeInChunks = 5;
            float[] storage = new float[sizeInChunks];
            for(int i=0; i<numChars; i += sizeInChunks) {
                int size = Math.min(sizeInChunks, numChars - i);
                paint.getTextWidths(textChars, i, size, storage);
                System.arraycopy(storage, 0, charWidths, i, size);
            }

        } else {
            paint.getTextWidths(textChars, 0, numChars, charWidths);
        }

        if (spaceWidth == 0) { // space, dash and ellipsis widths not calculated yet
            float[] widths = new float[3];
            // One call measures the space, the hyphen-minus and the ellipsis together.
            paint.getTextWidths(" -\u2026", 0, 3, widths);
            spaceWidth = widths[0];
            dashWidth = widths[1];
            ellipsisWidth = widths[2];
        }

        final char[] chars = textChars;
        // fm.top is negative, so -fm.top is the baseline of the first line measured from the top
        // of the content area.
        float dy = -fm.top;
        lineCount = 1; // number of lines for this layout
        int effectiveMaxLines = Math.min(maxLines == 0 ? Integer.MAX_VALUE : maxLines,
                (int) ((availableHeight - scaledLineHeight) / (scaledLineHeight + leading)) + 1);
        // True while the current line is the last allowed one. From then on, overflow produces an
        // ellipsis instead of a wrap.
        boolean linesExhausted = lineCount >= effectiveMaxLines;
        int lineFirstSegment = 0; // index of the first segment on the current line
        int n = 0;
        // Safe because numChars is at least 1 here. '\0' is later used as the end-of-text marker,
        // since normalization removes real NULs.
        char next = chars[0];
        int spaceCount = 0; // number of space gaps on the current line, used for justification
        float lineWidth = 0; // width of the currently active line
        FLStaticTextView$Segment lastSegment = null;
        // True until something has been placed on the current line. A word that overflows while it
        // is true is cut at the width limit instead of being wrapped.
        boolean newLine = true;

        // Each iteration places one word or word piece. The label lets the inner scan restart on a
        // new line or end the layout.
        lines:
        while (true) {
            // If block is on right side, look to see if we need to shorten the maximum line width to reserve room for the block.
            boolean rightColumn = false;
            // TOP_RIGHT narrows a line whose top (dy + fm.top) lies above blockHeight. For
            // example, baseline 40 with fm.top -30 gives top 10, which narrows the line when
            // blockHeight is 60.
            if (blockType == FLStaticTextView$BlockType.TOP_RIGHT) {
                rightColumn = (fm.top + dy < blockHeight);
            } else if (blockType == FLStaticTextView$BlockType.BOTTOM_RIGHT) {
                rightColumn = (dy - fm.top > availableHeight - blockHeight);
            }
            maxLineWidth = Math.min(maxLineWidth, availableWidth);
            // A narrowed line may extend only to blockWidth, less the left padding.
            int lineWidthLimit = rightColumn ? blockWidth - getPaddingLeft() : availableWidth;

            if (next == '\0') {
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                break;
            }
            // At most one separator is skipped, since normalization has already collapsed runs of
            // spaces.
            if (next == ' ' || next == '\u200b') { // skip a space or zero-width space before the word
                n++;
                if (n == numChars) {
                    next = '\0';
                } else {
                    next = chars[n];
                }
            }

            // The segment count before this word starts, used to discard this word's segments when
            // it is replaced by an ellipsis.
            int lineSegmentCount = segments.size();
            // wordWidth is the width of the piece not yet committed. committedWidth is the width
            // of parts already emitted at soft hyphens. breakN and breakSegmentIndex mark the wrap
            // fallback point, which starts at the beginning of the word.
            float wordWidth = 0;
            boolean hyphenBreak = false;
            float hyphenBreakWidth = 0;
            int breakN = n;
            float committedWidth = 0; // width of word parts already committed at soft hyphens
            int measureStart = n;
            int breakSegmentIndex = lineSegmentCount;
            int segmentStart = n;

            // Scans the characters of one word until a separator, the end of text, or an allowed
            // break point.
            while (true) {
                boolean spaceBreak;
                int pieceStart;
                char following;
                if (next != '\0' && next != '\n' && next != ' ' && next != '\u200b') {
                    if (next == '\u00ad') {
                        // soft hyphen: commit the word so far if a dash would still fit
                        if (lineWidth + committedWidth + wordWidth + dashWidth <= lineWidthLimit) {
                            segments.add(new FLStaticTextView$Segment(this, segmentStart, n, lineWidth + committedWidth, dy, wordWidth));
                            pieceStart = n + 1;
                            lastSegment = null;
                            committedWidth += wordWidth;
                            wordWidth = 0;
                            newLine = false;
                            // If a dash still fits after the committed part, the position after
                            // the soft hyphen becomes the wrap point, and a dash will be drawn
                            // there.
                            if (lineWidth + committedWidth + dashWidth <= lineWidthLimit) {
                                breakSegmentIndex = segments.size();
                                segmentStart = pieceStart;
                                hyphenBreak = true;
                                hyphenBreakWidth = committedWidth;
                                breakN = pieceStart;
                            } else {
                                segmentStart = pieceStart;
                                pieceStart = measureStart;
                            }
                        } else {
                            pieceStart = measureStart;
                        }
                    } else {
                        wordWidth += charWidths[n];
                        pieceStart = measureStart;
                    }
                    n++;
                    following = n == numChars ? '\0' : chars[n];
                    // The word continues until isLineBreakOpportunity allows a break, for example
                    // between two CJK ideographs. The end of text also ends the word.
                    if (following == '\0' || !isLineBreakOpportunity(next, following)) {
                        next = following;
                        measureStart = pieceStart;
                        continue;
                    }
                    spaceBreak = false;
                } else {
                    // The word ended on a separator or the end of text; following is that
                    // character itself.
                    spaceBreak = true;
                    following = next;
                    pieceStart = measureStart;
                }

                // measureTextWidth returns wordWidth except for right-to-left text on API 17 and
                // above, where it measures the run directly.
                if (newLine && lineWidth + committedWidth + measureTextWidth(chars, pieceStart, n - pieceStart, wordWidth) > lineWidthLimit) {
                    // The word at the start of the line is too long to fit: break it at the width limit.
                    while (n > segmentStart && lineWidth + committedWidth + measureTextWidth(chars, pieceStart, n - pieceStart, wordWidth) > lineWidthLimit) {
                        n--;
                        following = chars[n];
                        wordWidth -= charWidths[n];
                    }
                    // On the last allowed line, the piece is shortened further so an ellipsis fits
                    // after it, and then the layout ends.
                    if (linesExhausted) {
                        // Shorten the line to append the ellipsis character
                        float lastLineWidth = measureTextWidth(chars, pieceStart, n - pieceStart, wordWidth);
                        while (n > segmentStart && lineWidth + committedWidth + lastLineWidth + ellipsisWidth > lineWidthLimit) {
                            n--;
                            wordWidth -= charWidths[n];
                            lastLineWidth = measureTextWidth(chars, pieceStart, n - pieceStart, wordWidth);
                        }
                        if (segmentStart < n) {
                            segments.add(new FLStaticTextView$Segment(this, segmentStart, n, lineWidth + committedWidth, dy, lastLineWidth));
                        }
                        segments.add(new FLStaticTextView$FixedSegment(this, "\u2026", lineWidth + committedWidth + lastLineWidth, dy, ellipsisWidth));
                        maxLineWidth = Math.max(maxLineWidth, lineWidth + committedWidth + lastLineWidth + ellipsisWidth);
                        break lines;
                    }
                    // The part that fits becomes a full line. Scanning resumes at char n, the
                    // first one not placed, on the next line.
                    segments.add(new FLStaticTextView$Segment(this, segmentStart, n, lineWidth + committedWidth, dy, wordWidth));
                    maxLineWidth = Math.max(maxLineWidth, lineWidth + committedWidth + wordWidth);
                    dy += leading + scaledLineHeight;
                    lineFirstSegment = segments.size();
                    linesExhausted = ++lineCount >= effectiveMaxLines;
                    spaceCount = 0;
                    lineWidth = 0;
                    lastSegment = null;
                    next = following;
                    newLine = true;
                    continue lines;
                }

                float segmentWidth = measureTextWidth(chars, pieceStart, n - pieceStart, wordWidth);
                // Applies on the last allowed line when the piece plus an ellipsis overflows. At
                // the end of text, the piece alone must overflow.
                if (linesExhausted && (following == '\0' ? 0 : ellipsisWidth) + (lineWidth + committedWidth + segmentWidth) > lineWidthLimit) {
                    // At the end of text, amount is -1, so the ellipsis is forced. Otherwise the
                    // rest of the text is tried in the space left; for example, with 50px left and
                    // 30px of remaining chars, amount ends at 20, and no ellipsis is used.
                    float amount = following == '\0' ? -1 : lineWidthLimit - (lineWidth + committedWidth + segmentWidth);
                    // check whether the rest of the text still fits without an ellipsis
                    for (int checkIndex = n; checkIndex < numChars && amount >= 0; checkIndex++) {
                        amount -= charWidths[checkIndex];
                    }
                    if (amount < 0) {
                        // replace the last word with the ellipsis
                        segments.subList(lineSegmentCount, segments.size()).clear();
                        segments.add(new FLStaticTextView$FixedSegment(this, "\u2026", lineWidth, dy, ellipsisWidth));
                        maxLineWidth = Math.max(maxLineWidth, ellipsisWidth + lineWidth);

                        // validation
                        if (textLog.enabled) {
                            validateSegments(lineWidthLimit);
                        }
                        break lines;
                    }
                }

                // Normal wrap: the piece does not fit, so the line ends at the last break point.
                if (lineWidth + committedWidth + segmentWidth > lineWidthLimit) {
                    // Fall back to the last break point, after removing everything from there.
                    if (lineSegmentCount < breakSegmentIndex) {
                        committedWidth = hyphenBreakWidth;
                    }
                    // Scanning restarts at breakN, which is the start of the word or the char
                    // after the chosen soft hyphen.
                    next = breakN == numChars ? '\0' : chars[breakN];
                    segments.subList(breakSegmentIndex, segments.size()).clear();
                    if (hyphenBreak) {
                        // A visible dash is drawn right after the part kept on this line.
                        segments.add(new FLStaticTextView$FixedSegment(this, "-", hyphenBreakWidth + lineWidth, dy, dashWidth));
                        committedWidth += dashWidth;
                    }
                    // Justification is skipped on the last allowed line and on lines narrower than
                    // 50 spaces.
                    if (justify && !linesExhausted && lineWidthLimit > spaceWidth * 50) {
                        // hyphenated is set on a segment followed by a space. If the last segment
                        // has it, that space sits at the line end and is not widened.
                        if (justify && lastSegment != null && lastSegment.hyphenated) {
                            spaceCount--;
                        }
                        if (spaceCount > 0) {
                            // spread the remaining width over the space gaps of this line
                            float extra = (lineWidthLimit - (lineWidth + committedWidth)) / spaceCount;
                            float shift = 0;
                            // If each gap would grow by three spaces or more, the line is left
                            // unjustified.
                            if (extra < spaceWidth * 3) {
                                // shift accumulates, so each segment moves by extra times the
                                // number of flagged segments before it on this line.
                                for (; lineFirstSegment < segments.size(); lineFirstSegment++) {
                                    FLStaticTextView$Segment segment = segments.get(lineFirstSegment);
                                    segment.x += shift;
                                    shift = segment.hyphenated ? shift + extra : shift;
                                }
                                maxLineWidth = lineWidthLimit;
                            }
                        }
                    }
                    maxLineWidth = Math.max(maxLineWidth, lineWidth + committedWidth);
                    // Opens the next line and rescans from breakN. On the last allowed line, the
                    // layout ends instead.
                    if (!linesExhausted) {
                        dy += leading + scaledLineHeight;
                        lineFirstSegment = segments.size();
                        linesExhausted = ++lineCount >= effectiveMaxLines;
                        spaceCount = 0;
                        lineWidth = 0;
                        newLine = true;
                        lastSegment = null;
                        n = breakN;
                        continue lines;
                    }
                    break lines;
                }

                if (segmentStart < n) {
                    // Without justification, the previous segment is extended over this word and
                    // the space between. Its width is recomputed from its x, so a line is one
                    // segment per run. Justified lines keep one segment per word so that gaps can
                    // be widened.
                    if (lastSegment != null && !justify) {
                        lastSegment.end = n;
                        lastSegment.width = lineWidth + committedWidth + segmentWidth - lastSegment.x;
                    } else {
                        lastSegment = new FLStaticTextView$Segment(this, segmentStart, n, lineWidth + committedWidth, dy, segmentWidth);
                        segments.add(lastSegment);
                        // Marks the word as followed by a space and counts one gap for
                        // justification.
                        if (following == ' ') {
                            lastSegment.hyphenated = true;
                            spaceCount++;
                        }
                    }
                }

                lineWidth += committedWidth + segmentWidth;
                // An explicit newline starts the next line at lineIndent; n++ steps past the '\n'.
                if (following == '\n') {
                    maxLineWidth = Math.max(maxLineWidth, lineWidth);
                    if (!linesExhausted) {
                        dy += leading + scaledLineHeight;
                        lineWidth = lineIndent;
                        lineFirstSegment = segments.size();
                        linesExhausted = ++lineCount >= effectiveMaxLines;
                        n++;
                        if (n == numChars) {
                            next = '\0';
                        } else {
                            next = chars[n];
                        }
                        spaceCount = 0;
                        newLine = true;
                        lastSegment = null;
                        continue lines;
                    }
                    break lines;
                }

                // A space adds spaceWidth, while a zero-width space or a break without a separator
                // adds nothing. For example, two adjacent CJK ideographs sit flush.
                if (following != '\0') {
                    newLine = false;
                    if (following != '\u200b' && spaceBreak) {
                        lineWidth += spaceWidth;
                    }
                }
                next = following;
                continue lines;
            }
        }
    }

    /**
     * Whether a line may be broken between {@code previous} and {@code following}.
     */
    private static boolean isLineBreakOpportunity(char previous, char following) {
        // Returns false for a following char that may not start a line. Returning false for ' '
        // lets the caller reach the space and end the word through its separator branch.
        switch (following) {
        case ' ':
        case '!':
        case '%':
        case ')':
        case ',':
        case '.':
        case ':':
        case ';':
        case '>':
        case '?':
        case ']':
        case '}':
        case '\u00a2':
        case '\u00a8':
        case '\u00b0':
        case '\u00b7':
        case '\u00bb':
        case '\u02c7':
        case '\u02c9':
        case '\u2015':
        case '\u2016':
        case '\u2019':
        case '\u201d':
        case '\u201e':
        case '\u201f':
        case '\u2020':
        case '\u2021':
        case '\u203a':
        case '\u2103':
        case '\u2236':
        case '\u3001':
        case '\u3002':
        case '\u3003':
        case '\u3006':
        case '\u3009':
        case '\u300b':
        case '\u300c':
        case '\u300d':
        case '\u300e':
        case '\u300f':
        case '\u3011':
        case '\u3015':
        case '\u3017':
        case '\u3019':
        case '\u301e':
        case '\u301f':
        case '\ufe35':
        case '\ufe39':
        case '\ufe3d':
        case '\ufe3f':
        case '\ufe43':
        case '\ufe58':
        case '\ufe5a':
        case '\ufe5c':
        case '\uff01':
        case '\uff02':
        case '\uff05':
        case '\uff07':
        case '\uff09':
        case '\uff0c':
        case '\uff0e':
        case '\uff1a':
        case '\uff1b':
        case '\uff1f':
        case '\uff3d':
        case '\uff40':
        case '\uff5c':
        case '\uff5d':
        case '\uff5e':
        case '\uff60':
            // characters that must not start a line
            return false;
        default:
            break;
        }
        // Returns false for a previous char that may not end a line. Because this runs before the
        // ideograph check, an opening '(' stays joined to the ideograph after it.
        switch (previous) {
        case '$':
        case '(':
        case '*':
        case ',':
        case '[':
        case '\u00a3':
        case '\u00a5':
        case '\u00ab':
        case '\u00b7':
        case '\u2018':
        case '\u201c':
        case '\u3008':
        case '\u300a':
        case '\u300c':
        case '\u300e':
        case '\u3010':
        case '\u3014':
        case '\u3016':
        case '\u3018':
        case '\u301d':
        case '\ufe57':
        case '\ufe59':
        case '\ufe5b':
        case '\uff04':
        case '\uff08':
        case '\uff0e':
        case '\uff3b':
        case '\uff5b':
        case '\uff5f':
        case '\uffe1':
        case '\uffe5':
            // characters that must not end a line
            return false;
        default:
            break;
        }
        // Break after these closing or punctuation marks.
        switch (previous) {
        case '\u00b7':
        case '\u3001':
        case '\u3002':
        case '\u3009':
        case '\u300b':
        case '\u3011':
        case '\uff02':
        case '\uff07':
        case '\uff09':
        case '\uff0c':
        case '\uff0e':
        case '\uff1f':
        case '\uff5d':
            return true;
        default:
            break;
        }
        // CJK ideographs
        if (previous >= '\u4e00' && previous <= '\u9faf') {
            return true;
        }
        if (following >= '\u4e00' && following <= '\u9faf') {
            return true;
        }
        // Hiragana
        if (previous >= '\u3040' && previous <= '\u309f') {
            return !(following >= '\u3040' && following <= '\u309f');
        }
        if (following >= '\u3040' && following <= '\u309f') {
            return !(previous >= '\u3040' && previous <= '\u309f');
        }
        // Katakana phonetic extensions
        if (previous >= '\u31f0' && previous <= '\u31ff') {
            return !(following >= '\u31f0' && following <= '\u31ff');
        }
        if (following >= '\u31f0' && following <= '\u31ff') {
            return !(previous >= '\u31f0' && previous <= '\u31ff');
        }
        // Other pairs, such as two Latin letters, never break here; their words end only at
        // separators.
        return false;
    }

    /***
     * Measures the view, laying out the text as needed to find its size.
     * minLines enlarges an AT_MOST or UNSPECIFIED height to fit that many lines.
     *
     * @param widthMeasureSpec  {@link View.MeasureSpec}
     * @param heightMeasureSpec {@link View.MeasureSpec}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Counting and timing happen only while measureLog is enabled.
        if (measureLog.enabled) {
            measureCount += 1;
            long start = System.nanoTime();
            computeMeasuredSize(widthMeasureSpec, heightMeasureSpec);
            long end = System.nanoTime();
            measureNanos += end - start;
        } else {
            computeMeasuredSize(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Calculates the internal measured size of this view.
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    private void computeMeasuredSize(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // These heights use the line metrics from the previous layoutText run, which are zero
        // before the first run. An EXACTLY height is left as is.
        if (minLines > 0) { // never allowed to be below minLines (no clipping)
            switch (heightMode) {
            case MeasureSpec.AT_MOST:
                int lines = Math.min(minLines, (int) ((height - scaledLineHeight) / (scaledLineHeight + leading)) + 1);
                height = getPaddingTop() + (int) Math.ceil(scaledLineHeight + (lines - 1) * (scaledLineHeight + leading)) + getPaddingBottom();
                heightMode = MeasureSpec.EXACTLY;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = getPaddingTop() + (int) Math.ceil(scaledLineHeight + (minLines - 1) * (scaledLineHeight + leading)) + getPaddingBottom();
                heightMode = MeasureSpec.EXACTLY;
                break;
            }
        }

        // With both sizes exact, no layout runs here; onDraw lays out at the final size.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            measuredWidth = width;
            measuredHeight = height;
        } else {
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                // MAX_VALUE stands for an unbounded dimension during layout.
                width = Integer.MAX_VALUE;
            }
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                height = Integer.MAX_VALUE;
            }

            // Skips relayout when the height is the same and the width equals either the last
            // layout width or the wrap width derived from it. A parent re-measuring at this view's
            // own measured width then costs nothing. needsLayout overrides the skip.
            if (height != layoutHeight || ((width != layoutWidth) && (width != getPaddingLeft() + (int) Math.ceil(maxLineWidth) + getPaddingRight())) || needsLayout) {
                // Gather the text segments needed to wrap the text into an appropriate size area
                layoutText(width, height);
                needsLayout = false;
            }

            if (widthMode == MeasureSpec.EXACTLY) {
                measuredWidth = width;
            } else {
                // Wrap width is the widest line, rounded up, plus horizontal padding.
                measuredWidth = getPaddingLeft() + (int) Math.ceil(maxLineWidth) + getPaddingRight();
            }
            if (heightMode == MeasureSpec.EXACTLY) {
                measuredHeight = height;
            } else {
                // Height of lineCount lines plus padding. With lineCount 0 the line term is
                // ceil(-leading), so the result can fall below the padding; negatives are clamped
                // below.
                measuredHeight = getPaddingTop() + (int) Math.ceil(scaledLineHeight + (lineCount - 1) * (scaledLineHeight + leading)) + getPaddingBottom();
            }
            measuredWidth = Math.max(0, measuredWidth);
            measuredHeight = Math.max(0, measuredHeight);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Debug overlay: the whole view, the padded content area, both diagonals, and the reserved
        // block drawn at the top from x = blockWidth to the right edge.
        if (textLog.enabled) {
            Paint paint = new Paint();
            paint.setColor(0x25e04020);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(0x25f05040);
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), paint);
            paint.setColor(Color.BLUE);
            canvas.drawLine(0, 0, getWidth(), getHeight(), paint);
            canvas.drawLine(0, getHeight(), getWidth(), 0, paint);

            if (blockWidth > 0 || blockHeight > 0) {
                paint.setColor(0xff8833ee);
                canvas.drawRect(blockWidth, 0, getWidth(), blockHeight, paint);
            }
        }

        // Lays out at the final size; it returns immediately when measure already laid out at this
        // size.
        layoutText(getWidth(), getHeight());

        paint.setColor(textColor);

        // For right-to-left text the origin moves left by the right padding instead of right by
        // the left padding.
        if (rtl) {
            canvas.translate(-getPaddingRight(), getPaddingTop());
        } else {
            canvas.translate(getPaddingLeft(), getPaddingTop());
        }

        // Centers glyphs in taller lines. For example, fontHeight 20 with multiplier 1.5 gives a
        // line of 30 and a shift of 5.
        if (lineSpacingMultiplier != 1) {
            canvas.translate(0, (scaledLineHeight - fontHeight) / 2);
        }

        for (FLStaticTextView$Segment line : segments) {
            line.draw(canvas);
        }
    }

    @Override
    public final void onStateChanged(boolean newPressedState, int newFocusedState) {
        // don't care about any of this
    }

    /**
     * Logs segments that extend past the limit, start before x = 0, or whose stored width differs
     * from paint.measureText of their text.
     */
    private void validateSegments(int lineWidthLimit) {
        if (segments != null) {
            for (FLStaticTextView$Segment l : segments) {
                if (l.x + l.width > lineWidthLimit) {
                    Log.mainLog.warn("invalid line width: %f > %f, %s", l.x + l.width, lineWidthLimit, l);
                }
                if (l.x < 0) {
                    Log.mainLog.warn("invalid x position: %s", l);
                }
                if (l.width != paint.measureText(l.getText())) {
                    Log.mainLog.warn("invalid string width: %f != %f, %s", l.width, paint.measureText(l.getText()), l);
                }
            }
            StringBuilder s = new StringBuilder();
            for (FLStaticTextView$Segment l : segments) {
                if (s.length() > 0) {
                    s.append("|");
                }
                s.append(l.toString());
            }
        }
    }

    /**
     * For right-to-left text on API 17 and above, the run is measured as a whole by the paint;
     * otherwise the caller's summed per-char width is returned.
     */
    private float measureTextWidth(char[] chars, int index, int count, float fallback) {
        if (rtl && Build.VERSION.SDK_INT >= 17) {
            return paint.measureText(chars, index, count);
        }
        return fallback;
    }

    /**
     * Right-to-left turns justification off. Switching back to left-to-right does not turn it on
     * again, and no relayout or redraw is requested.
     */
    public void setRtlAlignment(boolean rightToLeft) {
        rtl = rightToLeft;
        if (rtl) {
            justify = false;
        }
    }
}
