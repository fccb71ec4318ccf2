// Plain stand-in for Play Asset Delivery's AssetPackStatus (com.google.android.play:
// asset-delivery 2.x), which is not served here: the status values in use, with the library's
// numbers.
package com.google.android.play.core.assetpacks.model;

public @interface AssetPackStatus {
    int COMPLETED = 4;
    int FAILED = 5;
    int NOT_INSTALLED = 8;
    int REQUIRES_USER_CONFIRMATION = 9;
}
