package jp.evvonix.android;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the game as the program does and plays the GL thread's part. */
final class GameTestSupport
{
    private GameTestSupport() {}

    /** Launches GlTest2Activity (onCreate to onResume) and creates the GL surface. */
    static ActivityController<GlTest2Activity> launch()
    {
        // setup() covers onCreate to onResume only, so the surface is created by hand before any
        // frame is drawn.
        ActivityController<GlTest2Activity> controller = Robolectric.buildActivity(GlTest2Activity.class).setup();
        controller.get().getTouchSurfaceView().mRenderer.onSurfaceCreated(null, null);
        return controller;
    }

    static GlTest2Activity start()
    {
        return launch().get();
    }

    /** One frame as the GL thread runs it; Robolectric's clock only moves when told to. */
    static void frame(GlTest2Activity activity)
    {
        // Each frame moves the clock 50 ms, so timers due in that time run before the draw.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        activity.getTouchSurfaceView().mRenderer.onDrawFrame(null);
    }

    /** Waits (bounded) for worker threads, running what they posted to the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException
    {
        // At most 1000 tries of 10 ms, about ten seconds, before giving up.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Checked again so that a timeout fails the test rather than returning quietly.
        assertTrue(done.getAsBoolean());
    }
}
