package flipboard.gui;

class FLSearchView$PostedInput
    implements Runnable
{

    final FLSearchView searchView;
    final FLSearchView$Input input;
    final Object args[];

    FLSearchView$PostedInput(FLSearchView searchview, FLSearchView$Input input1, Object aobj[])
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
