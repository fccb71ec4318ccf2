// Plain stand-in for Play Asset Delivery's AssetPackStates (com.google.android.play:
// asset-delivery 2.x), which is not served here: the state of each asked-for pack, by name.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = packStates;
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }
}
