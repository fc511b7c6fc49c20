/*
 * Fragment that shows only the empty-magazine layout.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;

public class EmptyMagazineFragment extends FlipboardFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated against the container for layout parameters but not attached,
        // because the fragment framework adds it.
        return inflater.inflate(R.layout.empty_magazine, container, false);
    }
}
