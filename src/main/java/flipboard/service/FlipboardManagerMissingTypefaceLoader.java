package flipboard.service;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;

// With the app's own fonts, the faces that it has no file for come from the system fonts.
class FlipboardManagerMissingTypefaceLoader extends AsyncTask<Object, Void, Object> {
    final FlipboardManager manager;
    final AssetManager assetManager;

    FlipboardManagerMissingTypefaceLoader(FlipboardManager manager, AssetManager assetManager) {
        this.manager = manager;
        this.assetManager = assetManager;
    }

    @Override
    protected Object doInBackground(Object... params) {
        manager.boldTypeface = Typeface.create(manager.mediumTypeface, Typeface.BOLD);
        manager.normalSerifTypeface = Typeface.SERIF;
        new FlipboardManagerSystemTypefaceLoader(manager).doInBackground();
        return null;
    }
}
