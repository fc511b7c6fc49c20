package flipboard.activities;

import flipboard.service.Flap$TypedResultObserver;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.FLObject;
import flipboard.service.Flap;
import flipboard.util.Log;

import java.util.HashMap;

class ComposeFragmentReserveUrlObserver implements Flap$TypedResultObserver<FLObject> {
    final ComposeFragment fragment;
    final String url;

    ComposeFragmentReserveUrlObserver(ComposeFragment composeFragment, String str) {
        this.fragment = composeFragment;
        this.url = str;
    }

    @Override // flipboard.service.Flap.TypedResultObserver
    public void notifySuccess(final FLObject fLObject) {
        Log log = ComposeFragment.log;
        (new Object[1])[0] = fLObject;
        this.fragment.flipboardManager.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ComposeFragmentReserveUrlObserver.this.fragment.sharedLink = fLObject.getString("result");
                if (ComposeFragmentReserveUrlObserver.this.fragment.shareTargets == null) {
                    ComposeFragmentReserveUrlObserver.this.fragment.shareTargets = new HashMap();
                }
                ComposeFragmentReserveUrlObserver.this.fragment.shareTargets.put(ComposeFragmentReserveUrlObserver.this.fragment.sharedLink, ComposeFragmentReserveUrlObserver.this.url);
                View view = ComposeFragmentReserveUrlObserver.this.fragment.getView();
                if (view != null) {
                    ComposeFragmentReserveUrlObserver.this.fragment.updateReferenceViews(view);
                    view.findViewById(R.id.compose_photo_wrapper).setVisibility(8);
                    TextView textView = (TextView) view.findViewById(R.id.compose_text);
                    if ("twitter".equals(ComposeFragmentReserveUrlObserver.this.fragment.serviceName)) {
                        textView.append(" " + ComposeFragmentReserveUrlObserver.this.fragment.sharedLink);
                    }
                }
            }
        });
    }

    @Override // flipboard.service.Flap.TypedResultObserver
    public void notifyFailure(String str) {
        ComposeFragment.log.warn("reserve url failed: %s", str);
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.fragment.getActivity();
        if (flipboardActivity != null && flipboardActivity.resumed) {
            this.fragment.flipboardManager.runOnMainThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    View view = ComposeFragmentReserveUrlObserver.this.fragment.getView();
                    if (view != null) {
                        view.findViewById(R.id.compose_photo_wrapper).setVisibility(8);
                    }
                    FLAlertDialogFragment fLAlertDialogFragment = new FLAlertDialogFragment();
                    fLAlertDialogFragment.setTitleResId(2131689645);
                    fLAlertDialogFragment.setTitle(2131689644);
                    fLAlertDialogFragment.setNeutralTextResId(2131690047);
                    FragmentManager fragmentManagerImpl = ComposeFragmentReserveUrlObserver.this.fragment.getFragmentManager();
                    if (fragmentManagerImpl != null) {
                        fLAlertDialogFragment.show(fragmentManagerImpl, "error");
                    }
                }
            });
        }
    }
}
