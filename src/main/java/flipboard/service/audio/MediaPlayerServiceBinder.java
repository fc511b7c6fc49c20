package flipboard.service.audio;

import android.os.Binder;

// Hands the bound service to FLAudioManager.
public class MediaPlayerServiceBinder extends Binder {
    public MediaPlayerService service;

    MediaPlayerServiceBinder(MediaPlayerService service) {
        this.service = service;
    }
}
