/*
 * Reads all section rows for the user's uid and sorts each one into the user. Kept sections get
 * needsUpdate set from the refresh flag and receive the user's section observer.
 */
package flipboard.service;

import java.util.List;

class UserSectionsLoader extends DatabaseHandler {

    final User user;
    final List sections;
    final boolean refresh;

    UserSectionsLoader(User user, List sections, boolean refresh) {
        this.user = user;
        this.sections = sections;
        this.refresh = refresh;
    }

    @Override
    public final void setUp() {
        executeQuery("SELECT descriptor,sectionId,title,service,image,tocItem,id,pos,remoteId,private,unreadRemoteId,metaData FROM sections WHERE uid = ?", this.user.uid);
        while (this.cursor.moveToNext()) {
            // The section is built from this handler, whose cursor sits on the current row.
            Section section = new Section(this);
            if (section.isCoverStories()) {
                // only the first cover section is kept
                if (this.user.coverSection != null) {
                    continue;
                }
                // The cover then falls through and is stored like any other section.
                this.user.coverSection = section;
            } else if (!section.meta.isPlaceHolder && section.tocSection._private && !this.user.hasAccount(section.tocSection.service)) {
                // private sections of services without an account are collected separately
                this.sections.add(section);
                continue;
            }
            if (section.tocSection.isLibrarySection) {
                // library sections expire after a week
                if (System.currentTimeMillis() - section.tocSection.lastUpdated < 604800000L) {
                    this.user.extraSections.add(section);
                } else {
                    // Example: a lastUpdated eight days back gives 691200000 ms, which is not
                    // below 604800000, so the row is deleted through UserExpiredSectionDeleter.
                    FlipboardManager.instance.accessDatabaseTable("sections", true, new UserExpiredSectionDeleter(this, section));
                }
            } else {
                this.user.sections.add(section);
            }
            // Private sections collected into the list skip this and get no observer.
            section.needsUpdate = this.refresh;
            section.addObserver(this.user.sectionObserver);
        }
    }
}
