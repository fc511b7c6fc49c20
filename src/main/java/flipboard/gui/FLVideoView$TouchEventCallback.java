/*
 * Notified whenever the video view receives a touch event.
 */
package flipboard.gui;

public interface FLVideoView$TouchEventCallback {
        void onTouch();
    }
