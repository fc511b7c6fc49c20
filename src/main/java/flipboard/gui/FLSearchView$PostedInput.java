/*
 * Runnable that holds one input and its arguments and, when run, passes both to the search view's
 * handleInput, so an input can be handled later by whatever runs it.
 */
package flipboard.gui;

class FLSearchView$PostedInput
    implements Runnable
{

    final FLSearchView searchView;
    final FLSearchView$Input input;
    final Object args[];

    FLSearchView$PostedInput(FLSearchView searchview, FLSearchView$Input input, Object args[])
    {
        super();
        searchView = searchview;
        this.input = input;
        this.args = args;
    }

    public void run()
    {
        searchView.handleInput(input, args);
    }
}
