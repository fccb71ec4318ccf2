package jp.evvonix.android;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric (README: "Start"): launches GlTest2Activity, does a device
 * GL thread's part on the activity's own renderer and prints what it saw.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
    @Test
    public void start()
    {
        // setup() runs onCreate through onResume; the GL thread never starts here, so the lines
        // below play its part.
        GlTest2Activity activity = Robolectric.buildActivity(GlTest2Activity.class).setup().get();
        GlTest2Renderer renderer = activity.getTouchSurfaceView().mRenderer;
        // No GL context exists under Robolectric, so null goes in for the GL and config arguments.
        renderer.onSurfaceCreated(null, null);
        // Width is in the high 16 bits and height in the low 16; for example 1080x1920 comes back
        // as 0x04380780.
        int size = GlTest2Renderer.getApplicationDisplaySize(0);
        renderer.onSurfaceChanged(null, size >> 16, size & 0xffff);
        int frames = 0;
        for (; frames < 5; frames++) {
            // Robolectric's clock stands still unless moved: one frame's time passes.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            renderer.onDrawFrame(null);
        }
        System.out.println("screen " + (size >> 16) + "x" + (size & 0xffff)
                + ", view " + activity.ScreenSize.x + "x" + activity.ScreenSize.y
                + ", unique id " + GlTest2Renderer.getUniqueID(0)
                + ", game active " + renderer.isGameActive()
                + ", frames run " + frames);
    }
}
