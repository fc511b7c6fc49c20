/*
 * Extends the MaterialEditText library view with typefaces taken from FlipboardManager and an
 * optional clear icon on the right. The constructor picks a typeface from styled attributes, reads
 * whether the clear icon is enabled, and registers a text watcher and a touch listener on the view
 * itself. updateClearIcon runs on every text change and shows the icon only while the field holds
 * text. onTouch shows the pressed icon when a press lands inside the icon area and empties the
 * field when the touch is released there.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

/**
 * MaterialEditText with the app's typefaces and an optional clear icon.
 */
public class FLMaterialEditText extends MaterialEditText implements View.OnTouchListener, FLTextIntf {
    private boolean showClear;
    private Drawable clearDrawable;
    private Drawable clearPressedDrawable;
    /**
     * Pixel gap between the text and the clear icon, computed from 11 dp when the view is created;
     * onTouch also uses it to widen the vertical touch band.
     */
    final int iconPadding = AndroidUtil.dpToPx(11.0F, getContext());


    public FLMaterialEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AndroidUtil.applyTextRenderingFlags(getPaint());
        // Without attrs the default typeface stays in place and showClear stays false.
        if (attrs != null) {
            TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.FLTextView);
            String typefaceStyle = styleAttrs.getString(0);
            // Without a typeface name, the platform textStyle attribute decides: its bold and
            // bold-italic values select bold, and anything else selects normal.
            if (typefaceStyle == null) {
                typefaceStyle = "normal";
                String textStyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                if (textStyle != null && (textStyle.equals("0x1") || textStyle.equals("0x3"))) {
                    typefaceStyle = "bold";
                }
            }
            Typeface typeface = FlipboardManager.instance.getTypeface(typefaceStyle);
            setTypeface(typeface);
            styleAttrs.recycle();

            styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.FLEditText);
            showClear = styleAttrs.getBoolean(0, false);
            styleAttrs.recycle();
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The view listens to its own touches so onTouch can handle the clear icon.
        setOnTouchListener(this);
        updateClearIcon();
        setAccentTypeface(FlipboardManager.instance.normalTypeface);
    }

    public FLMaterialEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FLMaterialEditText(Context context) {
        this(context, null);
    }


    @Override
    public final void setTextSize(int unit, int textSize) {
        // Converts the size to pixels first and passes it on with the pixel unit; for example, 16
        // sp at a scale of 2 becomes 32 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(unit, textSize, getContext().getResources().getDisplayMetrics()));
    }

    /**
     * Both drawables are loaded once, given square bounds the size of the clear icon's intrinsic
     * height, and then reused; the left, top and bottom compound drawables are kept.
     */
    private void setClearIcon(boolean touched) {
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.clearbox);
            int iconSize = clearDrawable.getIntrinsicHeight();
            clearDrawable.setBounds(0, 0, iconSize, iconSize);
            clearPressedDrawable = getResources().getDrawable(R.drawable.clearbox_down);
            clearPressedDrawable.setBounds(0, 0, iconSize, iconSize);
        }
        setCompoundDrawablePadding(iconPadding);
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                touched ? clearPressedDrawable : clearDrawable, getCompoundDrawables()[3]);
    }

    /**
     * Does nothing unless showClear is set; an empty field removes the right drawable, so onTouch
     * then ignores touches there.
     */
    final void updateClearIcon() {
        if (showClear) {
            if (getText().toString().equals("")) {
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
            } else {
                setClearIcon(false);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Reacts only while a right compound drawable is shown.
        if (getCompoundDrawables()[2] != null) {
            // The hit area is the icon's width inside the right padding, within a vertical band
            // centered on the view that is the icon height plus iconPadding tall; for example,
            // height 100, icon 40 and padding 11 give y between 24 and 75 in integer division.
            if (event.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
                if (event.getY() > (getHeight() - clearDrawable.getIntrinsicHeight() - iconPadding) / 2
                        && event.getY() < (getHeight() + clearDrawable.getIntrinsicHeight() + iconPadding) / 2) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setClearIcon(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Release inside the area clears the text, which fires the watcher and
                        // hides the icon.
                        setText("");
                    }
                }
            }
        }
        // Returning false lets the field's own touch handling run as well.
        return false;
    }
}
