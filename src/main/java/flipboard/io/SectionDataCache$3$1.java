package flipboard.io;

import flipboard.json.TypeDescriptor;
import flipboard.model.SidebarGroup;

import java.util.ArrayList;

class SectionDataCache$3$1 extends TypeDescriptor<ArrayList<SidebarGroup>> {
    final SectionDataCache$3 outer;

    SectionDataCache$3$1(SectionDataCache$3 outer) {
        this.outer = outer;
    }
}
