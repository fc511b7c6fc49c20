/*
 * A TextView that takes its typeface from FlipboardManager and applies shared text rendering flags
 * to its paint. With attributes, the typeface name comes from the FLTextView styleable, falling
 * back to "normal", or to "bold" when android:textStyle is bold or bold italic. The
 * single-argument constructor uses the manager's normal typeface directly.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

public class FLTextView extends TextView implements FLTextIntf {

    public FLTextView(Context context) {
        super(context, null);
        AndroidUtil.applyTextRenderingFlags(getPaint());
        setTypeface(FlipboardManager.instance.normalTypeface);
    }

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextStyle(attrs);
        AndroidUtil.applyTextRenderingFlags(getPaint());
    }

    public FLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextStyle(attrs);
        AndroidUtil.applyTextRenderingFlags(getPaint());
    }

    private void applyTextStyle(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.FLTextView);
        // Index 0 is the first attribute of the FLTextView styleable; it is null when the layout
        // doesn't set it.
        String typeface = attributes.getString(0);
        // Safe to recycle here because the only value needed was already read into typeface.
        attributes.recycle();

        if (typeface == null) {
            typeface = "normal";
            if (attrs != null) {
                // Look for the android:textStyle attribute and map a bold style to the "bold" typeface.
                String textAttribute = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                if (textAttribute != null && (textAttribute.equals("0x1") || textAttribute.equals("0x3"))) {
                    // It's "bold" or "bold italic".
                    typeface = "bold";
                }
            }
        }
        setTypeface(FlipboardManager.instance.getTypeface(typeface));
    }

    /**
     * Implements the FLTextIntf method by passing the int size on to TextView's float-size setter.
     */
    @Override
    public final void setTextSize(int unit, int size) {
        super.setTextSize(unit, size);
    }

}
