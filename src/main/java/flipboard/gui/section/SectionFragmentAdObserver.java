/*
 * Listens for ad manager messages and, when an ad arrives, hands it to a placer runnable on the
 * main thread; every other message is ignored.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager$Message;
import flipboard.util.Observer;

class SectionFragmentAdObserver implements Observer {
    final SectionFragment fragment;

    SectionFragmentAdObserver(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void notify(Object adManager, Object message, Object argument) {
        FLAdManager$Message adMessage = (FLAdManager$Message) message;
        Ad ad = (Ad) argument;
        switch (adMessage) {
            case AD_RECEIVED:
                // Routing through runOnMainThread makes placement independent of the thread that
                // delivered the message.
                this.fragment.flipboardManager.runOnMainThread(new SectionFragment$AdObserver$ReceivedAdPlacer(this, ad));
                return;
            default:
                return;
        }
    }
}
