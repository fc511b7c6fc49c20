package flipboard.service;

// Loads the section's items off the main thread, then picks its table-of-contents item.
class Section$LoadItemsThenPickTocItem implements Runnable {
    final Section section;
    final Runnable runnable;

    Section$LoadItemsThenPickTocItem(Section section, Runnable runnable) {
        this.section = section;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        section.getItems();
        section.pickTocItem(runnable);
    }
}
