package flipboard.gui.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;

import flipboard.app.FlipboardApplication;

/**
 * A flexible dialog fragment
 */

public class FLAlertDialogFragment extends FLDialogFragment {
    public CharSequence[] items;
    public ListAdapter listAdapter;

    public int customViewId;
    public View customView;

    public String title2;
    public String positiveText;
    String neutralText;
    public String negativeText;

    String[] itemsArray;
    int selectedIndex;

    public final void setTitleResId(int resId) {
        title2 = FlipboardApplication.instance.getString(resId);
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
    public final Dialog buildDialog() {
        FLAlertDialog$Builder builder = new FLAlertDialog$Builder(D_2);
        if (title2 != null) {
            builder.setTitle(title2);
        }
        if (title != null) {
            builder.setContent(title);
        }

        if (customViewId > 0) {
            builder.setCustomView(View.inflate(builder.context, customViewId, null));
        }

        if (customView != null) {
            builder.setCustomView(customView);
        }

        if (itemsArray != null) {
            builder.setSingleChoiceItems(itemsArray, selectedIndex, new FLAlertDialogFragment$1(this));
        }

        if (listAdapter != null) {
            builder.materialBuilder.E = listAdapter;
            builder.materialBuilder.itemClickListener = new FLAlertDialogFragment$2(this);
        }
        if (items != null) {
            builder.setItems(items, new FLAlertDialogFragment$3(this));
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new FLAlertDialogFragment$4(this));
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, new FLAlertDialogFragment$5(this));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new FLAlertDialogFragment$6(this));
        }

        Dialog dialog = builder.materialBuilder.createDialog();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
