/*
 * Drives the Bluetooth lobby activity with Robolectric, reading its private m_mode by reflection
 * and clicking its buttons. Results of the device list and the discoverability prompt are fed back
 * by hand. Observed modes are 0 lobby, 1 waiting, 3 after a pick and 4 counting down; service
 * states are 1 listening and 3 connected. The chat service and the flags are static and outlive
 * the activity, so tearDown stops and clears them. The tests cover waiting and leaving, picking a
 * device and connecting, a refused connection, incoming links, and a device with no adapter.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.co.melvinor.sf4ce.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The Bluetooth lobby (BluetoothChat, BluetoothChatService, DeviceListActivity) started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLobbyTest
{
    /**
     * The one remote device every test scans for and connects with.
     */
    private static final String PEER = "AA:BB:CC:DD:EE:01";
    /**
     * The English lobby heading; the status text starts with it when the lobby opens with ID 1.
     */
    private static final String LOBBY_EN = "■Connect Via Bluetooth■";
    private BluetoothAdapter adapter;

    @Before
    public void setUp()
    {
        // The adapter is enabled and already discoverable, so the discover button goes straight to
        // the waiting screen; the name and address set here are what that screen shows.
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        adapter.setName("MyPhone");
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
    }

    @After
    public void tearDown()
    {
        // Without this, the next test would inherit a running service and set flags.
        if (BluetoothChat.s_ChatService != null) BluetoothChat.s_ChatService.stop();
        BluetoothChat.s_ChatService = null;
        BluetoothChat.s_bluetooth_ok_flag = false;
        GlTest2Activity.s_bluetooth_stop_flag = false;
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
    }

    private static ActivityController<BluetoothChat> launch(int lang)
    {
        // The ID extra picks the lobby's language: 1 gives English labels, 2 French.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("ID", lang);
        return Robolectric.buildActivity(BluetoothChat.class, intent).setup();
    }

    private static int mode(BluetoothChat a)
    {
        return (Integer) ReflectionHelpers.getField(a, "m_mode");
    }

    private static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id)
    {
        a.findViewById(id).performClick();
    }


    /** Scan, pick PEER in DeviceListActivity (found by a scan) and hand the result back. */
    private void scanAndPick(ActivityController<BluetoothChat> c) throws Exception
    {
        BluetoothChat a = c.get();
        click(a, R.id.button_scan);
        // Paused as when the device list covers the lobby, with the back button hidden meanwhile.
        c.pause();	// the device list covers the lobby: its service must stay
        assertEquals(View.GONE, a.findViewById(R.id.button_back).getVisibility());
        ShadowActivity.IntentForResult list = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), list.intent.getComponent().getClassName());

        DeviceListActivity d = Robolectric.buildActivity(DeviceListActivity.class, list.intent).setup().get();
        ListView lv = (ListView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        // The list starts empty since the adapter has no bonded devices.
        assertEquals(0, lv.getCount());	// nothing paired
        BluetoothDevice peer = adapter.getRemoteDevice(PEER);
        shadowOf(peer).setName("Rival");
        d.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
        ShadowLooper.idleMainLooper();
        // The same device is broadcast twice to check that it is listed only once.
        d.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
        ShadowLooper.idleMainLooper();
        assertEquals(1, lv.getCount());	// found twice, listed once
        // Each list entry is the device name, a newline, then its address.
        assertEquals("Rival\n" + PEER, lv.getItemAtPosition(0));
        shadowOf(lv).performItemClick(0);
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());

        // Robolectric does not return results by itself, so the list's result intent is handed to
        // the lobby here, which moves it to mode 3.
        shadowOf(a).receiveResult(list.intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals(3, mode(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textview).getVisibility());
        c.resume();
    }

    @Test
    public void opensInLanguageAndDiscoverShowsDeviceThenBackReturns() throws Exception
    {
        ActivityController<BluetoothChat> c = launch(1);
        BluetoothChat a = c.get();
        // Right after launch the lobby is in mode 0 and the service is already listening.
        assertEquals(0, mode(a));
        assertTrue(text(a, R.id.textview).startsWith(LOBBY_EN));
        assertEquals("Wait for Connection", text(a, R.id.button_discover));
        assertEquals("Search for Devices", text(a, R.id.button_scan));
        assertEquals("Back", text(a, R.id.button_back));
        assertEquals(1, BluetoothChat.s_ChatService.getState());	// listening

        // The adapter is already discoverable, so this goes straight to mode 1 with the device's
        // name and address, hides scanning and relabels back.
        click(a, R.id.button_discover);
        assertEquals(1, mode(a));
        assertTrue(text(a, R.id.textview).contains("MyPhone") && text(a, R.id.textview).contains("00:11:22:33:44:55"));
        assertEquals(View.GONE, a.findViewById(R.id.button_scan).getVisibility());
        assertEquals("Return to the Connect Via Bluetooth screen.", text(a, R.id.button_back));
        click(a, R.id.button_back);
        assertEquals(0, mode(a));
        assertTrue(text(a, R.id.textview).startsWith(LOBBY_EN));
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_scan).getVisibility());
        assertEquals("Back", text(a, R.id.button_back));

        // Not yet discoverable: the system is asked for 300 s, and an accepted prompt shows the same screen
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        // With the adapter only connectable, the system is asked for 300 seconds of visibility and
        // the mode stays 0 until the answer.
        click(a, R.id.button_discover);
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.intent.getAction());
        assertEquals(300, ask.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        assertEquals(0, mode(a));
        // An accepted discoverable request reports the granted duration as its result code, so 300
        // here means accepted.
        shadowOf(a).receiveResult(ask.intent, 300, null);
        assertEquals(1, mode(a));
        assertTrue(text(a, R.id.textview).contains("MyPhone"));

        // Back in mode 0 leaves the lobby without a match and drops the service
        click(a, R.id.button_back);
        // The first back leaves waiting for the lobby; the second, in mode 0, finishes without
        // setting the ok flag, and destroy then clears the service.
        click(a, R.id.button_back);
        assertTrue(a.isFinishing());
        assertFalse(BluetoothChat.s_bluetooth_ok_flag);
        c.pause().stop().destroy();
        assertNull(BluetoothChat.s_ChatService);
    }

    @Test
    public void pickedDeviceConnectsCountsDownAndHandsOver() throws Exception
    {
        ActivityController<BluetoothChat> c = launch(0);
        BluetoothChat a = c.get();
        assertEquals("接続を待機する", text(a, R.id.button_discover));
        scanAndPick(c);
        assertEquals("通信の準備をしています...", text(a, R.id.textview));
        // Connecting runs off the main thread, so the test polls until the countdown mode appears.
        GameTestSupport.await(() -> mode(a) == 4);
        assertEquals(3, BluetoothChat.s_ChatService.getState());

        // Idling the looper advances its clock: after 6900 ms the lobby is still open, and at 7000
        // ms in total it finishes and sets the ok flag.
        ShadowLooper.idleMainLooper(6900, TimeUnit.MILLISECONDS);
        assertFalse(a.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(a.isFinishing());
        assertTrue(BluetoothChat.s_bluetooth_ok_flag);
        c.pause().stop().destroy();
        // After a hand-off, destroying the lobby leaves the link up, unlike leaving from mode 0.
        assertEquals(3, BluetoothChat.s_ChatService.getState());	// left connected for the game

        // The link drops during the match: the game is told through s_bluetooth_stop_flag
        BluetoothSocket sock = adapter.getRemoteDevice(PEER).createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Closing the input feeder ends the stream of the peer's socket; the test expects that
        // lost link to reach the game as s_bluetooth_stop_flag.
        shadowOf(sock).getInputStreamFeeder().close();
        GameTestSupport.await(() -> GlTest2Activity.s_bluetooth_stop_flag);
    }

    @Test
    public void connectionFailureResetsLobby() throws Exception
    {
        ActivityController<BluetoothChat> c = launch(2);
        BluetoothChat a = c.get();
        BluetoothSocket sock = adapter.getRemoteDevice(PEER).createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The peer's socket is set to refuse, so the connect after the pick fails.
        shadowOf(sock).setConnectException(new IOException("refused"));
        sock.close();
        scanAndPick(c);
        // A failed connect brings back the French lobby and a listening service, and 8000 ms of
        // idling shows no countdown was left running.
        GameTestSupport.await(() -> mode(a) == 0);
        assertTrue(text(a, R.id.textview).startsWith("■Connexion via Bluetooth■"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_discover).getVisibility());
        assertEquals("Retour", text(a, R.id.button_back));
        GameTestSupport.await(() -> BluetoothChat.s_ChatService.getState() == 1);	// listening again
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
        assertFalse(a.isFinishing());
    }

    private static BluetoothSocket incoming(BluetoothDevice from) throws InterruptedException
    {
        // The server socket is opened on the service's own thread, so the test waits until the
        // field is filled.
        GameTestSupport.await(() -> ReflectionHelpers.getField(BluetoothChat.s_ChatService, "m_server_socket") != null);
        BluetoothServerSocket server = ReflectionHelpers.getField(BluetoothChat.s_ChatService, "m_server_socket");
        // Simulates a device connecting; the returned socket is the test's end of the accepted
        // link.
        return shadowOf(server).deviceConnected(from);
    }

    @Test
    public void incomingConnectionWhileWaitingHandsOver() throws Exception
    {
        ActivityController<BluetoothChat> c = launch(3);
        BluetoothChat a = c.get();
        BluetoothDevice guest = adapter.getRemoteDevice(PEER);

        // Connected while not waiting (mode 0): ignored, the service listens again
        Object first = ReflectionHelpers.getField(BluetoothChat.s_ChatService, "m_server_socket");
        // In mode 0 the incoming link is dropped and listening restarts, which the test sees as a
        // new server socket object.
        incoming(guest);
        GameTestSupport.await(() -> { Object s = ReflectionHelpers.getField(BluetoothChat.s_ChatService, "m_server_socket");
            return s != null && s != first; });
        assertEquals(1, BluetoothChat.s_ChatService.getState());
        assertEquals(0, mode(a));

        // Waiting (mode 1): the countdown starts; a lost link during it cancels the hand-off
        click(a, R.id.button_discover);
        // While waiting, an accepted link starts the countdown (mode 4); losing it returns to mode
        // 0, so 8000 ms later the lobby is still open.
        BluetoothSocket link = incoming(guest);
        GameTestSupport.await(() -> mode(a) == 4);
        assertEquals("통신 준비를 하고 있습니다.", text(a, R.id.textview));
        shadowOf(link).getInputStreamFeeder().close();
        GameTestSupport.await(() -> mode(a) == 0);
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
        assertFalse(a.isFinishing());
        assertFalse(GlTest2Activity.s_bluetooth_stop_flag);	// not handed over yet

        // a second connected event during the countdown resets the lobby and cancels the hand-off
        click(a, R.id.button_discover);
        incoming(guest);
        GameTestSupport.await(() -> mode(a) == 4);
        ((Handler) ReflectionHelpers.getField(a, "mHandler")).obtainMessage(BluetoothChat.MESSAGE_STATE_CHANGE, 3, -1).sendToTarget();
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
        assertEquals(0, mode(a));
        assertFalse(a.isFinishing());

        click(a, R.id.button_discover);
        incoming(guest);
        GameTestSupport.await(() -> mode(a) == 4);
        // The full 7000 ms countdown finishes the lobby and sets the ok flag.
        ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
        assertTrue(a.isFinishing());
        assertTrue(BluetoothChat.s_bluetooth_ok_flag);
    }

    @Test
    public void noAdapterFinishesAtOnce()
    {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Only create is run because the lobby finishes inside onCreate when no adapter exists.
        ActivityController<BluetoothChat> c = Robolectric.buildActivity(BluetoothChat.class,
                new Intent().putExtra("ID", 1)).create();
        assertTrue(c.get().isFinishing());
        assertFalse(BluetoothChat.m_bCanUseBluetooth);
        c.destroy();
    }
}
