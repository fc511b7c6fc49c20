/*
 * Web chrome client for VideoActivity's embed web view that also implements the media player
 * listeners; it keeps the activity, but none of its callbacks use it.
 */
package flipboard.activities;

import android.media.MediaPlayer;

import flipboard.gui.FLWebChromeClient;

class VideoActivity$WChromeClient extends FLWebChromeClient implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
	final VideoActivity activity;

	VideoActivity$WChromeClient(VideoActivity activity) {
		super();
		this.activity = activity;
	}

	public void onCompletion(MediaPlayer mediaplayer) {
	}

	public boolean onError(MediaPlayer mediaplayer, int i, int j) {
		// Treats every player error as handled, whatever the codes.
		return true;
	}

	public boolean onInfo(MediaPlayer mediaplayer, int i, int j) {
		return false;
	}
}
