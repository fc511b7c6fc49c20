package flipboard.gui.item;

class ListItemView$ListItemRow$1 implements Runnable {
    final ListItemView$ListItemRow row;

    ListItemView$ListItemRow$1(ListItemView$ListItemRow row) {
        this.row = row;
    }

    @Override
    public void run() {
        row.updateDateAndSocial();
    }
}
