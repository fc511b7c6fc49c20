/*
 * Routes system audio broadcasts to the running media player service. An audio-becoming-noisy
 * broadcast (for example, headphones unplugged) pauses or stops playback, and media-button key
 * releases become toggle, stop, next, previous, play or pause calls on the shared service
 * instance. Nothing happens while that instance is null.
 */
package flipboard.service.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaPlayerService$MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction()) && MediaPlayerService.instance != null) {
            MediaPlayerService.instance.pauseOrStop("audioBecomingNoisy", true);
        }
        if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction()) && MediaPlayerService.instance != null) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            // Only key-up events are handled (action 1 is ACTION_UP), so one button press issues
            // one command rather than one for the press and another for the release.
            if (event.getAction() == 1) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        MediaPlayerService.instance.togglePlayback("headSetHook");
                        return;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        MediaPlayerService.instance.togglePlayback("mediaButtonPlayPause");
                        return;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        MediaPlayerService.instance.pauseOrStop("mediaButtonStop", true);
                        return;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        // Next and previous use the same call and differ only in the first
                        // argument, true here versus false for the previous button.
                        MediaPlayerService.instance.advanceToNextItem(true, false, "mediaButtonNext");
                        return;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        MediaPlayerService.instance.advanceToNextItem(false, false, "mediaButtonPrevious");
                        return;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        MediaPlayerService.instance.resumeWithReason("mediaButtonPlay");
                        return;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        MediaPlayerService.instance.pauseOrStop("mediaButtonPause", true);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
