/*
 * Receives the result of the create-magazine request. On success it posts the progress dismissal
 * and turns the response's magazine object into a Magazine. It adds that magazine to the user,
 * reports a usage event with the screen the user came from, and posts the magazine to the action
 * listener. On failure it posts an error task, but only while the fragment is still attached to an
 * activity.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

class CreateMagazineFragment$CreateObserver implements Flap$TypedResultObserver {
    final CreateMagazineFragment fragment;

    CreateMagazineFragment$CreateObserver(CreateMagazineFragment createMagazineFragment) {
        this.fragment = createMagazineFragment;
    }

    @Override
    public void notifySuccess(Object result) {
        FLObject response = (FLObject) result;
        Log log = CreateMagazineFragment.log;
        (new Object[1])[0] = response;
        FlipboardManager.instance.runOnMainThread(new CreateMagazineFragment$CreateObserver$DismissProgress(this));
        FLObject magazineObject = response.getObject("magazine");
        Magazine magazine = null;
        if (magazineObject != null) {
            // The FLObject is converted by writing it to JSON and reading that back as a Magazine.
            Magazine createdMagazine = JsonSerializationWrapper.parseValue(JsonSerializationWrapper.toJson(magazineObject), Magazine.class);
            this.fragment.flipboardManager.user.addMagazine(createdMagazine);
            Bundle arguments = this.fragment.getArguments();
            // Missing arguments give a null origin rather than an exception.
            String navFrom = arguments != null ? arguments.getString("flipboard.extra.navigating.from") : null;
            AndroidUtil.submitMagazineUsageEvent(createdMagazine, navFrom);
            magazine = createdMagazine;
        }
        // If the response had no magazine, the listener is still told, with null.
        if (this.fragment.actionListener != null) {
            FlipboardManager.instance.runOnMainThread(new CreateMagazineFragment$CreateObserver$NotifyCreated(this, magazine));
        }
    }

    @Override
    public void notifyFailure(String message) {
        Log log = CreateMagazineFragment.log;
        (new Object[1])[0] = message;
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.fragment.getActivity();
        // A detached fragment has no activity to show a toast on or to finish, so the failure goes
        // unreported.
        if (flipboardActivity != null) {
            this.fragment.flipboardManager.runOnMainThread(new CreateMagazineFragment$CreateObserver$ShowCreateError(this, flipboardActivity));
        }
    }
}
