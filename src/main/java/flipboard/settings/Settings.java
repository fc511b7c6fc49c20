/*
 * Loads saved values into a settings class's public static fields by reflection, reading from a
 * SharedPreferences file named after that class.
 */
package flipboard.settings;

import android.content.SharedPreferences;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.lang.reflect.Field;

public class Settings {
    public static SharedPreferences getPrefsFor(Class configSubclass) {
        return FlipboardManager.instance.appContext.getSharedPreferences(configSubclass.getName(), 0);
    }

    /**
     * Only boolean and enum fields whose names exist as keys are overwritten, and other fields
     * keep their declared defaults. Enums are stored by constant name, and an unknown name is
     * logged and skipped. Any other failure, such as a non-static field rejecting the null target,
     * is logged by the outer catch and stops the loop for the remaining fields.
     */
    public static void init(Class configSubclass) {
        SharedPreferences prefs = getPrefsFor(configSubclass);
        try {
            for (Field f : configSubclass.getFields()) {
                Class type = f.getType();
                String name = f.getName();
                if (type == Boolean.TYPE) {
                    if (prefs.contains(name)) {
                        f.setBoolean(null, prefs.getBoolean(name, false));
                    }
                } else if (type.isEnum() && prefs.contains(name)) {
                    Object enumValue = null;
                    try {
                        enumValue = Enum.valueOf(type, prefs.getString(name, null));
                    } catch (IllegalArgumentException e) {
                        Log.mainLog.error(e);
                    }
                    if (enumValue != null) {
                        f.set(null, enumValue);
                    }
                }
            }
        } catch (Exception ex) {
            Log.mainLog.error(ex);
        }
    }
}
