/*
 * Receives the result of the edit-magazine request and moves the follow-up work to the main
 * thread. On success it posts the task that applies the edit to the section; on failure it posts
 * the error task. A failure is dropped when the fragment has no activity, because there is nowhere
 * to show it.
 */
package flipboard.activities;

import flipboard.model.FLObject;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.util.Log;

class CreateMagazineFragment$EditObserver implements Flap$TypedResultObserver {
    final CreateMagazineFragment fragment;

    CreateMagazineFragment$EditObserver(CreateMagazineFragment createMagazineFragment) {
        this.fragment = createMagazineFragment;
    }

    @Override
    public void notifySuccess(Object result) {
        FLObject response = (FLObject) result;
        Log log = CreateMagazineFragment.log;
        (new Object[1])[0] = response;
        this.fragment.flipboardManager.runOnMainThread(new CreateMagazineFragment$EditObserver$ApplyEdit(this));
    }

    @Override
    public void notifyFailure(String message) {
        Log log = CreateMagazineFragment.log;
        (new Object[1])[0] = message;
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.fragment.getActivity();
        if (flipboardActivity != null) {
            this.fragment.flipboardManager.runOnMainThread(new CreateMagazineFragment$EditObserver$ShowEditError(this, flipboardActivity));
        }
    }
}
