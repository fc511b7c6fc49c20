/*
 * Binds the create-magazine fragment's views. inject looks up five required views in the given
 * source by resource id, stores them in the fragment's fields, and attaches click listeners to the
 * create button and the visibility row, each listener built with the fragment. reset nulls the
 * same five fields, so the fragment holds no views after it runs.
 */
package flipboard.activities;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLMaterialEditText;

public class CreateMagazineFragment$$ViewInjector implements butterknife.ButterKnife.Injector<CreateMagazineFragment> {
    public void inject(ButterKnife.Finder finder, CreateMagazineFragment target, Object source) {
        target.titleEditText = (FLMaterialEditText) finder.findRequiredView(source, R.id.magazine_title_input, "field 'title'");
        target.descriptionEditText = (FLMaterialEditText) finder.findRequiredView(source, R.id.description, "field 'description'");
        target.visibilityToggle = (SwitchCompat) finder.findRequiredView(source, R.id.visibility_toggle, "field 'visibilityToggle'");
        // The create button is fetched once and used both as the field and as the click target,
        // which is why the description string names both uses.
        View view = finder.findRequiredView(source, R.id.create_button, "field 'createButton' and method 'onCreateDoneClick'");
        target.createButton = (FLButton) view;
        view.setOnClickListener(new CreateMagazineFragment$$ViewInjector$CreateDoneClick(target));
        target.visibilityToggleContainer = finder.findRequiredView(source, R.id.visibility_toggle_container, "field 'visibilityToggleContainer' and method 'onToggleRowClick'");
        target.visibilityToggleContainer.setOnClickListener(new CreateMagazineFragment$$ViewInjector$ToggleRowClick(target));
    }

    public void reset(CreateMagazineFragment target) {
        target.titleEditText = null;
        target.descriptionEditText = null;
        target.visibilityToggle = null;
        target.createButton = null;
        target.visibilityToggleContainer = null;
    }
}
