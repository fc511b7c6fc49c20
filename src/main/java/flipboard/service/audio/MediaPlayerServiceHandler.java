/*
 * Handler on the service's background looper; the service posts Runnables such as PrepareTask to
 * it, so any Message that arrives is logged as unexpected.
 */
package flipboard.service.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import flipboard.util.Log;

class MediaPlayerServiceHandler extends Handler {
    final MediaPlayerService service;

    MediaPlayerServiceHandler(MediaPlayerService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.mainLog.error("Message: %s entirely unexpected!", msg);
    }
};
