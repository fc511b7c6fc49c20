package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager$Message;
import flipboard.util.Observer;

class SectionFragmentClosure41 implements Observer {
    final SectionFragment fragment;

    SectionFragmentClosure41(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void notify(Object object, Object message, Object arg) {
        FLAdManager$Message adMessage = (FLAdManager$Message) message;
        Ad ad = (Ad) arg;
        switch (adMessage) {
            case AD_RECEIVED:
                this.fragment.flipboardManager.runOnMainThread(new SectionFragment$41$1(this, ad));
                return;
            default:
                return;
        }
    }
}
