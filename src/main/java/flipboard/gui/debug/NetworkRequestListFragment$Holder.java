/*
 * Holds the URL and time label views for one row of the request list.
 */
package flipboard.gui.debug;

import flipboard.gui.FLLabelTextView;

class NetworkRequestListFragment$Holder {
    FLLabelTextView urlView;
    FLLabelTextView timeView;

    private NetworkRequestListFragment$Holder() {
    }

    NetworkRequestListFragment$Holder(byte b) {
        this();
    }
}
