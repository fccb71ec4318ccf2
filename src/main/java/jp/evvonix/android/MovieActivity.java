package jp.evvonix.android;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays the movie file named by the FILENAME extra full screen and closes when it ends, fails or
 * the user backs out, clearing GlTest2Activity.isPlayMovie; also when it is finished from outside.
 */
public class MovieActivity extends Activity {
    /**
     * Set by end(); it tells onDestroy that the flag was already cleared.
     */
    private boolean m_ended;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // アプリ名を消す
        GlTest2Activity.setLayoutFullScreen(this);
        GlTest2Activity.setFullScreen(this);            // フルスクリーン化

        FrameLayout fl = new FrameLayout(this);
        fl.setBackgroundColor(Color.BLACK);
        setContentView(fl);

        VideoView vv = new VideoView(this);
        fl.addView(vv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                end();          // 再生終了
            }
        });
        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                end();          // 再生失敗
                // Returning true marks the error as handled, so no completion callback follows and
                // end() runs once.
                return true;
            }
        });
        vv.setVideoPath(getIntent().getStringExtra("FILENAME"));
        vv.start();
    }

    @Override
    public void onBackPressed() {
        // This does not call super, because end() clears the flag and finishes the activity
        // itself.
        end();
    }

    // Finished from outside (singleTask GlTest2Activity brought forward) without end(). A movie
    // started after end() has set the flag again, so it is left alone then.
    @Override
    protected void onDestroy() {
        // A destroy that isn't finishing, such as for a configuration change, leaves the flag set.
        if (isFinishing() && !m_ended) {
            GlTest2Activity.isPlayMovie = false;
        }
        super.onDestroy();
    }

    private void end() {
        // Set before finish(), so the onDestroy that follows sees it.
        m_ended = true;
        GlTest2Activity.isPlayMovie = false;
        finish();
    }
}
