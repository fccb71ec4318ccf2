/*
 * Checks and downloads asset packs through the renderer's static calls, letting the main looper
 * deliver each result. The tests then read the downloaded flag, the byte counts and how files are
 * found. Before each test, the static fields get values the start must overwrite. Pack content
 * comes from small ASCII files written under the activity's files directory.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Asset packs; the stand-in store counts files/assetpacks/<pack> as installed. */
@RunWith(RobolectricTestRunner.class)
public class AssetPackTest
{
    private GlTest2Activity activity;
    private File pack;

    @Before
    public void startWithoutPacks()
    {
        // Renderer state is static and outlives a test, so it is preset to values (-1, 50) no
        // result can have; assertBytes(0, 0, 0) then proves the start reset them.
        GlTest2Renderer.bDownLoadedAssetPack = false;
        GlTest2Renderer.assetPackDownByte = -1;
        GlTest2Renderer.assetPackDownByteMax = -1;
        GlTest2Renderer.assetPackDownloadProgress = 50;
        activity = GameTestSupport.start(); // onCreate checks "demand_assets"
        idleMainLooper();
        pack = new File(activity.getFilesDir(), "assetpacks/demand_assets");
    }

    private void install(File folder, String name, String text) throws Exception
    {
        folder.mkdirs();
        // In US-ASCII each character is one byte, so "padfile" makes a 7-byte file.
        Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.US_ASCII));
    }

    private static void assertBytes(long done, long total, int progress)
    {
        assertEquals(done, GlTest2Renderer.getAssetPackDownloadedByte());
        assertEquals(total, GlTest2Renderer.getAssetPackDownloadByteMax());
        assertEquals(progress, GlTest2Renderer.getAssetPackDownloadProgress());
    }

    @Test
    public void checkCountsInstalledPacksAndFindsTheirFiles() throws Exception
    {
        assertFalse(GlTest2Renderer.isAssetPackNowCheck());
        assertFalse(GlTest2Renderer.isDownLoadedAssetPack());
        assertBytes(0, 0, 0);
        // A file found in no installed pack loads as size 0.
        assertEquals(0, GlTest2Renderer.FileLoad("pad_t.dat"));

        install(pack, "pad_t.dat", "padfile");
        install(new File(activity.getFilesDir(), "assetpacks/pad_b"), "b.dat", "bbb");
        GlTest2Renderer.startCheckAssetDelivery("demand_assets,pad_b,pad_none");
        // The check stays in progress until the main looper runs the queued answer.
        assertTrue(GlTest2Renderer.isAssetPackNowCheck());
        idleMainLooper();
        assertFalse(GlTest2Renderer.isAssetPackNowCheck());
        assertFalse(GlTest2Renderer.isDownLoadedAssetPack());
        // 7 bytes of pad_t.dat plus 3 of b.dat give 10 of 10 and 100 percent, but pad_none has no
        // folder, so the set does not count as downloaded.
        assertBytes(10, 10, 100);

        GlTest2Renderer.startCheckAssetDelivery("demand_assets,pad_b");
        idleMainLooper();
        assertTrue(GlTest2Renderer.isDownLoadedAssetPack());

        // Once the pack is in place, FileLoad returns the file's size.
        assertEquals(7, GlTest2Renderer.FileLoad("pad_t.dat"));
        assertEquals(new File(pack, "pad_t.dat").getPath(), GlTest2Renderer.getExternalFullPath("pad_t.dat", false));
        // A name absent from every pack falls back to the external path's resource folder.
        assertEquals(GlTest2Renderer.getExternalPath(false) + "/resource/pad_x.dat",
                GlTest2Renderer.getExternalFullPath("pad_x.dat", false));
    }

    @Test
    public void downloadReportsStates() throws Exception
    {
        // Preset to -1 so the failed download must report a total of 0.
        GlTest2Renderer.assetPackDownByteMax = -1;
        GlTest2Renderer.startDownloadAssetDelivery("demand_assets"); // not installed: FAILED
        assertTrue(GlTest2Renderer.isAssetPackNowCheck());
        idleMainLooper();
        assertFalse(GlTest2Renderer.isAssetPackNowCheck());
        assertFalse(GlTest2Renderer.isDownLoadedAssetPack());
        assertBytes(0, 0, 0);

        install(pack, "pad_t.dat", "padfile");
        GlTest2Renderer.startDownloadAssetDelivery("demand_assets");
        idleMainLooper();
        assertTrue(GlTest2Renderer.isDownLoadedAssetPack());
        assertBytes(7, 7, 100);
    }
}
