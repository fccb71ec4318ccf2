/*
 * Hands touches and window insets from the view to the renderer it creates in its constructor.
 * Until the renderer sets s_touch_set_ok_flag, touches are swallowed and dropped. Each touch
 * reaches the renderer as a pointer id, position and status code. Down and up report only the
 * pointer that changed, while move and cancel report every pointer. Display cutout and rounded
 * corners go to the renderer before the default inset handling runs.
 */
package jp.evvonix.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowInsets;

/**
 * The game's GL view: owns the renderer and hands it touches and the window insets.
 */
public class TouchSurfaceView extends GLSurfaceView2
{
    // タッチテーブルが出来てからタッチを渡す（レンダラーが立てる）
    public static boolean s_touch_set_ok_flag = false;

    public GlTest2Renderer mRenderer;

    public TouchSurfaceView(Context context)
    {
        super(context);
        mRenderer = new GlTest2Renderer(context);
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void setGlRenderFocusChangeEventListener(GlTest2Renderer.GLRenderFocusChangeEventListener listener)
    {
        mRenderer.setGlRenderFocusChangeEventListener(listener);
    }

    // status: 1 タッチ / 2 スライド / 3 リリース / 4 キャンセル
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches arriving before the flag is set are dropped, not queued, yet still reported as
        // consumed.
        if (!s_touch_set_ok_flag) {
            return true;
        }
        int action = event.getActionMasked();
        // The action index names the pointer that went down or up; it is only used by those two
        // cases.
        int index = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                touchSet(event, index, 1);
                break;
            case MotionEvent.ACTION_MOVE:
                // One move event carries all active pointers, so two fingers give two status-2
                // calls.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    touchSet(event, i, 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchSet(event, index, 3);
                break;
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    touchSet(event, i, 4);
                }
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    private void touchSet(MotionEvent event, int index, int status)
    {
        // The pointer id, unlike the index, stays the same for a finger while other fingers lift,
        // so the renderer can match later events to it.
        mRenderer.TouchSet(event.getPointerId(index), event.getX(index), event.getY(index), status);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        mRenderer.updateDisplayCutout(insets.getDisplayCutout());
        mRenderer.updateDisplayRoundedCorner(insets);
        return super.onApplyWindowInsets(insets);
    }
}
