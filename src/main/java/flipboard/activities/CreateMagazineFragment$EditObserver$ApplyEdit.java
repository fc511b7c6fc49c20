/*
 * Applies a successful magazine edit on the main thread. It copies the edited title, description
 * and visibility into the open section's TOC entry, its meta and its section item, and into the
 * matching item in the section's list. It then saves the section and notifies its observers of a
 * new TOC item and an end of update. Finally it updates the user's magazine, returns the magazine
 * as the activity result, closes the editing dialog and finishes with a success toast.
 */
package flipboard.activities;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.Section$Message;
import flipboard.service.User;

class CreateMagazineFragment$EditObserver$ApplyEdit implements Runnable {
    final CreateMagazineFragment$EditObserver observer;

    CreateMagazineFragment$EditObserver$ApplyEdit(CreateMagazineFragment$EditObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        this.observer.fragment.section.tocSection.sectionTitle = this.observer.fragment.magazine.title;
        this.observer.fragment.section.tocSection.title = this.observer.fragment.magazine.title;
        this.observer.fragment.section.meta.magazineVisibility = this.observer.fragment.magazine.magazineVisibility;
        Magazine magazine = this.observer.fragment.magazine;
        FeedItem sectionItem = this.observer.fragment.section.sectionItem;
        sectionItem.title = magazine.title;
        sectionItem.description = magazine.description;
        this.observer.fragment.section.scheduleSave();
        for (int i = 0; i < this.observer.fragment.section.items.size(); i++) {
            FeedItem item = this.observer.fragment.section.items.get(i);
            // Only the first item equal to the section item is updated, since the loop stops
            // there.
            if (item.equals(sectionItem)) {
                item.title = sectionItem.title;
                item.description = sectionItem.description;
                break;
            }
        }
        this.observer.fragment.section.markUpdated(true);
        this.observer.fragment.section.saveChanges();
        this.observer.fragment.section.pickTocItem((Runnable) null);
        this.observer.fragment.section.notifyObservers(Section$Message.NEW_TOC_ITEM, null);
        // The extras mark this end of update as a refresh with changes, and carry the current
        // end-of-feed state and the item's strategy.
        FLObject updateExtras = new FLObject();
        updateExtras.put("changes", true);
        updateExtras.put("refresh", true);
        updateExtras.put("EOF", this.observer.fragment.section.isEndOfFeed());
        updateExtras.put("strategy", sectionItem.strategy);
        this.observer.fragment.section.notifyObservers(Section$Message.END_UPDATE, updateExtras);
        User user = this.observer.fragment.flipboardManager.user;
        user.updateMagazine(this.observer.fragment.magazine);
        // The edited magazine goes back as its toString() form under edit_magazine_object. The -1
        // passed below is Activity.RESULT_OK.
        Intent result = new Intent().putExtra("edit_magazine_object", this.observer.fragment.magazine.toString());
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.observer.fragment.getActivity();
        if (flipboardActivity != null) {
            flipboardActivity.setResult(-1, result);
            // The dialog is looked up only while the activity is resumed. The toast and finish
            // still run when it is not.
            if (flipboardActivity.resumed) {
                DialogFragment dialogFragment = (DialogFragment) this.observer.fragment.getFragmentManager().findFragmentByTag("editing_magazine");
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
            }
            flipboardActivity.getToast().show(R.drawable.toast_success, flipboardActivity.getResources().getString(R.string.save));
            flipboardActivity.finish();
        }
    }
}
