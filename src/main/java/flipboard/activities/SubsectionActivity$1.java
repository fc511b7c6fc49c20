package flipboard.activities;

import flipboard.model.ContentDrawerListItem;

import java.util.List;

import rx.functions.Action1;

class SubsectionActivity$1 implements Action1 {
    final SubsectionActivity activity;

    SubsectionActivity$1(SubsectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object arg0) {
        List<ContentDrawerListItem> subsectionItems = (List<ContentDrawerListItem>) arg0;
        activity.listAdapter.appendItems(subsectionItems);
        activity.listAdapter.notifyDataSetChanged();
    }
}
