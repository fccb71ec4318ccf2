// Plain stand-in for Play Asset Delivery's AssetPackManagerFactory (com.google.android.play:
// asset-delivery 2.x), which is not served here: it hands out the stand-in AssetPackManager.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context.getApplicationContext());
    }
}
