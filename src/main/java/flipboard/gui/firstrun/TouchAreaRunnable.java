/*
 * Enlarges a tag's touch target by padding pixels on every side through a TouchDelegate on its
 * parent.
 */
package flipboard.gui.firstrun;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
* Adds additional touch area to the tag
*/
class TouchAreaRunnable implements Runnable {
    final CategoryPickerCloud.CategoryPickerListAdapter adapter;
    final View view;
    final int padding;
    final View parent;

    TouchAreaRunnable(CategoryPickerCloud.CategoryPickerListAdapter a, View v, int p, View par) {
        adapter = a;
        view = v;
        padding = p;
        parent = par;
    }

    @Override
    public void run() {
        // Example with padding 8: hit rect (10,10,110,50) becomes (2,2,118,58). A view holds one
        // delegate, so a later run on the same parent replaces this one.
        Rect rect = new Rect();
        view.getHitRect(rect);
        rect.top -= padding;
        rect.bottom += padding;
        rect.left -= padding;
        rect.right += padding;
        parent.setTouchDelegate(new TouchDelegate(rect, view));
    }
}
