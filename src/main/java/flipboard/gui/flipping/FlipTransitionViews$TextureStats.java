/*
 * Plain counters for texture cache activity, with current and peak size and count, tied to one
 * views instance.
 */
package flipboard.gui.flipping;

class FlipTransitionViews$TextureStats {
    long peakSize;
    long size;
 
    FlipTransitionViews$TextureStats(FlipTransitionViews views) {
        this.views = views;
    }
 
    boolean dirty;
    int evictions;
    int hits;
    int misses;
    int reuses;
    int peakCount;
    int count;
    final FlipTransitionViews views;
 
}
