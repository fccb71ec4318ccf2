/*
 * Connects a JNI-loaded native game engine to Android. The renderer drives the engine's frame loop
 * on the GL thread. Static methods give native code access to files, assets, text textures,
 * touches, HTTP results, purchases, dialogs, web views, JSON, ciphers and device data.
 * onSurfaceCreated allocates the direct buffers shared with the engine and calls NativeInit once;
 * onDrawFrame then polls P2P, dispatches receive events, drains queues filled by other threads and
 * runs the update and draw passes. State is shared through static fields, and many helpers forward
 * to GlTest2Activity.s_gltest2, so that activity must be set first.
 */
package jp.evvonix.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.RoundedCorner;
import android.view.WindowInsets;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import ires.unity.webview.UnityWebview;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.evvonix.netflixController.NetflixEventHandlerHelper;
import jp.evvonix.netflixController.NetflixGamesHelper;
import jp.evvonix.netflixController.NetflixResultHandlerHelper;
import jp.evvonix.plugins.AppsFlyerController;
import jp.evvonix.plugins.HelpshiftController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GlTest2Renderer implements GLSurfaceView2.Renderer {
    /**
     * Guards the one-time setup in onSurfaceCreated. It is static, so it survives surface
     * re-creation within one renderer, but the constructor resets it to false, so each new
     * renderer repeats the whole setup, including NativeInit.
     */
    private static boolean s_init_done_flag;
    /**
     * Direct buffer handed to NativeInit and shared with native code. FileLoad and LocalFileLoad
     * write file bytes into it from position 0, and LocalFileSave reads the bytes to save from
     * position 0.
     */
    private static ByteBuffer s_data_buf;
    /**
     * Both 4800-byte direct buffers are passed to NativeInit together with s_data_buf; nothing in
     * this class reads or writes them after allocation.
     */
    private static ByteBuffer s_send_buf;
    private static ByteBuffer s_receive_buf;
    /**
     * Minimum milliseconds between frames in onDrawFrame. It starts at 50 in onSurfaceCreated and
     * is changed by FrameIntervalSet or setAnimationInterval; onDrawFrame copies it once per call.
     */
    private static long s_frame_interval;
    /**
     * GL handle captured in onSurfaceCreated and used by TextEnd, so text uploads must run on the
     * GL thread after the surface exists.
     */
    private static GL10 s_gl;
    /**
     * Pending receive event for onDrawFrame: 1 sends RECEIVE_DATA, 2 sends DISCONNECT, 3 sends
     * ERROR_DIALOG, 0 means nothing pending. It is written by the P2P poll, by setReceiveFlag from
     * other threads, and cleared after dispatch; volatile makes those cross-thread writes visible.
     */
    private static volatile int s_receive_flag;

    /**
     * Set by Term; volatile so that the loops in onDrawFrame see it and stop servicing the engine
     * once termination has begun.
     */
    private volatile boolean m_term_flag;
    private static Context s_Context;

    /**
     * Event codes for NativeCommon; onDrawFrame sends RECEIVE_DATA, DISCONNECT, ERROR_DIALOG and
     * CLOSE_WEBVIEW, and the values must match what the native side expects.
     */
    private static final int NATIVE_COMMON_BATTLE_DATA_SEND = 0;
    private static final int NATIVE_COMMON_TIME_OUT = 1;
    private static final int NATIVE_COMMON_RECEIVE_DATA = 2;
    private static final int NATIVE_COMMON_DISCONNECT = 3;
    private static final int NATIVE_COMMON_ERROR_DIALOG = 4;
    private static final int NATIVE_COMMON_TIME_OUT_EAGLVIEW = 5;
    private static final int NATIVE_COMMON_DISCONNECT_BT = 6;
    private static final int NATIVE_COMMON_CLOSE_WEBVIEW = 20;

    /**
     * Set through setTextBoxActivity; while non-null, setKeyboardFocus refocuses this activity
     * instead of launching a new TextBoxActivity.
     */
    static TextBoxActivity m_textBoxActivity;

    /**
     * Marks that the player's account was lost or switched, so the next onNetflixUiHidden leaves
     * the native UI flag set; that handler clears it again.
     */
    private static boolean m_netflixAccountChange;

    /**
     * Touch slots shared with native code: NativeUpdate receives this array on every drawn frame,
     * while TouchSet writes into it.
     */
    private static short[] s_touch_tbl;
    private static int s_touch_max;
    /**
     * Gate for slide events. TouchInit and each touch-down clear it and each drawn frame sets it,
     * so slides are ignored until the engine has run at least one frame after the last touch-down.
     */
    private static boolean m_touch_move_ok_flag;

    /**
     * One-entry cache for FileLoad and LocalFileLoad: asking again for the same non-empty name
     * returns this size without reading, relying on s_data_buf still holding that file; anything
     * that puts other data there should call resetOldDataFileInfo.
     */
    private static int s_oldFileSize;
    private static String s_oldFileName;

    /**
     * When false, onDrawFrame skips NativeUpdate and NativeDraw but keeps servicing P2P, HTTP and
     * purchase queues; restartAnimation and stopAnimation toggle it.
     */
    private static boolean s_Animation_flag;
    /**
     * Set by restartTimeOutTimer and cleared by stopTimeOutTimer; the flag is reported through
     * isTimeOutTimerEnable.
     */
    private static int s_TimeOutTimer_counter;
    private static int s_TimeOutTimer_counter2;
    private static int s_TimeOutTimer_Interval = 8;
    private static boolean s_TimeOutTimer_flag;

    /**
     * Set and cleared by restartTimeOutTimerForEAGLView and stopTimeOutTimerForEAGLView.
     */
    private static boolean s_TimeOutTimer_flag_EAGLView = false;
    private static int s_TimeOutTimer_counter_EAGLView = 0;
    private static int s_TimeOutTimer_Interval_EAGLView = 8;

    /**
     * Set and cleared by startResultCPUDialogTimer and stopResultCPUDialogTimer;
     * isResultCPUDialogTimer reports the flag.
     */
    private static boolean s_ResultCPUDialog_flag = false;
    private static int s_ResultCPUDialog_counter = 0;
    private static int s_ResultCPUDialog_Interval = 4;

    /**
     * Hash of a persisted random UUID on API 30 and above, or of ANDROID_ID below it; only the
     * 32-bit hash is kept, so different identifiers can map to the same value.
     */
    private static int s_UniqueID;
    private static boolean s_battleSendTimer_flag;

    /**
     * Null until updateDisplayCutout runs; the getDisplayCutout getters read its fields directly.
     */
    private static Rect displayCutoutRect = null;
    private static Rect displayRoundedCornerRect = null;

    /**
     * Text-rendering state created by TextInit; TextDraw paints into s_canvas0 over s_image0 and
     * TextEnd uploads s_image0 to the texture named by s_text_tex_id.
     */
    private static Paint s_paint;
    private static int s_text_tex_id;
    private static Canvas s_canvas0;
    private static Canvas s_canvas1;
    private static Bitmap s_image0;
    private static Bitmap s_image1;

    /**
     * JSON strings queued by PurchaseResponse from any thread and drained in arrival order by
     * onDrawFrame; every access locks on the list itself.
     */
    public static ArrayList<String> purchaseResponseList = new ArrayList<>();

    // OBBファイル検索用変数
    static ArrayList<FileInfoData> mFileList = new ArrayList<>();

    /**
     * Used both as the SharedPreferences file name and as the key inside it.
     */
    private static final String PREF_GUID = "PREF_GUID";
    /**
     * Cached GUID; null until the first getGUID call loads or creates it.
     */
    private static String s_guid = null;

    /**
     * Extras of the last KeyBordBase call, kept so setKeyboardFocus can relaunch the same text box
     * with the same parameters.
     */
    private static Bundle s_keyboardInfo = null;
    /**
     * Set by setKeyboardFocusReserve and consumed at the start of the next pass in onDrawFrame,
     * which then calls setKeyboardFocus.
     */
    public static boolean m_keyboardFocusReserveFlag = false;

    /**
     * Queues the response under the list's lock instead of calling native code directly, so native
     * code sees purchases only from the GL thread in onDrawFrame.
     */
    public static void PurchaseResponse(String strJSON) {
        synchronized (purchaseResponseList) {
            purchaseResponseList.add(strJSON);
        }
    }

    /**
     * HTTP results waiting for the GL thread. connectionResponce and connectionResultEvent append
     * entries, the other connection callbacks change the last entry, and onDrawFrame removes the
     * head once it is finished or has a failure tag; all access locks on the list.
     */
    public static ArrayList<ConnectResult> m_connectRes = new ArrayList<ConnectResult>();

    public interface GLRenderFocusChangeEventListener {
        void onFocusChanged(boolean hasWindowFocus);
    }

    /**
     * Called by onFocusChanged and directly by the dismiss handlers of the dialogs opened here,
     * which pass true.
     */
    private GLRenderFocusChangeEventListener glRenderFocusChangeEventListener = null;

    public void setGlRenderFocusChangeEventListener(GLRenderFocusChangeEventListener glRenderFocusChangeEventListener) {
        this.glRenderFocusChangeEventListener = glRenderFocusChangeEventListener;
    }

    /**
     * Stores the context statically so the static helpers can use it, and resets the init flag so
     * the next onSurfaceCreated performs the full setup.
     */
    public GlTest2Renderer(Context context) {
        s_Context = context;
        s_init_done_flag = false;
        m_netflixAccountChange = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs once per renderer: buffers, native init and touch table are created here, and later
        // surface re-creations skip this block.
        if (!s_init_done_flag) {
            Point size = new Point();
            GlTest2Activity.getDisplaySize(GlTest2Activity.s_gltest2, size);

            // 32 MiB for file data plus two 4800-byte buffers; all must exist before NativeInit
            // receives them.
            s_data_buf = ByteBuffer.allocateDirect(32 * 1024 * 1024);
            s_send_buf = ByteBuffer.allocateDirect(4800);
            s_receive_buf = ByteBuffer.allocateDirect(4800);

            // Default frame interval of 50 ms, later changed by FrameIntervalSet or
            // setAnimationInterval.
            s_frame_interval = 50;
            m_term_flag = false;
            // initCricket receives the context before NativeInit runs.
            initCricket(s_Context);

            // The new data buffer holds no file yet, so the one-entry file cache must not report a
            // hit.
            resetOldDataFileInfo();

            s_gl = gl;
            s_text_tex_id = 0;

            // Computed before NativeInit so that getUniqueID already returns the final value when
            // native code asks for it.
            setUniqueID();

            // アプリ起動時にOBBファイルの場合は削除
            deleteObbFile();

            // OBBファイルマウントチェック
            if (!isObbCheckExist()) {
                DPrint("isObbCheckExist() N");
            } else {
                DPrint("isObbCheckExist() Y");
            }

            // NativeInit receives the three direct buffers; the touch table is built afterwards
            // with 5 slots of 8 shorts.
            NativeInit(s_data_buf, s_send_buf, s_receive_buf);
            TouchInit(5);
            // Raised only after native init and the touch table exist, so onDrawFrame and
            // isGameActive do nothing before that point.
            s_init_done_flag = true;
            // Set after TouchInit, so this flag is never true while s_touch_tbl is still null.
            TouchSurfaceView.s_touch_set_ok_flag = true;

            // タイマー設定
            restartAnimation(0);

            // タイムアウト用
            s_receive_flag = 0;
            DPrint("onSurfaceCreated End");
        }

        // タイマー設定
        restartAnimation(0);

        // タイムアウト用
        s_receive_flag = 0;
        // Resets the frame clock on every surface creation, so the first frame waits one interval
        // from now instead of running at once to catch up on the time the surface was gone.
        m_prev_time = SystemClock.uptimeMillis();
    }

    /**
     * On API 30 and above, reads a UUID from the UniqueID preferences, creating and saving one on
     * first run, so the value stays stable across launches; below API 30 it hashes ANDROID_ID
     * instead.
     */
    private void setUniqueID() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SharedPreferences sharedPrefs = s_Context.getSharedPreferences("UniqueID", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            String id = sharedPrefs.getString("UniqueID", "");
            if (id.equals("")) {
                id = UUID.randomUUID().toString();
                editor.putString("UniqueID", id);
                editor.apply();
            }
            s_UniqueID = id.hashCode();
        } else {
            s_UniqueID = getAndroidIDBeforeAPI30().hashCode();
        }
        DPrint("UniqueID:" + s_UniqueID);
    }

    //API 30未満で使うアンドロイドID取得
    @SuppressLint("HardwareIds")
    private String getAndroidIDBeforeAPI30() {
        return android.provider.Settings.Secure.getString(s_Context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * True after onSurfaceCreated finished its setup and before Term is called.
     */
    public boolean isGameActive() {
        return !m_term_flag && s_init_done_flag;
    }

    /**
     * One call can run several native update passes. The outer loop repeats until a pass actually
     * draws or Term has been called. While animation is stopped, frame_interval drops to 1 ms, so
     * the loop keeps servicing P2P, HTTP and purchase queues at roughly 1 ms steps instead of
     * returning.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // Does nothing until setup finished or after Term, so native code is never called without
        // NativeInit.
        if (!m_term_flag && s_init_done_flag) {
            // Read once per call, so an interval change takes effect on the next call, and the
            // drop to 1 ms while animation is stopped affects only this call.
            long frame_interval = s_frame_interval;
            // Starting at the current time makes the first P2P poll happen about 10 ms into the
            // call.
            long p2p_time = SystemClock.uptimeMillis();
            boolean drawn;
            do {
                drawn = false;
                if (m_keyboardFocusReserveFlag) {
                    m_keyboardFocusReserveFlag = false;
                    setKeyboardFocus();
                }

                // 次のフレーム時刻までP2P更新と受信処理を回す
                long now;
                // Busy-waits until the frame interval has passed while polling P2P every 10 ms;
                // for example, with an interval of 50 and m_prev_time 1000, it loops until uptime
                // reaches 1050 and polls near 1010, 1020, 1030, 1040 and 1050.
                do {
                    now = SystemClock.uptimeMillis();
                    if (now - p2p_time >= 10) {
                        int ret = NativeP2PUpdate();
                        // Return values other than 1 and 2 leave the receive flag unchanged.
                        if (ret == 1) {
                            s_receive_flag = 1;
                        } else if (ret == 2) {
                            s_receive_flag = 2;
                        }
                        p2p_time = now;
                    }
                    // The flag is read once into a local because other threads can write
                    // s_receive_flag. It is reset to 0 after dispatch, so each event is delivered
                    // once per poll; a value another thread set meanwhile is kept for the next poll.
                    int receive_flag = s_receive_flag;
                    if (receive_flag > 0) {
                        if (receive_flag == 1) {
                            NativeCommon(NATIVE_COMMON_RECEIVE_DATA);
                        } else if (receive_flag == 2) {
                            NativeCommon(NATIVE_COMMON_DISCONNECT);
                        } else if (receive_flag == 3) {
                            NativeCommon(NATIVE_COMMON_ERROR_DIALOG);
                        }
                        // Uses the same class lock as setReceiveFlag, so the compare and the clear
                        // cannot interleave with a new value being stored.
                        synchronized (GlTest2Renderer.class) {
                            if (s_receive_flag == receive_flag) {
                                s_receive_flag = 0;
                            }
                        }
                    }
                } while (now - m_prev_time < frame_interval);
                // Set to the actual exit time, so a late frame shifts the schedule instead of
                // causing later frames to run back to back.
                m_prev_time = now;

                // Only the head entry is checked, so at most one HTTP result reaches native code
                // per pass; the native calls are Responce first, then FailWithError or
                // ReceiveData, then DidFinish when the entry is finished.
                synchronized (m_connectRes) {
                    if (m_connectRes.size() > 0) {
                        ConnectResult res = m_connectRes.get(0);
                        // An entry still receiving data stays queued; a failure tag makes it
                        // deliverable even before it is marked finished.
                        if (res.m_finish || res.m_tag.length() > 0) {
                            m_connectRes.remove(0);
                            NativeHttpConnectionResponce(res.m_code, res.m_content_length);
                            if (res.m_tag.length() > 0) {
                                NativeHttpConnectionDidFailWithError(res.m_tag, res.m_msg);
                            } else {
                                NativeHttpConnectionReceiveData(res.m_data);
                            }
                            if (res.m_finish) {
                                NativeHttpConnectionDidFinish();
                            }
                        }
                    }
                }

                // All queued purchase responses are delivered in one pass in arrival order; the
                // list lock is held during the native calls, so PurchaseResponse callers wait
                // until the drain ends.
                synchronized (purchaseResponseList) {
                    if (purchaseResponseList.size() > 0) {
                        int cnt = purchaseResponseList.size();
                        for (int i = 0; i < cnt; i++) {
                            if (purchaseResponseList.size() > 0) {
                                NativePurchaseResponse(purchaseResponseList.get(0));
                                purchaseResponseList.remove(0);
                            }
                        }
                    }
                }

                // A pending URL-scheme launch is passed to native code once and then cleared
                // through resetSchemeUrlInfo.
                if (GlTest2Activity.s_gltest2.m_appStartUrlSchemeFlag) {
                    appURLSchemeCheck(GlTest2Activity.s_gltest2.m_appStartOpenURL,
                            GlTest2Activity.s_gltest2.m_schemeUrlHost, GlTest2Activity.s_gltest2.m_schemeUrlQuery,
                            GlTest2Activity.s_gltest2.m_schemeUrlLastComponent,
                            GlTest2Activity.s_gltest2.m_schemeUrlString);
                    GlTest2Activity.s_gltest2.resetSchemeUrlInfo();
                }

                // A Bluetooth stop raised elsewhere is reported to the engine as a disconnect, and
                // the flag is cleared so it is reported once.
                if (GlTest2Activity.s_bluetooth_stop_flag) {
                    NativeCommon(NATIVE_COMMON_DISCONNECT);
                    GlTest2Activity.s_bluetooth_stop_flag = false;
                }

                // The click is reset before the native call so one click, including the one set by
                // onBackKeyWebView, produces one CLOSE_WEBVIEW event.
                if (isWebViewCloseButton() && m_webView.isCloseButtonClicked()) {
                    m_webView.resetCloseButtonClick();
                    NativeCommon(NATIVE_COMMON_CLOSE_WEBVIEW);
                }

                // NativePreUpdate and NativePostUpdate bracket every pass, whether or not it
                // draws.
                NativePreUpdate();
                if (s_Animation_flag) {
                    NativeUpdate(s_touch_tbl);
                    NativeDraw();
                    // A drawn frame lets slide events through TouchSet again after a touch-down.
                    m_touch_move_ok_flag = true;
                    drawn = true;
                } else {
                    frame_interval = 1;
                }
                NativePostUpdate();
            } while (!drawn && !m_term_flag);
        }
    }

    @Override
    public void onFocusChanged(boolean hasWindowFocus) {
        // Read into a local so a concurrent setter cannot change the field between the null check
        // and the call.
        GLRenderFocusChangeEventListener listener = this.glRenderFocusChangeEventListener;
        if (listener != null) {
            listener.onFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    /**
     * Pause, PauseSave and Resume forward directly to the native lifecycle calls.
     */
    public void Pause() {
        NativePause();
    }

    public void PauseSave() {
        NativePauseSave();
    }

    public void Resume() {
        NativeResume();
    }

    /**
     * The flag is set before NativeTerm so onDrawFrame stops calling native code before the engine
     * is torn down.
     */
    public void Term() {
        m_term_flag = true;
        stopBluetooth(0);
        NativeTerm();
    }

    /**
     * Runs one update and draw outside onDrawFrame, without NativePreUpdate, NativePostUpdate or
     * the slide gate being set.
     */
    public void UpdateNative() {
        NativeUpdate(s_touch_tbl);
        NativeDraw();
    }

    static {
        // Loaded when the class is initialised, which happens before any native method of this
        // class can be called.
        System.loadLibrary("Gltest2jni");
    }

    /**
     * Uptime in milliseconds at which the last frame's wait ended; onDrawFrame measures the next
     * interval from it.
     */
    private long m_prev_time;

    private static native void NativeDraw();

    private static native void NativeCommon(int flag);

    private static native boolean NativeisConnectEnvFamily(String number);

    private static native void NativeInit(ByteBuffer data_buf, ByteBuffer send_buf, ByteBuffer receive_buf);

    private static native boolean NativePreUpdate();

    private static native void NativeUpdate(short[] tbl);
    private static native void NativePostUpdate();

    private static native int  NativeP2PUpdate();

    private static native void NativePause();
    private static native void NativeResume();
    private static native void NativePauseSave();
    private static native void NativeTerm();

    private static native void initCricket(Context context);

    /**
     * Has an empty body, so DPrint calls produce no output, although the strings passed to it are
     * still built.
     */
    public static void DPrint(String mes) {
    }

    private static native void NativeHttpConnectionResponce(int code, int content_length);

    private static native void NativeHttpConnectionReceiveData(byte[] data);

    private static native void NativeHttpConnectionDidFailWithError(String tag, String msg);

    private static native void NativeHttpConnectionDidFinish();

    private static native void NativePurchaseResponse(String strJSON);

    private static native void ReturnToLogoScene(int flag);

    public static native void SetShowNetflixUIFrg(int flag);

    public static native void SetShowResumeScreen(int flag);

    private static native void SetNetflixAccountHandleInUserName(String name);

    private static native void appURLSchemeCheck(String url, String host, String query,
                                                 String lastComponent, String urlString);

    //Netflix
    public static void showNetflixAccessUiIfNecessary() {
        // The Netflix helpers below forward to the NetflixGamesHelper singleton, and several pass
        // GlTest2Activity.s_gltest2 as the activity.
        NetflixGamesHelper.getInstance().showNetflixAccessUiIfNecessary();
    }

    public static void showNetflixAccessButton() {
        NetflixGamesHelper.getInstance().showNetflixAccessButtonInLocation(GlTest2Activity.s_gltest2,
                NetflixGamesHelper.AccessButtonLocationType.BottomRight);
    }

    public static void hideNetflixAccessButton() {
        NetflixGamesHelper.getInstance().hideNetflixAccessButton(GlTest2Activity.s_gltest2);
        // After hiding the button, the current handle is pushed to native code so the displayed
        // user name matches the active account.
        SetNetflixAccountHandleInUserName(NetflixGamesHelper.getInstance().CurrentHandle());
    }

    /**
     * Registers one handler for UI shown, UI hidden and access changes; each event updates native
     * flags through SetShowNetflixUIFrg, SetShowResumeScreen and the user-name setter.
     */
    public static void registerNetflixAccessEvent() {
        NetflixGamesHelper.getInstance().registerEventHandler(new NetflixEventHandlerHelper() {
            @Override
            public void onNetflixUiShown() {
                // While the UI is shown, native code is told the UI is up and the resume screen is
                // off.
                SetShowNetflixUIFrg(1);
                SetShowResumeScreen(0);
            }

            @Override
            public void onNetflixUiHidden() {
                // After an account change the UI flag stays at 1 for this hide; the change mark is
                // then cleared and the resume screen is turned back on.
                if (!m_netflixAccountChange) {
                    SetShowNetflixUIFrg(0);
                }
                m_netflixAccountChange = false;
                SetShowResumeScreen(1);
            }

            @Override
            public void onPlayerAccessChanged(int type) {
                // アカウントが外れた・切り替わった場合はロゴ画面へ戻す
                if (type == NetflixGamesHelper.PlayerAccessEventType.ACCESS_LOST.ordinal()
                        || type == NetflixGamesHelper.PlayerAccessEventType.PLAYER_SWITCHED.ordinal()) {
                    // On lost or switched access the game returns to the logo scene, hides the
                    // button, marks the change and logs out of Helpshift before the new player's
                    // data is set below.
                    ReturnToLogoScene(1);
                    hideNetflixAccessButton();
                    m_netflixAccountChange = true;
                    HelpshiftController.getInstance().logout();
                }
                // Runs for every access event type, so the handle and player ID sent to native
                // code and Helpshift always match the current player.
                String handle = NetflixGamesHelper.getInstance().CurrentHandle();
                SetNetflixAccountHandleInUserName(handle);
                String playerId = NetflixGamesHelper.getInstance().CurrentPlayerID();
                // The callback may arrive later; AppsFlyer is initialised and started with the
                // player ID as customer user ID, and an empty key, only when attribution is
                // enabled.
                NetflixGamesHelper.getInstance().shouldEnablePlayerAttribution(enable -> {
                    if (enable) {
                        AppsFlyerController.getInstance().initialize(GlTest2Activity.s_gltest2, false);
                        AppsFlyerController.getInstance().startAndCustomerUserId("", playerId,
                                new AppsFlyerController.OnRequestListener() {
                            @Override
                            public void onSuccess() {
                                DebugLog.d("AppsFlyer", "Start Success!");
                            }

                            @Override
                            public void onError(int code, String msg) {
                                DebugLog.d("AppsFlyer", "Start Error:" + code + " Msg:" + msg);
                            }
                        });
                    }
                });
                // Runs right away, without waiting for the attribution callback, passing null as
                // the second login argument.
                HelpshiftController.getInstance().login(playerId, null, handle);
            }
        });
    }

    public static boolean isCurrentUserExists() {
        return NetflixGamesHelper.getInstance().isCurrentUserExists();
    }

    public static String PlayerAuthorizationCode() {
        return NetflixGamesHelper.getInstance().PlayerAuthorizationCode();
    }

    public static String CurrentPlayerID() {
        return NetflixGamesHelper.getInstance().CurrentPlayerID();
    }

    public static String CurrentHandle() {
        return NetflixGamesHelper.getInstance().CurrentHandle();
    }

    public static String PreferredLanguage() {
        return NetflixGamesHelper.getInstance().PreferredLanguage();
    }

    public static void unlockAchievement(String name) {
        // The result handlers of both achievement calls are empty, so their outcomes are not
        // reported to native code.
        NetflixGamesHelper.getInstance().unlockAchievement(name, new NetflixResultHandlerHelper() {
            @Override
            public void OnResult() {
            }
        });
    }

    public static void getAchievements() {
        NetflixGamesHelper.getInstance().getAchievements(new NetflixResultHandlerHelper() {
            @Override
            public void OnResult() {
            }
        });
    }

    public static void showAchievementsPanel() {
        NetflixGamesHelper.getInstance().showAchievementsPanel();
    }

    public static void logNewGameStart() {
        NetflixGamesHelper.getInstance().logNewGameStart();
    }

    public static void logFirstTimeUserExperienceStart() {
        NetflixGamesHelper.getInstance().logFirstTimeUserExperienceStart();
    }

    public static void logFirstTimeUserExperienceComplete() {
        NetflixGamesHelper.getInstance().logFirstTimeUserExperienceComplete();
    }

    public static void logFirstTimeUserExperienceStepComplete() {
        NetflixGamesHelper.getInstance().logFirstTimeUserExperienceStepComplete();
    }

    public static void logGameComplete() {
        NetflixGamesHelper.getInstance().logGameComplete();
    }

    public static void logProgressCheckpointCompleteArcadePlay() {
        NetflixGamesHelper.getInstance().logProgressCheckpointCompleteArcadePlay();
    }

    public static void logProgressCheckpointComplete(int progress, String id, String name, String extra) {
        NetflixGamesHelper.getInstance().logProgressCheckpointComplete(progress, id, name, extra);
    }

    public static void logCustom(String name, String data) {
        NetflixGamesHelper.getInstance().logCustom(name, data);
    }

    //AppsFlyer
    public static void appsFlyerStart(String key) {
        // The AppsFlyer helpers forward to the AppsFlyerController singleton; start results are
        // only written to the debug log.
        AppsFlyerController.getInstance().start(key, new AppsFlyerController.OnRequestListener() {
            @Override
            public void onSuccess() {
                DebugLog.d("AppsFlyer", "Start Success");
            }

            @Override
            public void onError(int code, String msg) {
                DebugLog.d("AppsFlyer", "Start Error code:" + code + ", msg:" + msg);
            }
        });
    }

    public static void appsFlyerStartAndCustomerUserId(String key, String userId) {
        AppsFlyerController.getInstance().startAndCustomerUserId(key, userId, new AppsFlyerController.OnRequestListener() {
            @Override
            public void onSuccess() {
                DebugLog.d("AppsFlyer", "Start Success");
            }

            @Override
            public void onError(int code, String msg) {
                DebugLog.d("AppsFlyer", "Start Error code:" + code + ", msg:" + msg);
            }
        });
    }

    public static void appsFlyerSetCustomerUserId(String userId) {
        AppsFlyerController.getInstance().setCustomerUserId(userId);
    }

    public static void appsFlyerSendEventLogLogin() {
        AppsFlyerController.getInstance().sendLogEventLogin();
    }

    public static void appsFlyerSendEventLogTutorial() {
        AppsFlyerController.getInstance().sendLogEventTutorial();
    }

    public static void appsFlyerSendCustomEvent(String name) {
        AppsFlyerController.getInstance().sendLogEventCustomEvent(name);
    }

    //Helpshift
    public static boolean helpshiftLogin(String userId, String userName) {
        // Returns the controller's login result; null is passed as the second argument, as in the
        // access-change handler.
        return HelpshiftController.getInstance().login(userId, null, userName);
    }

    public static void helpshiftLogout() {
        HelpshiftController.getInstance().logout();
    }

    public static void helpshiftShowFAQs() {
        HelpshiftController.getInstance().showFAQs(GlTest2Activity.s_gltest2);
    }

    //Android通知
    public static void requestPermissionPostNotifications() {
        // The notification helpers forward to the current activity; they need
        // GlTest2Activity.s_gltest2 to be set.
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        activity.requestPermissionPostNotifications();
    }

    public static int getLocalPushStart() {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.getLocalPushStart();
    }

    public static void setNotificationFlag(int flag) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        activity.setNotificationFlag(flag);
    }

    public static void setNotification(int message, int time, String setsubText) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        activity.setNotification(message, time, setsubText);
    }

    public static void setNotificationRepeatDay(int message, int time, String setsubText) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        activity.setNotificationRepeatDay(message, time, setsubText);
    }

    public static void removeNotification(int message) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        activity.removeNotification(message);
    }

    public static void cleanNotification() {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        activity.cleanNotification();
    }

    //ゲームパッド
    public static int getKeyDownData_GamceController() {
        // The controller getters read from the activity's m_GCController at the moment of the
        // call.
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.m_GCController.getKeyDownData();
    }

    public static float getLeftStickValueX_GamceController() {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.m_GCController.getLeftStickValueX();
    }

    public static float getLeftStickValueY_GamceController() {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.m_GCController.getLeftStickValueY();
    }

    public static float getRightStickValueX_GamceController() {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.m_GCController.getRightStickValueX();
    }

    public static float getRightStickValueY_GamceController() {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.m_GCController.getRightStickValueY();
    }

    public static boolean getInitFrg_GamceController() {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.m_GCController.getInitFrg();
    }

    public static void initKeyData_GamceController() {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        activity.m_GCController.initKeyData();
    }

    /**
     * Eight shorts per touch slot. Entries 0-1 of a slot hold the touch-down x,y, 2-3 the current
     * x,y, 4-5 the previous x,y, 6 the status and 7 the moving flag. With 5 slots the table holds
     * 40 shorts. Coordinates are stored multiplied by 10.
     */
    public static void TouchInit(int touch_num) {
        // The table is rebuilt with 8 shorts per slot, so calling it again drops all touch state.
        s_touch_max = touch_num;
        s_touch_tbl = new short[s_touch_max * 8];
        for (int i = 0; i < (s_touch_max * 8); i++) {
            s_touch_tbl[i] = 0;
        }

        // Slides are refused until a frame has been drawn.
        m_touch_move_ok_flag = false;
    }

    public void TouchClear() {
        // Only the status entry of each slot is cleared; positions and the moving flag stay as
        // they were.
        for (int i = 0; i < s_touch_tbl.length / 8; i++) {
            s_touch_tbl[(i * 8) + 6] = 0;
        }
    }

    /**
     * Coordinates are stored at tenths of a unit in shorts. For example, 123.45 becomes 1234.
     * Values above 3276.7 wrap when cast to short. An id not below s_touch_max is ignored.
     */
    public void TouchSet(int id, float tx, float ty, int status) {
        int x = (int) (tx * 10.0f);
        int y = (int) (ty * 10.0f);

        if (s_touch_max > id) {
            // A touch-down sets the down, current and previous points to the same position, marks
            // the slot as moving and closes the slide gate until the next drawn frame.
            if (status==1) {	// タッチ
                s_touch_tbl[(id * 8) + 0] = (short) x;
                s_touch_tbl[(id * 8) + 1] = (short) y;
                s_touch_tbl[(id * 8) + 2] = (short) x;
                s_touch_tbl[(id * 8) + 3] = (short) y;
                s_touch_tbl[(id * 8) + 4] = (short) x;
                s_touch_tbl[(id * 8) + 5] = (short) y;
                s_touch_tbl[(id * 8) + 6] = (short) status;
                s_touch_tbl[(id * 8) + 7] = (short) 1;
                m_touch_move_ok_flag = false;
            } else if (status==2) {	// スライド
                // A slide is stored only when the gate is open, the slot is still marked as
                // moving, which excludes released or cancelled slots, and the position differs
                // from the current one; the old current point becomes the previous point.
                if (m_touch_move_ok_flag == true) {
                    if (	(s_touch_tbl[(id * 8) + 7] != 0)	&&
                            (	(s_touch_tbl[(id * 8) + 2] != x)	||		// 現在とxが違う
                                    (s_touch_tbl[(id * 8) + 3] != y)	)	// 現在とyが違う
                    ) {
                        s_touch_tbl[(id * 8) + 4] = s_touch_tbl[(id * 8) + 2];
                        s_touch_tbl[(id * 8) + 5] = s_touch_tbl[(id * 8) + 3];
                        s_touch_tbl[(id * 8) + 2] = (short) x;
                        s_touch_tbl[(id * 8) + 3] = (short) y;
                        s_touch_tbl[(id * 8) + 6] = (short) status;
                        s_touch_tbl[(id * 8) + 7] = (short) 1;
                    }
                }
            } else if (status==3) {	// リリース
                // A release keeps the last current point as previous, stores the release point and
                // clears the moving flag, so later slides for this slot are ignored until a new
                // touch-down.
                s_touch_tbl[(id * 8) + 4] = s_touch_tbl[(id * 8) + 2];
                s_touch_tbl[(id * 8) + 5] = s_touch_tbl[(id * 8) + 3];
                s_touch_tbl[(id * 8) + 2] = (short) x;
                s_touch_tbl[(id * 8) + 3] = (short) y;
                s_touch_tbl[(id * 8) + 6] = (short) status;
                s_touch_tbl[(id * 8) + 7] = (short) 0;
            }else if (status==4) {	// キャンセル
                s_touch_tbl[(id * 8) + 4] = 0; // 前x
                s_touch_tbl[(id * 8) + 5] = 0; // 前y
                s_touch_tbl[(id * 8) + 2] = 0; // 現x
                s_touch_tbl[(id * 8) + 3] = 0; // 現y
                s_touch_tbl[(id * 8) + 6] = 0; // status
                s_touch_tbl[(id * 8) + 7] = 0; // 動いているかどうか
            }
        }
    }

    public static void callGC() {
        // Posts the collection request to the UI thread instead of running it on the caller's
        // thread.
        GlTest2Activity.s_gltest2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.gc();
            }
        });
    }

    /**
     * Searches in order: assets under External/, assets at the plain name, an uppercase variant
     * under SF_IV_DATA for names containing dds, the demand_assets pack, files/resource in
     * internal storage, and the OBB path; it returns the first stream found or null, and the
     * caller must close it.
     */
    public static InputStream FileLoadCheck(String name) {
        InputStream is = null;

        try {
            is = s_Context.getAssets().open("External/" + name);
        } catch (IOException e) {
            try {
                is = s_Context.getAssets().open(name);
            } catch (IOException ee) {
                if (name.indexOf("dds") != -1) {
                    // replaceAll changes every occurrence, not only the extension; for example,
                    // dds/a.dds becomes DDS/a.DDS.
                    String ddsName = name.replaceAll("dds", "DDS");
                    try {
                        is = s_Context.getAssets().open("SF_IV_DATA/" + ddsName);
                    } catch (IOException eee) {
                        is = null;
                    }
                }
            }
        }

        if (is == null) {
            // Asset Pack のチェック
            is = PlayAssetDeliveryManager.getInstance().getAssetPackDataStream("demand_assets", name);
        }

        if (is == null) {
            try {
                is = new FileInputStream(getExternalPath(false) + "/resource/" + name);
            } catch (IOException eee) {
                is = null;
            }
        }

        if (is == null) {
            try {
                is = LoadObbFileCheck(name);
            } catch (IOException eee) {
                is=null;
            }
        }

        return is;
    }

    /**
     * Reads an app-private file with one read call of at most 1,048,576 bytes and copies what that
     * call returns into s_data_buf from position 0; the size is returned and cached under the
     * name.
     */
    public static int LocalFileLoad(String name) {
        if ( (s_oldFileName.equals(name)==true) && (name.equals("")==false) ) {
            return s_oldFileSize;
        }

        byte[] file_buf = new byte[1048576];
        int read_size=0;

        s_data_buf.position(0);
        try (FileInputStream is = s_Context.openFileInput(name)) {
            // An empty file makes read return -1, which is then returned and cached as the size.
            read_size = is.read(file_buf, 0, file_buf.length);
            if (read_size > 0) {
                s_data_buf.put(file_buf, 0, read_size);
            }

            s_oldFileName = name;
            s_oldFileSize = read_size;
            return read_size;

        } catch (IOException ee) {
            // Any IOException, including a missing file, returns 0 and clears the cache.
            resetOldDataFileInfo();
            return 0;
        }
    }

    /**
     * Saves the first size bytes of s_data_buf into an app-private file, replacing it; size must
     * be between 0 and the buffer's 32 MiB capacity, or creating or filling tmp throws.
     */
    public static int LocalFileSave(String name, int size) {
        byte[] tmp = new byte[ size ];
        s_data_buf.position(0);
        s_data_buf.get(tmp, 0, size);

        try (OutputStream os = s_Context.openFileOutput(name, Context.MODE_PRIVATE)) {
            os.write(tmp, 0, size);

        } catch (IOException ee) {
            // An IOException returns 0, while a SecurityException falls through and size is still
            // returned.
            return 0;

        } catch (SecurityException ee) {
        }
        return size;
    }

    /**
     * Copies a file found by FileLoadCheck into s_data_buf from position 0 in 4 KiB chunks and
     * returns its total size, or 0 when no source is found; files larger than the buffer cannot
     * fit.
     */
    public static int FileLoad(String name) {
        if ( (s_oldFileName.equals(name)==true) && (name.equals("")==false) ) {
            return s_oldFileSize;
        }

        byte[] file_buf = new byte[4096];
        int read_size = 0;
        int total_size = 0;

        s_data_buf.position(0);

        InputStream is = FileLoadCheck(name);
        if (is == null) {
            return 0;
        }

        // 読み込みエラー時は続きから読み直す
        // A read that fails again with nothing read since the last failure ends the load with 0.
        int failed_at = -1;
        // The outer loop exists only to resume reading on the same stream after an IOException.
        while (true) {
            try {
                while ((read_size = is.read(file_buf, 0, file_buf.length)) != -1) {
                    s_data_buf.put(file_buf, 0, read_size);
                    total_size += read_size;

                    // The cache is updated after every chunk; a failed read resets it.
                    s_oldFileName = name;
                    s_oldFileSize = total_size;
                }
            } catch (IOException ee) {
                // The cache is dropped on each failure, so an interrupted load is never reused by
                // a later call.
                resetOldDataFileInfo();
                // For example, a failure after 8192 bytes records 8192 and resumes; if the next
                // failure comes with total_size still 8192, the load returns 0, but any progress
                // in between allows another resume.
                if (total_size != failed_at) {
                    failed_at = total_size;
                    continue;
                }
                total_size = 0;
            }
            break;
        }

        try {
            is.close();
        } catch (IOException ee) {
            // A close failure drops the cache but still returns the bytes already loaded.
            resetOldDataFileInfo();
        }

        return total_size;
    }

    /**
     * Decodes an image into a bitmap and uploads it as level 0 of the texture currently bound on
     * the GL thread; it returns 0 when the file is missing or cannot be decoded.
     */
    public static int PngFileLoad(String name) {
        InputStream is = FileLoadCheck(name);
        if (is == null) return 0;
        Bitmap bm = BitmapFactory.decodeStream(is);

        try {
            is.close();
        } catch (IOException e) {
        }
        if (bm == null) return 0;

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bm, 0);

        // Packs width in the high 16 bits and height in the low 16; for example, 256 by 128 gives
        // 256 times 65536 plus 128, which is 16777344.
        int ret = (bm.getWidth()<<16)|bm.getHeight();
        bm.recycle();

        return ret;
    }

    /**
     * Same upload and packed result as PngFileLoad, but only from the app-private files directory.
     */
    public static int LocalPngFileLoad(String name) {
        FileInputStream is = null;
        try {
            is = s_Context.openFileInput(name);
        } catch (FileNotFoundException eee) {
            is = null;
        }
        if (is == null) return 0;
        Bitmap bm = BitmapFactory.decodeStream(is);

        try {
            is.close();
        } catch (IOException e) {
        }
        if (bm == null) return 0;

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bm, 0);

        int ret = (bm.getWidth()<<16)|bm.getHeight();
        bm.recycle();

        return ret;
    }

    /**
     * Clears the one-entry file cache; the empty name never matches because both loaders require a
     * non-empty name for a hit.
     */
    public static void resetOldDataFileInfo() {
        s_oldFileName = "";
        s_oldFileSize = 0;
    }

    /**
     * Walks the same search chain as FileLoad and closes the stream, so a true result means a load
     * by that name would find a source.
     */
    public static boolean isFileExist(String name) {
        InputStream is = FileLoadCheck(name);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null when getObbInnerFilePath gives no path, so FileLoadCheck moves on.
     */
    public static InputStream LoadObbFileCheck(String name) throws IOException {
        InputStream is = null;
        String path = getObbInnerFilePath(name);
        if (path != null) {
            File file = new File(path);
            is = new FileInputStream(file);
        }
        return is;
    }

    /**
     * One line of the file list: file name, main field and path, in that order.
     */
    static class FileInfoData
    {
        public FileInfoData( String fileName, String main, String path) {
            mFilename = fileName;
            mMain = main;
            mPath = path;
        }
        //ファイルリスト
        String mFilename;
        String mMain;
        String mPath;
    };

    /**
     * Reads _filelist.txt through the normal search chain until end of file or the first empty
     * line; lines with fewer than three comma-separated fields are skipped and extra fields
     * ignored.
     */
    public static void LoadObbFileList() {
        InputStream is = FileLoadCheck( "_filelist.txt" );

        if (is != null) {
            BufferedReader br = new BufferedReader( new InputStreamReader(is) );
            String line;
            try {
                // 空行でリスト終端
                while((line=br.readLine()) != null && line.length() > 0) {
                    String[] bufTokens = line.split(",");
                    // Entries are appended without clearing the list, so loading the list twice
                    // stores each line twice.
                    if (bufTokens.length >= 3) {
                        mFileList.add(new FileInfoData(bufTokens[0], bufTokens[1], bufTokens[2]));
                    }
                }
            } catch (IOException e) {
            }
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    public static String SearchObbFilePath(String fileName) {
        if (mFileList.size() <= 0) {
            LoadObbFileList();
        }
        return null;
    }

    public static String getDeviceModelName() {
        return GlTest2Activity.convertToUTF8(Build.MODEL);
    }

    public static String getDeviceOSVersion() {
        return GlTest2Activity.convertToUTF8(Build.VERSION.RELEASE);
    }

    //ネットワーク対戦
    public static boolean isEnabledBluetooth() {
        return false;
    }

    public static void startPicker(int wait) {
    }

    public static int getDeviceApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceSerial() {
        return "";
    }

    /**
     * Reads ANDROID_ID on every call; setUniqueID uses the same value, hashed, below API 30.
     */
    public static String getDeviceAndroidId() {
        String id = android.provider.Settings.Secure.getString(s_Context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        DPrint("AndroidID:" + id);
        return GlTest2Activity.convertToUTF8(id);
    }

    /**
     * Synchronized so that concurrent first calls create only one GUID; after the first call the
     * cached value is returned without touching preferences, and apply writes it asynchronously.
     */
    synchronized public static String getGUID(){
        if(s_guid==null){
            SharedPreferences pref = s_Context.getSharedPreferences(PREF_GUID, Context.MODE_PRIVATE);
            s_guid = pref.getString(PREF_GUID, null);
            if(s_guid == null){
                s_guid = UUID.randomUUID().toString();
                DPrint("GUID:" + s_guid);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(PREF_GUID, s_guid);
                editor.apply();
            }
        }
        return GlTest2Activity.convertToUTF8(s_guid);
    }

    /**
     * Overwrites the file with the text; failures are only written to the debug log.
     */
    private static void WriteStringFile(File file, String text){

        DebugLog.d("FILE", "Write Path:"+file.getAbsolutePath());

        try {
            FileWriter writer;
            writer = new FileWriter(file);
            writer.write(text);
            writer.flush();
            writer.close();
            DebugLog.d("FILE", "WriteStringFile Success!");
        } catch (IOException e) {
            DebugLog.d("FILE", e.getMessage());
        }
    }

    /**
     * Returns only the first line of the file, or null when the file is empty or cannot be read.
     */
    private static String ReadStringFile(File file){

        DebugLog.d("FILE", "Read Path:"+file.getAbsolutePath());

        String text = null;
        try {
            BufferedReader reader;
            reader = new BufferedReader(new FileReader(file));
            text = reader.readLine();
            reader.close();
            DebugLog.d("FILE", "ReadStringFile Success!");
        } catch (IOException e) {
            DebugLog.d("FILE", e.getMessage());
        }
        return text;
    }

    public static void ApplicationQuit() {
        GlTest2Activity.appTerminate();
    }

    public static String getExternalPath( boolean enabledExternalStorage ) {
        String path;
        // External storage is used only when the caller asks for it and the activity reports it as
        // readable; otherwise the internal files directory is used.
        if( GlTest2Activity.isExternalStorageReadable() && enabledExternalStorage ) {
            path = s_Context.getExternalFilesDir(null).getPath();
        }else {
            path = s_Context.getFilesDir().getPath();
        }
        return path;
    }

    /**
     * If the file is not yet under resource/, the method tries to copy it from assets into the
     * internal files/resource/ (CopyToResourceDir). If that copy fails, it returns the asset pack
     * path when one exists. Otherwise it returns the unchanged resource/ path even though no file
     * is there.
     */
    public static String getExternalFullPath( String name, boolean enabledExternalStorage ) {
        String path = getExternalPath( enabledExternalStorage );
        path += "/resource/" + name;
        /* コピーチェック */
        if (Files.exists(Paths.get(path)) == false) {
            if( CopyToResourceDir(name) == false ) {
                // Asset Pack 内のチェック
                String assetPackPath = PlayAssetDeliveryManager.getInstance().getAbsoluteAssetPath( "demand_assets", name );
                if( assetPackPath != null ) {
                    path = assetPackPath;
                }
            }
        }
        return path;
    }

    /**
     * Opens the URL with an ACTION_VIEW intent started from the stored context.
     */
    public static void openURL( String url ) {
        Uri uri = Uri.parse(url);
        Intent browser = new Intent(Intent.ACTION_VIEW, uri);
        s_Context.startActivity(browser);
    }

    /**
     * Sets the frame interval directly in milliseconds.
     */
    public static void FrameIntervalSet(int interval) {
        s_frame_interval = interval;
    }

    /**
     * Takes the interval in ten-thousandths of a second; for example, 166 becomes 0.0166 s, 16.6
     * ms, and is truncated to 16 ms.
     */
    public static void setAnimationInterval(int interval) {
        float interval_sec = (float)interval / 10000.f;
        float interval_f = 1000.0f * interval_sec;
        s_frame_interval = (long)interval_f;
    }


    /**
     * Returns the HMAC-SHA256 of the message as 64 lowercase hex digits, or an empty string when
     * the algorithm or key is rejected; both strings are encoded with the platform default
     * charset.
     */
    public static String encodeHmacSHA256(String strMsg, String strKey) {
        String strEncodedMsg = "";
        SecretKeySpec keySpec = new SecretKeySpec(strKey.getBytes(), "HmacSHA256");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keySpec);
            byte[] encodeMsgBytes = mac.doFinal(strMsg.getBytes());
            StringBuilder builder = new StringBuilder(encodeMsgBytes.length * 2);
            for (byte byteMsg : encodeMsgBytes) {
                // Masking gives 0 to 255 before formatting; for example, byte -1 becomes 255 and
                // is written as ff.
                builder.append(String.format("%02x", byteMsg & 0xff));
            }
            strEncodedMsg = builder.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        }
        return strEncodedMsg;
    }

    public static String getDeviceToken() {
        DPrint("push token: " + GlTest2Activity.TokenId);
        return GlTest2Activity.TokenId;
    }

    public static String getLocaleCountry(){
        Locale locale = Locale.getDefault();
        return GlTest2Activity.convertToUTF8(locale.getCountry());
    }

    /**
     * Returns the ISO 4217 code for the default locale's country, for example JPY for ja_JP.
     */
    public static String getLocaleCurrencyCode(){
        Locale locale = Locale.getDefault();
        return Currency.getInstance(locale).getCurrencyCode();
    }

    //TimeGet 時間チェック
    public static long TimeGet( int type ) {
        long ret;

        // Type 0 gives uptime in milliseconds; any other value gives milliseconds since a fixed
        // local reference instant.
        if( type == 0 ) { // ms since start-up
            ret = SystemClock.uptimeMillis();

        }else { // ms since 2001-01-01 00:00:00 local time

            long milliSec = System.currentTimeMillis();

            Calendar cal = Calendar.getInstance();
            cal.set(2001, Calendar.JANUARY, 1, 0, 0, 0);

            long timeStamp =  cal.getTimeInMillis();
            // Calendar.set does not clear the millisecond field taken from the current time, so
            // truncating to whole seconds removes it and keeps the reference exact.
            timeStamp = ( timeStamp / 1000 ) * 1000;

            ret = milliSec - timeStamp;
        }

        return ret;
    }

    /**
     * Inverse of TimeGet with a non-zero type: adds the same local reference back and formats the
     * result with English names in the default time zone; for example, 3600000 with format HH:mm
     * gives 01:00.
     */
    public static String TimeToFormatStr(long milliSec, String format) {

        Calendar cal = Calendar.getInstance();
        cal.set(2001, Calendar.JANUARY, 1, 0, 0, 0);

        long timeStamp =  cal.getTimeInMillis();
        timeStamp = ( timeStamp / 1000 ) * 1000;

        timeStamp = milliSec + timeStamp;

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);

        return sdf.format(new Date(timeStamp));
    }

    /**
     * Registering a null receiver for the sticky battery intent returns the last battery broadcast
     * without registering anything; the level is level divided by scale, for example 45 of 100
     * gives 0.45.
     */
    public static float getBatteryLevel() {
        IntentFilter ifilter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
        Intent batteryStatus = s_Context.registerReceiver( null, ifilter );

        if (batteryStatus == null) {
            return 0.0f;
        }

        int level = batteryStatus.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 );
        int scale = batteryStatus.getIntExtra( BatteryManager.EXTRA_SCALE, -1 );

        return  (float)level / scale;
    }

    /**
     * Returns the BatteryManager status code, or BATTERY_STATUS_UNKNOWN when no battery broadcast
     * is available.
     */
    public static int getBatteryState() {
        IntentFilter ifilter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
        Intent batteryStatus = s_Context.registerReceiver( null, ifilter );

        if (batteryStatus == null) {
            return BatteryManager.BATTERY_STATUS_UNKNOWN;
        }

        int status = batteryStatus.getIntExtra( BatteryManager.EXTRA_STATUS, -1 );

        return status;
    }

    /**
     * The storage helpers that follow forward to the current activity and return its results
     * unchanged.
     */
    public static boolean deleteFile(String sdcard, boolean enabledExternalStorage) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.deleteFile( sdcard, enabledExternalStorage );
    }

    public static int isMountedSD(int state) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.isMountedSD();
    }

    public static int getSdCardFreeBlocks(int state) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.getSdCardFreeBlocks( activity );
    }

    public static int getSdCardFileCount(String fileName) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.getSdCardFileCount( fileName );
    }

    public static void selfFinish(int state) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        activity.selfFinish();
    }

    public static void deleteFolder(String path) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        activity.deleteFolder( path );
    }

    public static int getFolderSize(String path) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.getFolderSize( path );
    }

    public static int writeResVer(String path, int value) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.writeResVer( path, value );
    }

    public static int getResVer(String path) {
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        return activity.getResVer( path );
    }

    // 年月日時分秒を YYYYMMDDhhmmss 形式の数値で返す
    public static double CalenderGet( int id ) {
        // Builds the local date and time as one number, year times 10^10 down to seconds; the
        // 14-digit value stays below 2^53, so the double holds it exactly.
        Calendar now = Calendar.getInstance();

        double ret;
        ret =  ( (double)now.get(Calendar.YEAR          )                       ) * 10000000000.0;
        ret += ( (double)now.get(Calendar.MONTH         ) + 1.0                 ) *   100000000.0; // 月 0始まりなので修正
        ret += ( (double)now.get(Calendar.DAY_OF_MONTH  )                       ) *     1000000.0;
        ret += ( (double)now.get(Calendar.HOUR_OF_DAY   )                       ) *       10000.0;
        ret += ( (double)now.get(Calendar.MINUTE        )                       ) *         100.0;
        ret += ( (double)now.get(Calendar.SECOND        )                       );

        return ret;
    }

    // 動画再生
    public static boolean isMovieExist( ) {
        // Checks files/resource in internal storage; if the movie is not there, it copies it from
        // assets and reports whether the copy produced the file.
        String name = "sf4_online.mp4";
        String path = s_Context.getFilesDir().getPath();
        path += "/resource/" + name;
        /* コピーチェック */
        if ( (new File(path)).exists() == false ) {
            if( CopyToResourceDir( name ) == false  ) {
                return false;
            }
            return (Files.exists(Paths.get(path)));
        }
        return true;
    }

    /**
     * Copies an asset into files/resource in internal storage, trying the plain name before
     * External/, the reverse of FileLoadCheck's order; it returns true once a copy completes and
     * false when the asset is not found or both copy attempts fail.
     */
    public static boolean CopyToResourceDir( String name ) {
        String path = s_Context.getFilesDir().getPath();

        // Only the resource directory itself is created, not subdirectories inside the name.
        File resource_path = new File( path, "resource" );
        if ( resource_path.exists() == false ) {
            resource_path.mkdir();
        }

        InputStream inputStream = null;
        try {
            inputStream = s_Context.getAssets().open( name );
        } catch (IOException e) {
            DPrint( e.toString() );
            try {
                inputStream = s_Context.getAssets().open("External/" + name );
            } catch (IOException ee) {
                DPrint("External:" + ee.toString() );
                inputStream = null;
            }
        }

        /* Asset フォルダにあった場合の書き込み */
        if( inputStream != null ) {
            try (OutputStream outputStream = Files.newOutputStream(Paths.get(path + "/resource/" + name))) {
                int size;
                byte[] buffer = new byte[ 1024 ];
                while( true ) {
                    // Copies in 1 KiB chunks until read reports end of stream with a negative
                    // size.
                    size = inputStream.read( buffer );
                    if( size < 0 ) {
                        break;
                    }
                    outputStream.write(buffer, 0, size );
                }
                inputStream.close();
                DPrint("Copy to /resource/ directory");

            } catch (IOException e) {
                DPrint( e.toString() );
                // The fallback copies the asset again from its start to the same file.
                try (InputStream in = inputStream) {
                    in.reset();
                    Files.copy(in, Paths.get(path + "/resource/" + name), StandardCopyOption.REPLACE_EXISTING);
                    DPrint( "Copy to /resource/ directory" );
                } catch (IOException e2) {
                    DPrint("Copy:" + e2.toString() );
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Launches MovieActivity with the fixed movie path in files/resource and marks playback as
     * started at once, without waiting for the activity.
     */
    public static void MoviePlay( int id ) {
        String name = "sf4_online.mp4";
        String filename = s_Context.getFilesDir().getPath();
        filename += "/resource/" + name;
        // Intent で、MovieActivity 呼び出し
        Intent intent = new Intent(s_Context, MovieActivity.class);
        intent.putExtra("ID", id );
        intent.putExtra("FILENAME", filename );
        s_Context.startActivity(intent);
        GlTest2Activity.isPlayMovie = true;
    }


    public static boolean isPlayMovie() {
        return GlTest2Activity.isPlayMovie;
    }

    //ネットワーク対戦
    public static void sendNetworkPacket(int type) {
        return;
    }

    //ネットワーク対戦
    public static int startBluetooth( int sendType ) {
        return 0;
    }

    //ネットワーク対戦
    public static void stopBluetooth( int sendType ) {
        return;
    }

    public static void DownLoad( int id ) {
        String[] lgePkg = { "com.lge.lgworld", "com.lg.apps.cubeapp", "com.lge.apps.jp.phone" };

        final PackageManager pm = s_Context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Queries every activity that handles ACTION_MAIN and stops at the first package matching
        // one of the three listed names.
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);

        boolean find = false;
        int find_pos = 0;
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo info = apps.get(i);
            String packageName = info.activityInfo.packageName;
            for (int count = 0; count < 3; count++) {
                if ( packageName.equals( lgePkg[count] )) {
                    find = true;
                    find_pos = count;
                    break;
                }
            }
            if (find) break;
        }

        /* あった場合はそのアプリを起動 */
        if( find ) {
            // A matching package is started through its launch intent; otherwise a web page is
            // opened with ACTION_VIEW.
            intent = pm.getLaunchIntentForPackage( lgePkg[find_pos] );
            s_Context.startActivity( intent );

            /* なかった場合はWebページへ */
        }else {
            String url = "http://www.lgworld.com";
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            s_Context.startActivity(intent);
        }
    }

    /**
     * Turns update and draw back on for onDrawFrame.
     */
    public static void restartAnimation(int n) {
        s_Animation_flag = true;
    }

    /**
     * onDrawFrame then stops drawing but keeps servicing P2P, HTTP and purchase queues.
     */
    public static void stopAnimation(int n) {
        s_Animation_flag = false;
    }

    public static boolean isAnimationEnable() {
        return s_Animation_flag;
    }

    /**
     * Restarting clears both counters and stores the new interval along with setting the flag.
     */
    public static void restartTimeOutTimer(int interval) {
        s_TimeOutTimer_flag = true;
        s_TimeOutTimer_counter = 0;
        s_TimeOutTimer_counter2 = 0;
        s_TimeOutTimer_Interval = interval;
    }

    public static void stopTimeOutTimer(int n) {
        s_TimeOutTimer_flag = false;
    }

    public static boolean isTimeOutTimerEnable() {
        return s_TimeOutTimer_flag;
    }

    /**
     * Restarting clears the counter and stores the new interval.
     */
    public static void restartTimeOutTimerForEAGLView(int interval) {
        s_TimeOutTimer_flag_EAGLView = true;
        s_TimeOutTimer_counter_EAGLView = 0;
        s_TimeOutTimer_Interval_EAGLView = interval;
    }

    public static void stopTimeOutTimerForEAGLView() {
        s_TimeOutTimer_flag_EAGLView = false;
    }

    public static void startbattleSendTimer(int state) {
        s_battleSendTimer_flag = true;
    }

    public static void stopbattleSendTimer(int state) {
        s_battleSendTimer_flag = false;
    }

    public static boolean isBattleSendTimerEnable () {
        return s_battleSendTimer_flag;
    }

    /**
     * Restarting clears the counter and stores the new interval.
     */
    public static void startResultCPUDialogTimer(int interval) {
        s_ResultCPUDialog_flag = true;
        s_ResultCPUDialog_counter = 0;
        s_ResultCPUDialog_Interval = interval;
    }

    public static void stopResultCPUDialogTimer() {
        s_ResultCPUDialog_flag = false;
    }

    public static boolean isResultCPUDialogTimer() {
        return s_ResultCPUDialog_flag;
    }

    public static int getUniqueID(int state) {

        // setUniqueID() で設定したID
        return  s_UniqueID;
    }

    /**
     * Reads the activity's stored ScreenSize rather than querying the display, and packs it as x
     * times 65536 plus y; for example, 1920 by 1080 gives 125830200.
     */
    public static int getRealDisplaySize( int mode ) {
        Point realScreenSize = new Point();

        // タッチ範囲に合わせた画面サイズ
        realScreenSize.x = GlTest2Activity.s_gltest2.ScreenSize.x;
        realScreenSize.y = GlTest2Activity.s_gltest2.ScreenSize.y;

        return (realScreenSize.x << 16) | realScreenSize.y;
    }

    /**
     * Takes the same class lock as onDrawFrame's clear, so a value stored here is not lost; the
     * value 3 makes the next poll send ERROR_DIALOG.
     */
    public void setReceiveFlag( int state ) {
        synchronized (GlTest2Renderer.class) {
            s_receive_flag = state;
        }
    }

    /**
     * Queries the display size from the activity on each call and packs it like
     * getRealDisplaySize.
     */
    public static int getApplicationDisplaySize( int mode ) {
        Point screenSize = new Point();
        GlTest2Activity.getDisplaySize( GlTest2Activity.s_gltest2, screenSize );

        return (screenSize.x << 16) | screenSize.y;
    }

    /**
     * Below API 28 the rectangle stays all zeros, so the cutout getters report 0.
     */
    public void updateDisplayCutout(DisplayCutout cutout){
        displayCutoutRect = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            displayCutoutRect = getDisplayCutoutRect(cutout);
        }
    }
    /**
     * A null cutout gives an all-zero rectangle of safe insets.
     */
    public Rect getDisplayCutoutRect(DisplayCutout cutout) {
        Rect dispCutout = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (cutout != null) {
                dispCutout.left = cutout.getSafeInsetLeft();
                dispCutout.right = cutout.getSafeInsetRight();
                dispCutout.top = cutout.getSafeInsetTop();
                dispCutout.bottom = cutout.getSafeInsetBottom();
            }
        }
        return dispCutout;
    }

    public static int getDisplayCutoutLeft(){
        return displayCutoutRect.left;
    }
    public static int getDisplayCutoutRight(){
        return displayCutoutRect.right;
    }
    public static int getDisplayCutoutTop(){
        return displayCutoutRect.top;
    }
    public static int getDisplayCutoutBottom(){
        return displayCutoutRect.bottom;
    }

    /**
     * Below API 31 the rectangle stays all zeros, so the corner getters report 0.
     */
    public void updateDisplayRoundedCorner(WindowInsets insets){
        displayRoundedCornerRect = new Rect();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            displayRoundedCornerRect = getDisplayRoundedCorner(insets);
            DebugLog.d("LIFE", "cornerRadius:"+displayRoundedCornerRect.toString());
        }
    }
    public Rect getDisplayRoundedCorner(WindowInsets insets){
        Rect dispRoundedCorner = new Rect();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RoundedCorner topleft = insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
            RoundedCorner topright = insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
            RoundedCorner bottomleft = insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
            RoundedCorner bottomright = insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);

            int topLeftRadius = topleft != null ? topleft.getRadius() : 0;
            int topRightRadius = topright != null ? topright.getRadius() : 0;
            int bottomLeftRadius = bottomleft != null ? bottomleft.getRadius() : 0;
            int bottomRightRadius = bottomright != null ? bottomright.getRadius() : 0;

            // 各辺の両端の角丸の大きい方
            int left = Math.max(topLeftRadius, bottomLeftRadius);
            // For example, radii of 40 top-left, 40 top-right, 0 bottom-left and 60 bottom-right
            // give left 40, right 60, top 40 and bottom 60.
            int right = Math.max(topRightRadius, bottomRightRadius);
            int top = Math.max(topLeftRadius, topRightRadius);
            int bottom = Math.max(bottomLeftRadius, bottomRightRadius);

            dispRoundedCorner.left = left;
            dispRoundedCorner.right = right;
            dispRoundedCorner.top = top;
            dispRoundedCorner.bottom = bottom;
        }
        return dispRoundedCorner;
    }

    public static int getDisplayRoundedCornerLeft(){
        return displayRoundedCornerRect.left;
    }
    public static int getDisplayRoundedCornerRight(){
        return displayRoundedCornerRect.right;
    }
    public static int getDisplayRoundedCornerTop(){
        return displayRoundedCornerRect.top;
    }
    public static int getDisplayRoundedCornerBottom(){
        return displayRoundedCornerRect.bottom;
    }

    public static boolean isObbMounted() {
        return false;
    }
    public static boolean setObbMount() {
        return false;
    }
    public static boolean isObbCheckExist() {
        return false;
    }
    public static void setObbStartDownLoad() {
    }
    public static int isObbDownLoadState() {
        return 0;
    }
    public static int isObbDownLoadError() {
        return 0;
    }
    public static String getObbInnerFilePath(String fileName) {
        return null;
    }

    /**
     * Becomes true when a check or download reports completion; nothing in this class resets it to
     * false.
     */
    public static boolean isDownLoadedAssetPack(){
        return bDownLoadedAssetPack;
    }

    // Asset Pack を DL するためのチェックの情報だけ取得するだけのフラグ
    public static boolean bAssetPackNowCheckFlag = false;
    /**
     * Set by the asset pack callbacks; a null state list from a check also counts as downloaded.
     */
    public static boolean bDownLoadedAssetPack = false;

    public static boolean isAssetPackNowCheck(){
        return bAssetPackNowCheckFlag;
    }

    /**
     * Written by the asset pack callbacks; the progress getter truncates the percentage to an int.
     */
    public static long assetPackDownByte = 0;
    public static long assetPackDownByteMax = 0;
    public static double assetPackDownloadProgress = 0.0;

    public static long getAssetPackDownloadedByte(){
        return assetPackDownByte;
    }

    public static long getAssetPackDownloadByteMax(){
        return assetPackDownByteMax;
    }

    public static int getAssetPackDownloadProgress(){
        return (int)assetPackDownloadProgress;
    }

    // Asset Pack のDL状況だけチェックする場合
    public static void startCheckAssetDelivery( String assetPackStr ) {
        // The argument is a comma-separated list of pack names; for example, a,b becomes two
        // names.
        List<String> assetPack = Arrays.asList(assetPackStr.split(","));
        // Raised while a check or download request is waiting and cleared by the first callback.
        bAssetPackNowCheckFlag = true;
        PlayAssetDeliveryManager.getInstance().checkAssetPackState( assetPack, new PlayAssetDeliveryManager.OnGetAssetPackStateListener() {
            @Override
            public void onComplete( PlayAssetDeliveryManager.MyAssetPackState[] stateList ) {
                bAssetPackNowCheckFlag = false;
                if( stateList == null ) {
                    bDownLoadedAssetPack = true;
                }else {
                    long totalBytes = 0;
                    long downloadedBytes = 0;
                    int downloadCount = 0;

                    int cnt = stateList.length;
                    for( int i = 0; i < cnt; i++ ) {
                        if( stateList[i].status == AssetPackStatus.COMPLETED ) {
                            downloadCount++;
                        }
                        downloadedBytes += stateList[i].bytesDownloaded;
                        totalBytes += stateList[i].totalBytesToDownload;
                    }

                    // Counts as downloaded only when every pack in the list reports COMPLETED.
                    if( cnt == downloadCount ) {
                        bDownLoadedAssetPack = true;
                    }
                    assetPackDownByte = downloadedBytes;
                    assetPackDownByteMax = totalBytes;
                    // For example, packs at 30 of 100 and 50 of 100 bytes give 80 of 200, which is
                    // 40 percent; with a total of 0, the division gives NaN, which the int cast in
                    // getAssetPackDownloadProgress turns into 0.
                    assetPackDownloadProgress = ( (double)downloadedBytes * 100 / totalBytes );
                    DebugLog.d("PAD", "Total:" + assetPackDownByteMax + " Downloaded:" + assetPackDownByte + " Per:" + assetPackDownloadProgress );
                }
            }
        });
    }

    // Asset Pack をDLスタートさせた場合
    public static void startDownloadAssetDelivery( String assetPackStr ) {
        // Starts a download of the listed packs; each state update replaces the byte counts with
        // those of that update.
        List<String> assetPack = Arrays.asList(assetPackStr.split(","));
        bAssetPackNowCheckFlag = true;
        PlayAssetDeliveryManager.getInstance().downloadAssetPack(assetPack, new PlayAssetDeliveryManager.OnDownloadAssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(PlayAssetDeliveryManager.MyAssetPackState state) {
                bAssetPackNowCheckFlag = false;
                if( state != null ) {
                    assetPackDownByte = state.bytesDownloaded;
                    assetPackDownByteMax = state.totalBytesToDownload;
                    // Same percentage as the check: downloaded bytes times 100 over the total, for
                    // example 25 of 200 gives 12.5.
                    assetPackDownloadProgress = ( (double)assetPackDownByte * 100 / assetPackDownByteMax );
                    DebugLog.d("PAD", "Total:" + assetPackDownByteMax + " Downloaded:" + assetPackDownByte + " Per:" + assetPackDownloadProgress );

                    // 全て DL されたかチェック
                    if( state.status == AssetPackStatus.COMPLETED ) {
                        bDownLoadedAssetPack = true;
                    }
                }
            }
        });
    }

    //PSC
    public static void initPurchaseSystem() {
        // The purchase helpers forward to the GoogleBillingActivity singleton; completed purchases
        // reach native code through PurchaseResponse and the queue drained in onDrawFrame.
        GoogleBillingActivity.getInstance().initPurchaseSystem(GlTest2Activity.s_gltest2, false );
    }

    public static void exitSystem() {
        GoogleBillingActivity.getInstance().exitSystem();
    }

    public static void setPurchaseList(String inappJson ) {
        GoogleBillingActivity.getInstance().setPurchaseList( inappJson );
    }

    public static String getPriceCode(String sku ) {
        return GoogleBillingActivity.getInstance().getPriceCode( sku );
    }

    public static String getCurrencyCode( String sku ) {
        return GoogleBillingActivity.getInstance().getCurrencyCode( sku );
    }

    public static void getPurchaseInventory() {
        GoogleBillingActivity.getInstance().getPurchaseInventory();
    }

    public static boolean isPurchaseDataEmpty() {
        return GoogleBillingActivity.getInstance().isPurchaseDataEmpty();
    }

    public static Object getPurchaseData() {
        return GoogleBillingActivity.getInstance().getPurchaseData();
    }

    public static void setPurchaseEndCallToUnityMethod( String GameObject, String CallbackMethod) {
        GoogleBillingActivity.getInstance().setPurchaseEndCallToUnityMethod( GameObject, CallbackMethod );
    }

    public static void onPurchase(String sku, String payload ) {
        GoogleBillingActivity.getInstance().onPurchase( sku, payload);
    }

    public static void onConsume( Object pScData ) {
        GoogleBillingActivity.getInstance().onConsume( pScData );
    }

    public static String getPurchaseJSON( Object pScData ) {
        return GoogleBillingActivity.getInstance().getPurchaseJSON( pScData );
    }

    public static String getPurchaseSignature( Object pScData ) {
        return GoogleBillingActivity.getInstance().getPurchaseSignature( pScData );
    }

    public static String getPurchasePrice( Object pScData ) {
        return GoogleBillingActivity.getInstance().getPurchasePrice( pScData );
    }

    public static String getPurchaseDeveloperPayload( Object pScData ) {
        return GoogleBillingActivity.getInstance().getPurchaseDeveloperPayload( pScData );
    }

    public static String getPurchaseDeveloperPayloadToString( String strDeveloperPayload ) {
        return GoogleBillingActivity.getInstance().getPurchaseDeveloperPayloadToString( strDeveloperPayload );
    }

    // Googleログイン System
    public static void GooglePlayGamesSignIn(){
        // The sign-in helpers forward to the current activity.
        GlTest2Activity.s_gltest2.GooglePlayGamesSignIn();
    }

    public static int isGooglePlayGameSignConnect() {
        return GlTest2Activity.s_gltest2.isGooglePlayGameSignConnect();
    }

    public static void GooglePlayGamesAchievementUnlock( String id ){
        GlTest2Activity.s_gltest2.GooglePlayGamesAchievementUnlock( id );
    }

    public static boolean GooglePlayGamesShowAchievement(){
        return GlTest2Activity.s_gltest2.GooglePlayGamesShowAchievement();
    }

    // ダイアログ表示を共通化
    public static void openCommonDialog(  int id, String title, String msg ) {
        // Shows a common dialog whose result is read later through getCommonDialogResId.
        CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.SetDialogParam( title, msg, id );
        dialog.SetEventListener( new DialogFragmentEventListener() {
            @Override
            public void  onDismiss() {
                DPrint("openCommonDialog onDismiss");
                // 復帰に設定
                TouchSurfaceView tsv = GlTest2Activity.s_gltest2.getTouchSurfaceView();
                // On dismiss the focus listener is called with true, as if the window had regained
                // focus.
                tsv.mRenderer.glRenderFocusChangeEventListener.onFocusChanged( true );
            }
        });
        // Uses the activity's ShowOrAddDialogFragment rather than showing the fragment directly.
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        a.ShowOrAddDialogFragment( dialog );
    }

    public static int getCommonDialogResId() {
        return CommonDialogFragment.resId;
    }

    public static void connectP2PRelayAlertView(String title, String msg){
        // Stores receive flag 3 before showing the dialog, so the next poll in onDrawFrame sends
        // ERROR_DIALOG to the engine.
        GlTest2Activity.s_gltest2.getTouchSurfaceView().mRenderer.setReceiveFlag(3);

        // Dialog type 2 is used here, 0 for openAlertView and 1 for openExitCheckView.
        int type = 2;
        BTEndDialogFragment dialog = new BTEndDialogFragment();
        dialog.SetDialogParam( title, msg, type );
        dialog.SetEventListener( new DialogFragmentEventListener() {
            @Override
            public void  onDismiss() {
                DPrint("connectP2PRelayAlertView onDismiss");
                // 復帰に設定
                TouchSurfaceView tsv = GlTest2Activity.s_gltest2.getTouchSurfaceView();
                tsv.mRenderer.glRenderFocusChangeEventListener.onFocusChanged( true );
            }
        });
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        a.ShowOrAddDialogFragment( dialog );

    }

    /**
     * Same dismiss handling as the other dialogs, using type 0.
     */
    public static void openAlertView(String title, String msg){
        int type = 0;
        BTEndDialogFragment dialog = new BTEndDialogFragment();
        dialog.SetDialogParam( title, msg, type );
        dialog.SetEventListener( new DialogFragmentEventListener() {
            @Override
            public void  onDismiss() {
                DPrint("openAlertView onDismiss");
                // 復帰に設定
                TouchSurfaceView tsv = GlTest2Activity.s_gltest2.getTouchSurfaceView();
                tsv.mRenderer.glRenderFocusChangeEventListener.onFocusChanged( true );
            }
        });
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        a.ShowOrAddDialogFragment( dialog );
    }

    /**
     * Runs the native callback on the UI thread, not on the GL thread that runs onDrawFrame.
     */
    public static void dispatchAsyncBT(final int type, final int param) {
        GlTest2Activity.s_gltest2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlTest2Renderer.NativeDispatchAsyncBT( type, param );
            }
        });
    }

    private static native void NativeDispatchAsyncBT(int type, int param );

    // インディケータ
    public static void createIndicator( int id ) {
        // The indicator helpers forward to the current activity.
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        a.createIndicator( id );
    }

    public static void deleteIndicator() {
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        a.deleteIndicator();
    }

    public static void setPosIndicator( float x, float y ) {
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        a.setPosIndicator( x, y );
    }

    public static void setFrameIndicator( float x, float y, float width, float height) {
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        a.setFrameIndicator( x, y, width, height );
    }

    public static void setScaleIndicator( float scale ) {
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        a.setScaleIndicator( scale );
    }

    public static void startAnimIndicator() {
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        a.startAnimIndicator();
    }

    public static void stopAnimIndicator() {
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        a.stopAnimIndicator();
    }

    public static boolean isIndicator() {
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        return a.isIndicator();
    }

    public static int getNetworkState() {
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        return a.isNetworkEnable();
    }

    public static long getObbDownByte() {
        return 0L;
    }

    public static long getObbDownByteMax() {
        return 0L;
    }

    public static int getObbDownLoadProgress() {
        return 0;
    }

    public static int CharGet(int id) {
        return GlTest2Activity.CharGet(id);
    }

    public static int CharNumGet(int id) {
        return GlTest2Activity.CharNumGet();
    }

    /**
     * Returns the number of UTF-16 code units, so a character outside the Basic Multilingual Plane
     * counts as 2.
     */
    public static int getCharLength(String mes) {
        return mes.length();
    }

    /**
     * Returns one UTF-16 code unit; an index outside the string throws.
     */
    public static int getCharacter(String str, int p) {
        return (str.charAt(p));
    }

    public static int[] getCharacters(String str, int l) {
        // One extra slot holds the terminating 0; for example, ab gives 97, 98, 0.
        final int cnt = str.length() + 1;
        int[] codes = new int[ cnt ];
        for (int i = 0; i < cnt; i++) {
            codes[i] = i < str.length() ? str.charAt(i) : 0;    // 末尾は終端用の0
        }
        return codes;
    }

    /**
     * The keyboard parameters are kept in s_keyboardInfo so setKeyboardFocus can reopen the same
     * text box if its activity has gone away.
     */
    public static void KeyBordBase(int id, int x, int y, int width, int height, int num, int mode, String mes) {
        // The activity's character state is reset and seeded with the default text before the text
        // box starts.
        GlTest2Activity.CharInit();
        GlTest2Activity.CharStrSet( mes );

        Intent intent = new Intent(s_Context, TextBoxActivity.class);
        intent.putExtra("ID",id);
        intent.putExtra("posX", x );
        intent.putExtra("posY", y );
        intent.putExtra("width", width );
        intent.putExtra("height", height );
        intent.putExtra("charMaxLength", num );
        intent.putExtra("fontSize", mode );
        intent.putExtra("defaultText", mes );
        // Saved before starting the activity so setKeyboardFocus can relaunch the box with the
        // same extras, including the original default text.
        s_keyboardInfo = intent.getExtras();
        s_Context.startActivity(intent);
    }

    /**
     * Stores the text box activity; passing null makes isTextBoxActivity false and lets
     * setKeyboardFocus relaunch instead.
     */
    public static void setTextBoxActivity( TextBoxActivity textBoxActivity ) {
        m_textBoxActivity = textBoxActivity;
    }

    public static boolean isTextBoxActivity(){
        return m_textBoxActivity != null;
    }

    /**
     * Finishes the text box when one is registered; otherwise does nothing.
     */
    public static void finishTextBoxActivity(){
        if(m_textBoxActivity != null){
            m_textBoxActivity.finish();
        }
    }

    /**
     * Refocuses a registered text box; if none is registered but KeyBordBase has run, a new
     * TextBoxActivity is started with the saved extras.
     */
    public static void setKeyboardFocus(){
        DPrint( "setKeyboardFocus" );
        if(m_textBoxActivity != null){
            m_textBoxActivity.setFocus();
        }else{
            // フォーカスを保持していない場合
            if(s_keyboardInfo != null) {
                Intent intent = new Intent(s_Context, TextBoxActivity.class );
                intent.putExtras( s_keyboardInfo );
                s_Context.startActivity( intent );
            }
        }
    }

    /**
     * Requests a focus restore only after KeyBordBase has run; onDrawFrame performs it on its next
     * pass.
     */
    public static void setKeyboardFocusReserve() {
        if (s_keyboardInfo != null) {
            m_keyboardFocusReserveFlag = true;
        }
    }

    public static int CharFinishGet(int id) {
        return GlTest2Activity.CharFinishGet();
    }

    /**
     * Compares the full default locale, language and country together; for example, ja_JP gives 0,
     * but ja without a country or fr_CA falls back to 1.
     */
    public static int LanguageGet(int id) {
        int Language = 0;

        Locale sysLocale = Locale.getDefault();      //システムの言語を取得
        if (sysLocale.equals(Locale.JAPAN)) {
            Language = 0;
        } else if (sysLocale.equals(Locale.US)) {
            Language = 1;
        } else if (sysLocale.equals(Locale.FRANCE)) {
            Language = 2;
        } else if (sysLocale.equals(Locale.KOREA)) {
            Language = 3;
        } else {
            Language = 1; //ENGLISH
        }

        return Language;
    }

    /**
     * Measures in tenths of a pixel and packs width times 65536 plus height; for example, width
     * 50.0 with ascent -10.0 and descent 2.5 gives 500 and 125, so 32768125; TextInit must have
     * created s_paint.
     */
    public static int TextSizeGet(String text, int fontSize) {
        s_paint.setTextSize(fontSize);
        Paint.FontMetrics fm = s_paint.getFontMetrics();
        int width = (int) (s_paint.measureText(text) * 10);
        int height = (int) ((- fm.ascent + fm.descent) * 10);
        return (width << 16) | height;
    }

    /**
     * Width alone in tenths of a pixel, using the same paint and font size rule as TextSizeGet.
     */
    public static int GetTextWidth(String text, int fontSize) {
        s_paint.setTextSize(fontSize);
        return (int) ((s_paint.measureText(text)) * 10);
    }

    public static int GetTextHeight(String text, int fontSize) {
        s_paint.setTextSize(fontSize);
        Paint.FontMetrics fm = s_paint.getFontMetrics();
        return (int) ((- fm.ascent + fm.descent) * 10);
    }

    /**
     * Creates the drawing surface at the given size and uploads an empty image once; it needs s_gl
     * from onSurfaceCreated and must run on the GL thread.
     */
    public static void TextInit(int width,int height) {
        // The texture name is a fixed number, not one generated by glGenTextures, and getTextTexId
        // returns it.
        s_text_tex_id = 2234;
        s_image0 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        s_canvas0 = new Canvas(s_image0);
        s_paint = new Paint();
        s_paint.setAntiAlias(true);
        TextBegin(0);
        TextEnd(0);
    }

    public static int getTextTexId() {
        return s_text_tex_id;
    }

    /**
     * Clears the whole bitmap to transparent before a new batch of TextDraw calls.
     */
    public static void TextBegin(int w) {
        s_canvas0.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /**
     * y is the top of the text: drawText expects a baseline, so the negative ascent is added; for
     * example, y 10 with ascent -12 draws on baseline 22.
     */
    public static void TextDraw(String mes, int x, int y, int r, int g, int b, int a, int fontSize, float scaleX, float pdd) {
        s_paint.setARGB(a, r, g, b);
        s_paint.setTextSize( fontSize );
        s_paint.setTextScaleX(scaleX);
        Paint.FontMetrics fm = s_paint.getFontMetrics();
        if (s_canvas0 != null) {
            s_canvas0.drawText(mes, x, y - fm.ascent, s_paint);
        }
        // The horizontal scale is reset so later measurements and draws use the normal width.
        s_paint.setTextScaleX(1.0f);
    }

    /**
     * Binds the fixed text texture, sets linear filtering, edge clamping and modulate mode, then
     * uploads the whole bitmap; it must run on the GL thread after TextBegin and TextDraw.
     */
    public static void TextEnd(int w) {
        s_gl.glBindTexture( GL10.GL_TEXTURE_2D, s_text_tex_id );
        s_gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
        s_gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
        s_gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE );
        s_gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE );
        s_gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE );
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0,  s_image0, 0);
    }

    public static boolean getTouchBackKey() {
        return GlTest2Activity.getTouchBackKey();
    }

    public static void resetTouchBackKey() {
        GlTest2Activity.resetTouchBackKey();
    }

    /**
     * Unlike the other dialogs, this one is shown directly through the fragment manager with the
     * tag btError.
     */
    public static void openExitCheckView(String title, String msg) {
        int type = 1;
        BTEndDialogFragment dialog = new BTEndDialogFragment();
        dialog.SetDialogParam( title, msg, type );
        dialog.SetEventListener( new DialogFragmentEventListener() {
            @Override
            public void  onDismiss() {
                DPrint("openExitCheckView onDismiss");
                // 復帰に設定
                TouchSurfaceView tsv =GlTest2Activity.s_gltest2.getTouchSurfaceView();
                tsv.mRenderer.glRenderFocusChangeEventListener.onFocusChanged( true );
            }
        });
        dialog.show( GlTest2Activity.s_gltest2.getSupportFragmentManager(), "btError" );
    }

    public static int getVersionCode(){
        return GlTest2Activity.getVersionCode( GlTest2Activity.s_gltest2 );
    }

    public static String getVersionName(){
        return GlTest2Activity.convertToUTF8(GlTest2Activity.getVersionName( GlTest2Activity.s_gltest2 ));
    }

    public static int isNetworkEnable() {
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        return a.isNetworkEnable();
    }

    public static void StatusBarSetting(boolean enable){
        GlTest2Activity a = GlTest2Activity.s_gltest2;
        a.StatusBarSetting(enable);
    }

    /**
     * Results come back through connectionResponce and the other connection callbacks, and reach
     * native code from onDrawFrame.
     */
    public static void connectHTTP(String url, String get_post, byte[] send, int size) {
        DPrint( "connectHTTP(" + url + ")," + get_post );
        NetConnection.getInstance().connect( url, get_post, send, size );
    }

    public static void cancelHTTP() {
        NetConnection.getInstance().cancel();
    }

    /**
     * Starts a new queue entry; the receive, finish and failure callbacks change the last entry,
     * so this must come first for each connection.
     */
    public static void connectionResponce(int code, int content_length) {
        synchronized (m_connectRes) {
            ConnectResult res = new ConnectResult();
            res.m_code = code;
            res.m_content_length = content_length;
            m_connectRes.add( res );
        }
    }

    /**
     * Appends to the most recent entry and needs at least one entry in the queue.
     */
    public static void connectionReceiveData(byte[] data) {
        synchronized (m_connectRes) {
            int cnt = m_connectRes.size();
            m_connectRes.get(cnt - 1).appendBytes( data );
        }
    }

    /**
     * Marks the most recent entry finished, which lets onDrawFrame deliver it.
     */
    public static void connectionDidFinish() {
        synchronized (m_connectRes) {
            int cnt = m_connectRes.size();
            m_connectRes.get(cnt-1).m_finish = true;
        }
    }

    /**
     * A non-empty tag lets onDrawFrame deliver the entry even if it is not finished.
     */
    public static void connectionDidFailWithError(String tag, String msg) {
        synchronized (m_connectRes) {
            int cnt = m_connectRes.size();
            m_connectRes.get(cnt-1).m_tag = tag;
            m_connectRes.get(cnt-1).m_msg = msg;
        }
    }

    /**
     * Creates a complete entry in one step; null data, tag or message are skipped, and the entry
     * is marked finished.
     */
    public static void connectionResultEvent(int code, int content_length, byte[] data, String tag, String msg) {
        synchronized (m_connectRes) {
            ConnectResult res = new ConnectResult();
            res.m_code = code;
            res.m_content_length = content_length;
            if (data != null) {
                res.appendBytes(data);
            }
            if (tag != null) {
                res.m_tag = tag;
            }
            if (msg != null) {
                res.m_msg = msg;
            }
            res.m_finish = true;
            m_connectRes.add(res);
        }
    }

    //
    // JSON 処理
    //

    public static JSONObject createJson(String str) {                  // 生成
        // Returns null when the string is not valid JSON.
        JSONObject jsobj = null;
        str = GlTest2Activity.convertToUTF8( str );
        try {
            jsobj = new JSONObject( str );
        } catch (JSONException excep) {
        }
        return jsobj;
    }

    // 値設定
    public static JSONObject jsonSetValueString(JSONObject json, String key, String value) {          // 文字列
        key = GlTest2Activity.convertToUTF8( key );
        value = GlTest2Activity.convertToUTF8( value );
        try {
            // accumulate turns a repeated key into an array; for example, setting a to 1 and then
            // 2 gives a:[1,2].
            json.accumulate(key, value);
        } catch (JSONException excep) {
        }
        return json;
    }

    /**
     * The typed setters share the accumulate rule; a JSONException is swallowed and the object is
     * returned unchanged.
     */
    public static JSONObject jsonSetValueBoolean(JSONObject json, String key, boolean value) {        // Boolean
        try {
            json.accumulate(key, value);
        } catch (JSONException excep) {
        }
        return json;
    }

    public static JSONObject jsonSetValueInt(JSONObject json, String key, int value) {                // 数値
        try {
            json.accumulate(key, value);
        } catch (JSONException excep) {
        }
        return json;
    }

    public static JSONObject jsonSetValueLong(JSONObject json, String key, long value) {            // 数値
        try {
            json.accumulate(key, value);
        } catch (JSONException excep) {
        }
        return json;
    }

    /**
     * A NaN or infinite number makes the library throw, so the object is returned without the key.
     */
    public static JSONObject jsonSetValueFloat(JSONObject json, String key, float value) {            // 数値
        try {
            json.accumulate(key, value);
        } catch (JSONException excep) {
        }
        return json;
    }

    public static JSONObject jsonSetValueDouble(JSONObject json, String key, double value) {          // 浮動小数点
        try {
            json.accumulate(key, value);
        } catch (JSONException excep) {
        }
        return json;
    }

    public static JSONObject jsonSetValueJSONObject(JSONObject json, String key, JSONObject value) {    // JSON
        try {
            json.accumulate(key, value);
        } catch (JSONException excep) {
        }
        return json;
    }

    public static JSONObject jsonSetValueJSONArray(JSONObject json, String key, JSONArray value) {        // 配列
        try {
            json.accumulate(key, value);
        } catch (JSONException excep) {
        }
        return json;
    }

    // JSONArray
    public static JSONArray createJSONArray() {
        // The array helpers append to the end and return the same array for chained calls.
        return new JSONArray();
    }

    public static JSONArray jsonArrayAddObject(JSONArray array, Object obj) {
        array.put(obj);
        return array;
    }

    public static JSONArray jsonArrayAddInt(JSONArray array, int n) {
        array.put(n);
        return array;
    }

    public static JSONArray jsonArrayAddJSONObject(JSONArray array, JSONObject obj) {
        array.put(obj);
        return array;
    }

    // 出力
    public static String jsonToString(JSONObject json) {
        // The object is serialised compactly before being passed to convertToUTF8.
        return GlTest2Activity.convertToUTF8( json.toString() );
    }

    // 値取得
    public static int jsonParseInt(JSONObject json, String key, int defaultValue) {           // 数値
        // getInt coerces numbers and numeric strings; for example, "42" gives 42 and 3.9 gives 3,
        // while a missing or non-numeric key gives the default.
        int ret = defaultValue;
        try {
            ret = json.getInt(key);
        } catch (JSONException excep) {
        }
        return ret;
    }

    public static long jsonParseLong(JSONObject json, String key, long defaultValue) {                // 数値
        long ret = defaultValue;
        try {
            ret = json.getLong(key);
        } catch (JSONException excep) {
        }
        return ret;
    }

    /**
     * getBoolean also accepts the strings true and false in any case.
     */
    public static boolean jsonParseBool(JSONObject json, String key, boolean defaultValue) {          // Boolean
        boolean ret = defaultValue;
        try {
            ret = json.getBoolean(key);
        } catch (JSONException excep) {
        }
        return ret;
    }

    /**
     * Read as a double and then narrowed to float, so precision beyond float is lost.
     */
    public static float jsonParseFloat(JSONObject json, String key, float defaultValue) {             // 浮動小数点
        double ret = defaultValue;
        try {
            ret = json.getDouble(key);
        } catch (JSONException excep) {
        }
        return (float)ret;
    }

    public static double jsonParseDouble(JSONObject json, String key, double defaultValue) {          // 浮動小数点
        double ret = defaultValue;
        try {
            ret = json.getDouble(key);
        } catch (JSONException excep) {
        }
        return ret;
    }

    /**
     * getString turns non-string values into text, for example 5 into "5"; a missing key yields
     * the default, which also passes through convertToUTF8.
     */
    public static String jsonParseString(JSONObject json, String key, String defaultValue) {          // 文字列
        String  ret = defaultValue;
        try {
            ret = json.getString(key);
        } catch (JSONException excep) {
        }
        return GlTest2Activity.convertToUTF8( ret );
    }

    /**
     * A missing key or a value that is not an object gives the default.
     */
    public static JSONObject jsonParseJSON(JSONObject json, String key, JSONObject defaultValue) {      // JSON
        JSONObject ret = defaultValue;
        try {
            ret = json.getJSONObject(key);
        } catch (JSONException excep) {
        }
        return ret;
    }

    public static JSONArray jsonParseJSONArray(JSONObject json, String key, JSONArray defaultValue) {   // JSONArray
        JSONArray ret = defaultValue;
        try {
            ret = json.getJSONArray(key);
        } catch (JSONException excep) {
        }
        return ret;
    }

    // JSONArray から JSONObject のみ取得できるようにした
    public static JSONObject jsonArrayParseJSONObject(JSONArray array, int p, JSONObject defaultValue) {
        // An index out of range or an element that is not an object gives the default.
        JSONObject ret = defaultValue;
        try {
            ret = array.getJSONObject(p);
        } catch (JSONException excep) {
        }
        return ret;
    }

    // JSONObject に含まれる要素数を調べる
    public static int jsonChildrenNum(JSONObject json) {
        // Counts top-level keys only.
        return json.length();
    }

    // JSONArray に含まれる要素数を調べる
    public static int jsonArrayChildrenNum(JSONArray array) {
        return array.length();
    }

    // 暗号化
    public static Cipher crypt_make( int mode, String pass, String iv ) {
        // Returns a Blowfish CBC cipher with PKCS5 padding in the given mode, or null on any
        // failure; the key and IV come from the default-charset bytes of the strings, and the IV
        // must be 8 bytes, the cipher's block size.
        Cipher cipher;
        try {
            SecretKeySpec key = new SecretKeySpec(pass.getBytes(), "Blowfish");
            IvParameterSpec ivp = new IvParameterSpec(iv.getBytes());
            cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            cipher.init( mode, key, ivp);
        } catch(Exception e) {
            cipher = null;
        }
        return cipher;
    }

    // 暗号化
    public static byte[] cryptencode(byte[] data, String pass, String iv) {             // 初期化ベクター（Initialization Vector） 暗号ブロック間を連接連鎖
        byte[] encrypted;
        Cipher cipher = crypt_make( Cipher.ENCRYPT_MODE, pass, iv );
        try {
            // Padding rounds the output up to the next multiple of 8; for example, 10 bytes give
            // 16 and 16 bytes give 24.
            encrypted = cipher.doFinal(data, 0, data.length);
        } catch (Exception e) {
            // Any failure, including a null cipher from crypt_make, returns the input array
            // itself.
            encrypted = data;
        }
        return encrypted;
    }

    // 復号化
    public static byte[] cryptdecode(byte[] data, String pass, String iv) {             // 初期化ベクター（Initialization Vector） 暗号ブロック間を連接連鎖
        // Any failure, including bad padding or a null cipher, returns the input array itself.
        byte[] decrypted;
        Cipher cipher = crypt_make( Cipher.DECRYPT_MODE, pass, iv );
        try {
            decrypted = cipher.doFinal(data, 0, data.length);
        } catch (Exception e) {
            decrypted = data;
        }
        return decrypted;
    }

    // byte配列で文字列変換
    public static byte[] convertString(String str, String enc) {
        // Bytes in the default charset are computed first, so an unsupported encoding name still
        // returns something.
        byte[] bytearray = str.getBytes();
        try {
            bytearray = str.getBytes( enc );
        } catch(UnsupportedEncodingException e) {
        }
        return bytearray;
    }

    // byte配列で文字列変換
    public static byte[] convertStringFromBytes(byte[] data, String enc) {
        // The input is read as UTF-16LE and re-encoded; for example, 41 00 42 00 becomes AB, which
        // in UTF-8 is 41 42, and an unsupported encoding returns an unchanged copy.
        byte[] bytearray = data.clone();
        String str;
        try {
            str = new String( bytearray, "UTF-16LE" );
            bytearray = str.getBytes( enc );
        } catch(UnsupportedEncodingException e) {
        }
        return bytearray;
    }

    // クエリで渡された値を取得
    public static int queryValueNum(String strURL) {
        Uri uri = Uri.parse(strURL);
        // Counts distinct parameter names; for example, the query a=1&b=2&a=3 gives 2.
        return uri.getQueryParameterNames().size();
    }

    public static String queryKeyValue(String strURL, String key) {
        Uri uri = Uri.parse(strURL);
        // Returns the first decoded value for the key, or null when it is absent.
        return uri.getQueryParameter( key );
    }

    public static String decodeURLEncode(String data) {
        try {
            // Form decoding turns plus signs into spaces; for example, a+b%21 becomes a b!.
            return URLDecoder.decode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    // HTML断片が渡された場合はページとして包んで表示する
    public static void openWebView( String _url, String _html, int _x, int _y, int _width, int _height, float _sc ){
        // Each call creates a new web view object and replaces the reference held in m_webView.
        m_webView = UnityWebview.createObject();
        m_webView.setInstance( m_webView, GlTest2Activity.s_gltest2 );

        if( _html != null && _html.length() > 0 ) {
            // A fragment without a closing html tag is wrapped in a page with a mobile viewport
            // and no focus outline; a null or empty fragment becomes an empty string.
            if ( !_html.contains( "</html>" ) ) {
                _html = "<html><head><style>*:focus { outline: none; }</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no\"><meta name=\"format-detection\" content=\"telephone=no, email=no, address=no\"></head><body><div tabindex=0 />" + _html + "</body></html>";
            }
        } else {
            _html = "";
        }
        final String html = _html;

        // The page is opened on the UI thread, then the cached hide state is applied to both the
        // view and its close button.
        GlTest2Activity.s_gltest2.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                m_webView.openURL(_url, html, _x, _y, _width, _height, 1, "", true, _sc, GlTest2Activity.s_gltest2 );
                setHideWebView( m_webView.getHideViewCache() );
                hideWebViewCloseButton(m_webView.getHideViewCache());
            }
        } );
    }

    /**
     * False when no web view object exists.
     */
    public static boolean isWebView(){
        if( m_webView == null ){
            return false;
        }
        return m_webView.isWebView();
    }

    public static void closeWebView(){
        if( !isWebView() ){
            return;
        }
        m_webView.closeURL( GlTest2Activity.s_gltest2 );
        // After closing, the activity switches back to full screen.
        GlTest2Activity.s_gltest2.setFullScreen();
    }

    public static void onBackKeyWebView(){
        if( !isWebView() ){
            return;
        }
        // Marks the close button as clicked, so onDrawFrame reports CLOSE_WEBVIEW on its next pass
        // when a close button exists.
        m_webView.setCloseButtonClickFlag( true );
    }

    /**
     * Needs a web view object, created by openWebView or setURLWebView.
     */
    public static String getURLWebView() {
        return GlTest2Activity.convertToUTF8( m_webView.getURL() );
    }

    public static void setURLWebView( String _url ){
        DPrint("WebView.setURL(" + _url + ")" );
        // Creates the web view object on demand, so a link URL can be set before any page is
        // opened.
        if( m_webView == null ) {
            m_webView = UnityWebview.createObject();
            m_webView.setInstance( m_webView, GlTest2Activity.s_gltest2 );
        }
        m_webView.setLinkURL( _url );
    }

    /**
     * Needs a web view object; returns null when no message is waiting.
     */
    public static String getPollWebViewMessage() {
        String msg = m_webView.getPollWebViewMessage();
        if( msg == null ) {
            return null;
        }
        return GlTest2Activity.convertToUTF8( msg );
    }

    public static boolean isGotURLWebView() {
        return m_webView.isGotURL();
    }

    /**
     * Shared web view used by every WebView helper; it stays null until openWebView or
     * setURLWebView runs.
     */
    static UnityWebview m_webView = null;

    /**
     * An empty link is reported as null.
     */
    public static String getLinkURLWebView() {
        DPrint("WebView.getLinkURL()" );
        if( m_webView == null ) {
            return null;
        }
        String ret = m_webView.getLinkURL();
        if ( ret != null && ret.length() > 0 ) {
            return GlTest2Activity.convertToUTF8( ret );
        }
        return null;
    }

    public static void setHideWebView( boolean _flag ){
        if( m_webView == null ) {
            return;
        }
        m_webView.hideView( _flag, GlTest2Activity.s_gltest2 );
    }

    public static void initTransformWebView(){
        if( m_webView == null ) {
            return;
        }
        m_webView.initTransform();
    }

    public static void updateTransformWebView(){
        if( m_webView == null ) {
            return;
        }
        m_webView.updateTransform();
    }

    public static void setScaleWebView( float _x, float _y ){
        if( m_webView == null ) {
            return;
        }
        m_webView.setScale( _x, _y, GlTest2Activity.s_gltest2 );
    }

    public static void setTranslateWebView( int _x, int _y ){
        if( m_webView == null ) {
            return;
        }
        m_webView.setTranslate( _x, _y, GlTest2Activity.s_gltest2 );
    }

    /**
     * Needs a web view object.
     */
    public static void createWebViewCloseButton(int x, int y, int w, int h ) {
        m_webView.createCloseButton( x, y, w, h, GlTest2Activity.s_gltest2 );
    }

    public static boolean isWebViewCloseButton(){
        if( m_webView == null ) {
            return false;
        }
        return m_webView.isCloseButton();
    }

    public static void hideWebViewCloseButton(boolean hide ){
        if( m_webView == null ) {
            return;
        }
        m_webView.hideCloseButton( hide, GlTest2Activity.s_gltest2 );
    }

    /**
     * Reports hidden when no web view object exists.
     */
    public static boolean isWebViewCloseButtonHide(){
        if( m_webView == null ) {
            return true;
        }
        return m_webView.isCloseButtonHide( GlTest2Activity.s_gltest2 );
    }

    public static void setWebViewCloseButtonImage( String path ){
        if( m_webView == null ) {
            return;
        }
        m_webView.setCloseButtonImage( path, GlTest2Activity.s_gltest2 );
    }

    public static void setWebViewCloseButton(){
        if( m_webView == null ) {
            return;
        }
        m_webView.setCloseButton( GlTest2Activity.s_gltest2 );
    }

    public static void deleteWebViewCloseButton(){
        if( m_webView == null ) {
            return;
        }
        m_webView.deleteCloseButton( GlTest2Activity.s_gltest2 );
        // The click flag is cleared as well, so a deleted button cannot trigger a CLOSE_WEBVIEW
        // event later.
        m_webView.resetCloseButtonClick();
    }


    /**
     * Asks native code whether the given number belongs to a family environment.
     */
    public static boolean isConnectFamily( String number ){
        return NativeisConnectEnvFamily(number);
    }

    // 許可チェック　ストレージ書き込み
    public static boolean checkPermissionWriteExtenalStorage(){
        // The permission helpers forward to static methods of GlTest2Activity.
        return GlTest2Activity.checkPermissionWriteExtenalStorage( );
    }

    // 許可リクエスト　ストレージ書き込み
    public static void requestPermissionWriteExternalStorage(){
        GlTest2Activity.requestPermissionWriteExternalStorage();
    }

    // 許可チェック　ストレージ読み込み
    public static boolean checkPermissionReadExternalStorage(){
        return GlTest2Activity.checkPermissionReadExternalStorage();
    }

    // 許可リクエスト　ストレージ読み込み
    public static void requestPermissionReadExternalStorage(){
        GlTest2Activity.requestPermissionReadExternalStorage();
    }

    public static int getRequestPermissionResultCode(){
        return GlTest2Activity.getRequestPermissionResultCode();
    }

    public static int getRequestPermissionStatus(){
        return GlTest2Activity.getRequestPermissionStatus();
    }

    public static void cleanRequestPermissionData(){
        GlTest2Activity.cleanRequestPermissionData();
    }

    /**
     * Called during the one-time setup in onSurfaceCreated, before the OBB mount check.
     */
    public static void deleteObbFile(){
        GlTest2Activity activity = GlTest2Activity.s_gltest2;
        activity.deleteObbFile( activity );
    }

}
