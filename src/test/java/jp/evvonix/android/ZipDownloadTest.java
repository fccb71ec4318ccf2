/*
 * Serves zip archives from a local HTTP server on a free port, runs ZipDownloadUncompresser2
 * synchronously through run(), then checks its final state and the files under external storage. A
 * good archive must be unpacked in full, with its downloaded zip removed. A missing archive, or an
 * entry escaping the target folder, must end in STATE_ERROR without writing that entry.
 */
package jp.evvonix.android;

import static jp.evvonix.android.ZipDownloadUncompresser2.*;
import static org.junit.Assert.*;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ZipDownloadUncompresser2 downloads a zip over HTTP and unpacks it. */
@RunWith(RobolectricTestRunner.class)
public class ZipDownloadTest
{
    private HttpServer server;
    private String base;

    /**
     * The arguments alternate entry name and text. "data/" with empty text becomes a directory
     * entry.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes());
            }
        }
        return bytes.toByteArray();
    }

    @Before
    public void setUp() throws Exception
    {
        byte[] good = zip("top.txt", "T", "data/", "", "data/a.txt", "A", "data/sub/b.txt", "B");
        byte[] evil = zip("../zw4evil.txt", "E");
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = path.equals("/pack.zip") ? good : path.equals("/evil.zip") ? evil : null;
            // Unknown paths get a 404 with length -1, which means no body.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown()
    {
        server.stop(0);
    }

    private static String read(File dir, String name) throws Exception
    {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    @Test
    public void downloadsAndUnpacksEveryEntry() throws Exception
    {
        // Arguments: a job id, the archive URL, and the folder name under external storage.
        ZipDownloadUncompresser2 job = new ZipDownloadUncompresser2(1, base + "/pack.zip", "zw4");
        // Calling run() directly finishes the job on this thread before the assertions.
        job.run();
        assertEquals(STATE_END, job.getThisState());
        File dir = new File(Environment.getExternalStorageDirectory(), "zw4");
        assertEquals("T", read(dir, "top.txt"));
        assertEquals("A", read(dir, "data/a.txt"));
        assertEquals("B", read(dir, "data/sub/b.txt"));
        // The downloaded archive itself is not left in the folder.
        assertFalse(new File(dir, "pack.zip").exists());
    }

    @Test
    public void missingArchiveAndEscapingEntryEndInError()
    {
        ZipDownloadUncompresser2 missing = new ZipDownloadUncompresser2(2, base + "/none.zip", "zw4m");
        missing.run();
        // A 404 ends in STATE_ERROR.
        assertEquals(STATE_ERROR, missing.getThisState());
        // an entry naming a place outside the folder is not written
        ZipDownloadUncompresser2 evil = new ZipDownloadUncompresser2(3, base + "/evil.zip", "zw4e");
        evil.run();
        assertEquals(STATE_ERROR, evil.getThisState());
        // "../zw4evil.txt" resolved against the folder zw4e would land at zw4evil.txt in the
        // storage root, so its absence shows the entry was not written.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "zw4evil.txt").exists());
    }
}
