/*
 * A Button that picks its typeface from a font style name and applies shared text rendering flags
 * in every constructor. The style name comes from the first FLTextView attribute. When that is
 * unset, it falls back to "bold" if android:textStyle is bold or bold|italic, and to "normal"
 * otherwise. On attach it falls back to the normal typeface if none was set. When the parent is a
 * View, it also queues a FLButton$TouchAreaExpander on the main thread with the button_min_padding
 * size.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

public class FLButton extends android.widget.Button {
    public FLButton(Context context) {
        super(context, null);
        applyFontAttributes(context, null);
        AndroidUtil.applyTextRenderingFlags(getPaint());
    }

    public FLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);
        AndroidUtil.applyTextRenderingFlags(getPaint());
    }

    public FLButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttributes(context, attrs);
        AndroidUtil.applyTextRenderingFlags(getPaint());
    }

    private void applyFontAttributes(Context context, AttributeSet attrs) {
        String fontStyle;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FLTextView);
            String allCaps = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textAllCaps");
            // Reads the raw attribute string. It is false when absent or when it does not parse as
            // true.
            setAllCaps(allCaps != null ? Boolean.valueOf(allCaps).booleanValue() : false);
            fontStyle = typedArray.getString(0);
            if (fontStyle == null) {
                String textStyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                // 0x1 is bold, 0x3 is bold|italic
                if ((textStyle == null) || (!("0x1".equals(textStyle))) && (!("0x3".equals(textStyle))))
                    fontStyle = "normal";
                else
                    fontStyle = "bold";
            }
            typedArray.recycle();
        } else {
            // Views built in code get no caps and the normal style.
            setAllCaps(false);
            fontStyle = "normal";
        }
        setTypeface(FlipboardManager.instance.getTypeface(fontStyle));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Covers a null typeface, such as when getTypeface returned null for the style name.
        if (getTypeface() == null)
            setTypeface(FlipboardManager.instance.normalTypeface);
        // The expander is only queued when the parent is a View.
        if (View.class.isInstance(getParent())) {
            int touchSlop = getResources().getDimensionPixelSize(R.dimen.button_min_padding);
            FlipboardManager.instance.runOnMainThread(new FLButton$TouchAreaExpander(this, this, touchSlop));
        }
    }
}
