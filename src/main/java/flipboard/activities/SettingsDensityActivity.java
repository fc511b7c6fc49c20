/*
 * Shows a density settings list with a row for the user's default layout density and, when the
 * section from the intent is known, a row for that section's own override. Rows live in categories
 * that each begin with a header row, and SettingsAdapter flattens them into one run of list
 * positions. Tapping a row opens a single-choice dialog. The choice is written either to the
 * section's table-of-contents entry or to the user state through ProminenceOverrideChanger. The
 * rows are then rebuilt from fresh state and the list is redrawn.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.service.ProminenceOverrideChanger;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsDensityActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /**
     * Rebuilt from scratch by every loadCategories call; the adapter reads it on each query.
     */
    ArrayList<Category> categories;
    SettingsAdapter adapter;
    /**
     * Holds the checked state of checkbox rows under each row's prefKey.
     */
    SharedPreferences flipboardSettingsPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        this.setContentView(R.layout.settings_density_activity);

        getFLToolbar().setTitle(getText(R.string.settings_title));

        ListView listView = (ListView) findViewById(R.id.settings_lv);
        flipboardSettingsPrefs = getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        loadCategories();
        adapter = new SettingsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Maps a stored density type to its display label. A null key means no override: at the user
     * level that is the dense layout, while for a section it means falling back to the user's
     * default. Low density shows as large images and smart density as the single-item layout. Any
     * other value, including the high density type, shows as dense.
     */
    public static String getDensityLabel(String key, boolean isSectionDefault) {
        Resources res = FlipboardApplication.instance.getResources();
        String label;

        if (key == null) {
            if (isSectionDefault) {
                label = res.getString(R.string.section_density_dense);
            } else {
                label = res.getString(R.string.section_density_default_base);
            }
        } else if (key.equals(Section.lowDensityType)) {
            label = res.getString(R.string.section_density_large);
        } else if (key.equals(Section.smartDensityType)) {
            label = res.getString(R.string.section_density_single);
        } else {
            label = res.getString(R.string.section_density_dense);
        }
        return label;
    }

    final void loadCategories() {
        categories = new ArrayList<>();

        Category basicSettingsCategory = new Category(this, getString(R.string.section_density_settings));
        categories.add(basicSettingsCategory);

        FlipboardManager fm = FlipboardManager.instance;

        // Read from a copy of the user state; the subtitle and the dialog use this snapshot, so
        // loadCategories must run again after a change for the row to show it.
        final String prominenceOverrideType = fm.user.copyUserState().state.data.prominenceOverrideType;

        RowItem row = new RowItem(this, FlipboardApplication.instance.getResources().getString(R.string.section_density_dialog_title)) {
            @Override
            String getSubtitle() {
                return getDensityLabel(prominenceOverrideType, true);
            }

            @Override
            public void onSelected() {
                showDensityDialog(null, prominenceOverrideType);
            }
        };
        basicSettingsCategory.rows.add(row);

        String sidFromIntent = getIntent().getExtras().getString("sid");
        if (sidFromIntent == null) {
            // Without a section id in the extras, the section row is built for this fixed section
            // id.
            sidFromIntent = "auth/flipboard/coverstories";
        }
        // The section row is added only when the user has this section and its meta is present.
        final Section section = fm.user.getSectionByRemoteId(sidFromIntent);

        if (section != null && section.meta != null){
            // Captured once, like the user value above, so the row shows the override as it was at
            // load time.
            final String sectionProminenceOverrideType = section.tocSection.prominenceOverrideType;
            row = new RowItem(this, Format.format(FlipboardApplication.instance.getResources().getString(R.string.section_density_section_title), section.getDisplayTitle())) {
                @Override
                 String getSubtitle() {
                    return getDensityLabel(sectionProminenceOverrideType, false);
                }

                @Override
                public void onSelected() {
                    showDensityDialog(section, sectionProminenceOverrideType);
                }
            };
            basicSettingsCategory.rows.add(row);
        }
    }

    /**
     * Both dialogs list labels in the same order as vals, so the chosen index maps directly to the
     * density type to store. For a section, index 0 is null, meaning use the user's default,
     * followed by high, low and smart. For the user, index 0 is null, meaning dense, followed by
     * low and smart. A current value that is not in vals gives an indexOf of -1.
     */
    final void showDensityDialog(final Section section, final String currentSectionProminenceOverrideType) {
        FLAlertDialogFragment newFragment = new FLAlertDialogFragment();
        int selectedItem;

        Resources res = FlipboardApplication.instance.getResources();
        final String densityStr = res.getString(R.string.section_density_dense);
        final String largeImagesStr = res.getString(R.string.section_density_large);
        final String textOnlyStr = res.getString(R.string.section_density_single);
        final String SectionDefaultValStr = res.getString(R.string.section_density_default_base);

        String[] items;
        final List<String> vals;
        if (section != null) {
            items = new String[]{SectionDefaultValStr, densityStr, largeImagesStr, textOnlyStr};
            String [] sectionDenstyVals = {null, Section.highDensityType, Section.lowDensityType, Section.smartDensityType};
            vals = Arrays.asList(sectionDenstyVals);
        } else {
            items = new String[] {densityStr, largeImagesStr, textOnlyStr};
            String [] userDenstyVals = {null, Section.lowDensityType, Section.smartDensityType};
            vals = Arrays.asList(userDenstyVals);
        }
        selectedItem = vals.indexOf(currentSectionProminenceOverrideType);
        newFragment.setSingleChoiceItems(items, selectedItem);

        newFragment.heading = FlipboardApplication.instance.getString(R.string.section_density_settings);

        // The starting index is kept so that picking the already-selected item stores nothing.
        final int prominenceFinal = selectedItem;
        newFragment.listener = new FLDialogAdapter() {
            @Override
            public void onItemSelected(DialogFragment dialog, int which) {
                super.onItemSelected(dialog, which);


                if (which != prominenceFinal) {
                    if (section != null) {
                        String densityVal = vals.get(which);
                        // The section change is applied in memory, flagged as updated and then
                        // saved.
                        section.tocSection.prominenceOverrideType = densityVal;
                        section.markUpdated(true);
                        section.saveChanges();
                    } else {
                        User user = FlipboardManager.instance.user;
                        String densityVal = vals.get(which);
                        // The user-level change goes through a state changer pushed onto the user
                        // rather than by editing the copied state.
                        user.pushUserState(new ProminenceOverrideChanger(user, densityVal));
                    }
                }
                // Runs even when nothing changed, so the rows are rebuilt from current state and
                // redrawn.
                loadCategories();
                adapter.notifyDataSetChanged();
            }

        };
        newFragment.showIfActive(this, "display_options");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RowItem row = adapter.getRowItem(position);
        row.onSelected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 from a launched activity triggers the same reload as a dialog choice.
        if (resultCode == 10) {
            loadCategories();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A titled group whose first row is always its header.
     */
    static class Category {
        final SettingsDensityActivity activity;
        ArrayList<RowItem> rows;

        public Category(SettingsDensityActivity activity, String title) {
            this.activity = activity;
            this.rows = new ArrayList<>();
            // The byte argument only selects the header constructor; its value is never read.
            this.rows.add(new RowItem(activity, title, (byte) 0));
        }
    }

    static class RowItem {
        final SettingsDensityActivity activity;
        String title;
        String imageUrl;
        String subtitle;
        String prefKey;
        boolean hasCheckbox;
        boolean defaultValue;
        /**
         * Header rows use a different layout and view type in the adapter.
         */
        boolean isHeader;

        RowItem(SettingsDensityActivity activity, String title) {
            this.activity = activity;
            this.imageUrl = null;
            this.title = title;
            this.subtitle = null;
            this.prefKey = null;
            this.hasCheckbox = false;
            this.defaultValue = false;
        }

        /**
         * The density rows override this to compute their text from captured values; the base
         * version returns the stored field, which both constructors leave null.
         */
        String getSubtitle() {
            return subtitle;
        }

        // Header row
        RowItem(SettingsDensityActivity activity, String title, byte headerFlag) {
            this.activity = activity;
            this.imageUrl = null;
            this.title = title;
            this.hasCheckbox = false;
            isHeader = true;
        }

        /**
         * Header rows keep this no-op, so tapping them does nothing.
         */
        void onSelected() {
        }
    }

    class SettingsAdapter extends BaseAdapter {
        SettingsAdapter() {
        }

        @Override
        public Object getItem(int position) {
            return getRowItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, header and normal, so recycled views passed to getView always come
            // from the matching layout.
            return 2;
        }

        @Override
        public int getCount() {
            int count = 0;
            for (Category category : categories) {
                count += category.rows.size();
            }
            return count;
        }

        /**
         * Maps a flat position to a row by subtracting each category's row count until the
         * remainder fits: with categories of 3 and 2 rows, position 4 becomes index 1 of the
         * second category. A position past the last row returns null.
         */
        public final RowItem getRowItem(int i) {
            RowItem item = null;
            boolean done = false;
            for (int j = 0; j < categories.size() && !done; ++j) {
                Category category = categories.get(j);
                if (category.rows.size() > i) {
                    done = true;
                    item = category.rows.get(i);
                } else {
                    i -= category.rows.size();
                }
            }
            return item;
        }

        @Override
        public int getItemViewType(int position) {
            RowItem item = getRowItem(position);
            // Must agree with getViewTypeCount: 0 for headers, 1 for everything else.
            return item.isHeader ? 0 : 1;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final RowItem item = getRowItem(position);
            View rootView;
            final FLTextIntf titleView;
            final FLTextIntf subtitleView;
            if (item.isHeader) {
                // A recycled view is reused as is, since its view type shows it came from the
                // header layout.
                rootView = view;
                if (rootView == null) {
                    rootView = getLayoutInflater().inflate(R.layout.settings_section_header, null);
                }
                FLLabelTextView labelTextView = (FLLabelTextView) rootView.findViewById(R.id.text);
                if (labelTextView != null) {
                    labelTextView.setText(item.title.toUpperCase());
                }
            } else {
                rootView = view;
                if (rootView == null) {
                    rootView = getLayoutInflater().inflate(R.layout.service_settings_item, null);
                }
                titleView = (FLTextIntf) rootView.findViewById(R.id.service_settings_title);
                if (titleView != null) {
                    titleView.setText(item.title);
                    subtitleView = (FLTextIntf) rootView.findViewById(R.id.service_settings_subtitle);
                    if (subtitleView != null) {
                        // A null subtitle hides the view, so a recycled row does not keep an
                        // earlier row's text.
                        String subtitle = item.getSubtitle();
                        if (subtitle != null) {
                            subtitleView.setText(subtitle);
                            subtitleView.setVisibility(View.VISIBLE);
                        } else {
                            subtitleView.setVisibility(View.GONE);
                        }
                    }
                    final CheckBox box = (CheckBox) rootView.findViewById(R.id.setting_checkbox);
                    if (item.hasCheckbox) {
                        box.setVisibility(View.VISIBLE);
                        box.setChecked(flipboardSettingsPrefs.getBoolean(item.prefKey, item.defaultValue));
                        box.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click during a touch scroll is undone by toggling the box back
                                // instead of being saved.
                                if (!flipboardManager.isTouchScrolling()) {
                                    flipboardSettingsPrefs.edit().putBoolean(item.prefKey, box.isChecked()).commit();
                                } else {
                                    box.setChecked(!box.isChecked());
                                }
                            }
                        });
                    } else {
                        // The listener is cleared as well as the box hidden, so a recycled view
                        // keeps no handler bound to another row's preference key.
                        box.setOnClickListener(null);
                        box.setVisibility(View.INVISIBLE);
                    }
                    FLImageView flImageView = (FLImageView) rootView.findViewById(R.id.service_icon);
                    if (item.imageUrl != null) {
                        flImageView.setAlign(FLImageView.Align.FIT);
                        flImageView.setImage(item.imageUrl);
                        AndroidUtil.setVisibilityIfChanged(flImageView, View.VISIBLE);
                    } else {
                        AndroidUtil.setVisibilityIfChanged(flImageView, View.GONE);
                    }
                }
            }
            return rootView;
        }
    }

    @Override
    public final String getScreenName() {
        return "settings_density";
    }
}
