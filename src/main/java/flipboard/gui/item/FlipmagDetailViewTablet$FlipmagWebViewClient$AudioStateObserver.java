/*
 * Observer for audio played from one URL inside the flipmag web view. Player state changes reach
 * the tablet's flipmag as prepared, started, paused or stopped callbacks tagged with that URL. A
 * player error shows an error toast only when the view's context is a resumed FlipboardActivity.
 * Other messages and player states are ignored.
 */
package flipboard.gui.item;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.io.NetworkManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLMediaPlayer;
import flipboard.util.FLWebViewClient;
import flipboard.util.Log;
import flipboard.util.Observer;

class FlipmagDetailViewTablet$FlipmagWebViewClient$AudioStateObserver implements Observer {
    /**
     * The URL is fixed for each observer, so each audio source that reports to the flipmag needs
     * its own instance.
     */
    final /* synthetic */ String audioUrl;
    final /* synthetic */ FlipmagDetailViewTablet$FlipmagWebViewClient client;

    FlipmagDetailViewTablet$FlipmagWebViewClient$AudioStateObserver(FlipmagDetailViewTablet$FlipmagWebViewClient client, String audioUrl) {
        this.client = client;
        this.audioUrl = audioUrl;
    }

    public void notify(Object observable, Object message, Object arg) {
        // Unchecked cast: every notifier must pass an FLAudioManager.AudioMessage, and for
        // PLAYERSTATE_CHANGED the arg must be an FLMediaPlayer.PlayerState.
        FLAudioManager.AudioMessage audioMessage = (FLAudioManager.AudioMessage) message;
        switch (audioMessage) {
            case PLAYERSTATE_CHANGED:
                FLMediaPlayer.PlayerState playerState = (FLMediaPlayer.PlayerState) arg;
                Log log = FLWebViewClient.LOG;
                Object[] objArr = new Object[]{playerState};
                switch (playerState) {
                    case PREPARED:
                        this.client.tablet.flipmag.onAudioPrepared(this.audioUrl);
                        return;
                    case STARTED:
                        this.client.tablet.flipmag.onAudioStarted(this.audioUrl);
                        return;
                    case PAUSED:
                        this.client.tablet.flipmag.onAudioPaused(this.audioUrl);
                        return;
                    case STOPPED:
                        this.client.tablet.flipmag.onAudioStopped(this.audioUrl);
                        return;
                    default:
                        return;
                }
            case PLAYER_ERROR:
                if (this.client.tablet.getContext() instanceof FlipboardActivity) {
                    FlipboardActivity flipboardActivity = (FlipboardActivity) this.client.tablet.getContext();
                    // An activity that is not resumed gets no toast, so errors that arrive while
                    // it is paused are dropped.
                    if (flipboardActivity.resumed) {
                        // The network check picks the text: with no usable network the offline
                        // message is shown, otherwise the load-failed message.
                        if (!NetworkManager.sharedInstance.isUsable()) {
                            FLToast.showError(flipboardActivity, this.client.tablet.getContext().getString(R.string.error_offline));
                            return;
                        } else {
                            FLToast.showError(flipboardActivity, this.client.tablet.getContext().getString(R.string.error_loading_failed));
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
