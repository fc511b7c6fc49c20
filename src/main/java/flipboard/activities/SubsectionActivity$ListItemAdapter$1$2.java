package flipboard.activities;

class SubsectionActivity$ListItemAdapter$1$2 implements Runnable {
    final SubsectionActivity$ListItemAdapter$1 outer;

    SubsectionActivity$ListItemAdapter$1$2(SubsectionActivity$ListItemAdapter$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.adapter.loadingItem != null) {
            outer.adapter.items.remove(outer.adapter.loadingItem);
            outer.adapter.notifyDataSetChanged();
        }
        outer.adapter.nextPageKey = outer.pageKey;
    }
}
