package flipboard.activities;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.FLObject;
import flipboard.service.Flap;
import flipboard.util.Log;

import java.util.HashMap;

class ComposeFragmentClosure9 implements Flap$TypedResultObserver {
    final ComposeFragment fragment;
    final String url;

    ComposeFragmentClosure9(ComposeFragment composeFragment, String str) {
        this.fragment = composeFragment;
        this.url = str;
    }

    @Override // flipboard.service.Flap.TypedResultObserver
    public void notifySuccess(Object obj) {
        final FLObject fLObject = (FLObject) obj;
        Log log = ComposeFragment.log;
        (new Object[1])[0] = fLObject;
        this.fragment.flipboardManager.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ComposeFragmentClosure9.this.fragment.shareUrl = fLObject.getString("result");
                if (ComposeFragmentClosure9.this.fragment.shortUrls == null) {
                    ComposeFragmentClosure9.this.fragment.shortUrls = new HashMap();
                }
                ComposeFragmentClosure9.this.fragment.shortUrls.put(ComposeFragmentClosure9.this.fragment.shareUrl, ComposeFragmentClosure9.this.url);
                View view = ComposeFragmentClosure9.this.fragment.getView();
                if (view != null) {
                    ComposeFragmentClosure9.this.fragment.refreshView(view);
                    view.findViewById(R.id.editor_article_info).setVisibility(8);
                    TextView textView = (TextView) view.findViewById(R.id.editor_main_field);
                    if ("twitter".equals(ComposeFragmentClosure9.this.fragment.serviceId)) {
                        textView.append(" " + ComposeFragmentClosure9.this.fragment.shareUrl);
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
                        view.findViewById(R.id.editor_article_info).setVisibility(8);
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
