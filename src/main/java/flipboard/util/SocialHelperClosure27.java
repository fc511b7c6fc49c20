package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

import java.util.ArrayList;

final class SocialHelperClosure27 extends FLDialogAdapter {
    final ArrayList runnables;

    SocialHelperClosure27(ArrayList arrayList) {
        this.runnables = arrayList;
    }

    @Override
    public final void onItemSelected(DialogFragment fragment, int which) {
        super.onItemSelected(fragment, which);
        ((Runnable) this.runnables.get(which)).run();
    }
}
