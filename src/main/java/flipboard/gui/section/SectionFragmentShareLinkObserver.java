package flipboard.gui.section;

import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.FLObject;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

class SectionFragmentShareLinkObserver implements Flap$TypedResultObserver {
    final FLProgressDialogFragment progressDialog;
    final boolean inviteContributor;
    final SectionFragment fragment;

    SectionFragmentShareLinkObserver(SectionFragment sectionFragment, FLProgressDialogFragment flProgressDialogFragment, boolean z) {
        this.fragment = sectionFragment;
        this.progressDialog = flProgressDialogFragment;
        this.inviteContributor = z;
    }

    @Override
    public void notifySuccess(Object obj) {
        FLObject result = (FLObject) obj;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        String url = FlipboardManager.appendChinaLocale(result.getString("result"));
        FLObject object = result.getObject("meta");
        this.fragment.flipboardManager.runOnMainThread(new SectionFragmentShareLinkSharer(this, object, url));
    }

    @Override
    public void notifyFailure(String str) {
        this.fragment.flipboardManager.runOnMainThread(new SectionFragmentShareLinkErrorDialog(this));
    }
}
