/*
 * Type token for ArrayList<SidebarGroup>, built by SectionDataCache$LoadSidebarGroups to tell the
 * sidebar cache which element type to read back.
 */
package flipboard.io;

import flipboard.json.TypeDescriptor;
import flipboard.model.SidebarGroup;

import java.util.ArrayList;

class SectionDataCache$LoadSidebarGroups$SidebarGroupListType extends TypeDescriptor<ArrayList<SidebarGroup>> {
    final SectionDataCache$LoadSidebarGroups outer;

    SectionDataCache$LoadSidebarGroups$SidebarGroupListType(SectionDataCache$LoadSidebarGroups outer) {
        this.outer = outer;
    }
}
