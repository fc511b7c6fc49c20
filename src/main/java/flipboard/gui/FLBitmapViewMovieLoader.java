package flipboard.gui;

import android.graphics.Movie;
import android.os.AsyncTask;

import flipboard.io.BitmapManager;
import flipboard.io.Download;
import flipboard.io.Download$Data;
import flipboard.service.FlipboardManager;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.LinkedList;

class FLBitmapViewMovieLoader extends AsyncTask<Object, Object, Object> {
    final FLBitmapView view;

    FLBitmapViewMovieLoader(FLBitmapView paramFLBitmapView) {
        this.view = paramFLBitmapView;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        FLBitmapView localFLBitmapView = this.view;
        int i = localFLBitmapView.loadGeneration.get();
        Download localDownload = localFLBitmapView.movieDownload;
        if ((localDownload != null) && (localFLBitmapView.movie == null))
        {
            Movie localMovie;
            Reference<Movie> localReference = FLBitmapView.movieCache.get(localDownload);
            if (localReference != null) {
                localMovie = localReference.get();
            } else {
                localMovie = null;
            }
            if (localMovie == null)
            {
                Download$Data localData = localDownload.data;
                try
                {
                    byte[] arrayOfByte = localData.readBytes();
                    localMovie = Movie.decodeByteArray(arrayOfByte, 0, arrayOfByte != null ? arrayOfByte.length : 0);
                    synchronized (FLBitmapView.movieCache)
                    {
                        // drop cache entries whose movies were already collected
                        LinkedList<Download> localLinkedList = new LinkedList<>();
                        for (Download localDownload2 : FLBitmapView.movieCache.snapshot().keySet())
                        {
                            if (FLBitmapView.movieCache.get(localDownload2).get() == null) {
                                localLinkedList.add(localDownload2);
                            }
                        }
                        for (Download localDownload3 : localLinkedList)
                        {
                            FLBitmapView.movieCache.remove(localDownload3);
                        }
                        FLBitmapView.movieCache.put(localDownload, new SoftReference<Movie>(localMovie));
                    }
                }
                catch (IOException localIOException)
                {
                    localMovie = null;
                }
                catch (OutOfMemoryError localOutOfMemoryError)
                {
                    BitmapManager.instance.emergencyPurge(0);
                    localFLBitmapView.movieDownload = null;
                    FlipboardManager.instance.runOnMainThread(new FLBitmapView$BitmapFallback(localFLBitmapView, localDownload));
                    localMovie = null;
                }
            }
            if ((localMovie != null) && (localFLBitmapView.loadGeneration.get() == i)) {
                FlipboardManager.instance.runOnMainThread(new FLBitmapView$DecodedMovieApplier(localFLBitmapView, i, localMovie, localDownload));
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object paramObject)
    {
        if (!isCancelled())
        {
            this.view.invalidate();
            this.view.onLoadFinished();
            if (!this.view.movieLoading.getAndSet(false)) {
                FLBitmapView.log.warn("Done loading movie, but according to the boolean we were already done", new Object[0]);
            }
        }
    }
}
