package flipboard.activities;

import flipboard.model.FLObject;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.util.Log;

class CreateMagazineFragment$2 implements Flap$TypedResultObserver {
    final CreateMagazineFragment fragment;

    CreateMagazineFragment$2(CreateMagazineFragment createMagazineFragment) {
        this.fragment = createMagazineFragment;
    }

    @Override
    public void notifySuccess(Object obj) {
        FLObject fLObject = (FLObject) obj;
        Log log = CreateMagazineFragment.log;
        (new Object[1])[0] = fLObject;
        this.fragment.flipboardManager.runOnMainThread(new CreateMagazineFragment$2$1(this));
    }

    @Override
    public void notifyFailure(String str) {
        Log log = CreateMagazineFragment.log;
        (new Object[1])[0] = str;
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.fragment.getActivity();
        if (flipboardActivity != null) {
            this.fragment.flipboardManager.runOnMainThread(new CreateMagazineFragment$2$2(this, flipboardActivity));
        }
    }
}
