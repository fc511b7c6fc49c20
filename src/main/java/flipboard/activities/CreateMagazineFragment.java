/*
 * Form fragment for creating a magazine or, when its arguments carry a serialized magazine, for
 * editing that magazine. onCreate picks the mode from the arguments. onCreateView inflates the
 * form, lets ButterKnife fill the view fields, and in edit mode prefills them from the parsed
 * magazine. A title watcher is attached in both modes, and the action listener is dropped in
 * onDestroy.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLMaterialEditText;
import flipboard.gui.FLTextIntf;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$MagazineVisibility;
import flipboard.util.Log;
import flipboard.util.ShareHelper;

public class CreateMagazineFragment extends FlipboardFragment {
    public static final Log log = ShareHelper.log;
    final FlipboardManager flipboardManager;
    FLMaterialEditText descriptionEditText;
    FLButton createButton;
    FLMaterialEditText titleEditText;
    SwitchCompat visibilityToggle;
    View visibilityToggleContainer;
    /**
     * Not assigned in this file; it is cleared in onDestroy so nothing is notified after the
     * fragment is gone.
     */
    CreateMagazineFragment$CreateMagazineFragmentActionListener actionListener;
    /**
     * True only when onCreate found the edit_magazine_object argument; it switches the header, the
     * button text and the prefill in onCreateView.
     */
    boolean isEditing;
    Magazine magazine;
    Section section;

    public CreateMagazineFragment() {
        this.flipboardManager = FlipboardManager.instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // With no arguments, or none naming a magazine, the fragment stays in create mode and
        // magazine and section stay null.
        if (args == null || !args.containsKey("edit_magazine_object")) {
            return;
        }
        this.magazine = JsonSerializationWrapper.parseValue(args.getString("edit_magazine_object"), Magazine.class);
        // The section is looked up among the current user's sections by the remote id passed
        // alongside the magazine.
        this.section = this.flipboardManager.user.getSectionByRemoteId(args.getString("edit_magazine_sectionid"));
        this.isEditing = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout.LayoutParams layoutParams;
        View view = inflater.inflate(R.layout.create_magazine, null);
        // Must run before the field accesses below, which rely on the injected views.
        ButterKnife.inject(this, view);
        // On TV the form width comes from a dimension resource instead of the fixed layout value
        // used elsewhere.
        if (FlipboardApplication.instance.tvMode) {
            int margin = getResources().getDimensionPixelSize(R.dimen.create_magazine_margin_tv);
            layoutParams = new FrameLayout.LayoutParams(margin, -2);
        } else {
            layoutParams = new FrameLayout.LayoutParams(-1, -2);
        }
        layoutParams.gravity = 17;
        view.setLayoutParams(layoutParams);
        if (this.isEditing) {
            ((FLTextIntf) view.findViewById(R.id.create_magazine_header)).setText(inflater.getContext().getResources().getString(R.string.edit_magazine));
        }
        this.titleEditText.addTextChangedListener(new CreateMagazineFragment$TitleWatcher(this));
        if (this.isEditing) {
            this.createButton.setText(this.getActivity().getResources().getString(R.string.save));
            this.titleEditText.setText(this.magazine.title);
            this.descriptionEditText.setText(this.magazine.description);
            if (this.magazine.magazineCanChangeVisibility) {
                // A missing visibility counts as public, so the switch starts checked unless the
                // magazine is marked otherwise.
                boolean isPublic = this.magazine.magazineVisibility == null || this.magazine.magazineVisibility == Section$MagazineVisibility.publicMagazine;
                this.visibilityToggle.setChecked(isPublic);
            } else {
                // Magazines whose visibility cannot change hide the whole toggle row rather than
                // showing the switch.
                this.visibilityToggleContainer.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.actionListener = null;
    }
}
