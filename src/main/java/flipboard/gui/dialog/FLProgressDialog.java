/*
 * Cancelable dialog with a message, an indeterminate progress indicator and a close button that
 * FLProgressDialogFragment can reveal. show hands the real show to the main thread and then moves
 * the window. By default it sits a quarter of the display height up; otherwise it uses the offsets
 * and gravity that subclasses put in the protected fields beforehand.
 */
package flipboard.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.ColorFilterUtil;

public class FLProgressDialog extends Dialog {
    public FLProgressDialog(Activity context, String message) {
        super(context, R.style.FLTheme_Dialog);
        setContentView(R.layout.fl_progress_dialog);
        TextView messageView = (TextView) findViewById(R.id.fl_progress_dialog_text);
        messageView.setText(message);
        closeButton = (ImageButton) findViewById(R.id.fl_progress_dialog_close);
        // The indeterminate drawable is only tinted on Lollipop and later; older versions keep its
        // default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ProgressBar) findViewById(R.id.fl_progress_dialog_progress)).getIndeterminateDrawable().setColorFilter(ColorFilterUtil.getColorFilter(0xffffffff));
        }
        setCancelable(true);
    }

    public FLProgressDialog(Activity context, int messageResId) {
        this(context, context.getResources().getString(messageResId));
    }

    /**
     * Package-private so FLProgressDialogFragment can make it visible and hook up its click.
     */
    final ImageButton closeButton;
    /**
     * -1 means "not set" for all three fields, so an actual offset or gravity of -1 cannot be
     * requested.
     */
    protected int yOffset = -1;
    protected int xOffset = -1;
    protected int gravity = -1;

    @Override
    public void show() {
        final FLProgressDialog dialog = this;
        // show on the main thread, then adjust the window position
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This runs inside a posted Runnable, so nothing upstream could catch these
                // errors. They are swallowed and the dialog just stays hidden.
                try {
                    FLProgressDialog.super.show();
                    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                    // Default vertical offset: on a 1920 px tall display, p.y = -1920 / 4 = -480,
                    // which lifts the window relative to its gravity position.
                    if (yOffset == -1) {
                        int height = ((WindowManager) dialog.getContext().getSystemService("window")).getDefaultDisplay().getHeight();
                        p.y = -height / 4;
                    } else {
                        p.y = yOffset;
                    }
                    if (xOffset != -1) {
                        p.x = xOffset;
                    }
                    if (gravity != -1) {
                        p.gravity = gravity;
                    }
                    dialog.getWindow().setAttributes(p);
                } catch (IllegalStateException e) {
                    // the window could not be shown; ignored
                } catch (WindowManager.BadTokenException e) {
                    // the activity is no longer active; ignored
                }
            }
        });
    }
}
