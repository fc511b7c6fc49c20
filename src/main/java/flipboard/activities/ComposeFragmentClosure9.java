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

class ComposeFragmentClosure9 implements Flap$TypedResultObserver<FLObject> {
    final ComposeFragment fragment;
    final String url;

    ComposeFragmentClosure9(ComposeFragment composeFragment, String str) {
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
                ComposeFragmentClosure9.this.fragment.sharedLink = fLObject.getString("result");
                if (ComposeFragmentClosure9.this.fragment.shareTargets == null) {
                    ComposeFragmentClosure9.this.fragment.shareTargets = new HashMap();
                }
                ComposeFragmentClosure9.this.fragment.shareTargets.put(ComposeFragmentClosure9.this.fragment.sharedLink, ComposeFragmentClosure9.this.url);
                View view = ComposeFragmentClosure9.this.fragment.getView();
                if (view != null) {
                    ComposeFragmentClosure9.this.fragment.updateReferenceViews(view);
                    view.findViewById(R.id.compose_photo_wrapper).setVisibility(8);
                    TextView textView = (TextView) view.findViewById(R.id.compose_text);
                    if ("twitter".equals(ComposeFragmentClosure9.this.fragment.serviceName)) {
                        textView.append(" " + ComposeFragmentClosure9.this.fragment.sharedLink);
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
                    View view = ComposeFragmentClosure9.this.fragment.getView();
                    if (view != null) {
                        view.findViewById(R.id.compose_photo_wrapper).setVisibility(8);
                    }
                    FLAlertDialogFragment fLAlertDialogFragment = new FLAlertDialogFragment();
                    fLAlertDialogFragment.setTitleResId(2131689645);
                    fLAlertDialogFragment.setTitle(2131689644);
                    fLAlertDialogFragment.setNeutralTextResId(2131690047);
                    FragmentManager fragmentManagerImpl = ComposeFragmentClosure9.this.fragment.getFragmentManager();
                    if (fragmentManagerImpl != null) {
                        fLAlertDialogFragment.show(fragmentManagerImpl, "error");
                    }
                }
            });
        }
    }
}
