/*
 * Dialog adapter whose positive button sends the stored activity to the home screen through
 * ActivityUtil. Other buttons keep FLDialogAdapter's behavior.
 */
package flipboard.util;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;

final class SocialHelper$GoHomeToLogIn extends FLDialogAdapter {

    final FlipboardActivity activity;

    @Override
    public final void onPositive(DialogFragment dialog)
    {
        ActivityUtil.openHomeScreen((Activity) activity);
    }

    SocialHelper$GoHomeToLogIn(FlipboardActivity activity)
    {
        super();
        this.activity = activity;
    }
}
