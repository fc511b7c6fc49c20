package flipboard.gui;

class FLSearchView$7
    implements Runnable
{

    final FLSearchView searchView;
    final FLSearchView$Input input;
    final Object args[];

    FLSearchView$7(FLSearchView searchview, FLSearchView$Input input1, Object aobj[])
    {
        super();
        searchView = searchview;
        input = input1;
        args = aobj;
    }

    public void run()
    {
        searchView.handleInput(input, args);
    }
}
