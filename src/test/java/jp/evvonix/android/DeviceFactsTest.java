/*
 * Queries the renderer's static device, locale, battery, display, network, time and frame facts
 * once the game activity has started. Each test sets platform state through Robolectric shadows or
 * reflection and compares the renderer's answer. The default locale, the animation state and the
 * frame interval are global, so the tests that change them restore them in finally blocks.
 */
package jp.evvonix.android;

import static jp.evvonix.android.GlTest2Renderer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.view.DisplayCutout;
import android.view.RoundedCorner;
import android.view.WindowInsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/** Device, time and display facts the engine asks for. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest
{
    @Test
    public void deviceAndAppIds()
    {
        GlTest2Activity a = GameTestSupport.start();
        ShadowBuild.setModel("W9Phone");
        // Only the release string changes; the API level still comes from the sandbox.
        ShadowBuild.setVersionRelease("15.1");   // API level stays the sandbox's 35
        assertEquals("W9Phone 15.1 35", getDeviceModelName() + " " + getDeviceOSVersion() + " " + getDeviceApiLevel());
        assertEquals("1 1.0", getVersionCode() + " " + getVersionName());   // the manifest's

        // s_guid caches the GUID; clearing it makes getGUID read again, and an equal value shows
        // it was stored.
        ReflectionHelpers.setStaticField(GlTest2Renderer.class, "s_guid", null);
        String guid = getGUID();
        ReflectionHelpers.setStaticField(GlTest2Renderer.class, "s_guid", null);
        assertEquals(guid, getGUID());   // kept in preferences

        for (int i = 0; i < 2; i++) {   // made once, then kept
            ReflectionHelpers.callInstanceMethod(a.getTouchSurfaceView().mRenderer, "setUniqueID");
            String id = a.getSharedPreferences("UniqueID", Context.MODE_PRIVATE).getString("UniqueID", "");
            // The numeric unique ID is the hashCode of the string kept under "UniqueID".
            assertEquals(id.hashCode(), getUniqueID(0));
        }
    }

    @Test
    public void localeFacts()
    {
        GameTestSupport.start();
        Locale saved = Locale.getDefault();
        try {
            Locale[] locales = { Locale.JAPAN, Locale.US, Locale.FRANCE, Locale.KOREA, Locale.GERMANY };
            // Japan, US, France and Korea map to 0 through 3; Germany has no code of its own and
            // gets 1, like the US.
            int[] langs = { 0, 1, 2, 3, 1 };
            for (int i = 0; i < locales.length; i++) {
                Locale.setDefault(locales[i]);
                assertEquals(locales[i].toString(), langs[i], LanguageGet(0));
            }
            Locale.setDefault(Locale.JAPAN);
            assertEquals("JP JPY", getLocaleCountry() + " " + getLocaleCurrencyCode());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void batteryWithAndWithoutBroadcast()
    {
        GlTest2Activity a = GameTestSupport.start();
        // With no battery broadcast sent, the level reads 0 and the state unknown.
        assertEquals(0f, getBatteryLevel(), 0f);
        assertEquals(BatteryManager.BATTERY_STATUS_UNKNOWN, getBatteryState());
        a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // The level is EXTRA_LEVEL over EXTRA_SCALE: 40 / 200 = 0.2.
        assertEquals(0.2f, getBatteryLevel(), 1e-6f);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, getBatteryState());
    }

    private static int[] edges()
    {
        // Order: cutout left, right, top, bottom, then rounded corners left, right, top, bottom.
        return new int[] {getDisplayCutoutLeft(), getDisplayCutoutRight(), getDisplayCutoutTop(), getDisplayCutoutBottom(),
                getDisplayRoundedCornerLeft(), getDisplayRoundedCornerRight(), getDisplayRoundedCornerTop(), getDisplayRoundedCornerBottom()};
    }

    @Test
    public void displaySizesCutoutAndRoundedCorners()
    {
        TouchSurfaceView v = GameTestSupport.start().getTouchSurfaceView();
        // Width goes in the upper 16 bits and height in the lower, so 320 by 470 is 320 × 65536 +
        // 470 = 20971990.
        assertEquals((v.getWidth() << 16) | v.getHeight(), getRealDisplaySize(0));
        assertEquals((320 << 16) | 470, getApplicationDisplaySize(0));

        // Builder.setRoundedCorner writes into the platform's shared empty RoundedCorners: undo it after.
        WindowInsets.Builder b = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null));
        try {
            for (int p = 0; p < 4; p++) b.setRoundedCorner(p, new RoundedCorner(p, 5 + p, 9, 9));   // TL 5, TR 6, BR 7, BL 8
            v.dispatchApplyWindowInsets(b.build());   // as the framework calls onApplyWindowInsets
        } finally {
            for (int p = 0; p < 4; p++) b.setRoundedCorner(p, null);
        }
        // each side's corner inset is the larger radius of its two corners
        assertArrayEquals(new int[] {1, 3, 2, 4, 8, 7, 6, 8}, edges());
        // Empty insets set all eight values back to 0.
        v.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertArrayEquals(new int[8], edges());
    }

    @Test
    public void networkStateWifiMobileNone()
    {
        ConnectivityManager cm = (ConnectivityManager) GameTestSupport.start().getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] transports = { NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR };
        for (int i = 0; i < 2; i++) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(transports[i]);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            // Wi-Fi reports 1 and cellular 2.
            assertEquals(i + 1, getNetworkState());
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the state is 0.
        assertEquals(0, getNetworkState());
    }

    @Test
    public void timeAndCalendar() throws Exception
    {
        GameTestSupport.start();
        String p = "yyyyMMddHHmmssSSS";
        assertEquals("20010101000000000", TimeToFormatStr(0, p));
        SimpleDateFormat f = new SimpleDateFormat(p, Locale.ENGLISH);
        long before = System.currentTimeMillis();
        // The current time, formatted and parsed back, must fall between the two wall-clock
        // readings.
        long t = f.parse(TimeToFormatStr(TimeGet(1), p)).getTime();
        long cal = (long) CalenderGet(0);
        long after = System.currentTimeMillis();
        assertTrue(t >= before && t <= after);
        // Dividing the formatted millisecond stamp by 1000 drops its milliseconds, giving the same
        // YYYYMMDDhhmmss number CalenderGet returns.
        long lo = Long.parseLong(f.format(new Date(before))) / 1000, hi = Long.parseLong(f.format(new Date(after))) / 1000;
        assertTrue(cal + " " + lo, cal >= lo && cal <= hi);   // YYYYMMDDhhmmss
    }

    private static <T> T field(String name)
    {
        return ReflectionHelpers.getStaticField(GlTest2Renderer.class, name);
    }

    @Test
    public void frameIntervalAndAnimation()
    {
        GlTest2Activity a = GameTestSupport.start();
        try {
            setAnimationInterval(333);   // 0.1 ms units, truncated
            // 333 in 0.1 ms units is 33.3 ms, stored as 33.
            assertEquals(33L, (long) field("s_frame_interval"));
            FrameIntervalSet(20);
            // FrameIntervalSet takes milliseconds directly.
            assertEquals(20L, (long) field("s_frame_interval"));
            stopAnimation(0);
            assertFalse(isAnimationEnable());
            restartAnimation(0);   // never run a frame while stopped: it would spin forever
            // The flag is cleared so that seeing it set again proves one frame ran after the
            // restart.
            ReflectionHelpers.setStaticField(GlTest2Renderer.class, "m_touch_move_ok_flag", false);
            GameTestSupport.frame(a);
            assertTrue((boolean) field("m_touch_move_ok_flag"));   // the frame drew
        } finally {
            // The interval and animation are static and shared, so they are put back for later
            // tests.
            FrameIntervalSet(50);
            restartAnimation(0);
        }
    }
}
