/*
 * Shows the details of one logged network request for debugging. A vertical scroll view with
 * padding wraps a horizontal scroll view, which wraps a single text view. The text view starts
 * with a placeholder and is handed, with this fragment, to a JsonTask that is started before the
 * layout is returned.
 */
package flipboard.gui.debug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.RequestLogEntry;

public class NetworkRequestFragment extends FlipboardFragment {
    RequestLogEntry entry;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = context.getResources().getDimensionPixelSize(R.dimen.gutter_double);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setPadding(pad, pad, pad, pad);
        // Stretches the child to the full viewport height even when the text is shorter than the
        // screen.
        scrollView.setFillViewport(true);

        // Nesting both scroll views lets long lines be read sideways while the text still scrolls
        // up and down.
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        scrollView.addView(horizontalScrollView);

        FLTextView view = new FLTextView(context);
        view.setText("Parsing and formatting json...");
        horizontalScrollView.addView(view);
        new NetworkRequestFragment$JsonTask(this, view).execute((Void) null);
        return scrollView;
    }
}
