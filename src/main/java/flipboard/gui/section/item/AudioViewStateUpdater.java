package flipboard.gui.section.item;

import flipboard.model.FeedItem;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager.AudioState;

/**
 * A runnable that updates the playback state of an AudioView for a given item.
 */
public class AudioViewStateUpdater implements Runnable {
    final AudioView view;
    final FeedItem item;
    final FLAudioManager.AudioState state;

    public AudioViewStateUpdater(AudioView view, FeedItem item, FLAudioManager.AudioState state) {
        this.view = view;
        this.item = item;
        this.state = state;
    }

    @Override
    public void run() {
        // Only apply the state if the items match; otherwise show the view as not playing.
        if (item == null || item.id == null || !item.id.equals(view.feedItem.id)) {
            AudioView.showNotPlaying(view);
            return;
        }

        switch (state) {
            case BUFFERING:
                AudioView.showBuffering(view);
                break;
            case PLAYING:
                AudioView.showPlaying(view);
                break;
            case NOT_PLAYING:
                AudioView.showNotPlaying(view);
                break;
            default:
                break;
        }
    }
}
