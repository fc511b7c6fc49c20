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

    PageboxGrid$RecentImagesObserver(PageboxGrid pagegrid)
    {
        grid = pagegrid;
    }

    @Override
    public void notifyFailure(String s)
    {
        Log.getLogger("pagebox");
    }

    @Override
    public void notifySuccess(Object obj)
    {
        LinkedHashMap linkedhashmap = (LinkedHashMap)obj;
        int i = 0;
        for(FeedItem feeditem : grid.group.items)
        {
            if(feeditem != null && feeditem.remoteid != null)
            {
                View view = (View)grid.cells.get(i);
                RecentImage image = (RecentImage)linkedhashmap.get(feeditem.remoteid);
                if(image != null)
                    FlipboardManager.instance.runOnMainThread(new PageboxGrid$RecentImagesObserver$SetCellImage(this, view, image));
            }
            i++;
        }
    }

    final PageboxGrid grid;
}
