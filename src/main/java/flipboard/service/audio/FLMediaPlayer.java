/*
 * Wraps the platform MediaPlayer so each lifecycle call records a PlayerState and can publish it
 * to observers through a proxy. The duration, position and is-checks read that recorded state
 * instead of asking the platform player. Callers follow the usual order: setDataSource, prepare or
 * prepareAsync, start, then pause, stop, reset or release.
 */
package flipboard.service.audio;

import android.media.MediaPlayer;

import flipboard.util.Observable;

import java.io.IOException;

public class FLMediaPlayer extends MediaPlayer {
	Observable.Proxy<FLMediaPlayer, PlayerState, Object> observableProxy = new Observable.Proxy<>(this);
	PlayerState state;
	String dataSource;
	public enum PlayerState {
		EMPTY, //set after a reset or release
		CREATED, //initial state after construction
		PREPARED, //ready to play, playback not started yet
		STARTED, //playing
		PAUSED, //playback paused
		STOPPED, //playback stopped
		ERROR,
	}

	public FLMediaPlayer() {
		super();
		setState(PlayerState.CREATED, true);
	}

	@Override
	public int getDuration()
	{
		//only query the underlying player in states where it has data loaded
		return isPrepared() || isPlaying() || isPaused() || isStopped() ? super.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition()
	{
		//only query the underlying player in states where it has data loaded
		return isPrepared() || isPlaying() || isPaused() || isStopped() ? super.getCurrentPosition() : 0;
	}

	public final void resetToEmpty(boolean notify) {
		// isPlaying reads the recorded state, so stop is sent only when the last recorded state
		// was STARTED.
		if (isPlaying()) {
			super.stop();
		}
		dataSource = null;
		super.reset();
		setState(PlayerState.EMPTY, notify);
	}

	@Override
	public void setDataSource(String path) throws IOException {
		dataSource = path;
		super.setDataSource(path);
	}

	@Override
	public void reset() {
		// Routed through resetToEmpty so dataSource and state are cleared along with the platform
		// reset, and observers are told.
		resetToEmpty(true);
	}

	@Override
	public void start() {
		super.start();
		setState(PlayerState.STARTED, true);
	}

	@Override
	public void pause() {
		super.pause();
		setState(PlayerState.PAUSED, true);
	}

	@Override
	public void stop() {
		super.stop();
		setState(PlayerState.STOPPED, true);
	}

	@Override
	public void release() {
		// The EMPTY notification must go out before the proxy is nulled, or observers would never
		// see the final state.
		setState(PlayerState.EMPTY, true);
		MediaPlayerService.log.debug("Releasing, had observers %d", observableProxy.observers.length);
		observableProxy = null;
		super.release();
	}

	@Override
	public void prepare() throws IOException {
		super.prepare();
		setState(PlayerState.PREPARED, true);
	}

	@Override
	public void prepareAsync()
	{
		super.prepareAsync();
		setState(PlayerState.PREPARED, true);
	}

	/**
	 * Passing notify as false changes the state silently, as resetToEmpty allows its caller to
	 * choose.
	 */
	public final void setState(PlayerState state, boolean notify) {
		this.state = state;
		if (notify) {
			observableProxy.notifyObservers(state, null);
		}
	}

	@Override
	public boolean isPlaying() {
		return state == PlayerState.STARTED;
	}

	private boolean isStopped() {
		return state == PlayerState.STOPPED;
	}

	public final boolean isPaused() {
		return state == PlayerState.PAUSED;
	}

	public final boolean isPrepared() {
		return state == PlayerState.PREPARED;
	}

}
