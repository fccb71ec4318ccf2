package jp.evvonix.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Bluetooth link of the lobby (BluetoothChat). State: 0 = none (new or stopped), 1 = listening,
 * 2 = connecting, 3 = connected. One worker thread at a time: accept (1), connect (2) or the
 * reader that only watches for the link to drop (3). No data is sent or read over the link.
 */
public class BluetoothChatService {
    private static final String NAME = "BluetoothChat";
    private static final UUID MY_UUID = UUID.fromString("564e0921-016a-48ce-9754-95306d3d8434");

    private final BluetoothAdapter m_adapter;
    private final Handler m_handler;
    private int m_state = 0;
    private BluetoothServerSocket m_server_socket;
    private BluetoothSocket m_socket;
    private Thread m_thread;

    public BluetoothChatService(Context context, Handler handler) {
        m_adapter = BluetoothAdapter.getDefaultAdapter();
        m_handler = handler;
    }

    /**
     * Synchronized like every method that changes m_state, so a caller never reads a state in the
     * middle of a change.
     */
    public synchronized int getState() {
        return m_state;
    }

    /**
     * Callers hold the lock. Each change is also posted as arg1 of MESSAGE_STATE_CHANGE, with arg2
     * unused (-1).
     */
    private void setState(int state) {
        m_state = state;
        m_handler.obtainMessage(BluetoothChat.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    // Drops whatever runs now and listens for an incoming connection.
    public synchronized void start() {
        // Ends the earlier worker and closes its sockets first, so only one worker and one socket
        // ever exist.
        cancel();
        final BluetoothServerSocket server;
        try {
            server = m_adapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
        } catch (IOException e) {
            // There is no listening socket, so the state drops to 0 and no worker runs.
            setState(0);
            return;
        }
        m_server_socket = server;
        // The thread keeps the local server, because m_server_socket is cleared by cancel and
        // connected.
        m_thread = new Thread() {
            public void run() {
                BluetoothSocket socket;
                try {
                    socket = server.accept();
                } catch (IOException e) {
                    return;	// closed by stop/start/connect
                }
                // The worker passes itself so that connected can tell whether it is still the
                // current worker.
                connected(socket, socket.getRemoteDevice(), this);
            }
        };
        // The worker's connected call needs this lock, so it can't run before start has set the
        // state and returned.
        setState(1);
        m_thread.start();
    }

    public synchronized void connect(final BluetoothDevice device) {
        cancel();
        final BluetoothSocket socket;
        try {
            socket = device.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IOException e) {
            // m_thread is null after cancel, so passing null makes failed act instead of returning
            // early.
            failed(null, "Unable to connect device");
            return;
        }
        m_socket = socket;
        m_thread = new Thread() {
            public void run() {
                try {
                    socket.connect();
                } catch (IOException e) {
                    failed(this, "Unable to connect device");
                    return;
                }
                connected(socket, device, this);
            }
        };
        // State 2 is what makes cancel skip the interrupt for this worker.
        setState(2);
        m_thread.start();
    }

    public synchronized void stop() {
        cancel();
        setState(0);
    }

    // Closes the sockets and lets the worker end. Accept and read are also interrupted, since
    // closing alone doesn't wake them everywhere (Robolectric's shadows); a connect isn't, as
    // closing its socket ends it.
    private void cancel() {
        if (m_thread != null && m_state != 2) {
            m_thread.interrupt();
        }
        // After this, a late connected or failed call from the old worker finds a different
        // m_thread and does nothing.
        m_thread = null;
        try {
            if (m_server_socket != null) m_server_socket.close();
        } catch (IOException e) {
        }
        try {
            if (m_socket != null) m_socket.close();
        } catch (IOException e) {
        }
        m_server_socket = null;
        m_socket = null;
    }

    private synchronized void connected(final BluetoothSocket socket, BluetoothDevice device, Thread t) {
        if (m_thread != t) {	// stopped or restarted meanwhile
            try {
                socket.close();
            } catch (IOException e) {
            }
            return;
        }
        // Closes the listening socket (accept); a connect's socket is the link's own and stays.
        m_thread = null;
        m_socket = null;
        cancel();
        m_socket = socket;
        // Blocks on read only to notice when the link drops.
        m_thread = new Thread() {
            public void run() {
                try {
                    InputStream in = socket.getInputStream();
                    while (in.read() >= 0) {
                    }
                } catch (IOException e) {
                }
                // This is reached on end of stream as well as on an error, and both count as a
                // lost link.
                failed(this, "Device connection was lost");
            }
        };
        m_thread.start();

        Message msg = m_handler.obtainMessage(BluetoothChat.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothChat.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        m_handler.sendMessage(msg);
        // The device name is posted before the state turns 3, so the handler has it when it sees
        // "connected".
        setState(3);
    }

    private synchronized void failed(Thread t, String text) {
        if (m_thread != t) {	// stopped or restarted meanwhile
            return;
        }
        // After the lobby handed over, the game learns of the drop through this flag.
        if (m_state == 3 && BluetoothChat.s_bluetooth_ok_flag) {
            GlTest2Activity.s_bluetooth_stop_flag = true;
        }
        // Cleared before cancel so the failing worker is not interrupted by itself.
        m_thread = null;
        cancel();
        setState(0);
        // The toast is posted after state 0, on every failure that is still current.
        Message msg = m_handler.obtainMessage(BluetoothChat.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothChat.TOAST, text);
        msg.setData(bundle);
        m_handler.sendMessage(msg);
    }
}
