/*
 * Watches a remote file for the first-run view. Whenever content arrives, stale or not, it posts a
 * terms-link refresh to the main thread. Errors and failures are ignored, leaving the current
 * links in place.
 */
package flipboard.gui.firstrun;

import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;

class FirstRunView$TermsConfigObserver implements RemoteWatchedFile.Observer {
    final FirstRunView view;

    FirstRunView$TermsConfigObserver(FirstRunView view) {
        super();
        this.view = view;
    }

    @Override
    public final void onContent(String url, byte[] data, boolean isStale) {
        FlipboardManager.instance.runOnMainThread(new FirstRunView$TermsConfigObserver$UpdateTermsLinks(this));
    }

    @Override
    public final void onError(String url) {
    }

    @Override
    public final void onFailure(String url) {
    }
}
