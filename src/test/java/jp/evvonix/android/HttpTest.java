/*
 * Runs a JDK HttpServer on a free loopback port whose handler answers each request with
 * "<method>:<body>", then drives the renderer's static connectHTTP and cancelHTTP against it.
 * Worker threads add entries to the shared static list m_connectRes, so every read of it is done
 * under its lock. Tests wait until enough entries are closed, check each entry's status, body and
 * flags, and then run frames: each frame hands the oldest entry to the engine and removes it. The
 * list is static and outlives a test, so setUp clears it before each run.
 */
package jp.evvonix.android;

import static jp.evvonix.android.GlTest2Renderer.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HTTP: connectHTTP / cancelHTTP -> NetConnection -> m_connectRes -> engine on the next frames. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest
{
    private HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * slowArrived tells the test that the handler is holding a /slow request; release lets that
     * handler answer, and the handler gives up waiting after 10 seconds.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(1), release = new CountDownLatch(1);
    private String base;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the OS pick a free port, which is read back into base once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers "<method>:<body>"; /slow only when the test lets it
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The request body is read before the answer is built, so a POST carrying "abc" is
            // answered "POST:abc" and a GET without a body is answered "GET:".
            byte[] body = (ex.getRequestMethod() + ":" + new String(ex.getRequestBody().readAllBytes())).getBytes();
            if (path.equals("/slow")) {
                slowArrived.countDown();
                try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            }
            // /missing gets status 404 with the same echoed body, so the tests can check that an
            // error status still delivers its body.
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // The cached pool gives each exchange its own thread, so a /slow handler blocked on
        // release does not stop other paths from being answered.
        server.setExecutor(pool);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Entries left by an earlier test would shift every index that the assertions use.
        synchronized (m_connectRes) { m_connectRes.clear(); }
    }

    @After
    public void tearDown()
    {
        // Counting down before stop frees a handler still waiting on /slow, so it does not hold a
        // pool thread for up to 10 seconds.
        release.countDown();
        server.stop(0);
        pool.shutdownNow();
    }

    /** Waits (bounded) until n entries are closed (finished or failed). */
    private static void awaitClosed(int n) throws InterruptedException
    {
        GameTestSupport.await(() -> {
            synchronized (m_connectRes) {
                // An entry can sit in the list before it closes, so list size alone is not enough:
                // only entries with m_finish set or a non-empty m_tag are counted.
                return m_connectRes.stream().filter(r -> r.m_finish || r.m_tag.length() > 0).count() >= n;
            }
        });
    }

    private static void assertFinished(int i, int code, String body)
    {
        ConnectResult r = m_connectRes.get(i);
        assertEquals(code, r.m_code);
        assertEquals(body.length(), r.m_content_length);
        assertEquals(body, new String(r.m_data, StandardCharsets.UTF_8));
        assertTrue(r.m_finish);
        // A finished entry keeps m_tag empty, and a failed one has a non-empty m_tag (see
        // assertFailed).
        assertEquals("", r.m_tag);
    }

    private static void assertFailed(int i)
    {
        ConnectResult r = m_connectRes.get(i);
        assertFalse(r.m_finish);
        assertTrue(r.m_tag.length() > 0);
    }

    @Test
    public void getAndPostReachServerAndQueueDrainsInOrder() throws Exception
    {
        GlTest2Activity activity = GameTestSupport.start();
        connectHTTP(base + "/get", "GET", null, 0);
        // Size 3 sends only "abc" of "abcdef", and the server's echo "POST:abc" shows the cut.
        connectHTTP(base + "/post", "POST", "abcdef".getBytes(), 3);   // only size bytes go
        connectHTTP(base + "/missing", "GET", null, 0);                // error status: body, finish
        awaitClosed(3);
        assertEquals(3, m_connectRes.size());
        assertFinished(0, 200, "GET:");
        assertFinished(1, 200, "POST:abc");
        assertFinished(2, 404, "GET:");

        // one entry a frame to the engine, oldest first
        GameTestSupport.frame(activity);
        assertFinished(0, 200, "POST:abc");
        GameTestSupport.frame(activity);
        GameTestSupport.frame(activity);
        assertTrue(m_connectRes.isEmpty());
    }

    @Test
    public void refusedAndCancelledEndInFailureAndLaterRequestsGetThrough() throws Exception
    {
        GlTest2Activity activity = GameTestSupport.start();
        int closedPort;
        // The socket is closed as soon as its port is known, so a connect to that port is expected
        // to be refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        connectHTTP("http://127.0.0.1:" + closedPort + "/x", "GET", null, 0);
        connectHTTP(base + "/slow", "GET", null, 0);
        connectHTTP(base + "/after", "GET", null, 0);
        // Cancelling only after the handler holds /slow makes sure the cancel lands on a request
        // that is in flight.
        assertTrue(slowArrived.await(10, TimeUnit.SECONDS));
        cancelHTTP();
        awaitClosed(3);
        // The handler is released only after all three entries have closed, so the /slow response
        // cannot reach the cancelled request.
        release.countDown();

        assertFailed(0);                   // no response: the entry is opened anyway
        // With no response there is no status, so m_code stays 0.
        assertEquals(0, m_connectRes.get(0).m_code);
        assertFailed(1);
        assertFinished(2, 200, "GET:");
        Thread.sleep(200);                 // the cancelled thread adds nothing later
        assertEquals(3, m_connectRes.size());
        for (int i = 0; i < 3; i++) {
            GameTestSupport.frame(activity);
        }
        assertTrue(m_connectRes.isEmpty());
        // The second cancel comes after every request has ended.
        cancelHTTP();                      // nothing running: nothing queued
        assertTrue(m_connectRes.isEmpty());
    }
}
