/*
 * Listener attached to the category picker page. When categories are picked, it stores the set on
 * the first-run activity before calling doneSelecting with the triggering view, so later code
 * reading selectedSections sees this set.
 */
package flipboard.activities;

import android.view.View;

import flipboard.model.FirstRunSection;

import java.util.Set;

class FirstRunActivity$PhoneFirstRunPagerAdapter$CategoriesPickedListener implements CategoryPickerFragment.CategoryPickerListener {
    final FirstRunActivity$PhoneFirstRunPagerAdapter adapter;

    FirstRunActivity$PhoneFirstRunPagerAdapter$CategoriesPickedListener(FirstRunActivity$PhoneFirstRunPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCategoriesPicked(Set<FirstRunSection> sections, View view) {
        this.adapter.activity.selectedSections = sections;
        this.adapter.activity.doneSelecting(view);
    }
}
