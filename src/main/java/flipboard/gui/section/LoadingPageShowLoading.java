/*
 * Runnable that puts the loading page's no-content view into its loading state when run.
 */
package flipboard.gui.section;

class LoadingPageShowLoading implements Runnable {
    final LoadingPage page;

    LoadingPageShowLoading(LoadingPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        this.page.noContentView.setLoading(true);
    }
}
