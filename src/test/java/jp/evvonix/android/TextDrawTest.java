/*
 * Checks the renderer's text path. TextInit creates and uploads the text texture, GetTextWidth and
 * GetTextHeight measure, TextSizeGet packs both, and TextDraw paints on the static canvas between
 * TextBegin and TextEnd. A GL10 proxy placed in the renderer's static s_gl records each GL call.
 * The finally block resets s_gl to null so that later tests do not see the proxy.
 */
package jp.evvonix.android;

import static jp.evvonix.android.GlTest2Renderer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

/** Text measured and drawn into the text texture (legacy graphics: no font metrics here). */
@RunWith(RobolectricTestRunner.class)
public class TextDrawTest
{
    @Test
    public void textIsMeasuredDrawnAndUploaded()
    {
        GameTestSupport.start();
        List<String> gl = new ArrayList<>();
        // Each call is logged as its method name followed by Arrays.toString of its arguments, for
        // example "glBindTexture[<target>, <id>]", and it returns null.
        ReflectionHelpers.setStaticField(GlTest2Renderer.class, "s_gl", Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class}, (p, m, args) -> { gl.add(m.getName() + Arrays.toString(args)); return null; }));
        try {
            TextInit(64, 32);
            assertEquals(2234, getTextTexId());
            assertTrue(gl.toString(), gl.contains("glBindTexture[" + GL10.GL_TEXTURE_2D + ", 2234]"));   // uploaded at init

            int w2 = GetTextWidth("ab", 20);
            assertTrue(w2 > 0 && GetTextWidth("abcd", 20) > w2);
            // Width goes into the upper 16 bits and height into the lower 16. For example, width
            // 40 and height 24 pack to (40 << 16) | 24 = 2621464.
            assertEquals((GetTextWidth("abcd", 24) << 16) | GetTextHeight("abcd", 24),
                    TextSizeGet("abcd", 24));

            gl.clear();
            TextBegin(0);
            // The paint is checked after the draw. Its colour 0x80FF0000 shows that 255 is red and
            // 128 is alpha, and its text scale is back to 1 although 1.5 was passed.
            TextDraw("Hi", 2, 3, 255, 0, 0, 128, 20, 1.5f, 0f);
            ShadowCanvas c = shadowOf((Canvas) ReflectionHelpers.getStaticField(GlTest2Renderer.class, "s_canvas0"));
            ShadowCanvas.TextHistoryEvent e = c.getDrawnTextEvent(c.getTextHistoryCount() - 1);
            assertEquals("Hi", e.text);
            assertEquals(2f, e.x, 0f);
            assertEquals(0x80FF0000, e.paint.getColor());
            assertEquals(1f, e.paint.getTextScaleX(), 0f);   // scale only for this draw
            TextEnd(0);
            // TextEnd binds the text texture before any other GL call, then sets linear filtering.
            assertEquals("glBindTexture[" + GL10.GL_TEXTURE_2D + ", 2234]", gl.get(0));
            assertTrue(gl.contains("glTexParameterf[" + GL10.GL_TEXTURE_2D + ", " + GL10.GL_TEXTURE_MIN_FILTER + ", " + (float) GL10.GL_LINEAR + "]"));
        } finally {
            ReflectionHelpers.setStaticField(GlTest2Renderer.class, "s_gl", null);
        }
    }
}
