/*
 * Checks the movie path: isMovieExist puts the movie file in the app's files directory, and
 * MoviePlay sets the static play flag and asks for a MovieActivity with the movie id as an extra.
 * The play helper takes that recorded intent and builds the activity from it. Completion, a
 * playback error, back and an outside finish followed by destroy each clear the flag. The flag is
 * shared by every MovieActivity, so the test runs its cases in order and checks that a late
 * destroy of an older screen leaves a newer movie's flag alone.
 */
package jp.evvonix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** Movie: isMovieExist, MoviePlay -> MovieActivity -> isPlayMovie. */
@RunWith(RobolectricTestRunner.class)
public class MovieTest
{
    /** MoviePlay as the engine calls it; returns the started MovieActivity. */
    private static ActivityController<MovieActivity> play(int id)
    {
        // The flag is set at once, before any MovieActivity exists.
        GlTest2Renderer.MoviePlay(id);
        assertTrue(GlTest2Renderer.isPlayMovie());
        // Robolectric records started activities rather than running them, and this call takes the
        // intent off that record, so each play consumes exactly one intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("ID", 0));
        return Robolectric.buildActivity(MovieActivity.class, intent).setup();
    }

    private static ShadowVideoView video(MovieActivity movie)
    {
        ViewGroup content = movie.findViewById(android.R.id.content);
        // The test reaches the VideoView as the first child of the first child of the content
        // view.
        return shadowOf((VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0));
    }

    @Test
    public void movieIsCopiedPlayedAndEnds() throws Exception
    {
        GlTest2Activity game = GameTestSupport.start();
        File file = new File(game.getFilesDir(), "resource/sf4_online.mp4");
        // Deleting the file first makes isMovieExist write it again, and the "mp4-test" contents
        // show it was written.
        file.delete();
        assertTrue(GlTest2Renderer.isMovieExist());
        assertEquals("mp4-test", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        MovieActivity movie = play(1).get();
        ShadowVideoView vv = video(movie);
        assertEquals(file.getPath(), vv.getVideoPath());
        // START shows that playback already began while the activity was being set up.
        assertEquals(ShadowVideoView.START, vv.getCurrentVideoState());
        assertTrue(GlTest2Renderer.isPlayMovie());
        vv.getOnCompletionListener().onCompletion(null);
        assertFalse(GlTest2Renderer.isPlayMovie());
        assertTrue(movie.isFinishing());

        // A failed playback and backing out end it too.
        movie = play(2).get();
        // An error with what 1 and extra 0 takes the same way out as a completed playback.
        video(movie).getOnErrorListener().onError(null, 1, 0);
        assertFalse(GlTest2Renderer.isPlayMovie());
        assertTrue(movie.isFinishing());
        ActivityController<MovieActivity> ended = play(3);
        ended.get().onBackPressed();
        assertFalse(GlTest2Renderer.isPlayMovie());
        assertTrue(ended.get().isFinishing());

        // Finished from outside (the game brought forward): destroyed without completion or back.
        ActivityController<MovieActivity> outside = play(4);
        // the ended screen's late destroy leaves the new movie's flag alone
        ended.pause().stop().destroy();
        // Activity 3 had already ended, so its destroy must not clear the flag that play(4) set.
        assertTrue(GlTest2Renderer.isPlayMovie());
        outside.get().finish();
        // Here the destroy follows finish without completion or back, and it alone clears the
        // flag.
        outside.pause().stop().destroy();
        assertFalse(GlTest2Renderer.isPlayMovie());
    }
}
