package flipboard.activities;

import flipboard.service.Flap$TypedResultObserver;
import android.widget.TextView;

import flipboard.model.FLObject;
import flipboard.service.Flap;
import flipboard.util.Log;

class ComposeFragmentShortenObserver implements Flap$TypedResultObserver<FLObject> {
    final ComposeFragment fragment;
    int receivedCount;
    int failureCount;
    final TextView textView;
    final int total;
    private boolean done;

    ComposeFragmentShortenObserver(ComposeFragment composeFragment, TextView textView, int count) {
        this.fragment = composeFragment;
        this.textView = textView;
        this.total = count;
        this.done = false;
        this.receivedCount = 0;
        this.failureCount = 0;
    }

    @Override // flipboard.service.Flap.TypedResultObserver
    public void notifySuccess(FLObject obj) {
        handleResult(obj);
    }

    private synchronized void handleResult(FLObject fLObject) {
        if (!this.done) {
            this.receivedCount++;
            String string = fLObject.getObject("meta").getString("url");
            String string2 = fLObject.getString("result");
            Log log = ComposeFragment.log;
            Object[] objArr = {string, string2};
            if (string == null) {
                ComposeFragment.log.warn("Server gave us a null long url in the result, object: ", fLObject);
                this.failureCount++;
                scheduleUpdate();
            } else {
                this.fragment.flipboardManager.runOnMainThread(new ComposeFragment$ShortenObserver$ReplaceUrl(this, string, string2));
                if (string.equals(this.fragment.sharedLink)) {
                    this.fragment.sharedLink = string2;
                    this.fragment.flipboardManager.runOnMainThread(new ComposeFragment$ShortenObserver$RefreshReference(this));
                }
                scheduleUpdate();
            }
        }
    }

    @Override // flipboard.service.Flap.TypedResultObserver
    public synchronized void notifyFailure(String str) {
        if (!this.done) {
            this.failureCount++;
            scheduleUpdate();
        }
    }

    private void scheduleUpdate() {
        this.fragment.flipboardManager.runOnMainThread(new ComposeFragment$ShortenObserver$FinishRequest(this));
    }
}
