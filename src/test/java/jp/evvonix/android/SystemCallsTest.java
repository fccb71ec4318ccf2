/*
 * Checks the renderer's static system calls against a started GlTest2Activity, reading the results
 * from Robolectric shadows. openURL and DownLoad start view or launcher intents. StatusBarSetting
 * changes the decor view's legacy flags and its WindowInsetsController. callGC is checked through
 * a weak reference, and selfFinish finishes the activity.
 */
package jp.evvonix.android;

import static jp.evvonix.android.GlTest2Renderer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import java.lang.ref.WeakReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** System calls (appReboot and appTerminate call System.exit and are never reached). */
@RunWith(RobolectricTestRunner.class)
public class SystemCallsTest
{
    @Test
    public void openUrlAndDownLoadStartIntents()
    {
        GlTest2Activity a = GameTestSupport.start();
        openURL("https://example.com/w9");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("https://example.com/w9"), i.getData());

        // With no launcher activity for its target package, DownLoad(0) falls back to a web page.
        DownLoad(0);   // no LG store installed: its web page
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://www.lgworld.com", i.getDataString());

        // Registering an activity with a MAIN/LAUNCHER filter under that package makes DownLoad(0)
        // start that component directly instead.
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        ComponentName lg = new ComponentName("com.lge.apps.jp.phone", "com.lge.apps.jp.phone.Main");
        pm.addActivityIfNotPresent(lg);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(lg, f);
        DownLoad(0);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(lg, i.getComponent());
    }

    @Test
    public void statusBarGcAndSelfFinish()
    {
        GlTest2Activity a = GameTestSupport.start();
        View decor = a.getWindow().getDecorView();
        // The flags are zeroed first, so the check below shows that StatusBarSetting set them.
        decor.setSystemUiVisibility(0);
        StatusBarSetting(false);
        // The main looper is idled so that any posted UI work has run before the check.
        ShadowLooper.idleMainLooper();
        int want = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking with want tests only these three flags and ignores any others the view carries.
        assertEquals(want, decor.getSystemUiVisibility() & want);
        WindowInsetsController c = decor.getWindowInsetsController();
        // The bars are shown first so that StatusBarSetting(true) visibly leaves none requested.
        c.show(WindowInsets.Type.systemBars());
        assertEquals(WindowInsets.Type.systemBars(), visibleBars(c));
        StatusBarSetting(true);
        assertEquals(0, visibleBars(c));

        WeakReference<Object> ref = new WeakReference<>(new Object());
        callGC();
        ShadowLooper.idleMainLooper();
        // Nothing else holds the referent, so a collection during callGC clears the reference.
        assertNull(ref.get());

        selfFinish(0);
        assertTrue(a.isFinishing());
    }

    private static int visibleBars(WindowInsetsController c)
    {
        // Reads the controller's requested visible types by reflection and keeps only the
        // system-bar bits: systemBars() when the bars are shown, 0 when they are hidden.
        return WindowInsets.Type.systemBars() & (int) ReflectionHelpers.callInstanceMethod(c, "getRequestedVisibleTypes");
    }
}
