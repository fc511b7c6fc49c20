package flipboard.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

public class FLToast extends Toast {

    public final ViewGroup container;
    private final ImageView icon;
    private final TextView textView;

    /** All-in-one construction. */
    private FLToast(Context context, String text) {
        super(context);
        container = new FrameLayout(context);
        View.inflate(context, R.layout.toast, container);
        setView(container);

        /*
         * Set field references.
         */
        icon = (ImageView) container.findViewById(R.id.feedback_icon);
        textView = (TextView) container.findViewById(R.id.feedback_text);

        /*
         * Default view setup.
         */
        setIcon(0);
        setText(text);
        setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    }

    public FLToast(Context context, String text, byte marker) {
        this(context, text);
    }

    public FLToast(Context context) {
        this(context, null, (byte) 0);
    }

    public static void showSuccess(final FlipboardActivity activity, final String text) {
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    FLToast toast = activity.getToast();
                    toast.show(R.drawable.toast_success, text);
                }
            });
        }
    }

    public static void showError(final FlipboardActivity activity, final String text) {
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    FLToast toast = activity.getToast();
                    toast.show(R.drawable.toast_error, text);
                }
            });
        }
    }

    public static void showNotice(final FlipboardActivity activity, final String text) {
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    FLToast toast = activity.getToast();
                    toast.show(0, text);
                }
            });
        }
    }

    /**
     * Sets the text shown on the toast to a string from a resource id.
     * @param resId the resource id of the string to use.
     */
    @Override
    public void setText(int resId) {
        if (textView != null) {
            if (resId != 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(resId);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the text shown on the toast.
     * @param text a string to show in the text section.
     */
    @Override
    public void setText(CharSequence text) {
        if (textView != null) {
            if (text != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the icon to show, hiding the icon when the resource id is 0.
     * @param resId the drawable resource id.
     */
    public final void setIcon(int resId) {
        if (icon != null) {
            if (resId != 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(resId);
            }
            else {
                icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Option for showing both an icon and a string in only one go.
     * @param resId the drawable resource id for the icon.
     * @param text the text.
     */
    public final void show(int resId, String text) {
        setIcon(resId);
        setText(text);
        show();
    }

    @Override
    public void show() {
        super.show();
        container.setVisibility(View.VISIBLE);
    }
}
