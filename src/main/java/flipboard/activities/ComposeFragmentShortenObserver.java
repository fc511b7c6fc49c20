/*
 * Collects the results of several link-shortening requests, one observer for total requests. Each
 * result swaps the long url for the short one in the compose text view and, when it was the shared
 * link, updates sharedLink and redraws the reference row. Every result, success or failure, posts
 * a FinishRequest that dismisses the progress dialog and compares the counts with total.
 */
package flipboard.activities;

import flipboard.service.Flap$TypedResultObserver;
import android.widget.TextView;

import flipboard.model.FLObject;
import flipboard.service.Flap;
import flipboard.util.Log;

class ComposeFragmentShortenObserver implements Flap$TypedResultObserver<FLObject> {
    final ComposeFragment fragment;
    /**
     * receivedCount and failureCount are changed under this object's lock, but FinishRequest reads
     * them on the main thread.
     */
    int receivedCount;
    int failureCount;
    final TextView textView;
    final int total;
    /**
     * While false, results are counted; when true, further results are ignored.
     */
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
    public void notifySuccess(FLObject result) {
        handleResult(result);
    }

    /**
     * synchronized so results arriving on different threads update the counts one at a time.
     */
    private synchronized void handleResult(FLObject result) {
        if (!this.done) {
            this.receivedCount++;
            String longUrl = result.getObject("meta").getString("url");
            String shortUrl = result.getString("result");
            Log log = ComposeFragment.log;
            Object[] objArr = {longUrl, shortUrl};
            if (longUrl == null) {
                ComposeFragment.log.warn("Server gave us a null long url in the result, object: ", result);
                this.failureCount++;
                scheduleUpdate();
            } else {
                // The text replacement runs on the main thread; sharedLink below is changed on the
                // calling thread before the refresh is posted, so the refresh reads the short
                // link.
                this.fragment.flipboardManager.runOnMainThread(new ComposeFragment$ShortenObserver$ReplaceUrl(this, longUrl, shortUrl));
                if (longUrl.equals(this.fragment.sharedLink)) {
                    this.fragment.sharedLink = shortUrl;
                    this.fragment.flipboardManager.runOnMainThread(new ComposeFragment$ShortenObserver$RefreshReference(this));
                }
                scheduleUpdate();
            }
        }
    }

    @Override // flipboard.service.Flap.TypedResultObserver
    public synchronized void notifyFailure(String message) {
        if (!this.done) {
            this.failureCount++;
            scheduleUpdate();
        }
    }

    private void scheduleUpdate() {
        this.fragment.flipboardManager.runOnMainThread(new ComposeFragment$ShortenObserver$FinishRequest(this));
    }
}
