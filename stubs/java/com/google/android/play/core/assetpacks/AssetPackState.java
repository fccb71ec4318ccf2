// Plain stand-in for Play Asset Delivery's AssetPackState (com.google.android.play:
// asset-delivery 2.x), which is not served here: one pack's status (an AssetPackStatus value) and
// byte counts.
package com.google.android.play.core.assetpacks;

public class AssetPackState {
    private final int status;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    AssetPackState(int status, long bytesDownloaded, long totalBytesToDownload) {
        this.status = status;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public int status() {
        return status;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }
}
