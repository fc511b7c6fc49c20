/*
 * Shows magazine metrics from a list of sidebar groups: each group whose id contains magazines and
 * that has metrics is passed to the metric bar, in list order.
 */
package flipboard.gui.section.component;

import flipboard.model.SidebarGroup;

import java.util.List;

import rx.functions.Action1;

public class MetricBarComponentMagazineMetricsAction implements Action1 {
    final MetricBarComponent component;

    public MetricBarComponentMagazineMetricsAction(MetricBarComponent component) {
        this.component = component;
    }

    @SuppressWarnings("unchecked")

    @Override
    public void call(Object untypedSidebarGroups) {
        List<SidebarGroup> sidebarGroups = (List<SidebarGroup>) untypedSidebarGroups;

        // A null list is ignored; each group must have a non-null groupId.
        if (sidebarGroups != null) {
            for (SidebarGroup group : sidebarGroups) {
                if (group.groupId.contains("magazines") && group.metrics != null) {
                    MetricBarComponent.showMetrics(component, group.metrics);
                }
            }
        }
    }
}
