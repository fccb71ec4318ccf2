/*
 * Drives the renderer's static web-view calls, which act on the UnityWebview held in m_webView.
 * Covered are opening a URL or HTML, a close button whose click and the back key become an event
 * the engine reads once on the next frame, scaling, translation and hiding, links kept for the
 * engine, and messages the page pushes from another thread. The last test uses UnityWebview
 * directly to reopen a page and hand it to another activity. closeWebView runs after each test so
 * that no view carries over.
 */
package jp.evvonix.android;

import static jp.evvonix.android.GlTest2Renderer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ires.unity.webview.UnityWebview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web view, with the back key's web-view part, as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest
{
    private static WebView webView()
    {
        // The WebView is the first child of the holder frame layout.
        return (WebView) m_webView.m_frameLayout.getChildAt(0);
    }

    @After
    public void tearDown()
    {
        closeWebView();
    }

    @Test
    public void openCloseButtonBackKeyAndTransforms()
    {
        GlTest2Activity activity = GameTestSupport.start();
        // Position 10,20 and size 200x100. The last argument sets the text scale, where 1.5 gives
        // a text zoom of 150, as the next test shows.
        openWebView("http://127.0.0.1:1/p.html", null, 10, 20, 200, 100, 1.5f);
        assertTrue(isWebView());
        assertEquals("http://127.0.0.1:1/p.html", shadowOf(webView()).getLastLoadedUrl());

        // a click reaches the engine once, on the next frame
        createWebViewCloseButton(0, 0, 40, 40);
        // performClick returns true only when a click listener handled the click.
        assertTrue(m_webView.m_closeFrameLayout.getChildAt(0).performClick());
        assertTrue(m_webView.isCloseButtonClicked());
        // The frame hands the click to the engine and resets the flag, so the engine reads it
        // once.
        GameTestSupport.frame(activity);
        assertFalse(m_webView.isCloseButtonClicked());
        // the back key, with a close button, gives the same event instead of the engine's back key
        GlTest2Activity.resetTouchBackKey();
        // With a close button present, the back press becomes a close-button click and the
        // engine's back key stays unset.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(m_webView.isCloseButtonClicked());
        assertFalse(getTouchBackKey());
        GameTestSupport.frame(activity);
        assertFalse(m_webView.isCloseButtonClicked());

        View frame = m_webView.m_frameLayout;
        setScaleWebView(2f, 3f);
        setTranslateWebView(5, 6);
        // setScaleWebView(2, 3) gives scaleY 3, and setTranslateWebView(5, 6) gives translationX
        // 5.
        assertEquals(3f, frame.getScaleY(), 0f);
        assertEquals(5f, frame.getTranslationX(), 0f);
        setHideWebView(true);
        hideWebViewCloseButton(true);
        // While hidden the frame is GONE, and isWebView reports false.
        assertFalse(isWebView());
        assertEquals(View.GONE, frame.getVisibility());
        assertTrue(isWebViewCloseButtonHide());
        setHideWebView(false);
        hideWebViewCloseButton(false);
        assertTrue(isWebView());
        assertFalse(isWebViewCloseButtonHide());

        closeWebView();                    // the engine's answer to the close event
        assertFalse(isWebView());
        assertFalse(isWebViewCloseButton());
        // closeWebView detaches the frame from its parent.
        assertNull(frame.getParent());
    }

    @Test
    public void htmlLinksAndMessages() throws Exception
    {
        GameTestSupport.start();
        // An empty URL loads the HTML instead. A fragment is wrapped in html, head and body, while
        // text starting with an html tag is loaded unchanged.
        openWebView("", "<p>hi</p>", 0, 0, 100, 100, 1f);   // a fragment is wrapped in a page
        String page = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<html><head>") && page.endsWith("<p>hi</p></body></html>"));
        closeWebView();
        openWebView("", "<html>x</html>", 0, 0, 100, 100, 1.5f);
        assertEquals("<html>x</html>", shadowOf(webView()).getLastLoadDataWithBaseURL().data);

        // the page's font scale holds however often a page finishes loading
        WebView view = webView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, "about:blank");
        client.onPageFinished(view, "about:blank");
        // The text zoom is the scale times 100: 1.5 gives 150, and repeated onPageFinished calls
        // leave it there.
        assertEquals(150, view.getSettings().getTextZoom());

        // replay-data and .bin links are kept for the engine and read once; other pages are not
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:1/x/rpdata_dl?id=7"));
        assertTrue(isGotURLWebView());
        assertEquals("http://127.0.0.1:1/x/rpdata_dl?id=7", getLinkURLWebView());
        // Reading the link clears it, so a second read gives null.
        assertNull(getLinkURLWebView());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:1/r.bin"));
        assertEquals("http://127.0.0.1:1/r.bin", getLinkURLWebView());
        // An ordinary page is not stored, so the link stays empty.
        client.shouldOverrideUrlLoading(view, "http://127.0.0.1:1/p.html");
        assertNull(getLinkURLWebView());
        // setURLWebView stores a pending link directly, read the same way as an intercepted one.
        setURLWebView("http://127.0.0.1:1/s.bin");
        assertEquals("http://127.0.0.1:1/s.bin", getLinkURLWebView());

        // no page message gives null; one the page pushes (on another thread) is read
        assertNull(getPollWebViewMessage());
        // The page's bridge object, registered under UnityWebview.javaScriptInterface, is called
        // from a separate thread, as a page would call it.
        UnityWebview.MyQueueManager queue = (UnityWebview.MyQueueManager)
                shadowOf(view).getJavascriptInterface(UnityWebview.javaScriptInterface);
        Thread js = new Thread(() -> queue.pushMessage("hello"));
        js.start();
        String msg = null;
        // Polls up to 1000 times, 5 ms apart, which is about 5 s, until the message appears.
        for (int i = 0; i < 1000 && msg == null; i++, Thread.sleep(5)) {
            msg = getPollWebViewMessage();
        }
        assertEquals("hello", msg);
        js.join(5000);
    }

    @Test
    public void reopensAndMovesToAnotherActivity()
    {
        GlTest2Activity activity = GameTestSupport.start();
        UnityWebview w = UnityWebview.createObject();
        // setInstance binds the view to the activity before openURL, and it is repeated before the
        // reopen after closeURL.
        w.setInstance(w, activity);
        w.openURL("http://127.0.0.1:1/p.html", "", 10, 20, 200, 100, 1, "", false, 1f, activity);
        w.closeURL(activity);
        w.setInstance(w, activity);
        w.openURL("http://127.0.0.1:1/q.html", "", 10, 20, 200, 100, 1, "", false, 1f, activity);
        assertTrue(w.isWebView());
        assertNotNull(w.m_frameLayout.getParent());
        w.createCloseButton(5, 6, 40, 30, activity);

        // handed on to another activity, the page and its close button keep their place and size
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Rebinding to another activity moves the page, whose layout must keep its size and
        // margins.
        w.setInstance(w, other);
        assertLayout(w.m_frameLayout.getChildAt(0), 200, 100, 10, 20);
        assertLayout(w.m_closeFrameLayout.getChildAt(0), 40, 30, 5, 6);
        w.closeURL(other);
    }

    private static void assertLayout(View v, int width, int height, int x, int y)
    {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        // Width, height, left and top margins match the open call, and the right and bottom
        // margins are zero.
        assertArrayEquals(new int[] {width, height, x, y, 0, 0},
                new int[] {lp.width, lp.height, lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin});
    }
}
