package flipboard.gui.item;

import flipboard.model.FLObject;
import flipboard.service.Flap$TypedResultObserver;

/**
 * Receives the result of one sourceMagazineURL lookup and records it on the view under the URL
 * that was looked up. Failures are dropped, as are responses without success or without a non-null
 * sourceMagazineURL.
 */
class SourceMagazineURLObserver implements Flap$TypedResultObserver {
    final FlipmagDetailViewTablet tablet;
    final String sourceUrl;

    SourceMagazineURLObserver(FlipmagDetailViewTablet tablet, String sourceUrl)
    {
        this.tablet = tablet;
        this.sourceUrl = sourceUrl;
    }

    @Override
    public void notifyFailure(String s)
    {
        // failures are ignored
    }

    @Override
    public void notifySuccess(Object obj)
    {
        FLObject object = (FLObject) obj;
        if (object.getBoolean("success") && object.containsKey("sourceMagazineURL") && object.getString("sourceMagazineURL") != null)
        {
            // resolveSourceMagazineURLs creates this map before the first lookup is sent, and the
            // lock serializes puts from concurrent responses.
            synchronized (tablet.sourceMagazineURLs)
            {
                tablet.sourceMagazineURLs.put(sourceUrl, object.getString("sourceMagazineURL"));
            }
        }
    }
}
