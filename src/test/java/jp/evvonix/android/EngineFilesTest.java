/*
 * Robolectric tests of the renderer's file entry points after the activity has started. Loaders
 * place file bytes at the start of the shared static ByteBuffer s_data_buf and return the byte
 * count, or 0 when the file is not found; LocalFileSave reads its bytes from the same buffer. PNG
 * loaders return a size packed into two 16-bit halves. FileLoad remembers its last lookup, so
 * tests that write or change files first call resetOldDataFileInfo.
 */
package jp.evvonix.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static jp.evvonix.android.GlTest2Renderer.*;
import static org.junit.Assert.*;

import android.os.Environment;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The engine's file calls, after the activity has started. */
@RunWith(RobolectricTestRunner.class)
public class EngineFilesTest
{
    /**
     * Reads the private static buffer by reflection on each call, so helpers always see the buffer
     * the renderer is currently using.
     */
    private static ByteBuffer data()
    {
        return ReflectionHelpers.getStaticField(GlTest2Renderer.class, "s_data_buf");
    }

    /**
     * Reads by absolute index so the buffer's position is left unchanged, then decodes the first n
     * bytes as UTF-8.
     */
    private static String buf(int n)
    {
        byte[] d = new byte[n];
        for (int i = 0; i < n; i++) d[i] = data().get(i);
        return new String(d, UTF_8);
    }

    /**
     * Creates the directories first; Files.write replaces any earlier content, and the File is
     * returned so a test can rewrite it later.
     */
    private static File write(File dir, String name, String text) throws Exception
    {
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), text.getBytes(UTF_8)).toFile();
    }

    @Test
    public void fileLoadSearchesInOrderFillsBufferAndCaches() throws Exception
    {
        File res = new File(GameTestSupport.start().getFilesDir(), "resource");
        // Clears any lookup left by an earlier test so the files written next are searched for
        // afresh.
        resetOldDataFileInfo();
        write(res, "w9root.txt", "RESOURCE");
        File later = write(res, "w9res.txt", "RES5!");
        assertEquals(3, FileLoad("w9ord.txt"));   // External/ (3 bytes) before the asset root (8)
        assertEquals(4, FileLoad("w9root.txt"));  // asset root (4) before files/resource (8)
        assertEquals(4, FileLoad("w9dds.dds"));   // SF_IV_DATA/w9DDS.DDS
        // The loaded bytes sit at the start of s_data_buf.
        assertEquals("DDS!", buf(4));
        assertEquals(5, FileLoad("w9res.txt"));
        // A name found in none of the searched places gives 0.
        assertEquals(0, FileLoad("w9none.txt"));

        // The file grows from 5 to 15 bytes on disk.
        Files.write(later.toPath(), "RESOURCE-LONGER".getBytes(UTF_8));
        assertEquals(5, FileLoad("w9res.txt"));   // one-entry cache
        resetOldDataFileInfo();
        // After the cache is cleared, the same name is read again and gives the new length.
        assertEquals(15, FileLoad("w9res.txt"));
        assertEquals("RESOURCE-LONGER", buf(15));

        // isFileExist finds w9dds.dds the same way FileLoad did, as well as the files/resource
        // file.
        assertTrue(isFileExist("w9dds.dds"));
        assertTrue(isFileExist("w9res.txt"));
        assertFalse(isFileExist("w9none.txt"));
    }

    @Test
    public void localFilesRoundTripAndPngSizes()
    {
        GameTestSupport.start();
        resetOldDataFileInfo();
        // The bytes to save are put at position 0, and LocalFileSave is told how many of them to
        // write.
        data().position(0);
        data().put("SAVED".getBytes(UTF_8));
        assertEquals(5, LocalFileSave("w9save.bin", 5));
        data().position(0);
        // Zeroing those bytes first shows that the load below really rewrites them.
        data().put(new byte[5]);
        assertEquals(5, LocalFileLoad("w9save.bin"));
        assertEquals("SAVED", buf(5));
        assertEquals(0, LocalFileLoad("w9nosave.bin"));

        // The size is packed as 3 in the high half and 2 in the low half, which is 196610.
        assertEquals((3 << 16) | 2, PngFileLoad("w9px.png"));
        assertEquals(0, PngFileLoad("w9none.png"));
        // FileLoad leaves the PNG bytes in the buffer, so saving that many bytes makes a local
        // copy that LocalPngFileLoad reads to the same packed size.
        int size = FileLoad("w9px.png");
        assertEquals(size, LocalFileSave("w9local.png", size));
        assertEquals((3 << 16) | 2, LocalPngFileLoad("w9local.png"));
        assertEquals(0, LocalPngFileLoad("w9none.png"));
    }

    @Test
    public void copyToResourceDirAndExternalFullPath() throws Exception
    {
        File res = new File(GameTestSupport.start().getFilesDir(), "resource");
        assertTrue(CopyToResourceDir("w9ext.txt"));   // External/ fallback
        // The copy lands in files/resource with its bytes unchanged.
        assertArrayEquals("X1".getBytes(UTF_8), Files.readAllBytes(new File(res, "w9ext.txt").toPath()));
        // With no source anywhere, the copy fails and returns false.
        assertFalse(CopyToResourceDir("w9none.txt"));

        String path = getExternalFullPath("w9root.txt", false);   // copied on first ask
        assertEquals(new File(res, "w9root.txt").getPath(), path);
        assertArrayEquals("ROOT".getBytes(UTF_8), Files.readAllBytes(new File(path).toPath()));
        // A name found nowhere still gets its files/resource path back.
        assertEquals(new File(res, "w9none.txt").getPath(), getExternalFullPath("w9none.txt", false));
    }

    @Test
    public void loadObbFileListReadsUntilBlankLine()
    {
        GameTestSupport.start();
        // mFileList is static and shared, so it is cleared before and after the test to leave no
        // entries behind.
        mFileList.clear();
        LoadObbFileList();
        assertEquals(2, mFileList.size());   // "short,2" skipped, stops at the blank line
        FileInfoData b = mFileList.get(1);
        // The three fields of the second entry are compared as one joined string.
        assertEquals("b.dat|1|p/b", b.mFilename + "|" + b.mMain + "|" + b.mPath);
        mFileList.clear();
    }

    @Test
    public void storageHelpers() throws Exception
    {
        GlTest2Activity a = GameTestSupport.start();
        File dir = new File(a.getFilesDir(), "w9dir");
        // A missing directory gives -1, while an empty one gives 0.
        assertEquals(-1, getSdCardFileCount(dir.getPath()));
        dir.mkdirs();
        assertEquals(0, getSdCardFileCount(dir.getPath()));
        write(dir, "a", "1");
        write(new File(dir, "sub"), "b", "2");
        // Files in subdirectories count too: a and sub/b make 2, and sub itself is not counted.
        assertEquals(2, getSdCardFileCount(dir.getPath()));
        // The name is resolved inside the files directory; the tree is removed, and a second
        // delete of the same name returns false.
        assertTrue(deleteFile("w9dir", false));
        assertFalse(dir.exists());
        assertFalse(deleteFile("w9dir", false));

        // Before any version has been written, the result is -1.
        assertEquals(-1, getResVer("w9ver.dat"));
        // writeResVer returns 1, and the whole int reads back unchanged.
        assertEquals(1, writeResVer("w9ver.dat", 0x01020304));
        assertEquals(0x01020304, getResVer("w9ver.dat"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The mount check follows the storage state: 0 when removed, 1 when mounted.
        assertEquals(0, isMountedSD(0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(1, isMountedSD(0));
        ShadowStatFs.registerStats(a.getFilesDir(), 300000, 262144, 262144);   // 4 KiB blocks
        // 262144 free blocks of 4096 bytes is 1073741824 bytes, and the result 1024 shows the free
        // space is reported in MiB.
        assertEquals(1024, getSdCardFreeBlocks(0));
    }
}
