/*
 * Receives playback progress as a whole percentage of the video's duration.
 */
package flipboard.gui;

public interface FLVideoView$DurationCallback {
        void onProgress(int percentComplete);
    }
