package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

class ContributorsDialog$Adapter$1$1$1 implements Flap$TypedResultObserver {
    final ContributorsDialog$Adapter$1$1 parent;

    ContributorsDialog$Adapter$1$1$1(ContributorsDialog$Adapter$1$1 this$2) {
        this.parent = this$2;
    }

    @Override
    public void notifySuccess(Object result) {
        this.parent.outer.adapter.dialog.section.commentary.remove(this.parent.contributor);
        this.parent.outer.adapter.dialog.adapter.items.remove(this.parent.contributor);
        if (this.parent.outer.adapter.dialog.contributorChangedListener != null) {
            this.parent.outer.adapter.dialog.contributorChangedListener.onContributorChanged(this.parent.outer.adapter.dialog.section);
        }
        FlipboardManager.instance.runOnMainThread(new ContributorsDialog$Adapter$1$1$1$1(this));
    }

    @Override
    public void notifyFailure(String errorMessage) {
        FlipboardActivity activity = (FlipboardActivity) this.parent.outer.adapter.dialog.getActivity();
        if (activity != null && activity.resumed) {
            FLToast.showError(activity, activity.getString(2131690308));
        }
    }
}
