package flipboard.service;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;

// With the app's own fonts, the faces that it has no file for come from the system fonts.
class FlipboardManagerClosure5 extends AsyncTask<Object, Void, Object> {
    final FlipboardManager manager;
    final AssetManager assetManager;

    FlipboardManagerClosure5(FlipboardManager manager, AssetManager assetManager) {
        this.manager = manager;
        this.assetManager = assetManager;
    }

    @Override
    protected Object doInBackground(Object... params) {
        manager.boldTypeface = Typeface.create(manager.mediumTypeface, Typeface.BOLD);
        manager.normalSerifTypeface = Typeface.SERIF;
        new FlipboardManagerClosure4(manager).doInBackground();
        return null;
    }
}
