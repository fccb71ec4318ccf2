/*
 * Robolectric tests that run the activity, TouchSurfaceView and renderer together: start-up and
 * frames, pause and resume pairing across lifecycle and window focus, Term ending a waiting frame
 * on another thread, configuration changes, touch and gamepad input, the back key and URL-scheme
 * launches. GameTestSupport starts or launches the activity and runs single frames, so frame-time
 * work is triggered explicitly. Private state (m_pause_flag, s_touch_tbl) is read by reflection.
 * Tests that change shared statics such as s_touch_set_ok_flag or the back-key flag reset or
 * restore them.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Start and game loop, touch, gamepad, back key, URL-scheme launch. */
@RunWith(RobolectricTestRunner.class)
public class GameLoopTest
{
    @Test
    public void surfaceCreatedFramesRunAndPurchaseResponsesAreHandedOn()
    {
        GlTest2Activity activity = GameTestSupport.start();
        // Once started, the renderer reports the game active and the touch table ready.
        assertTrue(activity.getTouchSurfaceView().mRenderer.isGameActive());
        assertTrue(TouchSurfaceView.s_touch_set_ok_flag);
        // PurchaseResponse only queues the text in purchaseResponseList; nothing reaches the
        // engine until a frame runs.
        GlTest2Renderer.PurchaseResponse("{\"a\":1}");
        GlTest2Renderer.PurchaseResponse("{\"b\":2}");
        GameTestSupport.frame(activity);
        // every queued response goes to the engine in the one frame
        assertTrue(GlTest2Renderer.purchaseResponseList.isEmpty());
    }

    @Test
    public void pauseAndResumeArePairedThroughLifecycleAndFocus() throws Exception
    {
        // launch returns the controller, so each lifecycle step can be driven and checked on its
        // own.
        ActivityController<GlTest2Activity> c = GameTestSupport.launch();
        GlTest2Activity a = c.get();
        assertFalse(paused(a));
        // A lifecycle pause sets m_pause_flag, and the resume clears it.
        c.pause();
        assertTrue(paused(a));
        c.resume();
        assertFalse(paused(a));

        // focus lost, then the activity pauses and resumes: one Pause, one Resume
        c.windowFocusChanged(false);
        assertTrue(paused(a));
        // A pause on top of the focus pause is not counted twice, so the single resume below is
        // enough to clear the flag.
        c.pause();
        assertTrue(paused(a));
        c.resume();
        assertFalse(paused(a));
        // Focus returning after that resume does not resume the game a second time.
        c.windowFocusChanged(true);
        assertFalse(paused(a));
        // focus lost and back while the activity stays resumed (a dialog, the notification shade)
        c.windowFocusChanged(false);
        assertTrue(paused(a));
        c.windowFocusChanged(true);
        assertFalse(paused(a));
        // A frame still runs normally after the focus round trip.
        GameTestSupport.frame(a);

        // Destroying the activity runs Term: the game is no longer active and the pause flag is
        // cleared.
        c.pause().stop().destroy();
        assertFalse(a.getTouchSurfaceView().mRenderer.isGameActive());
        assertFalse(paused(a));
        // after Term the focus listener leaves the game alone
        a.getTouchSurfaceView().onWindowFocusChanged(false);
        assertFalse(paused(a));
    }

    /** Term, from the UI thread, ends a frame that loops on the GL thread while animation is stopped. */
    @Test
    public void termEndsAFrameWaitingForAnimation() throws Exception
    {
        ActivityController<GlTest2Activity> c = GameTestSupport.launch();
        // With animation stopped, onDrawFrame keeps waiting instead of returning.
        GlTest2Renderer.stopAnimation(0);
        // Runs one frame on its own thread, as the GL thread would; the GL10 argument is null.
        Thread gl = new Thread(() -> c.get().getTouchSurfaceView().mRenderer.onDrawFrame(null));
        // A daemon thread cannot keep the JVM alive if the frame never ends.
        gl.setDaemon(true);
        gl.start();
        // Up to 500 rounds: each advances Robolectric's clock by 10 ms and then waits up to 5 ms
        // of real time for the frame thread to finish.
        for (int i = 0; i < 500 && gl.isAlive(); i++) {
            SystemClock.sleep(10);          // Robolectric's clock, so the frame's waits pass
            gl.join(5);
            // By round 20 the frame has had time to start waiting, so Term runs from this thread
            // while it waits.
            if (i == 20) {
                c.pause().stop().destroy();
            }
        }
        // The frame returned once Term had run.
        assertFalse(gl.isAlive());
    }

    /** A dark-mode change reaches the running game: no recreation, no Term. */
    @Test
    public void configurationChangeKeepsTheGameRunning()
    {
        ActivityController<GlTest2Activity> c = GameTestSupport.launch();
        GlTest2Activity a = c.get();
        Configuration dark = new Configuration(a.getResources().getConfiguration());
        dark.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        c.configurationChange(dark);
        // The controller still holds the same activity, so it was not recreated.
        assertSame(a, c.get());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertTrue(a.getTouchSurfaceView().mRenderer.isGameActive());
    }

    @Test
    public void touchesReachTheTouchTable() throws Exception
    {
        GlTest2Activity activity = GameTestSupport.start();
        TouchSurfaceView view = activity.getTouchSurfaceView();
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 12.5f, 45.5f));
        // 12.5 and 45.5 are stored times ten as 125 and 455, in all three pairs of slot 0,
        // followed by the two counters 1 and 1.
        assertSlot(0, 125, 455, 125, 455, 125, 455, 1, 1);
        // a slide before the next frame is dropped
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20f, 30.25f));
        assertSlot(0, 125, 455, 125, 455, 125, 455, 1, 1);
        // A frame between the two moves lets the second move be recorded.
        GameTestSupport.frame(activity);
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20f, 30.25f));
        // 30.25 times ten is 302.5, stored as 302. The second pair takes the latest point and the
        // seventh value becomes 2, while the first and third pairs keep the down point.
        assertSlot(0, 125, 455, 200, 302, 125, 455, 2, 1);

        // Pointer index 1 goes into the action's index bits, so the new finger at 40, 50 fills
        // slot 1.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20f, 30.25f, 40f, 50f));
        assertSlot(1, 400, 500, 400, 500, 400, 500, 1, 1);
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20f, 30.25f, 41f, 50f));
        // The release records the last x (41, stored as 410), sets the seventh value to 3 and the
        // eighth to 0, and leaves slot 0 untouched.
        assertSlot(1, 400, 500, 410, 500, 400, 500, 3, 0);
        assertSlot(0, 125, 455, 200, 302, 125, 455, 2, 1);
        view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 20f, 30.25f));
        // Cancel zeroes every value of slot 0 except the first pair.
        assertSlot(0, 125, 455, 0, 0, 0, 0, 0, 0);

        // before the engine has made its table, touches are not passed on
        TouchSurfaceView.s_touch_set_ok_flag = false;
        try {
            view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1f, 2f));
        } finally {
            // The flag is restored even if the event throws, so later tests still see the table as
            // ready.
            TouchSurfaceView.s_touch_set_ok_flag = true;
        }
        // Slot 0 is exactly as the cancel left it.
        assertSlot(0, 125, 455, 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void gamepadButtonsAndSticksReachTheEngine()
    {
        GlTest2Activity a = GameTestSupport.start();
        // The held buttons form a bitmask; KEYCODE_A adds no bit, and with no device registered,
        // BUTTON_X maps to GC_BTN03.
        a.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 0));
        a.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0));
        a.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0));
        assertEquals(GCControllerLib.GC_BTN03 | GCControllerLib.GC_LEFT, GlTest2Renderer.getKeyDownData_GamceController());
        a.dispatchKeyEvent(key(7, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X, 0));
        // Releasing a button clears only its own bit.
        assertEquals(GCControllerLib.GC_LEFT, GlTest2Renderer.getKeyDownData_GamceController());
        a.dispatchKeyEvent(key(7, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0));
        assertEquals(0, GlTest2Renderer.getKeyDownData_GamceController());

        // a pad (gamepad and joystick sources) of vendor 1356: its scan codes win over key codes,
        // the right stick is Z/RZ and the left trigger sets GC_L1
        InputManager input = (InputManager) a.getSystemService(Context.INPUT_SERVICE);
        shadowOf(input).addInputDevice(new InputDevice.Builder()
                .setId(7).setName("pad").setVendorId(1356)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        // Once device 7 is registered, scan code 307 makes the same key code give GC_BTN04 instead
        // of GC_BTN03.
        a.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 307));
        assertEquals(GCControllerLib.GC_BTN04, GlTest2Renderer.getKeyDownData_GamceController());
        a.dispatchKeyEvent(key(7, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X, 307));
        assertEquals(0, GlTest2Renderer.getKeyDownData_GamceController());

        // Device 7 reads X/Y as the left stick and Z/RZ as the right; the trigger value 0.8 sets
        // GC_L1.
        a.dispatchGenericMotionEvent(stick(7, 0.25f, -0.5f, 0.75f, -1f, 0.8f));
        assertEquals(0.25f, GlTest2Renderer.getLeftStickValueX_GamceController(), 0f);
        assertEquals(-0.5f, GlTest2Renderer.getLeftStickValueY_GamceController(), 0f);
        assertEquals(0.75f, GlTest2Renderer.getRightStickValueX_GamceController(), 0f);
        assertEquals(-1f, GlTest2Renderer.getRightStickValueY_GamceController(), 0f);
        assertEquals(GCControllerLib.GC_L1, GlTest2Renderer.getKeyDownData_GamceController());
        // A trigger of 0.25 clears GC_L1, and centred sticks read 0.
        a.dispatchGenericMotionEvent(stick(7, 0f, 0f, 0f, 0f, 0.25f));
        assertEquals(0, GlTest2Renderer.getKeyDownData_GamceController());
        assertEquals(0f, GlTest2Renderer.getRightStickValueX_GamceController(), 0f);

        // a shoulder button held on the pad stays held while a stick moves
        a.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1, 0));
        a.dispatchGenericMotionEvent(stick(7, 0.5f, 0f, 0f, 0f, 0f));
        // R1 is sent with scan code 0, so its key code gives GC_R1.
        assertEquals(GCControllerLib.GC_R1, GlTest2Renderer.getKeyDownData_GamceController());
        a.dispatchKeyEvent(key(7, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R1, 0));

        // a second pad, right stick on RX/RY and no scan-code table, is read with its own layout
        // and so is the first
        shadowOf(input).addInputDevice(new InputDevice.Builder().setId(3).setName("other").setVendorId(1118)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_RX, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_RY, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f).build());
        a.dispatchKeyEvent(key(3, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 307));
        // On device 3 scan code 307 is ignored and the key code decides: BUTTON_A gives GC_BTN01.
        assertEquals(GCControllerLib.GC_BTN01, GlTest2Renderer.getKeyDownData_GamceController());
        a.dispatchKeyEvent(key(3, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 307));
        a.dispatchGenericMotionEvent(stick(3, 0f, 0f, 0.75f, -1f, 0f));
        // Device 3's right stick is RX/RY, so the Z/RZ values in this event leave right X at 0.
        assertEquals(0f, GlTest2Renderer.getRightStickValueX_GamceController(), 0f);
        a.dispatchGenericMotionEvent(stick(7, 0f, 0f, 0.75f, -1f, 0f));
        // Device 7 still reads Z as right X, so each device's layout is kept separately.
        assertEquals(0.75f, GlTest2Renderer.getRightStickValueX_GamceController(), 0f);
    }

    @Test
    public void backKeyIsHandedToTheEngine()
    {
        GlTest2Activity a = GameTestSupport.start();
        // The back-key flag is static, so it is cleared before the key is sent.
        GlTest2Renderer.resetTouchBackKey();
        a.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        a.dispatchKeyEvent(key(7, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        // The back key only sets the flag for the engine; the activity keeps running.
        assertTrue(GlTest2Renderer.getTouchBackKey());
        assertFalse(a.isFinishing());
        GlTest2Renderer.resetTouchBackKey();
        assertFalse(GlTest2Renderer.getTouchBackKey());
    }

    @Test
    public void urlSchemeLaunchIsHandedOnOnceAndCleared()
    {
        String url = "sf4ce://event.example.com/news/item42?ou=https%3A%2F%2Fweb.example.com%2Fp%3Fq%3D1&k=v";
        ActivityController<GlTest2Activity> c = Robolectric.buildActivity(GlTest2Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        GlTest2Activity a = c.get();
        // The scheme fields are checked after the surface is created and before any frame runs.
        a.getTouchSurfaceView().mRenderer.onSurfaceCreated(null, null);
        assertTrue(a.m_appStartUrlSchemeFlag);
        assertEquals("event.example.com", a.m_schemeUrlHost);
        // The query is stored percent-decoded, and the "ou" value alone becomes the URL to open.
        assertEquals("ou=https://web.example.com/p?q=1&k=v", a.m_schemeUrlQuery);
        assertEquals("https://web.example.com/p?q=1", a.m_appStartOpenURL);
        assertEquals(url, a.m_schemeUrlString);
        // One frame hands the launch on and clears all five fields.
        GameTestSupport.frame(a);
        assertSchemeCleared(a);

        // a later VIEW intent to the running game; one without "ou" opens no URL
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sf4ce://other.example.com/x?k=v")));
        assertTrue(a.m_appStartUrlSchemeFlag);
        assertEquals("other.example.com", a.m_schemeUrlHost);
        assertNull(a.m_appStartOpenURL);
        GameTestSupport.frame(a);
        assertSchemeCleared(a);
        // a plain launcher intent is not a URL-scheme launch
        c.newIntent(new Intent(Intent.ACTION_MAIN, Uri.parse("sf4ce://x.example.com/?ou=y")));
        assertFalse(a.m_appStartUrlSchemeFlag);
    }

    /**
     * Checks the flag and all four scheme strings after a frame has handed the launch on.
     */
    private static void assertSchemeCleared(GlTest2Activity a)
    {
        assertFalse(a.m_appStartUrlSchemeFlag);
        assertNull(a.m_schemeUrlHost);
        assertNull(a.m_schemeUrlQuery);
        assertNull(a.m_appStartOpenURL);
        assertNull(a.m_schemeUrlString);
    }

    /**
     * Reads the private m_pause_flag by reflection; a renamed field makes the test throw rather
     * than pass.
     */
    private static boolean paused(GlTest2Activity a) throws Exception
    {
        Field f = GlTest2Activity.class.getDeclaredField("m_pause_flag");
        f.setAccessible(true);
        return f.getBoolean(a);
    }

    /**
     * The table is flat with 8 shorts per pointer id, so slot 1 covers indexes 8 to 15; the
     * expected ints are narrowed to short before comparing.
     */
    private static void assertSlot(int id, int... expected) throws Exception
    {
        Field f = GlTest2Renderer.class.getDeclaredField("s_touch_tbl");
        f.setAccessible(true);
        short[] tbl = (short[]) f.get(null);
        short[] want = new short[8];
        for (int i = 0; i < 8; i++) {
            want[i] = (short) expected[i];
        }
        assertArrayEquals(want, Arrays.copyOfRange(tbl, id * 8, id * 8 + 8));
    }

    /** A touch event with pointers 0, 1 ... at the given x, y pairs. */
    private static MotionEvent touch(int action, float... xy)
    {
        // The values are read as x, y pairs, and pointer i gets id i as a finger.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time equals event time, there is one pointer per pair and scale 1, and the source
        // is the touchscreen.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * A single-pointer joystick move from the given device id, so the code reading the event looks
     * up that device's layout.
     */
    private static MotionEvent stick(int device, float x, float y, float z, float rz, float ltrigger)
    {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        coords[0].setAxisValue(MotionEvent.AXIS_X, x);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, y);
        coords[0].setAxisValue(MotionEvent.AXIS_Z, z);
        coords[0].setAxisValue(MotionEvent.AXIS_RZ, rz);
        coords[0].setAxisValue(MotionEvent.AXIS_LTRIGGER, ltrigger);
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1f, 1f, device, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
    }

    private static KeyEvent key(int device, int action, int code, int scanCode)
    {
        long t = SystemClock.uptimeMillis();
        // Repeat count and meta state are 0; the device id and scan code are passed so the pad
        // mapping can be tested.
        return new KeyEvent(t, t, action, code, 0, 0, device, scanCode);
    }
}
