package jp.evvonix.android;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * HTTP for connectHTTP/cancelHTTP. Each request runs on its own thread, one after another, and
 * reports into GlTest2Renderer's result queue: connectionResponce opens its entry, then
 * connectionReceiveData for the body, then connectionDidFinish or connectionDidFailWithError.
 * Those calls act on the last entry, so only the head of m_requests reports. Everything here is
 * guarded by GlTest2Renderer.m_connectRes, the lock onDrawFrame holds while it calls the engine,
 * so an engine that connects or cancels from those calls takes no second lock.
 */
public class NetConnection {
    private static NetConnection s_instance = null;
    /**
     * The head is the only request that is running or reporting; the others wait here to be
     * started in order.
     */
    private final LinkedList<Request> m_requests = new LinkedList<Request>();

    /**
     * Synchronized, so two threads asking at once get the same instance.
     */
    public static synchronized NetConnection getInstance() {
        if (s_instance == null) {
            s_instance = new NetConnection();
        }
        return s_instance;
    }

    public void connect(String url, String get_post, byte[] send, int size) {
        synchronized (GlTest2Renderer.m_connectRes) {
            m_requests.add(new Request(url, get_post, send, size));
            // A thread starts only when the queue was empty. Otherwise the end() of the request
            // before it starts this one.
            if (m_requests.size() == 1) {
                m_requests.peek().start();
            }
        }
    }

    /** Ends the running request with a failure entry; its thread reports nothing more. */
    public void cancel() {
        Request req;
        synchronized (GlTest2Renderer.m_connectRes) {
            req = m_requests.peek();
            if (req == null) {
                return;
            }
            // end() removes the head under the lock, so the thread's own later calls find another
            // head and report nothing.
            req.end("cancel", "cancelled");
        }
        // m_conn is null when the thread has not opened its connection yet. The request then still
        // runs but reports nothing.
        HttpURLConnection conn = req.m_conn;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private class Request extends Thread {
        final String m_url;
        final String m_get_post;
        final byte[] m_send;
        final int m_size;
        /**
         * Volatile, because it is written by the request thread and read by cancel on another
         * thread.
         */
        volatile HttpURLConnection m_conn = null;
        /**
         * Read and written only under the lock.
         */
        boolean m_opened = false;

        Request(String url, String get_post, byte[] send, int size) {
            super("NetConnection");
            m_url = url;
            m_get_post = get_post;
            m_send = send;
            m_size = size;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(m_url).openConnection();
                m_conn = conn;
                if ("POST".equals(m_get_post)) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    // Only the first m_size bytes of m_send are sent.
                    out.write(m_send, 0, m_size);
                    out.close();
                }
                int code = conn.getResponseCode();
                // getContentLength gives -1 when the server sends no length.
                response(code, conn.getContentLength());
                // error statuses still deliver their body and finish; the engine reads the code
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                if (in != null) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        // Each chunk is copied because buf is reused by the next read. For
                        // example, a 20000-byte body may arrive as 8192, 8192 and 3616 bytes, or
                        // split in other ways.
                        data(Arrays.copyOf(buf, len));
                    }
                    in.close();
                }
                end(null, null);
            } catch (Exception e) {
                String msg = e.getMessage();
                // The class name becomes the tag, which is never null, so end() reports a failure;
                // a null message becomes "".
                end(e.getClass().getName(), msg != null ? msg : "");
            } finally {
                if (m_conn != null) {
                    // Also runs when cancel has already disconnected the connection.
                    m_conn.disconnect();
                }
            }
        }

        private void response(int code, int content_length) {
            synchronized (GlTest2Renderer.m_connectRes) {
                if (m_requests.peek() == this) {
                    GlTest2Renderer.connectionResponce(code, content_length);
                    m_opened = true;
                }
            }
        }

        private void data(byte[] chunk) {
            synchronized (GlTest2Renderer.m_connectRes) {
                if (m_requests.peek() == this) {
                    GlTest2Renderer.connectionReceiveData(chunk);
                }
            }
        }

        /** Closes this request's entry (finished when tag is null) and starts the next request. */
        void end(String tag, String msg) {
            synchronized (GlTest2Renderer.m_connectRes) {
                if (m_requests.peek() != this) {
                    return;
                }
                if (tag == null) {
                    GlTest2Renderer.connectionDidFinish();
                } else {
                    // A failure before any response still opens an entry, with code 0 and length
                    // 0, because the fail call acts on the last entry.
                    if (!m_opened) {
                        GlTest2Renderer.connectionResponce(0, 0);
                    }
                    GlTest2Renderer.connectionDidFailWithError(tag, msg);
                }
                // Removed before the next request starts, so that one is the head by the time it
                // reports.
                m_requests.remove();
                if (m_requests.size() > 0) {
                    m_requests.peek().start();
                }
            }
        }
    }
}
