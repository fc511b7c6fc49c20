/*
 * Turns audio manager messages into an audio state and pushes that state, with the current feed
 * item, to every page in the fragment's tablet flip views. Player state changes map to buffering,
 * playing or not playing, and a song change means buffering. A player error shows an offline or
 * loading-failed toast when the activity is resumed. Audio becoming active or inactive also
 * switches the activity's volume control stream and refreshes the scrubber on the main thread.
 */
package flipboard.gui.section;

import android.content.Context;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.io.NetworkManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager.AudioMessage;
import flipboard.service.audio.FLAudioManager.AudioState;
import flipboard.service.audio.FLMediaPlayer;
import flipboard.service.audio.FLMediaPlayer.PlayerState;
import flipboard.util.Observer;

public class SectionFragmentAudioObserver implements Observer {
    final SectionFragment fragment;

    public SectionFragmentAudioObserver(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public void notify(Object audioManager, Object message, Object argument) {
        FLAudioManager.AudioMessage audioMessage = (FLAudioManager.AudioMessage) message;
        Context context = this.fragment.getActivity();
        // Not playing is the default, so any message that sets no state, such as
        // AUDIO_BECAME_INACTIVE, still pushes not playing to the pages.
        FLAudioManager.AudioState audioState = FLAudioManager.AudioState.NOT_PLAYING;
        switch (audioMessage) {
            case PLAYERSTATE_CHANGED:
                // PREPARED maps to buffering and STARTED to playing; any other player state counts
                // as not playing.
                switch ((FLMediaPlayer.PlayerState) argument) {
                    case PREPARED:
                        audioState = FLAudioManager.AudioState.BUFFERING;
                        break;
                    case STARTED:
                        audioState = FLAudioManager.AudioState.PLAYING;
                        break;
                    default:
                        audioState = FLAudioManager.AudioState.NOT_PLAYING;
                        break;
                }
                break;
            case SONG_CHANGED:
                audioState = FLAudioManager.AudioState.BUFFERING;
                break;
            case PLAYER_ERROR:
                // The toast appears only from a resumed FlipboardActivity; in every case the state
                // becomes not playing.
                if ((context instanceof FlipboardActivity) && ((FlipboardActivity) context).resumed) {
                    // Network usability picks the text: offline when the network is unusable,
                    // loading failed otherwise.
                    if (!NetworkManager.sharedInstance.isUsable()) {
                        FLToast.showError((FlipboardActivity) context, context.getString(R.string.error_offline));
                    } else {
                        FLToast.showError((FlipboardActivity) context, context.getString(R.string.error_loading_failed));
                    }
                }
                audioState = FLAudioManager.AudioState.NOT_PLAYING;
                break;
            case MEDIAPLAYERSERVICE_UNREACHABLE:
                audioState = FLAudioManager.AudioState.NOT_PLAYING;
                break;
            // 3 is Android's music stream, so the hardware volume keys control audio playback
            // while it is active.
            case AUDIO_BECAME_ACTIVE:
                ((FlipboardActivity) context).setVolumeControlStream(3);
                // Playing is reported only if the service is bound and actually playing; otherwise
                // the not-playing default stays.
                audioState = this.fragment.audioManager.isServiceBound() && this.fragment.audioManager.isPlaying() ? FLAudioManager.AudioState.PLAYING : audioState;
                this.fragment.flipboardManager.runOnMainThread(new SectionFragmentAudioActiveScrubberRefresh(this));
                break;
            // Integer.MIN_VALUE is Android's default stream type, giving the volume keys back to
            // the system's usual choice.
            case AUDIO_BECAME_INACTIVE:
                ((FlipboardActivity) context).setVolumeControlStream(Integer.MIN_VALUE);
                this.fragment.flipboardManager.runOnMainThread(new SectionFragmentAudioInactiveScrubberRefresh(this));
                break;
            default:
                break;
        }
        // Without tablet views no page is updated; each container's child is cast to SectionPage.
        if (this.fragment.tabletViews != null) {
            for (FlippingContainer child : this.fragment.tabletViews.getFlippableViews()) {
                ((SectionPage) child.getChild()).updateAudioState(audioState, this.fragment.audioManager.getCurrentFeedItem());
            }
        }
    }
}
