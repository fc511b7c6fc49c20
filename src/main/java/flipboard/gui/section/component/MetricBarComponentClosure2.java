package flipboard.gui.section.component;

import flipboard.model.SidebarGroup;

import java.util.List;

import rx.functions.Action1;

public class MetricBarComponentClosure2 implements Action1 {
    final MetricBarComponent component;

    public MetricBarComponentClosure2(MetricBarComponent component) {
        this.component = component;
    }

    @SuppressWarnings("unchecked")

    @Override
    public void call(Object subscribedSectionsBehavior) {
        List<SidebarGroup> sidebarGroups = (List<SidebarGroup>) subscribedSectionsBehavior;

        if (sidebarGroups != null) {
            for (SidebarGroup group : sidebarGroups) {
                if (group.groupId.contains("magazines") && group.metrics != null) {
                    MetricBarComponent.access$2700(component, group.metrics);
                }
            }
        }
    }
}
