/*
 * A plain preference that gives its bound row the app's typefaces. Its static applyTypefaces is
 * shared with FLCheckBoxPreference, so both kinds of row look alike.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import flipboard.service.FlipboardManager;

/**
 * A settings row in the app's typefaces.
 */
public class FLPreference extends Preference {

    public FLPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        // Runs first so that the default binding has filled the title and summary before their
        // typefaces change.
        super.onBindView(view);
        applyTypefaces(view);
    }

    /**
     * Each typeface is set only if the row's layout has the standard view, so a layout without a
     * summary still binds.
     */
    static void applyTypefaces(View view) {
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setTypeface(FlipboardManager.instance.mediumTypeface);
        }
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setTypeface(FlipboardManager.instance.normalTypeface);
        }
    }
}
