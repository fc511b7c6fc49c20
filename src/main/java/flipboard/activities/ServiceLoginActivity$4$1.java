package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

class ServiceLoginActivity$4$1 implements Runnable {
    final ServiceLoginActivity$4 outer;
    final Section section;
    final FlipboardManager manager;

    ServiceLoginActivity$4$1(ServiceLoginActivity$4 o, Section section, FlipboardManager manager) {
        outer = o;
        this.section = section;
        this.manager = manager;
    }

    @Override
    public void run() {
        if (outer.activity.resumed) {
            if (section != null) {
                outer.activity.section = section;
                if (!manager.tryShowLimitedAccessAlert(outer.activity, outer.activity.service, false, new ServiceLoginActivity$4$1$1(this))) {
                    ServiceLoginActivity$4.openSectionAndFinish(outer);
                }
            } else {
                outer.activity.finish();
            }
        }
    }
}
