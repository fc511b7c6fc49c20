package flipboard.gui.section;

/**
 * Writes the captured string into the observer's text view when run; the view is read from the
 * observer only at run time.
 */
class SetTextRunnable
    implements Runnable
{
    final SectionPageTitleObserver observer;
    final String text;

    SetTextRunnable(SectionPageTitleObserver observer, String s)
    {
        this.observer = observer;
        text = s;
    }

    @Override
    public void run()
    {
        observer.textView.setText(text);
    }
}
