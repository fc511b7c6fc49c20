/*
 * Callback through which a popup container reports its numbered state changes.
 */
package flipboard.activities;

interface ImagePopupActivity$PopupViewContainer$OnStateChangedListener
{
    void onStateChanged(ImagePopupActivity$PopupViewContainer popupView, int state);
}
