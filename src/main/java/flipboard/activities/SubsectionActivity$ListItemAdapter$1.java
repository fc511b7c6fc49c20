package flipboard.activities;

import flipboard.model.SectionListResult;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.FlipboardManager;

class SubsectionActivity$ListItemAdapter$1 implements Flap$SectionListObserver {
    final SubsectionActivity$ListItemAdapter adapter;
    final String pageKey;

    SubsectionActivity$ListItemAdapter$1(SubsectionActivity$ListItemAdapter adapter, String pageKey) {
        this.adapter = adapter;
        this.pageKey = pageKey;
    }

    @Override
    public void notifySuccess(SectionListResult result) {
        final SectionListResult sectionResult = (SectionListResult) result;
        FlipboardManager.instance.runOnMainThread(new SubsectionActivity$ListItemAdapter$1$1(this, sectionResult) );
    }

    @Override
    public void notifyFailure(String message) {
        FlipboardManager.instance.runOnMainThread(new SubsectionActivity$ListItemAdapter$1$2(this) );
    }
}
