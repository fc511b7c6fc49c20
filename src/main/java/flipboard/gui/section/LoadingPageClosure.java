package flipboard.gui.section;

class LoadingPageClosure implements Runnable {
    final LoadingPage page;

    LoadingPageClosure(LoadingPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        this.page.noContentView.setLoading(true);
    }
}
