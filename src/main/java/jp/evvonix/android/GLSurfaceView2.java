/*
 * Keeps the renderer passed to setRenderer so that onWindowFocusChanged can forward each focus
 * change to it.
 */
package jp.evvonix.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * GLSurfaceView whose renderer also hears window focus changes, on the UI thread.
 */
public class GLSurfaceView2 extends GLSurfaceView
{
    public interface Renderer extends GLSurfaceView.Renderer
    {
        void onFocusChanged(boolean hasWindowFocus);
    }

    private Renderer m_renderer;

    public GLSurfaceView2(Context context)
    {
        super(context);
    }

    /**
     * Overloads the base method with the narrower type. A renderer whose static type is only
     * GLSurfaceView.Renderer goes to the base method and is not kept, so it hears no focus
     * changes.
     */
    public void setRenderer(Renderer renderer)
    {
        m_renderer = renderer;
        super.setRenderer(renderer);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus can change before setRenderer is called, while m_renderer is still null.
        if (m_renderer != null) {
            m_renderer.onFocusChanged(hasWindowFocus);
        }
    }
}
