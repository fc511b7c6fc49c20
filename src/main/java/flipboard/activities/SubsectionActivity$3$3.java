package flipboard.activities;

import java.util.List;

class SubsectionActivity$3$3 implements Runnable {
    final SubsectionActivity$3 outer;
    final String pageKey;
    final List items;

    SubsectionActivity$3$3(SubsectionActivity$3 outer, String pageKey, List items) {
        this.outer = outer;
        this.pageKey = pageKey;
        this.items = items;
    }

    @Override
    public void run() {
        outer.adapter.nextPageKey = this.pageKey;
        outer.adapter.appendItems(this.items);
        outer.adapter.notifyDataSetChanged();
    }
}
