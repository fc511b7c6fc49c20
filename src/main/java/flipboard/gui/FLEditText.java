/*
 * Extends EditText with a typeface picked from attributes, an optional clear button and a hook for
 * the back key that closes the keyboard. The clear button is the right compound drawable, shown
 * only while text is present. A text watcher re-checks it on every change, and the touch handler
 * hit-tests the icon to show the pressed state and empty the text.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

public class FLEditText extends EditText implements View.OnTouchListener, FLTextIntf {

    /**
     * Gap between the text and the clear icon, also used to widen the icon's vertical hit band.
     */
    final int drawablePadding = AndroidUtil.dpToPx(11.0F, getContext());
    private OnKeyBoardCloseListener keyBoardCloseListener;
    private boolean showClearButton;
    private Drawable clearIcon;
    private Drawable clearIconPressed;

    public FLEditText(Context context) {
        super(context, null);
        init(context, null);
    }

    public FLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FLEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setKeyBoardCloseListener(OnKeyBoardCloseListener keyBoardCloseListener) {
        this.keyBoardCloseListener = keyBoardCloseListener;
    }

    private void init(Context context, AttributeSet attrs) {
        AndroidUtil.applyTextRenderingFlags(getPaint());
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FLTextView);
            // Without a typeface attribute, "bold" is used when android:textStyle is 0x1 (bold) or
            // 0x3 (bold|italic), and "normal" otherwise.
            String typeface = array.getString(0);
            if (typeface == null) {
                typeface = "normal";
                if (attrs != null) {
                    String styleString = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                    if (styleString != null && (styleString.equals("0x1") || styleString.equals("0x3"))) {
                        typeface = "bold";
                    }
                }
            }
            setTypeface(FlipboardManager.instance.getTypeface(typeface));
            array.recycle();

            array = context.obtainStyledAttributes(attrs, R.styleable.FLEditText);
            // Defaults to false, and also stays false when no attributes are given, so the clear
            // button then never shows.
            showClearButton = array.getBoolean(0, false);
            array.recycle();
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.setOnTouchListener(this);
        // Syncs the icon with any text that is already set when the view is created.
        updateClearButton();
    }

    @Override
    public final void setTextSize(int unit, int fontSizeDp) {
        // Converts the value from the given unit to pixels through display metrics, then calls the
        // pixel overload.
        float scaledFontSizePx = TypedValue.applyDimension(unit, fontSizeDp, this.getContext().getResources().getDisplayMetrics());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledFontSizePx);
    }

    private void updateClearIcon(boolean pressed) {
        if (clearIcon == null) {
            // Both icons are loaded once and share square bounds sized by the normal icon's
            // intrinsic height.
            clearIcon = getResources().getDrawable(R.drawable.edit_text_clear);
            int size = clearIcon.getIntrinsicHeight();
            clearIcon.setBounds(0, 0, size, size);

            clearIconPressed = getResources().getDrawable(R.drawable.edit_text_clear_pressed);
            clearIconPressed.setBounds(0, 0, size, size);
        }

        setCompoundDrawablePadding(drawablePadding);

        // Only the right drawable changes; the left, top and bottom drawables are kept.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], pressed ? clearIconPressed : clearIcon,
                getCompoundDrawables()[3]);
    }

    final void updateClearButton() {
        if (showClearButton) {
            if (getText().toString().equals("")) {
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
            } else {
                updateClearIcon(false);
            }
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reacts to the back key's release before the input method consumes it, then still passes
        // the event on for default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyBoardCloseListener != null) {
                keyBoardCloseListener.onKeyBoardClose();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            // The hit area lies right of the width minus the right padding and icon width, in a
            // vertically centred band. For example, with a height of 100, an icon of 40 and
            // padding of 22, the band is y from 19 to 81.
            if (event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth() &&
                    event.getY() > (getHeight() - clearIcon.getIntrinsicHeight() - drawablePadding) / 2 &&
                    event.getY() < (getHeight() + clearIcon.getIntrinsicHeight() + drawablePadding) / 2) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    updateClearIcon(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Clearing the text triggers the watcher, which then removes the icon.
                    setText("");
                }
            }
        }
        // Returns false so that EditText still handles the touch for focus and cursor placement.
        return false;
    }

    public interface OnKeyBoardCloseListener {
        public void onKeyBoardClose();
    }

}
