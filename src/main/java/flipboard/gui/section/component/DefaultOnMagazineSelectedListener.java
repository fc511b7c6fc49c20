/*
 * Default reaction to taps in a magazine grid. Real magazines and feed items open their section by
 * remote id, title, service and image, passing the grid's sectionId. Placeholder magazines open a
 * titled fragment, and the create tile starts GenericDialogFragmentActivity. The activity and
 * sectionId are read from the component it was built with.
 */
package flipboard.gui.section.component;

import android.content.Context;
import android.content.Intent;

import flipboard.activities.GenericDialogFragmentActivity;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.util.ActivityUtil;

public class DefaultOnMagazineSelectedListener implements OnMagazineSelectedListener {
    final MagazineGridComponent component;

    public DefaultOnMagazineSelectedListener(MagazineGridComponent component) {
        this.component = component;
    }

    @Override
    public final void onMagazineSelected(Magazine magazine) {
        // Dummy magazines, such as the placeholders setMagazines builds for an empty list, are
        // opened by title only instead of by remote id.
        if (magazine.isDummyMagazine) {
            ActivityUtil.openFragmentWithTitle((Context) component.activity, magazine.title);
        } else {
            ActivityUtil.openSectionById(component.activity, magazine.remoteid, magazine.title, magazine.service,
                    magazine.imageURL, component.sectionId);
        }
    }

    @Override
    public final void onCreateNewMagazineSelected() {
        Intent intent = new Intent(component.activity, GenericDialogFragmentActivity.class);
        intent.putExtra("fragment_type", 0);
        component.activity.startActivity(intent);
    }

    @Override
    public final void onFeedItemSelected(FeedItem item) {
        ActivityUtil.openSectionById(component.activity, item.remoteid, item.title, item.service,
                item.imageURL, component.sectionId);
    }
}
