/*
 * Receives broadcasts and, for media-button intents while a MediaPlayerService instance exists,
 * reads the attached key event and branches on its play/pause, stop, next, previous, play and
 * pause key codes.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import flipboard.service.audio.MediaPlayerService;
import flipboard.util.Log;

public class MediaButtonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log log = Log.mainLog;
		Object[] objects = new Object[1];
		objects[0] = intent;
		// Other broadcast actions, or presses arriving while no player service instance exists,
		// skip the key handling entirely.
		if ( Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && MediaPlayerService.instance != null) {
			// The key event is read from the standard EXTRA_KEY_EVENT extra that media-button
			// broadcasts carry.
			KeyEvent keyEvent = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			switch( keyEvent.getKeyCode() ) {
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					log = Log.mainLog;
					break;

				case KeyEvent.KEYCODE_MEDIA_STOP:
					log = Log.mainLog;
					break;

				case KeyEvent.KEYCODE_MEDIA_NEXT:
					log = Log.mainLog;
					break;

				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					log = Log.mainLog;
					break;

				case KeyEvent.KEYCODE_MEDIA_PLAY:
					log = Log.mainLog;
					break;

				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					log = Log.mainLog;
					break;

				default:
					break;
			}
		}
	}
}
