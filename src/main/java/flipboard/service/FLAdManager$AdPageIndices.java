package flipboard.service;

import java.util.TreeMap;

class FLAdManager$AdPageIndices {
    // Placed ads keyed by twice their page; ads without a display asset sit one key lower.
    TreeMap<Integer, FLAdManager$AdAsset> pages = new TreeMap<Integer, FLAdManager$AdAsset>();

    FLAdManager$AdPageIndices() {}
}
