/*
 * Maps the section's sidebar groups to the result of SubsectionActivity.hasSidebarRenderHints,
 * which becomes the stream's next value (SectionPage shows its sidebar button by it).
 */
package flipboard.service;

import flipboard.activities.SubsectionActivity;

import java.util.List;

import rx.functions.Func1;

public class Section$HasSidebarRenderHints implements Func1 {
   final Section section;

   public Section$HasSidebarRenderHints(Section section) {
      this.section = section;
   }

   @Override
   public final Object call(Object value) {
      List sidebarRenderHints = (List)value;
      return SubsectionActivity.hasSidebarRenderHints(sidebarRenderHints);
   }
}
