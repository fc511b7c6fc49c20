package flipboard.service;

/**
 * Refreshes Section
 */
public class SectionRefreshTask implements Runnable {
    final User owner;
    final Section section;

    public SectionRefreshTask(User user, Section section) {
        owner = user;
        this.section = section;
    }

    @Override
    public void run() {
        section.pickTocItem((Runnable)null);
    }
}
