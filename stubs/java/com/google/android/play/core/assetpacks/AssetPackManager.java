// Plain stand-in for Play Asset Delivery's AssetPackManager (com.google.android.play:
// asset-delivery 2.x), which is not served and which needs the Play Store app. A pack counts as
// installed when its folder <files dir>/assetpacks/<pack name> exists (Context.getFilesDir()); the
// files in that folder are the pack's assets, and the folder's total file size is both its
// downloaded and its total byte count. Nothing can be downloaded here: fetch reports each pack that
// is not installed as FAILED (and an installed one as COMPLETED) to the registered listeners, on
// the main thread, and never asks for a user confirmation.
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetPackManager {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        return Tasks.forResult(states(packNames, AssetPackStatus.NOT_INSTALLED));
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        // Unlike the library, which queues a download and reports PENDING then DOWNLOADING, a
        // missing pack goes straight to FAILED.
        AssetPackStates states = states(packNames, AssetPackStatus.FAILED);
        for (final AssetPackState state : states.packStates().values()) {
            mainHandler.post(() -> {
                for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) {
                    listener.onStateUpdate(state);
                }
            });
        }
        return Tasks.forResult(states);
    }

    /** The location of an installed pack, or null when it is not installed. */
    public AssetPackLocation getPackLocation(String packName) {
        File folder = packFolder(packName);
        return folder.isDirectory() ? new AssetPackLocation(folder.getPath()) : null;
    }

    /** Returns whether a confirmation dialog was shown: never, as no download waits for one here. */
    public boolean showConfirmationDialog(ActivityResultLauncher<IntentSenderRequest> launcher) {
        return false;
    }

    private File packFolder(String packName) {
        return new File(context.getFilesDir(), "assetpacks/" + packName);
    }

    private AssetPackStates states(List<String> packNames, int notInstalledStatus) {
        Map<String, AssetPackState> map = new HashMap<>();
        for (String name : packNames) {
            File folder = packFolder(name);
            if (folder.isDirectory()) {
                long size = size(folder);
                map.put(name, new AssetPackState(AssetPackStatus.COMPLETED, size, size));
            } else {
                map.put(name, new AssetPackState(notInstalledStatus, 0, 0));
            }
        }
        return new AssetPackStates(map);
    }

    private static long size(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }
}
