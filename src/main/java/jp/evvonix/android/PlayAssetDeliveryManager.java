package jp.evvonix.android;

import android.app.Activity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Play Asset Delivery: state checks, downloads and file access of the game's asset packs. When
 * Initialize was told that asset packs are not used, the store service is never touched: checks
 * answer null, downloads answer a null state and no file is found in a pack.
 */
public class PlayAssetDeliveryManager {
    private static PlayAssetDeliveryManager s_instance = null;

    private AssetPackManager m_assetPackManager = null;     // null: Asset Pack を使わない
    /**
     * Given by the activity through setConfirmationDialog and used by the state listener.
     */
    private ActivityResultLauncher<IntentSenderRequest> m_confirmationDialog = null;
    private boolean m_downloadConfirmation = false;         // ユーザーがダウンロードを承認した
    private boolean m_confirmationDialogShown = false;      // 確認ダイアログを表示した（拒否されると false に戻る）
    private OnDownloadAssetPackStateUpdateListener m_downloadListener = null;

    public interface OnGetAssetPackStateListener {
        void onComplete(MyAssetPackState[] stateList);
    }

    public interface OnDownloadAssetPackStateUpdateListener {
        void onStateUpdate(MyAssetPackState state);
    }

    /** One pack's state; status holds AssetPackStatus values (4 = COMPLETED). */
    public static class MyAssetPackState {
        public int status;
        public long bytesDownloaded;
        public long totalBytesToDownload;

        MyAssetPackState(AssetPackState state) {
            status = state.status();
            bytesDownloaded = state.bytesDownloaded();
            totalBytesToDownload = state.totalBytesToDownload();
        }
    }

    public static PlayAssetDeliveryManager getInstance() {
        if (s_instance == null) {
            s_instance = new PlayAssetDeliveryManager();
        }
        return s_instance;
    }

    /**
     * notUseAssetPack: true when this build ships its data without asset packs. Download states
     * reach the listener of the last downloadAssetPack on the main thread; when the store asks for
     * the user's confirmation, the dialog is shown once through setConfirmationDialog's launcher,
     * and again only after the user turned it down.
     */
    public void Initialize(Activity activity, boolean notUseAssetPack) {
        if (notUseAssetPack) {
            // Also cleared here, so a later Initialize with true turns off a manager set earlier.
            // The listener registered on it stays registered.
            m_assetPackManager = null;
            return;
        }
        m_assetPackManager = AssetPackManagerFactory.getInstance(activity);
        m_assetPackManager.registerListener(new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState state) {
                // Shown once per pending confirmation: never again once the user has accepted, and
                // not while an earlier showing still counts.
                if (state.status() == AssetPackStatus.REQUIRES_USER_CONFIRMATION
                        && !m_downloadConfirmation && !m_confirmationDialogShown) {
                    // Holds what showConfirmationDialog returns, so a dialog that could not be
                    // shown is tried again on the next update.
                    m_confirmationDialogShown = m_assetPackManager.showConfirmationDialog(m_confirmationDialog);
                }
                // Every update goes to the one listener, the confirmation state included,
                // whichever download asked for it.
                if (m_downloadListener != null) {
                    m_downloadListener.onStateUpdate(new MyAssetPackState(state));
                }
            }
        });
    }

    public void setConfirmationDialog(ActivityResultLauncher<IntentSenderRequest> launcher) {
        m_confirmationDialog = launcher;
    }

    public void setDownloadConfirmation(boolean confirmation) {
        m_downloadConfirmation = confirmation;
    }

    public void setConfirmationDialogShown(boolean shown) {
        m_confirmationDialogShown = shown;
    }

    /** Answers on the main thread with one state per pack, or null when asset packs are not used. */
    public void checkAssetPackState(List<String> packs, final OnGetAssetPackStateListener listener) {
        if (m_assetPackManager == null) {
            // Answers at once on the caller's thread, unlike the store path.
            listener.onComplete(null);
            return;
        }
        m_assetPackManager.getPackStates(packs).addOnSuccessListener(new OnSuccessListener<AssetPackStates>() {
            @Override
            public void onSuccess(AssetPackStates states) {
                // Sized to the map and filled in its iteration order, which need not match the
                // order of packs.
                MyAssetPackState[] list = new MyAssetPackState[states.packStates().size()];
                int i = 0;
                for (AssetPackState state : states.packStates().values()) {
                    list[i++] = new MyAssetPackState(state);
                }
                // A failed request never calls the listener.
                listener.onComplete(list);
            }
        });
    }

    public void downloadAssetPack(List<String> packs, OnDownloadAssetPackStateUpdateListener listener) {
        if (m_assetPackManager == null) {
            // Answers a null state at once, and the listener is not kept.
            listener.onStateUpdate(null);
            return;
        }
        // Replaces the earlier listener, so downloads that are still running report here from now
        // on.
        m_downloadListener = listener;
        // The returned task is not used; progress arrives only through the listener registered in
        // Initialize.
        m_assetPackManager.fetch(packs);
    }

    /** The named file of an installed pack, or null. The caller must close the stream. */
    public InputStream getAssetPackDataStream(String pack, String name) {
        String path = getAbsoluteAssetPath(pack, name);
        if (path == null) {
            return null;
        }
        try {
            return new FileInputStream(path);
        } catch (IOException e) {
            // A file that vanishes or can't be opened after the exists check also gives null.
            return null;
        }
    }

    /** The path of the named file of an installed pack, or null when there is no such file. */
    public String getAbsoluteAssetPath(String pack, String name) {
        if (m_assetPackManager == null) {
            return null;
        }
        AssetPackLocation location = m_assetPackManager.getPackLocation(pack);
        // null when the pack is not installed.
        if (location == null) {
            return null;
        }
        File file = new File(location.assetsPath(), name);
        // A directory with that name also passes this check, and getAssetPackDataStream then
        // returns null for it.
        return file.exists() ? file.getPath() : null;
    }
}
