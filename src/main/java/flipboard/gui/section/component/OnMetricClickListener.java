/*
 * Callback receiving the Metric behind a tapped metric bar item.
 */
package flipboard.gui.section.component;

import flipboard.model.Metric;

public interface OnMetricClickListener {
    void onMetricClick(Metric metric);
}
