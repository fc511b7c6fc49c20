/*
 * Receives the result of a recent-images request for a pagebox grid and puts each image into its
 * matching cell. The result maps item remote ids to images. Cells are matched to the group's items
 * by position.
 */
package flipboard.gui.item;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.model.RecentImage;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.LinkedHashMap;

class PageboxGrid$RecentImagesObserver
        implements Flap$TypedResultObserver
{

    PageboxGrid$RecentImagesObserver(PageboxGrid grid)
    {
        this.grid = grid;
    }

    @Override
    public void notifyFailure(String errorMessage)
    {
        Log.getLogger("pagebox");
    }

    @Override
    public void notifySuccess(Object result)
    {
        LinkedHashMap imagesByRemoteId = (LinkedHashMap)result;
        // Advances for every item, skipped ones included, so item i always maps to cell i. The
        // cells must reach the index of each item that has a remote id.
        int cellIndex = 0;
        for(FeedItem item : grid.group.items)
        {
            if(item != null && item.remoteid != null)
            {
                View view = grid.cells.get(cellIndex);
                RecentImage image = (RecentImage)imagesByRemoteId.get(item.remoteid);
                // An item with no image in the map leaves its cell unchanged.
                if(image != null)
                    FlipboardManager.instance.runOnMainThread(new PageboxGrid$RecentImagesObserver$SetCellImage(this, view, image));
            }
            cellIndex++;
        }
    }

    final PageboxGrid grid;
}
