/*
 * Fills four typeface fields of the manager from the platform: bold, italic and bold-italic serif,
 * plus sans-serif-light in normal style. FlipboardManagerMissingTypefaceLoader calls
 * doInBackground directly, so it then runs on that task's thread.
 */
package flipboard.service;

import android.graphics.Typeface;
import android.os.AsyncTask;

// Makes the serif, italic and light faces of the system fonts.
class FlipboardManagerSystemTypefaceLoader extends AsyncTask<Object, Void, Object> {
    final FlipboardManager manager;

    FlipboardManagerSystemTypefaceLoader(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    protected Object doInBackground(Object... params) {
        manager.boldSerifTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        manager.normalItalicSerifTypeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
        manager.boldItalicSerifTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
        manager.lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        return null;
    }
}
