package flipboard.gui.section;

class SetTextRunnable
    implements Runnable
{
    final SectionPageClosure2 observer;
    final String text;

    SetTextRunnable(SectionPageClosure2 observer, String s)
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
