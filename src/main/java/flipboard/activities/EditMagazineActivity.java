/*
 * Opens an editing screen for the magazine linked to a section. The screen hosts the
 * create-magazine fragment, passing it the magazine and section id, and closes when the fragment
 * reports that a magazine was created.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import flipboard.app.R;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class EditMagazineActivity extends FlipboardActivity implements
        CreateMagazineFragment$CreateMagazineFragmentActionListener {

    public static void startEditMagazine(Section section,
                                         FlipboardActivity activity) {
        String magazineTarget = section.tocSection.magazineTarget;
        // Nothing starts when the section has no magazine target or the user has no matching
        // magazine.
        if (magazineTarget != null) {
            Magazine magazine = FlipboardManager.instance.user.findMagazine(magazineTarget);
            if (magazine != null) {
                Intent intent = new Intent(activity, EditMagazineActivity.class);
                // The magazine travels as its string form, next to the section's remote id.
                intent.putExtra("edit_magazine_object", magazine.toString());
                intent.putExtra("edit_magazine_sectionid", section.tocSection.remoteid);
                // 142 is the request code the caller receives back with the result when this
                // screen finishes.
                activity.startActivityForResult(intent, 142);
                activity.overridePendingTransition(R.anim.detail_open_enter, R.anim.detail_open_exit);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is already finishing, setup is skipped, so no layout or fragment is
        // created.
        if (!this.isFinishing()) {
            this.setContentView(R.layout.edit_magazine);
            Bundle extras = this.getIntent().getExtras();
            CreateMagazineFragment fragment = new CreateMagazineFragment();
            // The intent extras become the fragment's arguments, so the fragment sees the same
            // keys set in startEditMagazine.
            fragment.setArguments(extras);
            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.conversation_fragment_container, fragment).commit();
            // Registers this activity so the fragment's created callback reaches
            // onMagazineCreated.
            fragment.actionListener = this;
        }

    }

    /**
     * Finishing returns control to the activity that started this one for a result.
     */
    @Override
    public final void onMagazineCreated(Magazine magazine) { this.finish(); }
}
