package flipboard.activities;

import android.view.View;

import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.FlipboardManager;

import java.util.List;

class SubsectionActivity$3 implements Flap$SectionListObserver {
    final SubsectionActivity activity;
    final View view;
    final SubsectionActivity$ListItemAdapter adapter;

    SubsectionActivity$3(SubsectionActivity activity, View view, SubsectionActivity$ListItemAdapter adapter) {
        this.activity = activity;
        this.view = view;
        this.adapter = adapter;
    }

    @Override
    public void notifySuccess(SectionListResult result) {
        final SectionListResult sectionListResult = (SectionListResult) result;
        FlipboardManager.instance.runOnMainThread(new SubsectionActivity$3$1(this, sectionListResult)); 
    }

    @Override
    public void notifyFailure(String message) {
        activity.flipboardManager.runOnMainThread(new SubsectionActivity$3$2(this)); 
    }

    final void addItems(final List<ContentDrawerListItem> items, final String pageKey) {
        FlipboardManager.instance.runOnMainThread(new SubsectionActivity$3$3(this, pageKey, items) );
    }
}
