/*
 * Cancelable dialog that shows a message above a determinate progress bar ranging from 0 to 100,
 * colored through ColorFilterUtil; callers move the bar with setProgress.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.util.ColorFilterUtil;

public class FLProgressBarDialog extends Dialog {
    public FLProgressBarDialog(Context context, String message) {
        super(context, R.style.FLTheme_Dialog);
        setContentView(R.layout.fl_progress_bar_dialog);
        TextView messageView = (TextView) findViewById(R.id.fl_progress_dialog_text);
        messageView.setText(message);
        progressBar = (ProgressBar) findViewById(R.id.fl_progress_dialog_progress);
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        progressBar.getProgressDrawable().setColorFilter(ColorFilterUtil.getColorFilter(0xffffffff));
        setCancelable(true);
    }

    private final ProgressBar progressBar;

    /**
     * Values are on the 0 to 100 scale set by setMax; ProgressBar clamps anything outside that
     * range.
     */
    public final void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
