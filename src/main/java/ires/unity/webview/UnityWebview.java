/*
 * Embeds an Android WebView, a loading spinner and an image close button over an activity, in
 * three transparent full-screen layers, and lets an outside caller drive them through method calls
 * and polled flags. setInstance must run first for an activity, because it builds the layers that
 * openURL and createCloseButton add their views to. Every view change is posted to the activity's
 * UI thread. The caller reads load end, errors, captured download links, button clicks and page
 * messages from fields written by MyWebViewClient, the click listener and MyQueueManager. closeURL
 * and deleteCloseButton take the views down, and the stored geometry lets setInstance re-add open
 * views to a new activity.
 */
package ires.unity.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;
import java.util.concurrent.SynchronousQueue;

import jp.co.melvinor.sf4ce.R;
import jp.evvonix.android.DebugLog;
import jp.evvonix.android.GlTest2Activity;

/**
 * Each instance holds one embedded page: its current views, their geometry, and the client whose
 * flags the polling methods return.
 */
public class UnityWebview {
    /**
     * Bridge object that the page sees under javaScriptInterface; getPollWebViewMessage takes the
     * messages the page pushes through it.
     */
    MyQueueManager							m_queue = new MyQueueManager();
    ProgressBar								m_progressbar = null;
    /**
     * Created with the instance, so the flag getters and openURL's resets work before any page is
     * opened; openURL attaches whichever client is current when its UI task runs.
     */
    MyWebViewClient							m_client = new MyWebViewClient();
    /**
     * Null means no page is open: openURL returns early while it is set, and most other calls
     * return early while it is null. It is assigned and cleared only inside UI-thread tasks, so a
     * check on the caller's thread can run before a queued openURL or closeURL has finished.
     */
    WebView									m_webview = null;
    public FrameLayout m_frameLayout = null;
    public FrameLayout m_progressLayout = null;

    /**
     * Set only when openURL gets inline HTML; onPageFinished then applies fontScale as the text
     * zoom.
     */
    public boolean bChangeFont = false;
    public float fontScale = 1.0f;

    /**
     * Values for openURL's in_gpu_render_type: ON sets the window's hardware-acceleration flag,
     * OFF gives the webview a software layer, and DEFAULT leaves both as they are.
     */
    public static final int GPU_RENDER_TYPE_OFF = 0;
    public static final int GPU_RENDER_TYPE_ON = 1;
    public static final int GPU_RENDER_TYPE_DEFAULT = 2;

    private static final String TAG = "WEBVIEW";
    /**
     * Name under which page scripts reach m_queue; openURL reads it when it registers the bridge,
     * so a change affects only pages opened afterwards.
     */
    public static String javaScriptInterface = "UnityInterface";
    /**
     * Static, so every instance shares it; onPageFinished sets it to the last finished URL and
     * getURL returns it.
     */
    private static String m_NowOpenURL = "";

    /**
     * Webview size and margins from the last openURL, kept so setInstance can add the same view to
     * a new activity's layer.
     */
    int width;
    int height;
    int posx;
    int posy = 0;

    float scale = 1.0f;

    /**
     * Identify the activity whose layers are currently built; setInstance skips the rebuild when
     * both match, and closeURL resets the hash to -1 to force one.
     */
    int currentActivityHashCode = -1;
    int currentActivityTaskID = -1;

    int gpu_render_type = GPU_RENDER_TYPE_OFF;
    
    /**
     * Rebuilds the view layers for activity unless the same activity, with the same hash code and
     * task ID, was seen last. On the UI thread it first takes the webview, spinner and close
     * button out of their layers and the layers out of their parents, because a view that still
     * has a parent cannot be added elsewhere. It then adds three new layers in the order webview,
     * spinner, close button. Later layers draw on top, so the button stays above the page. Finally
     * it re-adds any surviving webview and close button with their stored geometry.
     */
    public void setInstance(Object instance , final Activity activity) {
        // The identity check and the stored IDs use target, the cast instance argument, while the
        // UI task works on this object's views.
        final UnityWebview target = (UnityWebview)instance;
        if(target.currentActivityHashCode == activity.hashCode() && target.currentActivityTaskID == activity.getTaskId()) {
            return;
        }
        
        // Recorded before the UI task runs, so a second call for the same activity returns at once
        // even while the rebuild is still queued.
        target.currentActivityHashCode = activity.hashCode();
        target.currentActivityTaskID = activity.getTaskId();
        activity.runOnUiThread(new Runnable() {			
            @Override
            public void run() {
                if(m_frameLayout != null && m_webview != null) {
                    m_frameLayout.removeView(m_webview);
                }
                
                if(m_progressLayout != null && m_progressbar != null) {
                    m_progressLayout.removeView(m_progressbar);
                }

                if(m_closeFrameLayout != null && m_closeButton != null) {
                    m_closeFrameLayout.removeView(m_closeButton);
                }

                if(m_progressLayout != null) {
                    ViewGroup p = (ViewGroup)m_progressLayout.getParent();
                    if(p != null) {
                        p.removeView(m_progressLayout);
                    }
                }

                if(m_closeFrameLayout != null) {
                    ViewGroup p = (ViewGroup)m_closeFrameLayout.getParent();
                    if(p != null) {
                        p.removeView(m_closeFrameLayout);
                    }
                }

                if(m_frameLayout != null) {
                    ViewGroup p = (ViewGroup)m_frameLayout.getParent();
                    if(p != null) {
                        p.removeView(m_frameLayout);
                    }
                }
                
                
                
                // Dropping the old layers makes each check below build a fresh one attached to
                // this activity.
                m_frameLayout = null;
                m_progressLayout = null;
                m_progressbar = null;
                m_closeFrameLayout = null;
                
                if(m_frameLayout == null){
                    m_frameLayout = new FrameLayout(activity);
                    activity.addContentView(m_frameLayout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));

                    m_frameLayout.setFocusable(true);
                    m_frameLayout.setFocusableInTouchMode(true);
                    m_frameLayout.requestFocus();
                    m_frameLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                
                if(m_progressLayout == null) {
                    m_progressLayout = new FrameLayout(activity);
                    activity.addContentView(m_progressLayout, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.FILL_PARENT));
                    m_progressLayout.setVisibility(View.VISIBLE);
                    m_progressLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                
                if(m_progressbar == null) {
                    // Created invisible; openURL shows it, and onPageStarted and onPageFinished
                    // switch it while pages load.
                    m_progressbar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
                    m_progressbar.setVisibility(View.INVISIBLE);
                    m_progressLayout.addView(m_progressbar);
                }

                if(m_closeFrameLayout == null) {
                    m_closeFrameLayout = new FrameLayout(activity);
                    activity.addContentView(m_closeFrameLayout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));
                    m_closeFrameLayout.setVisibility(View.VISIBLE);
                    m_closeFrameLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                
                // A webview still open from an earlier activity moves across with the size from
                // openURL. For example, w 300, h 400, x 10 and y 20 give a 300 by 400 view whose
                // top-left corner sits 10 px right and 20 px down in the layer.
                if(m_webview != null) {
                    
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        target.width, height, Gravity.NO_GRAVITY);
                    lp.setMargins(posx, posy, 0, 0);
                    m_frameLayout.addView(m_webview, lp);
                    
                    // The spinner layer shrinks to its content and centers, so it does not cover
                    // the page.
                    FrameLayout.LayoutParams lpprogress = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    m_progressLayout.setLayoutParams(lpprogress);

                    m_webview.setFocusable(true);
                    m_webview.setFocusableInTouchMode(true);
                    
                }

                // Uses the geometry saved by createCloseButton, so the button keeps its place in
                // the new activity.
                if(m_closeButton != null) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            cbWidth, cbHeight, Gravity.NO_GRAVITY);
                    lp.setMargins(cbPosx, cbPosy, 0, 0);
                    m_closeFrameLayout.addView(m_closeButton, lp);
                }

                
            }
        });            
    }
    
    /**
     * Returns a new instance with no page open; the caller then passes it to setInstance.
     */
    public static UnityWebview createObject() {
        UnityWebview unityWebview = new UnityWebview();
        unityWebview.m_webview = null;
        return unityWebview;
    }
    
    /**
     * Replaces the client and so resets all its flags; a page already open keeps sending callbacks
     * to the client it was given.
     */
    public void createClient() {
        m_client = new MyWebViewClient();
    }
    
    /**
     * Returns the next message a page pushed through MyQueueManager, or null when none is waiting.
     * With a SynchronousQueue, poll succeeds only while a pushMessage call is blocked waiting to
     * hand over its message.
     */
    public String getPollWebViewMessage() {
        return m_queue.m_messageQueue.poll();
    }
    
    /**
     * True once the client has captured a download link or setLinkURL has set one, until
     * getLinkURL reads it.
     */
    public boolean isGotURL() {
        if (m_client != null) {
            return m_client.m_bGotURL; }
        return false;
    }
    
    /**
     * Hands over the captured link once: the flag and the stored URL are cleared, so a second call
     * returns null until another link is captured. With no client it returns an empty string.
     */
    public String getLinkURL() {
        String url;
        if (m_client != null) {
            url = m_client.m_pLinkURL;
            m_client.m_bGotURL = false;
            m_client.m_pLinkURL = null;
            return url; }
        return "";
    }
    
    /**
     * Lets the caller put a link in the same slot the client fills; null or empty URLs are
     * ignored.
     */
    public void setLinkURL(String url) {
        if (url != null && url.length() > 0) {
            if (m_client != null) {
                DebugLog.d(TAG, "setLinkURL:" + url);
                m_client.m_bGotURL = true;
                m_client.m_pLinkURL = url; } }
    }
    
    /**
     * Opens a page unless one is already open. The flags are reset on the calling thread before
     * the UI task is posted, so isLoadEnd reads false right after this returns, even though
     * loading has not started. The UI task expects setInstance to have built m_frameLayout,
     * m_progressLayout and m_progressbar. Inline html takes priority over url; otherwise an empty
     * postData gives a GET and any other value a POST of postData's bytes.
     */
    public void openURL(String url, String html, int x, int y, int w, int h, int in_gpu_render_type, String postData, boolean cookie_delete, float fontScale, Activity activity) {
        if(m_webview != null) {
            return;
        }
        
        DebugLog.d(TAG, "WebView openURL:" + url + " html:" + html + " x:"+x+" y:"+y+" w:"+w+" h:"+h);
        bChangeFont = false;
        this.fontScale = 1.0f;
        // fontScale is used only for inline HTML; URL loads always keep 1.0 and bChangeFont false.
        if (html != null && html.length() > 0) {
            bChangeFont = true;
            this.fontScale = fontScale; }
        
        scale = 1.0f;
        // scale is 1, so the offsets equal x and y; they are kept as locals for the UI task.
        int _offsetx = (int)( x*1.0f);
        int _offsety = (int)( y*1.0f);

        width = w;
        height = h;
        posx = x;
        posy = y;
        
        m_client.m_isEnd = false;
        m_client.m_isError = false;
        m_client.m_isGoBack = false;
        m_client.m_isClose = false;

        m_client.m_bGotURL = false;
        m_client.m_pLinkURL = null;
        // Values other than ON and OFF, such as DEFAULT, leave the rendering mode untouched.
        gpu_render_type = in_gpu_render_type;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new page starts shown, whatever an earlier hideView set.
                hideViewFlag = false;
                m_webview = new WebView(activity);
                SetWebSettingsDefault(m_webview);
                m_webview.setVisibility(View.VISIBLE);
                m_webview.setWebViewClient(m_client);
                // Registered before the load call, so the bridge is in place when the page's
                // scripts run.
                m_webview.addJavascriptInterface(m_queue, javaScriptInterface);
                
                if(html.isEmpty()){
                    if(postData.isEmpty()){
                        m_webview.loadUrl(url);
                    }
                    else{
                        // The body is postData's bytes in the platform default charset; no form
                        // encoding is added here.
                        m_webview.postUrl(url, postData.getBytes());
                    }
                }else{
                    // With a null base URL the inline page is treated as about:blank, so relative
                    // links in it have nothing to resolve against.
                    m_webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                }
                m_webview.setBackgroundColor(Color.BLACK);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        w, h, Gravity.NO_GRAVITY);
                lp.setMargins(_offsetx, _offsety, 0, 0);

                // Undoes any setScale left on the shared layer by an earlier page.
                m_frameLayout.setScaleX(scale);
                m_frameLayout.setScaleY(scale);
                
                m_frameLayout.addView(m_webview, lp);
                m_webview.setFocusable(true);
                m_webview.setFocusableInTouchMode(true);
                m_webview.requestFocus();
                m_webview.requestFocusFromTouch();
                m_webview.setDefaultFocusHighlightEnabled(false);
                
                FrameLayout.LayoutParams lpprogress = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                m_progressLayout.setLayoutParams(lpprogress);
                // Shown at once; onPageStarted and onPageFinished take over from the first load
                // callback.
                m_progressbar.setVisibility(View.VISIBLE);
                if(gpu_render_type == GPU_RENDER_TYPE_ON)
                {
                    setHardwareAccelerationOn(activity);
                }
                else if(gpu_render_type == GPU_RENDER_TYPE_OFF){
                    setHardwareAccelerationOff();
                }

                // clearCookie removes the cookies of every site the WebView holds, not only those
                // of this page.
                if(cookie_delete) {
                    clearCookie();
                }
            }
        });

    }
    /**
     * Enables JavaScript and DOM storage, which the bridge and page scripts need, turns zoom off
     * and allows file access.
     */
    private void SetWebSettingsDefault(WebView webView ) {
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        SetWebViewSettingsCacheMode(webView);
        webView.getSettings().setAllowFileAccess(true);
    }
    /**
     * From Build.VERSION_CODES.R on, the cache mode is not set and the WebView default stays;
     * earlier versions get LOAD_DEFAULT explicitly.
     */
    private void SetWebViewSettingsCacheMode(WebView webView ) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
            return;
        }
        
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

    }

    /**
     * Tears the page down on the UI thread. The webview leaves its layer before it is destroyed,
     * after its form data, history and cache, disk files included, are cleared. The spinner and
     * close button are removed and nulled, and all three layers are taken off the activity.
     * m_frameLayout keeps its reference, but setInstance replaces it.
     */
    public void closeURL(Activity activity) {
        if(m_webview == null) {
            return;
        }
        
        // Pending hide requests are dropped, so the next page and button start visible.
        hideViewFlag = false;
        hideButtonFlag = false;
        // the views are taken off the activity below, so the next setInstance builds them again
        currentActivityHashCode = -1;
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_frameLayout.removeView(m_webview);
                m_webview.clearFormData();
                m_webview.clearHistory();
                m_webview.clearCache(true);

                m_webview.destroy();
                m_webview = null;
                m_progressbar.setVisibility(View.INVISIBLE);

                if (m_progressLayout != null) {
                    if (m_progressbar != null) {
                        m_progressLayout.removeView(m_progressbar);
                        m_progressbar = null;
                    }
                    ViewGroup p = (ViewGroup) m_progressLayout.getParent();
                    if (p != null) {
                        p.removeView(m_progressLayout);
                    }
                }

                if (m_closeFrameLayout != null) {
                    if (m_closeButton != null) {
                        m_closeFrameLayout.removeView(m_closeButton);
                        m_closeButton = null;
                    }
                    ViewGroup p = (ViewGroup) m_closeFrameLayout.getParent();
                    if (p != null) {
                        p.removeView(m_closeFrameLayout);
                    }
                }

                if (m_frameLayout != null) {
                    ViewGroup p = (ViewGroup) m_frameLayout.getParent();
                    if (p != null) {
                        p.removeView(m_frameLayout);
                    }
                }
            }
        });
    }
    /**
     * Loads another URL in the open page, with the same GET or POST choice as openURL, and does
     * nothing when no page is open. The client flags are not reset here; onPageStarted resets
     * m_isEnd when the load begins.
     */
    public void openURL2(String url, String postData, Activity activity) {
        if(m_webview == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (postData.isEmpty()){
                    m_webview.loadUrl(url);
                }
                else {
                    m_webview.postUrl(url, postData.getBytes());
                }
            }
        });


    }
    
    /**
     * Reads the flag that onPageFinished and load errors set and onPageStarted clears.
     */
    public boolean isLoadEnd() { 
        if (m_client == null) {
            return true; //なければ終わってるのでtrue
        }
        return m_client.m_isEnd;
    }

    /**
     * True when the last finished page had history to go back to, as onPageFinished records from
     * canGoBack.
     */
    public boolean isBack() { 
        if (m_client == null) {
            return false;
        }
        return m_client.m_isGoBack;
    }
    
    public boolean isClose() { 
        if (m_client == null) {
            return false;
        }
        return m_client.m_isClose;
    }

    /**
     * Steps the page back one history entry on the UI thread when the webview has one; otherwise
     * does nothing.
     */
    public void isGoBack(Activity activity) {
        if(m_webview == null) {
            return;
        }
        
        activity.runOnUiThread(new Runnable() {			
            @Override
            public void run() {
                if (m_webview.canGoBack()) {
                    m_webview.goBack();
                }
            }
        });
    }
    
    /**
     * m_isError stays true once set and only openURL clears it, so it covers every page loaded
     * since the last open.
     */
    public boolean isWebViewError() {
        if (m_client == null) {
            return false;
        }
        return m_client.m_isError;
    }

    /**
     * openURL and closeURL clear hideViewFlag, while hideViewCache changes only in hideView and
     * keeps the last value passed to it.
     */
    boolean hideViewFlag = false;
    boolean hideViewCache = false;
    public boolean getHideViewFlag() { return hideViewFlag; }
    public boolean getHideViewCache() { return hideViewCache; }
    /**
     * Records the request even with no page open, then on the UI thread hides or shows the layer
     * and the webview together. Hiding also calls the page's closeInputField() script; showing
     * gives focus back to the layer and the webview. Exceptions in the UI task are swallowed.
     */
    public void hideView(boolean flag, Activity activity) {
        
        DebugLog.d(TAG, "hideView:"+flag +" webview:"+(m_webview != null));
        hideViewFlag = flag;
        hideViewCache = flag;
        if(m_webview == null) {
            return;
        }
        
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(m_webview != null) {
                    try{
                        if(flag) {
                            if(m_frameLayout != null) {
                                m_frameLayout.setVisibility(View.GONE);
                            }
                            m_webview.setVisibility(View.GONE);
                            m_webview.evaluateJavascript("closeInputField();", null);
                        }
                        else {
                            if(m_frameLayout != null) {
                                m_frameLayout.setVisibility(View.VISIBLE);
                                m_frameLayout.requestFocus();
                            }
                            m_webview.setVisibility(View.VISIBLE);
                            m_webview.requestFocus();
                        }
                    }
                    catch(Exception e){
                        
                    }
                }
            }
        });
    }

    /**
     * True only while a page is open and the webview is not GONE; hideView(true) makes it false.
     */
    public boolean isWebView() {
        if(m_webview == null) {
            return false;
        }
        return (m_webview.getVisibility() != View.GONE);

    }

    /**
     * Clears the resource cache, disk files included, without closing the page.
     */
    public void clearWebViewCache(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(m_webview != null) {
                        m_webview.clearCache(true);
                    }
                }
                catch(Exception e){
                }
            }
        });
    }

    /**
     * Runs the page's own backView() script through a javascript: URL; nothing happens when no
     * page is open.
     */
    public void backView(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(m_webview != null) {
                        m_webview.loadUrl("javascript:backView();");
                    }
                }
                catch(Exception e){
                }
            }
        });
    }

    /**
     * Scales the whole webview layer about its center, the default View pivot, so it grows or
     * shrinks around the middle rather than the top-left corner.
     */
    public void setScale(final float x, final float y, Activity activity) {
        if(m_webview == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_frameLayout.setScaleX(x);
                m_frameLayout.setScaleY(y);
            }
        });
    }

    /**
     * Shifts the layer after layout; the margins set by openURL stay unchanged.
     */
    public void setTranslate(final int x, final int y, Activity activity) {
        if(m_webview == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_frameLayout.setTranslationX(x);
                m_frameLayout.setTranslationY(y);
            }
        });
    }
    
    /**
     * Moves the content by padding the layer: x 5 and y 8 give left 5, top 8, right -5 and bottom
     * -8, so the page shifts without shrinking. The early return compares against posx and posy,
     * which only openURL sets.
     */
    public void setOffset(final int x, final int y, Activity activity) {
        if(m_webview == null) {
            return;
        }
        
        if (posx == x && posy == y) return;
        
        activity.runOnUiThread(new Runnable() {			
            @Override
            public void run() {
                m_frameLayout.setPadding(x, y, -x, -y);
            }
        });
    }
    
    /**
     * Returns the URL of the last page that finished loading, or an empty string when no page is
     * open.
     */
    public String getURL() {
        if(m_webview == null) {
            return "";
        }
        return m_NowOpenURL;
    }

    /**
     * Reads the back-forward list. For example, with three entries and current index 2 it returns
     * the URL at index 1. It returns an empty string when no page is open or the list is empty.
     */
    public String getPrevURL() {
        if(m_webview == null) {
            return "";
        }

        WebBackForwardList history = m_webview.copyBackForwardList();
        if (history.getSize() <= 0)  return "";
        // no previous entry when the current page is the first one
        if (history.getCurrentIndex() - 1 < 0)  return "";

        return history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
    }

    /**
     * Sets the flag on the whole activity window, not only on the webview, so every view in the
     * window is affected. It must run on the UI thread; openURL and setHardwareAccelerationEnabled
     * call it from UI tasks.
     */
    public void setHardwareAccelerationOn(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
        }
        catch(Exception e) {
            DebugLog.d(TAG, "setHardwareAccelerationEnabled Exception!!");
            e.printStackTrace();
        }
    }

    /**
     * Gives the webview a software layer by looking up setLayerType(int, Paint) at runtime through
     * reflection; a missing method is only logged. It needs an open webview and the UI thread.
     */
    public void setHardwareAccelerationOff() {
        try {
            m_webview.getClass().getMethod("setLayerType", int.class, android.graphics.Paint.class).invoke(m_webview, View.LAYER_TYPE_SOFTWARE, null);
        }
        catch(NoSuchMethodException e) {
            DebugLog.d(TAG, "setHardwareAccelerationDisable Exception!!");
        }
        catch(IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            DebugLog.d(TAG, "setHardwareAccelerationDisable Exception!!");
            e.printStackTrace();
        }
    }

    /**
     * Posts the on or off switch to the UI thread; ignored without an open page or an activity.
     */
    public void setHardwareAccelerationEnabled(boolean enabled, final Activity activity) {
        if(m_webview == null || activity == null) {
            return;
        }
        if(enabled) {
            activity.runOnUiThread(new Runnable() {            
                @Override
                public void run() {
                    setHardwareAccelerationOn(activity);
                }
            });
        }
        else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setHardwareAccelerationOff();
                }
            });
        }
    }

    /**
     * Removes every cookie the WebView holds for all sites, then flushes the store so the removal
     * reaches storage. The null callback means no result is reported, and exceptions are
     * swallowed.
     */
    public void clearCookie() {
        try {
            //クッキーの削除
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        catch(Exception e) {

        }
    }

    public void setCloseButton(Activity activity) {
    }

    public void setCloseButtonImage(String path, Activity activity) {
    }

    /**
     * Top layer built by setInstance; createCloseButton and setInstance add the button to it.
     */
    public FrameLayout m_closeFrameLayout = null;
    ImageButton m_closeButton = null;
    /**
     * Creates the close button unless one exists, saving its geometry in the cb fields so
     * setInstance can re-add it to another activity. The UI task expects setInstance to have built
     * m_closeFrameLayout. A click only sets closeButtonClicked; the caller polls it with
     * isCloseButtonClicked and clears it with resetCloseButtonClick.
     */
    public void createCloseButton(int x, int y, int w, int h, final Activity activity) {
        if(m_closeButton != null) {
            return;
        }

        DebugLog.d(TAG, "createCloseButton x:" + x + " y:" + y + " w:"+w+" h:"+h);
        // Reset before the new button exists, so a click on an earlier button is not reported for
        // this one.
        closeButtonClicked = false;

        cbWidth = w;
        cbHeight = h;
        cbPosx = x;
        cbPosy = y;

        cbScale = 1.0f;
        final int _offsetx = (int)(x * 1.0f);
        final int _offsety = (int)(y* 1.0f);


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_closeButton = new ImageButton(activity);
                // FIT_XY and zero padding stretch the image to exactly w by h pixels.
                m_closeButton.setImageResource(R.drawable.btn_close);
                m_closeButton.setBackgroundColor(Color.TRANSPARENT);
                m_closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
                m_closeButton.setPadding(0,0,0,0);
                m_closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stays true until resetCloseButtonClick or
                                // setCloseButtonClickFlag clears it.
                                closeButtonClicked = true;
                            }
                        });
                    }
                });
                //透明度
                m_closeButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Darkens the image with a translucent black tint while pressed and
                        // removes the tint on release.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageButton)v).setColorFilter(Color.argb(100, 0, 0, 0));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageButton)v).setColorFilter(null);
                        }
                        return false;//falseでないとImageButton側のOnClickListenerが動かないので忘れずに
                    }});

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        cbWidth, cbHeight, Gravity.NO_GRAVITY);
                lp.setMargins(_offsetx, _offsety, 0, 0);

                // cbScale is 1, so this resets any scaling on the layer.
                m_closeFrameLayout.setScaleX(cbScale);
                m_closeFrameLayout.setScaleY(cbScale);
                m_closeFrameLayout.addView(m_closeButton, lp);

                // apply a hide request that arrived before the button existed
                if(hideButtonFlag){
                    DebugLog.d(TAG, "createCloseButton to hideCloseButton");
                    hideCloseButton(hideButtonFlag, activity);
                }
            }
        });
    }
    /**
     * Button geometry from createCloseButton, read by setInstance when it re-adds the button.
     */
    int cbPosx,cbPosy,cbWidth,cbHeight;
    float cbScale = 1.0f;
    boolean closeButtonClicked = false;
    public void initTransform() {
    }
    /**
     * True while a button exists, whether hidden or not.
     */
    public boolean isCloseButton() {
        return (m_closeButton != null);
    }

    boolean hideButtonFlag = false;
    /**
     * Records the request even before the button exists, so createCloseButton can apply it once
     * the button is added. When a button exists, the UI thread hides or shows the layer and the
     * button together.
     */
    public void hideCloseButton(boolean flag, Activity activity) {

        DebugLog.d(TAG, "hideCloseButton:"+flag +" closeButton:"+(m_closeButton != null));

        hideButtonFlag = flag;
        if(m_closeButton == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_closeButton != null) {
                    try{
                        if(flag) {
                            if(m_closeFrameLayout != null) {
                                m_closeFrameLayout.setVisibility(View.GONE);
                            }
                            m_closeButton.setVisibility(View.GONE);
                        }
                        else {
                            if(m_closeFrameLayout != null) {
                                m_closeFrameLayout.setVisibility(View.VISIBLE);
                            }
                            m_closeButton.setVisibility(View.VISIBLE);
                        }

                    }
                    catch(Exception e){

                    }

                }
            }
        });
    }
    /**
     * Returns true when no button exists, as well as when the button is GONE.
     */
    public boolean isCloseButtonHide(Activity activity) {
        if (m_closeButton == null) return true;
        return m_closeButton.getVisibility() == View.GONE;
    }
    /**
     * Removes the button and takes its layer off the activity without touching the page;
     * hideButtonFlag is cleared so a later button starts visible.
     */
    public void deleteCloseButton(Activity activity) {

        if(m_closeButton == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_closeFrameLayout.removeView(m_closeButton);

                if (m_closeFrameLayout != null) {
                    ViewGroup p = (ViewGroup) m_closeFrameLayout.getParent();
                    if (p != null) {
                        p.removeView(m_closeFrameLayout);
                    }
                }

                m_closeButton = null;
                hideButtonFlag = false;
            }
        });
    }
    public boolean isCloseButtonClicked() {
        return closeButtonClicked;
    }
    public void resetCloseButtonClick() {
        closeButtonClicked = false;
    }
    /**
     * Lets the caller set or clear the click flag directly.
     */
    public void setCloseButtonClickFlag(boolean flag) {
        closeButtonClicked = flag;
    }
    public void updateTransform() {
    }

    /**
     * Carries messages from page scripts to the caller's polling loop.
     */
    public class MyQueueManager {
        /**
         * A SynchronousQueue stores nothing: each put waits until a poll takes that element.
         */
        public SynchronousQueue<String> m_messageQueue = null;

        MyQueueManager () {
            this.m_messageQueue = new SynchronousQueue<String>();
        }

        /**
         * Called by page script on a WebView background thread, not the UI thread. Each call
         * blocks until getPollWebViewMessage takes the message, so several messages are delivered
         * one poll at a time, in order. If the wait is interrupted, the message is dropped
         * silently.
         */
        @JavascriptInterface
        public void pushMessage(String message) {
            try {
                this.m_messageQueue.put(message);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records page events in public flags that the outer polling methods read, and decides which
     * links leave the webview.
     */
    public final class MyWebViewClient extends WebViewClient {
        /**
         * m_isEnd marks a finished or failed load. m_isError marks a load error or error page
         * since openURL. m_isGoBack means the finished page had back history. m_bGotURL and
         * m_pLinkURL hold a captured download link until getLinkURL reads it.
         */
        public boolean m_isEnd = false;
        public boolean m_isError = false;
        public boolean m_isGoBack = false;
        public boolean m_isClose = false;
        public boolean m_bGotURL = false;
        public String  m_pLinkURL = null;

        /**
         * Shows the spinner only when the webview itself is visible, so a hidden page does not
         * show it; m_isError is not reset here.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(m_progressbar != null) {
                m_progressbar.setVisibility(view.getVisibility());
            }
            m_isEnd = false;
            m_isGoBack = false;
            m_isClose = false;
        }
        
        /**
         * The request-based overload and the string overload feed the same handler, so both
         * callbacks give the same result.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return _shouldOverrideUrlLoading(view, request.getUrl() );
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return _shouldOverrideUrlLoading(view, Uri.parse(url) );
        }
        
        /**
         * Returns true to stop the WebView loading the link and false to let it load. Paths
         * containing rpdata_dl or with a bin extension are captured for getLinkURL. Fixed policy
         * and terms paths, the two store hosts, and hosts that isConnectEnvFamily rejects open in
         * an external app, unless they are the bFacebook host. A path-less URI such as mailto:
         * makes requireNonNull throw; the throw is caught and control reaches the mailto check.
         */
        private boolean _shouldOverrideUrlLoading(WebView view, Uri uri) {
            try {
                if (Objects.requireNonNull(uri.getPath()).contains("rpdata_dl")) {
                    DebugLog.d(TAG, "WebView リプレイデータDL識別文字認定。URLを確保した！");
                    m_pLinkURL = uri.toString();
                    m_bGotURL = true;
                    DebugLog.d(TAG, "DL URL : " + m_pLinkURL);
                    return true;
                }
                // The extension is everything after the last dot in the path: /files/a.bin gives
                // bin, while /v1.2/page gives 2/page and does not match.
                int pos = uri.getPath().lastIndexOf(".");
                String ext = null;
                if (pos != -1) {
                    ext = uri.getPath().substring(pos + 1);
                }
                if (ext != null && ext.equals("bin")) {
                    DebugLog.d(TAG, "WebView binファイル認定。URLを確保した！");
                    m_pLinkURL = uri.toString();
                    m_bGotURL = true;
                    return true;
                }
                if (uri.getPath().contains("wv/privacy_policy") || uri.getPath().contains("privacy/game") || uri.getPath().contains("wv/terms_of_service")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(i);
                    return true;
                }
                if (Objects.equals(uri.getHost(), "itunes.apple.com")) {//AppStoreのURL
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(i);
                    return true;
                }
                if (Objects.equals(uri.getHost(), "play.google.com")) {//GooglePlayのURL
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(i);
                    return true;
                }

                // Matches any host containing the substring, subdomains included.
                boolean bFacebook = Objects.equals(uri.getHost(), "www.facebook.com");
                if (uri.getHost().contains("facebook.com"))
                    bFacebook = true;

                // Outside hosts go to another app, while family hosts and the bFacebook host fall
                // through and load in place.
                boolean isFamilyHost = GlTest2Activity.isConnectEnvFamily(uri.getHost());
                if (!isFamilyHost && !bFacebook) {
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // resolveActivity avoids starting an intent no app can handle. When none can,
                    // hosts share and post open a store page for a particular app instead, and
                    // other links are dropped; in every case the webview does not load the link.
                    if (i.resolveActivity(view.getContext().getPackageManager()) != null) {
                        view.getContext().startActivity(i);
                    } else {
                        if (uri.getHost().equals("share")) {
                            i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.orca"));//messenger
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            view.getContext().startActivity(i);
                        } else if (uri.getHost().equals("post")) {
                            i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android"));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            view.getContext().startActivity(i);
                        }
                    }
                    return true;
                } else if (isFamilyHost && !bFacebook && uri.getPath().equals("/wv/app_link/open_web_view")) {
                    // A family host with the app_link path is handed to an app, the page reloads,
                    // and returning false also lets the WebView load the link itself.
                    DebugLog.d(TAG, "WebView startActivity:" + uri);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    view.getContext().startActivity(i);
                    view.reload();
                    return false;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
                
            // Reached for mailto: links and whenever a check above threw. The address goes to a
            // mail app through ACTION_SENDTO; if starting it throws, this returns false and the
            // WebView handles the link.
            if (uri.toString().startsWith("mailto:")) {
                try {
                    view.stopLoading();
                    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                    view.getContext().startActivity(i);
                    return true;
                }
                catch (Exception e) {
                    return false;
                }
            }
            
            return false;
        }
        
        /**
         * Hides the spinner, marks the load ended and stores the URL for getURL. A null url or
         * view ends the load as an error. Error pages are recognized only by their exact title
         * text for 404, 408, 502, 503 and 504.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(m_progressbar != null) {
                m_progressbar.setVisibility(View.INVISIBLE);
            }

            if(url == null || view == null){
                m_isEnd = true;
                m_isError = true;
                m_isGoBack = false;
                return;
            }
            
            if (view.getTitle() != null) {
                DebugLog.d(TAG, view.getTitle());
                   
                if (view.getTitle().equals("404 Not Found")) {
                    m_isError = true;
                }
                else if (view.getTitle().equals("408 Request Time-out")
                    || view.getTitle().equals("502 Bad Gateway")
                    || view.getTitle().equals("503 Service Unavailable")
                    || view.getTitle().equals("504 Gateway Time-out")) {
                    m_isError = true;
                   }
                
            }
            // Text zoom is a percentage: fontScale 1.25 gives 125. Only inline HTML sets
            // bChangeFont.
            if (bChangeFont && m_webview != null) {
                WebSettings ws = m_webview.getSettings();
                ws.setTextZoom((int)(100 * fontScale));
            }
            
            // Feeds isBack; a page with no earlier history gives false.
            m_isGoBack = view.canGoBack();
            
            DebugLog.d(TAG, "onPageFinished - " + view.getTitle() + " url:" + url);
            m_isEnd = true;
            m_NowOpenURL = url;
        }
        
        /**
         * Older error callback; both overloads share _onReceivedError.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            _onReceivedError(view, errorCode, description, failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            _onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString() );
            super.onReceivedError(view, request, error);
        }
        
        /**
         * Any error ends the load and sets m_isError. A timeout also reloads the page, which
         * starts the cycle again through onPageStarted, while m_isError stays set.
         */
        private void _onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DebugLog.d(TAG, "onReceivedError - (" + errorCode + ")" + description + "[" + failingUrl + "]");
            if(errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
                m_isError = true;
            } else if(errorCode == WebViewClient.ERROR_TIMEOUT) {
                view.reload();
            }
        
        
            m_isEnd = true;
            m_isError = true;
        }

        /**
         * After logging, the base class cancels the request, so pages with certificate errors do
         * not load.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            DebugLog.d(TAG, "onReceivedSslError - ");

            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse ret = _shouldInterceptRequest(view, url);
            if (ret != null) {
                
                return ret;
            }
            return super.shouldInterceptRequest(view, url);
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse ret = _shouldInterceptRequest(view, request.getUrl().toString() );
            if (ret != null) {
                return ret;
            }
            return super.shouldInterceptRequest(view, request);
        }
        
        /**
         * Returns null for every URL, so both shouldInterceptRequest overloads fall back to the
         * base class and requests load normally.
         */
        private WebResourceResponse _shouldInterceptRequest(WebView view, String url) {
            return null;
        }
    }
}
