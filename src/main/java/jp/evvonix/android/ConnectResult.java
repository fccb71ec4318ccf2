package jp.evvonix.android;

import java.util.Arrays;

/**
 * One HTTP result in GlTest2Renderer.m_connectRes, handed to the engine by onDrawFrame once it has
 * finished or failed (non-empty m_tag).
 */
public class ConnectResult {
    public int     m_code = 0;
    public int     m_content_length = 0;
    public byte[]  m_data = new byte[0];
    public String  m_tag = "";
    public String  m_msg = "";
    public boolean m_finish = false;

    /**
     * Each chunk is copied into a new array. For example, 3 bytes then 2 bytes give a 5-byte
     * m_data. An empty chunk changes nothing.
     */
    public void appendBytes(byte[] data) {
        byte[] buf = Arrays.copyOf(m_data, m_data.length + data.length);
        System.arraycopy(data, 0, buf, m_data.length, data.length);
        m_data = buf;
    }
}
