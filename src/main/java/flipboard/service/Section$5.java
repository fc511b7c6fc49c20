package flipboard.service;

// Writes the section's row.
class Section$5 implements Runnable {
    final Section section;

    Section$5(Section section) {
        this.section = section;
    }

    @Override
    public final void run() {
        section.getUser().saveSection(section);
    }
}
