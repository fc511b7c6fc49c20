/*
 * A check box preference that sets its row's title and summary typefaces through
 * FLPreference.applyTypefaces each time the row is bound.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.View;

/**
 * A settings check box in the app's typefaces.
 */
public class FLCheckBoxPreference extends CheckBoxPreference {

    public FLCheckBoxPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        FLPreference.applyTypefaces(view);
    }
}
