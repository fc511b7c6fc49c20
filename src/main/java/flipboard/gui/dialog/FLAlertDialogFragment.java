/*
 * A dialog fragment set up through public fields and setters before it is shown. The resource-id
 * setters resolve their strings through the application instance right away, not when the dialog
 * is built. onCreateDialog turns each field that is set into a builder call and skips null or zero
 * fields. Button and item clicks are routed back to this fragment through small listener classes.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import flipboard.app.FlipboardApplication;

/**
 * A flexible dialog fragment
 */

public class FLAlertDialogFragment extends FLDialogFragment {
    public CharSequence[] items;
    public ListAdapter listAdapter;

    /**
     * Only values above zero are inflated, so zero means no layout.
     */
    public int customViewId;
    public View customView;

    public String heading;
    public String message;
    public String positiveText;
    String neutralText;
    public String negativeText;

    /**
     * Set only through setSingleChoiceItems and shown as single-choice items; `items` holds a
     * plain list instead.
     */
    String[] itemsArray;
    int selectedIndex;

    public final void setTitleResId(int resId) {
        heading = FlipboardApplication.instance.getString(resId);
    }

    public final void setPositiveTextResId(int resId) {
        positiveText = FlipboardApplication.instance.getString(resId);
    }

    public final void setNegativeTextResId(int resId) {
        negativeText = FlipboardApplication.instance.getString(resId);
    }

    public final void setNeutralTextResId(int resId) {
        this.neutralText = FlipboardApplication.instance.getString(resId);
    }

    public final void setSingleChoiceItems(String[] itemsArray, int selectedIndex) {
        this.itemsArray = itemsArray;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FLAlertDialog$Builder builder = new FLAlertDialog$Builder(getActivity());
        // the body is the message where one is set (then, if heading is unset, title is shown as the heading), else the title
        String shownHeading = heading != null || message == null ? heading : title;
        String body = message != null ? message : title;
        if (shownHeading != null) {
            builder.setTitle(shownHeading);
        }
        if (body != null) {
            builder.setContent(body);
        }

        if (customViewId > 0) {
            // Inflated with no parent, using the builder's context, which is the hosting activity.
            builder.setCustomView(View.inflate(builder.context, customViewId, null));
        }

        if (customView != null) {
            builder.setCustomView(customView);
        }

        if (itemsArray != null) {
            builder.setSingleChoiceItems(itemsArray, selectedIndex, new FLAlertDialogFragment$SingleChoiceClick(this));
        }

        if (listAdapter != null) {
            // The adapter is set on the library builder directly, and its item clicks go through
            // itemClickListener, which the FLAlertDialog constructor attaches to the list view.
            builder.materialBuilder.adapter(listAdapter);
            builder.materialBuilder.itemClickListener = new FLAlertDialogFragment$AdapterItemClick(this);
        }
        if (items != null) {
            builder.setItems(items, new FLAlertDialogFragment$ItemClick(this));
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new FLAlertDialogFragment$PositiveClick(this));
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, new FLAlertDialogFragment$NeutralClick(this));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new FLAlertDialogFragment$NegativeClick(this));
        }

        // The dialog is only built here, not shown; DialogFragment shows the dialog that
        // onCreateDialog returns.
        Dialog dialog = builder.materialBuilder.createDialog();
        // canceledOnTouchOutside is inherited from FLDialogFragment and applied after the dialog
        // is built.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
