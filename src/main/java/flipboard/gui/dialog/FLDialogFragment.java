/*
 * Base class for the app's dialog fragments. It keeps each instance retained across activity
 * recreation and passes cancel and dismiss on to an optional FLDialogResponse listener. It also
 * guards showing and dismissing against hosts that cannot take them. show is checked to run on the
 * UI thread, and on failure it either rethrows the error, records it or drops it. dismiss always
 * goes through dismissAllowingStateLoss, which does nothing unless the host FlipboardActivity is
 * resumed. Intents started from the fragment carry a launch extra, and the attached flag follows
 * onAttach and onDetach.
 */
package flipboard.gui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.service.FlipboardManager;

import net.hockeyapp.android.ExceptionHandler;

public abstract class FLDialogFragment extends DialogFragment {
    /**
     * Only onCancel and onDismiss are called from this class; when null, nobody is told.
     */
    public FLDialogResponse listener;
    public boolean shouldAllowDismiss() { return false; }
    public String title;
    public boolean attached;
    /**
     * Read by subclasses while building their dialog; FLProgressDialogFragment copies it into
     * setCanceledOnTouchOutside.
     */
    public boolean canceledOnTouchOutside = true;

    /**
     * A retained instance outlives activity recreation, so fields such as listener and title
     * persist; FLVideoDialogFragment turns this off again in onCreate.
     */
    public FLDialogFragment() { setRetainInstance(true); }
    /**
     * The string is resolved at call time through the application instance, so later locale
     * changes do not update an already set title.
     */
    public final void setTitle(int resId) { title = FlipboardApplication.instance.getString(resId); }
    public final void showIfActive(FlipboardActivity flipboardActivity, String tag) {
        // A null or not yet resumed activity means the dialog is silently not shown.
        if (flipboardActivity != null && flipboardActivity.fragmentsResumed) {
            show(flipboardActivity.getSupportFragmentManager(), tag);
        }
    }

    @Override
    public final void show(FragmentManager fragmentManager, String tag) {
        FlipboardManager.checkUIThread("FLDialogFragment:show");
        try {
            super.show(fragmentManager, tag);
        } catch (RuntimeException e) {
            if (!fragmentManager.isDestroyed()) {
                if (FlipboardManager.instance.useTrackedTasks) {
                    throw e;
                } else {
                    ExceptionHandler.saveException(e, null);
                }
            }
        }
    }

    @Override
    public final void dismiss() {
        // Every dismissal skips the state-loss check, so it also works after onSaveInstanceState.
        dismissAllowingStateLoss();
    }

    @Override
    public final void dismissAllowingStateLoss() {
        FlipboardManager.checkUIThread("FLDialogFragment:dismissAllowingStateLoss");
        // The host must be a FlipboardActivity or the cast throws. With no activity or a paused
        // one the call is a no-op and the dialog stays up.
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null && activity.resumed) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    @Override
    public void onDestroyView() {
        // super.onDestroyView dismisses the dialog. Clearing the listener first keeps that
        // teardown of a retained fragment from reaching onDismiss, so the fragment is not removed
        // and listener.onDismiss does not fire during recreation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public final void startActivity(Intent intent) {
        // The caller's intent object itself gains the extra.
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivity(intent);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public final void onAttach(Activity activity) {
        attached = true;
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        attached = false;
        super.onDetach();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // super is not called. If the fragment's view holds an FLActionBar with id action_bar, its
        // overflow menu is opened instead; with no view, nothing happens.
        View customView = getView();
        FLActionBar overflowActionBar = ((customView != null ? (FLActionBar) customView.findViewById(R.id.action_bar) : null));
        if (overflowActionBar != null) {
            overflowActionBar.showOverflowMenu();
        }
    }
}
