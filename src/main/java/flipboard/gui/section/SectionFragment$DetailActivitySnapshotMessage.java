package flipboard.gui.section;

// Asks the section with the given id for a snapshot of the page holding the given item.
public class SectionFragment$DetailActivitySnapshotMessage {
    String pageId;
    String sectionId;

    public SectionFragment$DetailActivitySnapshotMessage(String sectionId, String pageId) {
        this.sectionId = sectionId;
        this.pageId = pageId;
    }
}
