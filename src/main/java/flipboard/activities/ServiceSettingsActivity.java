/*
 * Builds a settings screen for one connected account by reflection: the account id from the
 * launching intent names a class under flipboard.settings, and each public field of that class
 * except STRINGS becomes a row. Boolean fields get a checkbox and enum fields open a single-choice
 * dialog. Every change is committed to the class's SharedPreferences under the field name and also
 * written back into the static field. Row titles and enum value labels come from getLabel, which
 * resolves an accountId-prefixed key through the class's static STRINGS map of string resource
 * ids. A sign-out button asks for confirmation before logging the account out.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.settings.Settings;
import flipboard.util.Format;
import flipboard.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

public class ServiceSettingsActivity extends FlipboardActivity {

    /**
     * Set in onCreate from the "account_id" extra; it picks the settings class and prefixes every
     * label key.
     */
    String accountId;
    private ViewGroup settingsContainer;
    private Class settingsClass;
    /**
     * Preferences for the settings class; the row listeners write each changed value here under
     * the field name.
     */
    SharedPreferences servicePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No views are built once the activity is finishing.
        if (!isFinishing()) {
            final Bundle extras = getIntent().getExtras();
            // All account details come from the extras, so without them the screen closes
            // immediately.
            if (extras == null) {
                finish();
                return;
            }
            setContentView(R.layout.service_settings_activity);
            // On Google TV the window gets a fixed dialog width, with its height wrapping the
            // content.
            if (FlipboardApplication.instance.isRunningOnGoogleTV) {
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
                getWindow().setLayout(width, height);
            }

            FLToolbar toolbar = getFLToolbar();
            setSupportActionBar(toolbar);
            toolbar.setTitle(extras.getString("account_name"));

            FLImageView icon = (FLImageView) findViewById(R.id.account_image);
            icon.setImage(extras.getString("account_image"));

            FLLabelTextView serviceUsername = (FLLabelTextView) findViewById(R.id.service_username);
            serviceUsername.setText(extras.getString("account_username"));

            accountId = extras.getString("account_id");
            settingsContainer = (ViewGroup) findViewById(R.id.settings_container);

            // Upper-cases the first character of the account id to form the class name, so id
            // "foo" resolves to flipboard.settings.Foo; the id must be non-null and non-empty, and
            // this runs before the try block.
            String className = Format.format("flipboard.settings.%s%s", accountId.substring(0, 1).toUpperCase(), accountId.substring(1));

            try {
                // If no such class exists, the catch below only logs and the container stays
                // empty.
                settingsClass = Class.forName(className);
                servicePrefs = Settings.getPrefsFor(settingsClass);

                // getFields returns only public fields, inherited ones included; values are read
                // with a null receiver, so each listed field is expected to be static.
                for (final Field field : settingsClass.getFields()) {
                    final String name = field.getName();
                    final Class type = field.getType();

                    // STRINGS holds the label resource map, not a setting, so it gets no row.
                    if (name.equals("STRINGS")) {
                        continue;
                    }

                    View item = getLayoutInflater().inflate(R.layout.service_settings_item, null);
                    FLTextIntf title = (FLTextIntf) item.findViewById(R.id.service_settings_title);
                    final FLTextIntf value = (FLTextIntf) item.findViewById(R.id.service_settings_value);
                    final CheckBox box = (CheckBox) item.findViewById(R.id.setting_checkbox);
                    item.findViewById(R.id.service_icon).setVisibility(View.GONE);
                    title.setText(getLabel(field.getName()));

                    // Fields of any other type still get a row, but with only a title and no
                    // control.
                    if (type == boolean.class) {
                        box.setVisibility(View.VISIBLE);
                        // The checkbox starts from the static field's current value, not from the
                        // stored preference.
                        box.setChecked(field.getBoolean(null));
                        box.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click delivered while the user is scrolling by touch is
                                // treated as accidental: the checkbox, already toggled by the
                                // click, is flipped back and nothing is saved.
                                if (!flipboardManager.isTouchScrolling()) {
                                    servicePrefs.edit().putBoolean(name, box.isChecked()).commit();
                                    boolean checked = box.isChecked();
                                    try {
                                        field.setBoolean(null, checked);
                                    } catch (Exception err) {
                                        Log.mainLog.warn("Failed to set setting %s to %s", field, checked);
                                    }
                                } else {
                                    box.setChecked(!box.isChecked());
                                }
                            }
                        });
                    } else if (type.isEnum()) {
                        // Shows the label for the field's current value under the title.
                        value.setText(getLabelForValue(type, field.get(null)));
                        value.setVisibility(View.VISIBLE);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FLAlertDialog$Builder builder = new FLAlertDialog$Builder(ServiceSettingsActivity.this);
                                builder.setTitle(getLabel(field.getName()));

                                // Read fresh on each click, so the preselected choice reflects any
                                // earlier change made on this screen.
                                Object defaultValue = getFieldValue(field);
                                final Object[] enumConstants = type.getEnumConstants();
                                // If the current value matches no constant, for example when
                                // reading the field failed, the first entry is preselected.
                                int selected = 0;
                                String entryNames[] = new String[enumConstants.length];
                                for (int i = 0; i < enumConstants.length; i++) {
                                    // Identity comparison is enough because enum constants are
                                    // singletons.
                                    if (enumConstants[i] == defaultValue) {
                                        selected = i;
                                    }
                                    entryNames[i] = getLabelForValue(type, enumConstants[i]);
                                }
                                builder.setSingleChoiceItems(entryNames, selected, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Object newValue = enumConstants[which];
                                        // Stored as the constant's toString, which is its name
                                        // unless the enum overrides it.
                                        servicePrefs.edit().putString(name, newValue.toString()).commit();
                                        try {
                                            field.set(null, newValue);
                                        } catch (Exception err) {
                                            Log.mainLog.warn("Failed to set setting %s to %s", field, newValue);
                                        }
                                        dismissDialogSafely(dialog);
                                        value.setText(getLabelForValue(type, newValue));
                                    }
                                });
                                showAlertDialog(builder);
                            }
                        });
                    }
                    // Every field except STRINGS adds a row, in the order getFields returns them,
                    // which the reflection API leaves unspecified.
                    settingsContainer.addView(item);
                }
            } catch (Exception err) {
                // Any failure here, from a missing class to an unreadable field, stops adding rows
                // but keeps those already added.
                Log.mainLog.warn(err);
            }
        }
    }

    /**
     * Resolves a label by looking up accountId_label in the static STRINGS map and loading that
     * string resource; for account "foo" and field "autoPlay" the key is "foo_autoPlay". When the
     * map, the key or the resource is missing, it returns "label: foo_autoPlay" instead.
     */
    private String getLabel(String label) {
        String fullLabel = label;
        try {
            fullLabel = accountId + "_" + label;
            // getDeclaredField finds STRINGS only when it is declared on the settings class
            // itself.
            Field stringIds = settingsClass.getDeclaredField("STRINGS");
            Map<String, Integer> reflected = (Map<String, Integer>) stringIds.get(null);
            label = getString(reflected.get(fullLabel));
        } catch (Exception err) {
            Log.mainLog.warn("Error looking up label for %s", fullLabel);
            label = "label: " + fullLabel;
        }
        return label;
    }

    /**
     * Builds the label key from the enum's simple name and the value: for type
     * flipboard.settings.Foo$Mode and value FAST, the text after the last '.' or '$' is "Mode",
     * the key passed on is "Mode_FAST", and getLabel then prefixes the account id.
     */
    private String getLabelForValue(Class enumClass, Object value) {
        String enumPrefix = enumClass.getName();
        int index = Math.max(enumPrefix.lastIndexOf('.'), enumPrefix.lastIndexOf('$'));
        enumPrefix = enumPrefix.substring(index + 1);
        return getLabel(Format.format("%s_%s", enumPrefix, value));
    }

    /**
     * Reads a static field; on failure it logs and returns the placeholder "value: " plus the
     * field name, which never equals an enum constant.
     */
    private static Object getFieldValue(Field field) {
        Object value = null;
        try {
            value = field.get(null);
        } catch (Exception err) {
            Log.mainLog.warn("Failed to get setting value for %s", field);
            value = "value: " + field.getName();
        }
        return value;
    }

    /**
     * Asks for confirmation before signing out of the account.
     */
    public void onSignOutClicked(View v) {
        // The display name from the account's config service fills both the dialog title and the
        // message.
        final String serviceDisplayName = FlipboardManager.instance.getConfigService(accountId).getName();
        FLAlertDialogFragment newFragment = new FLAlertDialogFragment();
        newFragment.setNegativeTextResId(R.string.service_settings_dialog_cancel_button);
        newFragment.message = Format.format(getString(R.string.service_settings_dialog_message), serviceDisplayName);
        newFragment.setPositiveTextResId(R.string.service_settings_dialog_sign_out);
        newFragment.title = Format.format(getString(R.string.service_settings_dialog_title), serviceDisplayName);
        newFragment.listener = new FLDialogAdapter() {
            @Override
            public void onPositive(DialogFragment dialog) {
                // The activity is finished before logoutAccount runs for this account id.
                finish();
                FlipboardManager.instance.logoutAccount(accountId);
            }
        };
        newFragment.showIfActive(this, "sign_out");
    }
}
