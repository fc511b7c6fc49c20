/*
 * Runnable form of saveSection called on the section's own user, for running later or on another
 * thread.
 */
package flipboard.service;

// Writes the section's row.
class Section$SaveRow implements Runnable {
    final Section section;

    Section$SaveRow(Section section) {
        this.section = section;
    }

    @Override
    public final void run() {
        section.getUser().saveSection(section);
    }
}
