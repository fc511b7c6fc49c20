/*
 * Callback through which a caller learns which magazine was created.
 */
package flipboard.activities;

import flipboard.model.Magazine;

public interface CreateMagazineFragment$CreateMagazineFragmentActionListener {
    void onMagazineCreated(Magazine magazine);
}
