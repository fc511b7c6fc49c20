package flipboard.samsung.spen;

import android.view.View;

/**
 * Told when a pen starts and stops hovering over a view (a TOC tile or its section preview).
 */
public interface OnSamsungViewListener {
    void onSPenHoverEnter(View view);

    void onSPenHoverExit(View view);
}
