// Plain stand-in for Play Asset Delivery's AssetPackStateUpdateListener (com.google.android.play:
// asset-delivery 2.x), which is not served here: told each new state of a pack being fetched.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
