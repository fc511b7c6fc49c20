/*
 * A drawer section entry that can be filled from a Section, a Magazine or a SectionListItem, and
 * reports item type 4. Each fill method overwrites only the fields it copies and leaves the others
 * as they were.
 */
package flipboard.model;

import flipboard.service.Section;

import java.util.List;

public class ConfigSection extends ContentDrawerListItemSection {

    public String keywords;
    public String device;
    public String feedType;
    public boolean liveTile;

    public String subhead;

    public String tileBrickImageSmallURL;
    public String tileBrickImageMediumURL;
    public String tileBrickImageLargeURL;

    public ConfigBrick brick;
    public List<ConfigSection> sections;
    public Author author;

    public boolean imageURLHiddenInList;

    public String magazineTarget;

    /**
     * Reads remoteid and the image from section.tocSection, which must be non-null, and the title
     * from getDisplayTitle.
     */
    public void fillWithSection(Section section) {
        remoteid = section.tocSection.remoteid;
        title = section.getDisplayTitle();
        imageURL = section.tocSection.getImage();
    }

    public void fillWithMagazine(Magazine magazine) {
        remoteid = magazine.remoteid;
        title = magazine.title;
        imageURL = magazine.imageURL;
        description = magazine.description;
        magazineTarget = magazine.magazineTarget;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void fillWithSectionListItem(SectionListItem sectionListItem) {
        remoteid = sectionListItem.remoteid;
        title = sectionListItem.title;
        imageURL = sectionListItem.imageURL;
        description = sectionListItem.description;
        // brick and author are reference assignments, so they share the list item's objects.
        brick = sectionListItem.brick;
        author = sectionListItem.author;
    }

    @SuppressWarnings("unused")
    @Override
    public int getItemType() {
        return 4;
    }
}
