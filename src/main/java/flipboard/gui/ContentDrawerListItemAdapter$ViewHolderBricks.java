/*
 * Holds references to the text, image, row layouts and plain views of one brick-style row; it has
 * no methods, so callers assign and read each field directly.
 */
package flipboard.gui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class ContentDrawerListItemAdapter$ViewHolderBricks {
    FLStaticTextView author;
    RelativeLayout bottomRow;
    LinearLayout container;
    FLStaticTextView excerpt;
    FLImageView image1;
    FLImageView image2;
    FLImageView image3;
    FLLabelTextView label;
    FLStaticTextView source;
    RelativeLayout topRow;
    FLStaticTextView date;
    FLStaticTextView title;
    View view1;
    View view2;
    View view3;
    View view4;
    View view5;
    View view6;
    FLStaticTextView subtitle;
    View view7;
}
