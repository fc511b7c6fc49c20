/*
 * A Twitter SDK login button restyled with the app's drawable, text size, padding, color and
 * typeface, and given a larger touch area once attached. Every constructor runs styleButton and
 * then applies shared text rendering flags to the paint. On attach the typeface is set again and,
 * when the parent is a View, a TouchDelegate on the parent widens the button's hit rectangle by
 * button_min_padding on each side.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;

import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

public class FLTwitterLoginButton extends TwitterLoginButton {

    public FLTwitterLoginButton(Context context) {
        super(context);
        styleButton();
        AndroidUtil.applyTextRenderingFlags(getPaint());
    }

    public FLTwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        styleButton();
        AndroidUtil.applyTextRenderingFlags(getPaint());
    }

    public FLTwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        styleButton();
        AndroidUtil.applyTextRenderingFlags(getPaint());
    }

    private void styleButton() {
        // Skipped when isInEditMode is true, so the editor preview keeps the SDK button's own
        // styling.
        if (!isInEditMode()) {
            // The same drawable serves as the left compound icon and as the background.
            setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.twitter_login_button), null, null, null);
            setBackgroundResource(R.drawable.twitter_login_button);
            // The dimension is already in pixels, so COMPLEX_UNIT_PX applies it without further
            // scaling.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.twitter_button_text_size));
            setPadding(getResources().getDimensionPixelSize(R.dimen.twitter_button_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.twitter_button_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.twitter_button_padding_right),
                    getResources().getDimensionPixelSize(R.dimen.twitter_button_padding_bottom));
            setTextColor(getResources().getColor(R.color.twitter_button_text));
            // Shows the label in its own case rather than upper case.
            setAllCaps(false);

            setTypeface(FlipboardManager.instance.getTypeface("normal"));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Set again after the SDK's attach handling, using the manager's normal typeface.
        setTypeface(FlipboardManager.instance.normalTypeface);

        if (View.class.isInstance(getParent())) {
            final int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.button_min_padding);

            // Enlarge the touch area of the button on the parent view
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // getHitRect gives the button's bounds in the parent's coordinates, so the
                    // rect is grown there; bounds 0,0,100,40 with 8 px padding become
                    // -8,-8,108,48.
                    Rect rect = new Rect();
                    getHitRect(rect);
                    rect.right += dimensionPixelSize;
                    rect.left -= dimensionPixelSize;
                    rect.top -= dimensionPixelSize;
                    rect.bottom += dimensionPixelSize;
                    // A parent holds a single TouchDelegate, so this replaces any delegate the
                    // parent already had.
                    TouchDelegate delegate = new TouchDelegate(rect, FLTwitterLoginButton.this);
                    ((View) getParent()).setTouchDelegate(delegate);
                }
            });
        }
    }
}
