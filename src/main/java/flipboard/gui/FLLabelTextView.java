/*
 * Draws one line of text straight onto the canvas with its own TextPaint, without TextView's
 * layout machinery. The constructor reads size, typeface, color, gravity, shadow and ellipsis
 * settings from styled attributes. setText then copies a normalized form of the text into a
 * reusable char buffer and marks the cached width stale by setting textWidth to -1. measureText
 * recomputes that width lazily, and both onMeasure and onDraw call it first. onDraw shortens the
 * text with a trailing ellipsis when it does not fit, then places the line according to gravity.
 * When the measure logger is on, each view counts and times its measurements and warns about
 * repeated measurements when it is detached.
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
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.util.Locale;

/**
 * Lightweight single-line text view.
 */
public class FLLabelTextView extends View implements FLTextIntf, FLViewIntf {
    private final static Log textLog = Log.getLogger("text");

    /**
     * Buffer for the normalized text; it may be longer than length because it is reallocated only
     * when too small.
     */
    private char[] chars;
    /**
     * Number of valid chars in chars, as returned by normalizeText.
     */
    private int length;
    private CharSequence text;
    private int textSizePx;
    private int gravity;
    private int textColor;
    private final TextPaint paint;
    /**
     * Number of chars actually drawn; equals length unless onDraw shortened the text for the
     * ellipsis.
     */
    private int visibleLength;
    /**
     * Full text width in pixels; a negative value means stale and makes measureText recompute it.
     */
    private float textWidth;
    /**
     * Width actually drawn, including the ellipsis when shortened; onDraw uses it for the gravity
     * offsets.
     */
    private float usedWidth;
    /**
     * Width of the ellipsis glyph, measured on the first shortening; zero means not yet measured,
     * and setTextSize resets it to zero.
     */
    private float ellipsisWidth;
    /**
     * Distance from the font's top to its bottom metric, used as the height of the single line.
     */
    private float lineHeight;
    private boolean noEllipsis = false;

    static final Log measureLog = Log.getLogger("measure");
    /**
     * Updated only while measureLog is enabled, so both stay zero otherwise.
     */
    private int measureCount;
    private long totalMeasureNanos;

    private static final String ANDROID_SCHEME = "http://schemas.android.com/apk/res/android";

    public FLLabelTextView(Context context) {
        this(context, null);
    }

    public FLLabelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.DefaultFLLabelTextViewStyle);
    }

    public FLLabelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources.Theme theme = context.getTheme();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        AndroidUtil.applyTextRenderingFlags(paint);
        if (attrs != null) {
            attrs.getAttributeBooleanValue(2, false);
        }

        TypedArray styleAttrs = theme.obtainStyledAttributes(attrs, R.styleable.FLLabelTextView, defStyle, R.style.DefaultFLLabelTextViewStyle);
        int count = styleAttrs.getIndexCount();
        CharSequence text = "";
        // Defaults used when the style gives no value; the switch below maps styleable indices to
        // these locals.
        int textSizePx = 14;
        String typefaceStyle = null;
        int textColor = Color.BLACK;
        int gravity = Gravity.LEFT | Gravity.TOP;
        int shadowColor = 0;
        float shadowDx = 0;
        float shadowDy = 0;
        float shadowRadius = 1;
        for (int i = 0; i < count; i++) {
            int attr = styleAttrs.getIndex(i);
            switch (attr) {
                case 0:
                    textSizePx = styleAttrs.getDimensionPixelSize(attr, textSizePx);
                    break;
                case 9:
                    typefaceStyle = styleAttrs.getString(attr);
                    break;
                case 1:
                    textColor = styleAttrs.getInt(attr, 0);
                    break;
                case 2:
                    gravity = styleAttrs.getInt(attr, -1);
                    break;
                case 3:
                    text = styleAttrs.getText(attr);
                    break;
                case 4:
                    shadowColor = styleAttrs.getInt(attr, 0);
                    break;
                case 5:
                    shadowDx = styleAttrs.getFloat(attr, 0f);
                    break;
                case 6:
                    shadowDy = styleAttrs.getFloat(attr, 0f);
                    break;
                case 7:
                    shadowRadius = styleAttrs.getFloat(attr, 0f);
                    break;
                case 8:
                    noEllipsis = styleAttrs.getBoolean(attr, false);
                    break;
            }
        }
        styleAttrs.recycle();
        // With no typeface name in the style, the platform textStyle attribute decides: its bold
        // and bold-italic values select bold, and anything else, including a missing attribute,
        // selects normal.
        if (typefaceStyle == null) {
            typefaceStyle = attrs != null ? attrs.getAttributeValue(ANDROID_SCHEME, "textStyle") : null;
            if (typefaceStyle != null && (typefaceStyle.equals("0x1") || typefaceStyle.equals("0x3"))) {
                typefaceStyle = "bold";
            } else {
                typefaceStyle = "normal";
            }
        }
        this.textSizePx = textSizePx;
        this.gravity = gravity;
        Typeface typeface = FlipboardManager.instance.getTypeface(typefaceStyle);
        paint.setTypeface(typeface);
        paint.setTextSize(textSizePx);
        // setTextColor only stores the color; it is applied to the paint in onDraw.
        setTextColor(textColor);
        // A shadow color of zero means no shadow layer is set.
        if (shadowColor != 0) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
        // The font metrics depend on the typeface and size set just above, so lineHeight has to be
        // computed after them.
        Paint.FontMetrics fm = paint.getFontMetrics();
        lineHeight = fm.bottom - fm.top;
        // setText runs last so that it measures and lays out with the final paint settings.
        setText(text);
    }

    @Override
    public void setText(CharSequence text) {
        if (text == null) {
            text = "";
        }
        setContentDescription(text);
        this.text = text;
        // The buffer only grows; for example, after "hello" and then "hi", the five-char array is
        // reused with a length of 2.
        if (this.chars == null || this.chars.length < text.length()) {
            this.chars = new char[text.length()];
        }
        this.length = FLStaticTextView.normalizeText(text, text.length(), this.chars, 1, false);
        // Marks the cached width stale so the next measure or draw recomputes it.
        textWidth = -1;
        invalidate();
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A MATCH_PARENT width does not depend on the text, so a redraw is enough there; other
        // widths may change and need a layout pass.
        if (lp == null || lp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            requestLayout();
        }
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    /**
     * The one-argument form treats the size as scaled pixels.
     */
    public void setTextSize(int textSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    @Override
    public final void setTextSize(int unit, int textSize) {
        paint.setTextSize(TypedValue.applyDimension(unit, textSize, getContext().getResources().getDisplayMetrics()));
        // Stores the converted size cut down to whole pixels; for example, 14 sp at a scale of 1.5
        // gives 21.
        this.textSizePx = (int) paint.getTextSize();
        Paint.FontMetrics fm = paint.getFontMetrics();
        lineHeight = fm.bottom - fm.top;
        textWidth = -1;
        // Zero makes onDraw measure the ellipsis again at the new size.
        ellipsisWidth = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public float getTextSize() {
        return textSizePx;
    }

    private void measureText() {
        if (textWidth < 0) {
            // We've been invalidated.
            textWidth = Layout.getDesiredWidth(text, 0, text.length(), paint);
            // Resets any shortening from an earlier draw; onDraw shortens the text again if it
            // still does not fit.
            visibleLength = length;
            usedWidth = textWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Timing happens only when the measure logger is enabled.
        if (measureLog.enabled) {
            measureCount++;
            long t = System.nanoTime();
            measureInternal(widthMeasureSpec, heightMeasureSpec);
            totalMeasureNanos += System.nanoTime() - t;
        } else {
            measureInternal(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        // More than two measurements are reported, with the total time in milliseconds and a
        // shortened copy of the text.
        if (measureCount > 2) {
            measureLog
                    .warn("measured %d times, %fms: 0%x, \"%s\"", measureCount, totalMeasureNanos / 1.0E6f, hashCode(),
                            JavaUtil.truncateWithEllipsis(getText().toString(), 65));
        }
        super.onDetachedFromWindow();
    }

    /**
     * A minimal version of TextView.onMeasure.
     */
    private void measureInternal(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (textLog.enabled) {
            Object[] debugArgs = {this.hashCode(),
                    width, AndroidUtil.getMeasureSpecModeName(widthMode),
                    height, AndroidUtil.getMeasureSpecModeName(heightMode),
                    JavaUtil.truncateWithEllipsis(getText().toString(), 65)};
        }
        measureText();
        // AT_MOST takes the smaller of the offered width and padding plus the rounded-up text
        // width, and EXACTLY keeps the offer; for example, an offer of 200, padding of 8 + 8 and a
        // text width of 150.3 give min(200, 167) = 167.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                int mostWidth = getPaddingLeft() + (int) Math.ceil(textWidth) + getPaddingRight();
                width = Math.min(width, mostWidth);
                break;
            case MeasureSpec.UNSPECIFIED:
                width = getPaddingLeft() + (int) Math.ceil(textWidth) + getPaddingRight();
                break;
        }
        // Height follows the same rules, using one line height in place of the text width.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                int mostHeight = getPaddingTop() + (int) Math.ceil(lineHeight) + getPaddingBottom();
                height = Math.min(height, mostHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
                height = getPaddingTop() + (int) Math.ceil(lineHeight) + getPaddingBottom();
                break;
        }
        Object[] measuredArgs = {hashCode(), width, height};
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textLog.enabled) {
            Paint debugPaint = new Paint();
            debugPaint.setColor(0x2505E020);
            canvas.drawRect(0, 0, getWidth(), getHeight(), debugPaint);
            debugPaint.setColor(0x2505F040);
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(),
                    debugPaint);
        }
        measureText();
        int maxWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
        int maxHeight = getHeight() - (getPaddingTop() + getPaddingBottom());

        // The text is shortened only when it is wider than the space and ellipsis is allowed;
        // usedWidth restarts from zero and is rebuilt char by char below.
        if (usedWidth > maxWidth && !noEllipsis) {
            if (ellipsisWidth == 0) {
                float[] widths = new float[1];
                paint.getTextWidths("…", // \u2026
                        0, 1, widths);
                ellipsisWidth = widths[0];
            }

            usedWidth = 0;


            // In this branch each growing prefix is measured as a whole, rather than by summing
            // per-char widths, at the cost of one measurement per char.
            if (AndroidUtil.isRtlLocaleLegacy()) {
                int stopIndex;
                for (stopIndex = 0; stopIndex < length; stopIndex++) {
                    float cumulativeWidth = Layout.getDesiredWidth(text.subSequence(0, stopIndex), paint);
                    // The first prefix that no longer fits together with the ellipsis sets
                    // visibleLength; if every prefix fits, visibleLength keeps its earlier value.
                    if (cumulativeWidth + ellipsisWidth > maxWidth) {
                        usedWidth += ellipsisWidth;
                        visibleLength = stopIndex;
                        break;
                    }
                    usedWidth = cumulativeWidth;
                }
            } else {
                float[] widths = new float[length];
                paint.getTextWidths(chars, 0, length, widths);
                int stopIndex;
                for (stopIndex = 0; stopIndex < length; stopIndex++) {
                    // Example: a space of 50, an ellipsis of 6 and chars 10 wide each; after four
                    // chars usedWidth is 40, the fifth char would make 56 > 50, so visibleLength
                    // becomes 4 and usedWidth becomes 46.
                    if (usedWidth + widths[stopIndex] + ellipsisWidth > maxWidth) {
                        usedWidth += ellipsisWidth;
                        visibleLength = stopIndex;
                        break;
                    }
                    usedWidth += widths[stopIndex];
                }

            }
        }

        // Nothing is drawn when the space cannot hold an ellipsis or a full line height.
        if (maxWidth < ellipsisWidth || maxHeight < lineHeight) {
            return;
        }

        float x = getPaddingLeft();
        float y = getPaddingTop();

        // Right-to-left here means only that the default language starts with "ar", which is a
        // separate test from the one used for shortening.
        boolean rtl = Locale.getDefault().getLanguage().startsWith("ar");

        boolean handled = false;
        // START and END are honoured only from API 16; in a right-to-left language END stays at
        // the left padding and START moves the text to the right edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The mask keeps the relative-direction flag, so plain LEFT or RIGHT matches neither
            // case and falls through to the absolute switch below.
            int rx = gravity & (Gravity.START | Gravity.END);
            switch (rx) {
                case Gravity.END:
                    if (!rtl) {
                        x += (maxWidth - usedWidth);
                    }
                    handled = true;
                    break;
                case Gravity.START:
                    if (rtl) {
                        x += (maxWidth - usedWidth);
                    }
                    handled = true;
                    break;
            }
        }

        // Absolute gravity: RIGHT aligns to the right edge, LEFT stays at the padding, and
        // anything else centers; for example, a space of 200 and a width of 120 shift x by 40.
        if (!handled) {
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.RIGHT:
                    x += maxWidth - usedWidth;
                    break;
                case Gravity.LEFT:
                    break;
                case Gravity.CENTER_VERTICAL:
                default:
                    x += (maxWidth - usedWidth) / 2.0f;
            }
        }

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                // The font's top metric is negative, so subtracting it moves the baseline down
                // until the tallest glyphs touch the top padding.
                y = y - paint.getFontMetrics().top;
                break;
            case Gravity.BOTTOM:
                y = maxHeight - paint.getFontMetrics().bottom + y;
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                // Example for centering: a space of 40, a lineHeight of 20 and a top of -16 put
                // the baseline 10 + 16 = 26 below the top padding.
                y = (maxHeight - lineHeight) / 2.0f - paint.getFontMetrics().top + y;
        }

        // After translating, the baseline start is at the origin, so the text and the ellipsis
        // below are drawn at y = 0.
        canvas.translate(x, y);

        paint.setColor(textColor);
        // Devices flagged in FlipboardManager draw a new String built from the chars instead of
        // using the char-array overload.
        if (FlipboardManager.isEricssonDevice) {
            canvas.drawText(new String(chars, 0, visibleLength), 0, 0, paint);
        } else {
            canvas.drawText(chars, 0, visibleLength, 0, 0, paint);
        }

        // The ellipsis goes directly after the visible chars, because usedWidth already includes
        // its width.
        if (visibleLength < text.length()) {
            canvas.drawText("…", usedWidth - ellipsisWidth,
                    0, paint);
        }
    }

    /**
     * Pressed and dimmed state changes leave this view unchanged.
     */
    @Override
    public final void onStateChanged(boolean pressed, int dimmed) {
    }
}
