// Plain stand-in for Play Asset Delivery's AssetPackLocation (com.google.android.play:
// asset-delivery 2.x), which is not served here: the folder that holds an installed pack's assets.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final String assetsPath;

    AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
