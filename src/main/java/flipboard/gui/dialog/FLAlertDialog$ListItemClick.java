/*
 * Item click handler for an alert dialog list. It dismisses the dialog first, then reports the
 * clicked position to the builder's item listener, passing that same dialog.
 */
package flipboard.gui.dialog;

import android.view.View;
import android.widget.AdapterView;

class FLAlertDialog$ListItemClick implements AdapterView.OnItemClickListener {
    final FLAlertDialog dialog;
    final FLAlertDialog$MaterialDialogBuilder builder;

    FLAlertDialog$ListItemClick(FLAlertDialog dialog, FLAlertDialog$MaterialDialogBuilder builder) {
        this.dialog = dialog;
        this.builder = builder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        builder.itemClickListener.onClick(dialog, position);
    }
}
