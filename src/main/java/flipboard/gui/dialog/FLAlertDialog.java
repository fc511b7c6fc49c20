/*
 * A MaterialDialog subclass built from FLAlertDialog$MaterialDialogBuilder. When the builder
 * carries an item click listener and the dialog has a list view, clicks on that list go to the
 * listener. setMessage is mapped to setContent. On create the title feature is dropped, and the
 * dialog is made cancelable and able to take focus for typing.
 */
package flipboard.gui.dialog;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class FLAlertDialog extends MaterialDialog {

    public static GravityEnum getCenterGravity() {
        return GravityEnum.CENTER;
    }

    protected FLAlertDialog(FLAlertDialog$MaterialDialogBuilder builder) {
        super(builder);

        // Route list item clicks to the builder's item click listener.
        if (builder.itemClickListener != null && getListView() != null) {
            getListView().setOnItemClickListener(new FLAlertDialog$ListItemClick(this, builder));
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        setContent(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before the window's content is set, so this line
        // must stay ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setCancelable(true);
        // Let the dialog take focus and show the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
