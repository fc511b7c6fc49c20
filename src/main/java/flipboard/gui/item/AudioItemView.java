package flipboard.gui.item;

import flipboard.model.FeedItem;
import flipboard.service.audio.FLAudioManager;

/**
 * An item view that shows the playback state of its audio item.
 */
public interface AudioItemView {
    void onAudioStateChanged(FLAudioManager.AudioState state, FeedItem playingItem);
}
