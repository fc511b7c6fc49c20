/*
 * Observer that trims the bitmap manager's cached pixels to a budget which shrinks as the notified
 * memory level rises.
 */
package flipboard.io;

import flipboard.util.Observer;

class BitmapManager$MemoryTrimmer implements Observer {
    final BitmapManager manager;

    BitmapManager$MemoryTrimmer(BitmapManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void notify(Object observable, Object data, Object arg)
    {
        int memoryClass = ((Integer) data).intValue();
        // With maxPixels 1000000, level 25 gives 1000000 * 75 / 100 = 750000, and level 100 gives
        // 0.
        manager.trimToBudget(manager.maxPixels * (100 - memoryClass) / 100, false);
    }
}
