/*
 * Appends the topics queued in the cloud's pendingTopics as new rows, then empties the queue.
 */
package flipboard.gui.firstrun;

import java.util.List;

/**
* Controller for loading more topics into the tag cloud
*/
class ReloadTopicsRunnable implements Runnable {
    final CategoryPickerCloud.CategoryPickerListAdapter adapter;

    ReloadTopicsRunnable(CategoryPickerCloud.CategoryPickerListAdapter a) {
        adapter = a;
    }

    @Override
    public void run() {
        // Measured before the clear because measuring reads the queue; ids left in
        // previouslySelected stay hidden.
        List<CategoryPickerCloud.ItemInfo> newItems = CategoryPickerCloud.measureTopicsKeepingSelection(adapter.cloud, adapter.cloud.pendingTopics);
        List<CategoryPickerCloud.TopicRow> rows = adapter.cloud.buildRows(newItems);
        adapter.cloud.pendingTopics.clear();
        adapter.addAll(rows);
    }
}
