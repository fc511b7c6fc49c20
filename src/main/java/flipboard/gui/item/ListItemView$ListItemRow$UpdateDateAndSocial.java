/*
 * Runnable that calls the row's updateDateAndSocial, so that update can be posted to run later.
 */
package flipboard.gui.item;

class ListItemView$ListItemRow$UpdateDateAndSocial implements Runnable {
    final ListItemView$ListItemRow row;

    ListItemView$ListItemRow$UpdateDateAndSocial(ListItemView$ListItemRow row) {
        this.row = row;
    }

    @Override
    public void run() {
        row.updateDateAndSocial();
    }
}
