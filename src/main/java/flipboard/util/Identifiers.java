package flipboard.util;

import java.lang.reflect.Field;

import flipboard.app.R;

// The app's view ids (flipboard.app.R.id); FlipboardManager counts them once.
public class Identifiers {
    public static final int[] resourceIds = collect();

    private static int[] collect() {
        Field[] fields = R.id.class.getFields();
        int[] ids = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            try {
                ids[i] = fields[i].getInt(null);
            } catch (IllegalAccessException e) {
                ids[i] = 0;
            }
        }
        return ids;
    }
}
