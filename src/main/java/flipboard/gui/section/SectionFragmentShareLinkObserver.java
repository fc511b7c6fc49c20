/*
 * Receives the result of a share-link request and hands it to the main thread: success goes to the
 * sharer with the link and its meta, and failure goes to the error dialog. Both runnables read
 * this observer's progress dialog, invite flag and fragment, and each one dismisses that dialog.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.FLObject;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

class SectionFragmentShareLinkObserver implements Flap$TypedResultObserver {
    final FLProgressDialogFragment progressDialog;
    final boolean inviteContributor;
    final SectionFragment fragment;

    SectionFragmentShareLinkObserver(SectionFragment sectionFragment, FLProgressDialogFragment progressDialog, boolean inviteContributor) {
        this.fragment = sectionFragment;
        this.progressDialog = progressDialog;
        this.inviteContributor = inviteContributor;
    }

    @Override
    public void notifySuccess(Object response) {
        FLObject result = (FLObject) response;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // The returned link passes through appendChinaLocale before sharing; meta may be null,
        // which the sharer handles.
        String url = FlipboardManager.appendChinaLocale(result.getString("result"));
        FLObject meta = result.getObject("meta");
        this.fragment.flipboardManager.runOnMainThread(new SectionFragmentShareLinkSharer(this, meta, url));
    }

    @Override
    public void notifyFailure(String error) {
        this.fragment.flipboardManager.runOnMainThread(new SectionFragmentShareLinkErrorDialog(this));
    }
}
