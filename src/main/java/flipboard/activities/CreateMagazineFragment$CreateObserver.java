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
    public void notifySuccess(Object obj) {
        FLObject fLObject = (FLObject) obj;
        Log log = CreateMagazineFragment.log;
        (new Object[1])[0] = fLObject;
        FlipboardManager.instance.runOnMainThread(new CreateMagazineFragment$CreateObserver$DismissProgress(this));
        FLObject object = fLObject.getObject("magazine");
        Magazine magazine = null;
        if (object != null) {
            Magazine magazine2 = JsonSerializationWrapper.parseValue(JsonSerializationWrapper.toJson(object), Magazine.class);
            this.fragment.flipboardManager.user.addMagazine(magazine2);
            Bundle arguments = this.fragment.getArguments();
            String string = arguments != null ? arguments.getString("flipboard.extra.navigating.from") : null;
            AndroidUtil.submitMagazineUsageEvent(magazine2, string);
            magazine = magazine2;
        }
        if (this.fragment.actionListener != null) {
            FlipboardManager.instance.runOnMainThread(new CreateMagazineFragment$CreateObserver$NotifyCreated(this, magazine));
        }
    }

    @Override
    public void notifyFailure(String str) {
        Log log = CreateMagazineFragment.log;
        (new Object[1])[0] = str;
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.fragment.getActivity();
        if (flipboardActivity != null) {
            this.fragment.flipboardManager.runOnMainThread(new CreateMagazineFragment$CreateObserver$ShowCreateError(this, flipboardActivity));
        }
    }
}
