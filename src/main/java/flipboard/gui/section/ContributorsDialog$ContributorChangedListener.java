/*
 * Callback interface that receives a Section when a contributor changes.
 */
package flipboard.gui.section;

import flipboard.service.Section;

public interface ContributorsDialog$ContributorChangedListener {
    void onContributorChanged(Section section);
}
