/*
 * Hosts the game's OpenGL surface and connects the renderer to Android platform services. onCreate
 * builds a full-screen TouchSurfaceView, wires focus, back-key and gamepad-removal listeners, and
 * initialises the notification, token, asset-delivery, Google Play Games and plugin helpers.
 * Static methods reach the live activity through s_gltest2, so they need onCreate to have run
 * first. m_pause_flag is shared by the lifecycle callbacks and the focus listener, so the renderer
 * is paused or resumed once per transition. Permission, sign-in and network results are handed
 * back as int codes through getters rather than callbacks.
 */
package jp.evvonix.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import jp.evvonix.plugins.AppsFlyerController;
import jp.evvonix.plugins.HelpshiftController;

/**
 * Implements the billing listener so billing responses, delivered as JSON strings, reach the
 * renderer through onBillingResponseMessage and PurchaseSendMessage.
 */
public class GlTest2Activity extends FragmentActivity  implements GoogleBillingActivity.GoogleBillingActivityListener
{
    // MARK: 変数
    static final String TAG = "LIFE";
    static final String TAG_DOWN = "DownloadFile";

    /**
     * Assigned in onCreate and not cleared anywhere here. Every static helper below dereferences
     * it, so calling one before onCreate throws NullPointerException.
     */
    public  static GlTest2Activity  s_gltest2 = null;                       // 自身のインスタンスを取る

    //******************
    //プラットフォーム用
    //******************

    //Intent関係
    boolean m_appStartUrlSchemeFlag = false;                                            // URLスキームでアプリ起動
    String  m_appStartOpenURL = null;                                                   // 起動したときのオープンするURL
    String m_schemeUrlHost = null;                                                      // テスト環境判別のため保持
    String m_schemeUrlQuery = null;                                                     // 全体のクエリー
    String m_schemeUrlLastComponent = null;                                             // 最後のコンポーネントのパス
    /**
     * appCommandStartCheck fills these six fields together, and resetSchemeUrlInfo clears them
     * together. m_schemeUrlLastComponent is written only when the host passes isConnectEnvFamily.
     * For any other host it keeps whatever value an earlier URL left in it.
     */
    String m_schemeUrlString = null;                                                    // URLスキーム起動を保持しておく(リモートプッシュ通知等)

    /**
     * Holds the surface view's size in pixels, as written by the global layout listener. It reads
     * (0,0) until the first layout pass has run.
     */
    public Point           ScreenSize;

    //GlSurfaceView
    private TouchSurfaceView            mGLSurfaceView;

    //タッチ監視
    static Object touchSyncObj = new Object();

    //GCController Library(Google Controller Libraryクラス)
    public GCControllerLib m_GCController;

    /**
     * Read and written only through getTouchBackKey and setTouchBackKey, which lock touchSyncObj.
     * The back callback sets it to true, and it stays true until resetTouchBackKey clears it.
     */
    static boolean m_touchBackKey = false;
    static boolean isPlayMovie;
    /**
     * Both indicator views are created lazily on the UI thread by createIndicator and set back to
     * null by deleteIndicator. isIndicator treats a non-null m_progressbar as "indicator exists".
     */
    public static FrameLayout m_progressLayout = null;
    public static ProgressBar m_progressbar = null;
    /**
     * onCreate passes this value to DebugLog.setDebugLogging, so it alone decides whether DebugLog
     * output is on.
     */
    static final boolean DEBUG = false;

    // backguroundﾓｰﾄﾞの時の通信ﾁｪｯｸのﾌﾗｸﾞ
    public static boolean s_bluetooth_stop_flag;

    /**
     * Fetched once in onCreate. isNetworkEnable and its pre-API-29 helper read it, so they must
     * not run before onCreate.
     */
    public ConnectivityManager m_connectivityManager;

    public static int s_layoutResID = 0;

    /**
     * Holds an empty string until the messaging helper's success callback stores the token. A
     * reader that checks early sees "" and must try again later.
     */
    public static String TokenId = "";

    public static final int GPG_REQUEST_CODE       = 10001;
    /**
     * The GPG_STATE values are the only values stored in mConnectState, which
     * isGooglePlayGameSignConnect returns. The sign-in callbacks move it to CONNECT or FAILED, and
     * a login call that starts sets WAIT.
     */
    public static final int GPG_STATE_NONE         = 0;     // 初期化中
    public static final int GPG_STATE_WAIT         = 1;     // ログイン中
    public static final int GPG_STATE_CONNECT      = 2;     // 接続中
    public static final int GPG_STATE_FAILED       = 3;     // 接続失敗
    public static final int GPG_FUNC_NONE = 0;              // 何もしない
    public static final int GPG_FUNC_SHOWACHIEVEMENT = 1;   // 実績一覧表示
    public static final int GPG_FUNC_ACHIEVEMENT_UNLOCK = 2;// 実績解除

    // ローカルプッシュ機能用
    public static int m_NotificationFlag = 1;               //NotificationFlag
    /**
     * getLocalPushStart returns this static value unchanged.
     */
    public static int localPushID;                          //localPushID反映用

    //ポーズ関連のフラグ
    private boolean m_pause_flag;        // ポーズしたかのチェック（two Callされるので別途フラグ必要）
    /**
     * Set to true when ShowOrAddDialogFragment shows a dialog. The next focus-change event then
     * skips the pause branch, because the dialog itself took focus. The focus listener clears the
     * flag after that one event.
     */
    private boolean m_dialog_flag = false;
    /**
     * Holds a dialog whose display was put off while the game was paused. onResume and the focus
     * listener pass it back to ShowOrAddDialogFragment, which shows it and clears this field.
     */
    DialogFragment dialogFragment;

    private GooglePlayGamesManager  googlePlayGamesManager;     // GooglePlayGamesのインスタンス変数
    /**
     * Starts at NONE. The game reads it through isGooglePlayGameSignConnect to follow sign-in
     * progress.
     */
    private int                     mConnectState = GPG_STATE_NONE; // 初期化中
    private int                     mConnectFunc = GPG_FUNC_NONE;   // 何もしない
    private String                  mConnectFuncValueString = "";   // 記録しておく文字列

    /**
     * getRequestPermissionStatus returns these values. START is set when a request goes out, and
     * END is set when onRequestPermissionsResult arrives or when no dialog is needed.
     */
    private static final int STATUS_REQUEST_PERMISSION_NONE     = 0;    // アプリ許可ダイアログ表示が終了したときの結果の何もしていなかった状態
    private static final int STATUS_REQUEST_PERMISSION_START    = 1;    // アプリ許可ダイアログ表示が始まった
    private static final int STATUS_REQUEST_PERMISSION_END      = 2;    // アプリ許可ダイアログ表示が終わった

    // AssetPackダウンロード確認ダイアログの結果を受け取る
    public ActivityResultLauncher<IntentSenderRequest> playAssetDeliveryActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Registered as a field initialiser so registration happens during construction,
                // before the activity is started, as registerForActivityResult requires. RESULT_OK
                // records an accepted confirmation. RESULT_CANCELED records a refusal and also
                // clears the shown flag. Any other result code changes neither.
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Log.d(TAG, "Confirmation dialog has been accepted.");
                        PlayAssetDeliveryManager.getInstance().setDownloadConfirmation(true);
                    } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        Log.d(TAG, "Confirmation dialog has been denied by the user.");
                        PlayAssetDeliveryManager.getInstance().setDownloadConfirmation(false);
                        PlayAssetDeliveryManager.getInstance().setConfirmationDialogShown(false);
                    }
                }
            });

    // MARK: オーバーライドの処理
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // An orientation change only produces a log line here; the surface view keeps its own
        // layout handling.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            DebugLogd("Landscape");
        }
    }

    @Override
    // 最初の段階でレンダーを生成
    protected void onCreate(Bundle savedInstanceState){
        // s_gltest2 is assigned straight after super.onCreate. Every listener and helper set up
        // below may call static methods that need it.
        super.onCreate(savedInstanceState);
        s_gltest2 = this;                                                       // 自身のインスタンスを取る
        //Obb機能のセットアップ
        setupObbData();

        m_pause_flag = false;    //ポーズしたかのチェック（two Callされるので別途フラグ必要）
        m_dialog_flag = false;

        //フルスクリーンモード
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both requestWindowFeature calls and the window flags come before setContentView, because
        // the platform requires window features to be requested before content is set.
        setLayoutFullScreen(this);
        //スリープさせない
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ウィンドウタイトルを消す
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //フルスクリーンに設定
        setFullScreen(this);

        // GLSurfaceViewの生成と設定
        mGLSurfaceView = new TouchSurfaceView(this);
        // The surface view becomes the whole content view. Indicator layouts added later with
        // addContentView stack on top of it.
        setContentView(mGLSurfaceView);

        //フォーカスの設定
        mGLSurfaceView.requestFocus();
        // Making the view focusable, including in touch mode, lets it keep focus, so key events
        // are dispatched through it to this activity's key handlers.
        mGLSurfaceView.setFocusable(true);
        mGLSurfaceView.setFocusableInTouchMode(true);
        mGLSurfaceView.setClickable(true);
        //LongClickのサポート
        mGLSurfaceView.setLongClickable(true);
        // フォーカス時のハイライト表示を無効にする
        mGLSurfaceView.setDefaultFocusHighlightEnabled(false);

        //フォーカス取得＆ロストのリスナーを登録
        mGLSurfaceView.setGlRenderFocusChangeEventListener(new GlTest2Renderer.GLRenderFocusChangeEventListener()
        {
            @Override
            public void onFocusChanged(boolean focus)
            {
                DebugLog.d(TAG, "onFocusChanged:"+focus);
                // Acts only while the game is active, no dialog has just been shown, and no web
                // view is open. Focus lost to a dialog or a web view therefore leaves rendering
                // running.
                if (mGLSurfaceView.mRenderer.isGameActive() && !m_dialog_flag && !GlTest2Renderer.isWebView()) {
                    // Losing focus pauses the renderer first and then the GL view, the same order
                    // onPause uses. Setting m_pause_flag stops onPause from pausing a second time.
                    if (!focus && (m_pause_flag == false)) {
                        mGLSurfaceView.mRenderer.Pause();
                        m_pause_flag = true;
                        mGLSurfaceView.onPause();
                    } else if (focus && (m_pause_flag == true)) {
                        // Regaining focus while paused resumes the GL view before the renderer,
                        // reapplies full screen, and then shows any dialog that was held back
                        // while paused.
                        mGLSurfaceView.onResume();
                        setFullScreen(s_gltest2);

                        if (m_pause_flag == true) {
                            mGLSurfaceView.mRenderer.Resume();
                            m_pause_flag = false;
                        }

                        ShowOrAddDialogFragment(s_gltest2.dialogFragment);
                    }
                }

                // The dialog flag works once: the first focus event after a dialog appears clears
                // it, whether or not the pause branch ran.
                if (m_dialog_flag) {
                    m_dialog_flag = false;
                }
            }
        });

        s_layoutResID = 0; //けすかも
        //DebugLogを有効化にする
        DebugLog.setDebugLogging(DEBUG);

        //Network
        m_connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        //GCControllerLibの生成
        m_GCController = new GCControllerLib();

        // Google Play Gamesの初期化処理
        GooglePlayGamesInit();

        //Intent関係
        checkURLScheme();                                                           // URLスキームをチェック

        // The text-entry table has 48 slots. CharSet and CharGet therefore accept indexes 0 to 47,
        // and any other index throws ArrayIndexOutOfBoundsException.
        s_char_tbl = new char[48];

        //通信中ﾌﾗｸﾞ
        s_bluetooth_stop_flag = false;

        // ローカルプッシュ機能の初期化
        NotificationReceiver.init(this);

        // トークンIDを取得しておく
        MyMessagingServiceManager.getInstance().GetTokenId( this, new OnSuccessListenerHelper()
        {
            @Override
            public void onSuccess( String resp_token_id )
            {
                // Runs whenever the messaging helper reports success. Until then TokenId keeps its
                // empty default.
                GlTest2Activity.TokenId = resp_token_id;
            }
        } );

        // Play Asset Deliveryの初期化（引数はfalseで設定）
        PlayAssetDeliveryManager.getInstance().Initialize(this, false);
        // The launcher is handed over so the manager can start the confirmation dialog itself. Its
        // result comes back through the callback registered in the field initialiser above.
        PlayAssetDeliveryManager.getInstance().setConfirmationDialog(playAssetDeliveryActivityResultLauncher);

        //AssetPack版ダウンロードのチェックをする
        GlTest2Renderer.startCheckAssetDelivery("demand_assets");

        // HelpShiftの設定
        HelpshiftController.getInstance().initialize(getApplication(), this, "", "", false);

        // AppsFlyerの設定（appsFlyerStart とイベント送信はこのアクティビティをコンテキストに使う）
        AppsFlyerController.getInstance().initialize(this, false);

        // 切り欠き対応（設定なくても大丈夫そうな感じがある）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 on, SHORT_EDGES lets the window draw into the display cutout area along
            // the short edges, so the GL surface can cover the whole screen.
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // スクリーンサイズの取得
        ScreenSize = new Point();
        // The listener runs on every layout pass and is never removed, so ScreenSize follows the
        // surface view after rotations or resizes, not just the first layout.
        mGLSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ScreenSize.x =  mGLSurfaceView.getWidth();
                ScreenSize.y =  mGLSurfaceView.getHeight();
            }
        });

        // androidの戻るキーのコントロール
        getOnBackPressedDispatcher()
                .addCallback(
                        this,
                        new OnBackPressedCallback(true)
                        {
                            @Override
                            public void handleOnBackPressed()
                            {
                                // ウェブビューが開いているときはボタンとして使わない
                                if (GlTest2Renderer.isWebView()){
                                    // While a web view is open and it reports a close button, back
                                    // closes the web view. Every other case raises the back-key
                                    // flag for the game to read with getTouchBackKey. The callback
                                    // is always enabled, so the default back action of finishing
                                    // the activity never runs.
                                    if (GlTest2Renderer.isWebViewCloseButton())
                                    {
                                        GlTest2Renderer.onBackKeyWebView();
                                    }else{
                                        setTouchBackKey(true);
                                    }
                                }else{
                                    setTouchBackKey(true);
                                }
                            }
                        });

        // ハードウェアのゲームパッドが接続を監視するリスナー
        ((InputManager)getSystemService(Context.INPUT_SERVICE)).registerInputDeviceListener(
                new InputManager.InputDeviceListener() {
                    @Override
                    public void onInputDeviceAdded(int deviceId) {
                        // ゲームパッドが接続されたときの処理
                    }

                    @Override
                    public void onInputDeviceChanged(int deviceId) {

                    }

                    // When a device is removed, the remaining devices are scanned. If none of them
                    // is a game controller, the controller library's setInitFrg is called. The
                    // handler is null, so the callbacks run on the looper of the thread that
                    // registered them, which is the main thread here.
                    @Override
                    public void onInputDeviceRemoved(int deviceId) {
                        // ゲームパッドが取り外されたときの処理
                        Log.d("Gamepad","削除: " + deviceId);
                        // 切断された後の状態チェック
                        boolean hasGameController = false;

                        // 接続されたすべてのデバイスをチェック
                        int[] deviceIds = InputDevice.getDeviceIds();
                        for (int inputDeviceId : deviceIds) {
                            // 外されたデバイス自身はチェック対象から除く
                            if( inputDeviceId != deviceId ){
                                InputDevice device = InputDevice.getDevice(inputDeviceId);
                                if (device != null && s_gltest2.m_GCController.isGameController(device)) {
                                    // 他のゲームパッドが接続中
                                    hasGameController = true;
                                }
                            }
                        }

                        if (!hasGameController) {
                            // 最後のゲームパッドが取り外された場合の処理
                            s_gltest2.m_GCController.setInitFrg();
                        }
                    }
                },null) ;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the launch intent, and checkURLScheme
        // would parse the old URL instead of the new one.
        setIntent(intent);                  //新しいIntentをセット
        checkURLScheme();                   //URLスキームをチェックします
    }

    //全画面処理
    public static void setFullScreen(Activity act){
        // On every API level the work goes through setFullScreenBeforeAPI30. That helper posts to
        // the UI thread, so this method can be called from any thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API バージョンが 30 以上の場合の処理
            setFullScreenBeforeAPI30(act);
        } else {
            // API バージョンが 30 未満の場合の処理
            setFullScreenBeforeAPI30(act);
        }
    }

    public static void setFullScreenBeforeAPI30(final Activity act){
        // runOnUiThread runs the block at once when called on the UI thread; otherwise it queues
        // it. IMMERSIVE_STICKY lets a swipe show the bars for a moment, after which they hide
        // again without the app doing anything.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setSystemUiVisibility: deprecated in API 30.
                act.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                // Navigation bar hiding:  Backwards compatible to ICS.
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                // Status bar hiding: Backwards compatible to Jellybean
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            }
        });
    }

    /**
     * This flag set has no IMMERSIVE flag, so the first touch brings the navigation bar back and
     * clears HIDE_NAVIGATION.
     */
    public static void setFullScreenBeforeAPI18(final Activity act){
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                act.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        });
    }

    /**
     * Hides only the navigation bar. The status bar is left as it is.
     */
    public static void setFullScreenBefore15(final Activity act){
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });

    }

    //レイアウトの全画面処理
    public static void setLayoutFullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API バージョンが 30 以上の場合の処理
            setLayoutFullScreenBeforeAPI30(activity);
        } else {
            // API バージョンが 30 未満の場合の処理
            setLayoutFullScreenBeforeAPI30(activity);
        }
    }

    public static void setLayoutFullScreenBeforeAPI30(Activity activity){
        // deprecated in API 30
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Using the same value as both the flags and the mask sets only the FLAG_FULLSCREEN bit
        // and leaves every other window flag unchanged.
        activity.getWindow().setFlags(flags, flags);
    }

    // ディスプレイできている幅のサイズをもらう
    public static void getDisplaySize(Activity act ,Point outSize){
        // The result is written into the caller's Point. From API 30 it is the size of the current
        // window's bounds rect; below that it is the default display size reported by
        // Display.getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API バージョンが 30 以上の場合の処理
            final WindowMetrics metrics = act.getWindowManager().getCurrentWindowMetrics();
            final Rect rect = metrics.getBounds();
            outSize.x = rect.width();
            outSize.y = rect.height();
        } else {
            // API バージョンが 30 未満の場合の処理
            getDisplaySizeBeforeAPI30(act, outSize);
        }

    }

    // deprecated in API 30
    public static void getDisplaySizeBeforeAPI30(Activity act ,Point outSize){
        // This uses the deprecated default-display path and fills outSize in place.
        WindowManager wm = (WindowManager) act.getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        disp.getSize(outSize);
    }

    /**
     * Instance shortcut, so callers that hold the activity don't need to pass it in.
     */
    public void setFullScreen(){setFullScreen(this);}

    // URLスキームの情報をリセットする
    public void resetSchemeUrlInfo(){
        // The game calls this after it has consumed a URL launch, so the same URL is not processed
        // again.
        m_appStartUrlSchemeFlag = false;                                            // URLスキームでアプリ起動
        m_appStartOpenURL = null;                                                   // 起動したときのオープンするURL
        m_schemeUrlHost = null;                                                     // テスト環境判別のため保持
        m_schemeUrlQuery = null;                                                    // 全体のクエリー
        m_schemeUrlLastComponent = null;                                            // 最後のコンポーネントのパス
        m_schemeUrlString = null;
    }

    // URLスキームでの起動をチェック
    public void checkURLScheme() {
        Intent intent = getIntent();
        // Only ACTION_VIEW intents that carry data count. A normal launcher start leaves the
        // scheme fields as they were.
        if( intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ){
            Uri uri = getIntent().getData();
            if (uri != null) {
                appCommandStartCheck(uri);
            }
        }
    }

    //URLスキーム起動でのスキームの取得
    public void appCommandStartCheck(Uri url){
        m_appStartUrlSchemeFlag = true;                                             //サブスレッドからアクセスされる為フラグのセットはここだけ
        // Host, raw query and full string are stored as reported by Uri. The host feeds the
        // test-environment check below.
        m_schemeUrlHost = url.getHost();
        m_schemeUrlQuery = url.getQuery();
        m_appStartOpenURL = null;
        m_schemeUrlString = url.toString();
        if(m_schemeUrlHost != null && isConnectEnvFamily(m_schemeUrlHost)){
            m_schemeUrlLastComponent = url.getLastPathSegment();                //最後のコンポーネントを取得
        }
        // getQueryParameter returns the decoded value of the first "ou" parameter, or null when
        // the URL has none, so m_appStartOpenURL ends up null for URLs without it.
        m_appStartOpenURL = url.getQueryParameter("ou");
    }

    @Override
    //アクティビティから結果が得られたとき用
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request is passed to super so fragments and registered launchers still get their
        // results. Any exception thrown there is caught and dropped, so it cannot reach the
        // activity.
        DebugLogd("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        DebugLogd("[onActivityResult] data : " + (data == null));

        try{
            super.onActivityResult(requestCode, resultCode, data);
        }catch(Exception e){

        }
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume(){
        super.onResume();
        //固定にするためここで
        mGLSurfaceView.onResume();
        setFullScreen(this);

        if(m_pause_flag == true){
            mGLSurfaceView.mRenderer.Resume();
            m_pause_flag = false;
        }

        // Shows a dialog that was held back while paused. When nothing was held back, the call
        // only clears the pending field.
        ShowOrAddDialogFragment(dialogFragment);
    }

    @Override
    protected void onPause() {
        //固定にするためここで
        if(m_pause_flag == false) {
            // The flag check skips a second Pause when the focus listener has already paused. The
            // renderer pauses before the GL view stops its render thread.
            mGLSurfaceView.mRenderer.Pause();
            m_pause_flag = true;
            mGLSurfaceView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onStop() { // Activity 非表示時に呼び出される
        super.onStop();
        if(m_pause_flag == false) {
            // onPause normally leaves m_pause_flag true, so PauseSave runs here only when the flag
            // has been cleared since then, for example by the focus listener resuming.
            mGLSurfaceView.mRenderer.PauseSave();
            m_pause_flag = true;
            mGLSurfaceView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Billing is shut down first. If the renderer is still running it is saved and paused, and
        // then Term releases it. After super.onDestroy the whole process is killed, so static
        // fields such as s_gltest2, the indicator views and the permission codes never carry over
        // into a new activity instance.
        GoogleBillingActivity.getInstance().exitSystem();
        if(m_pause_flag == false) {
            mGLSurfaceView.mRenderer.PauseSave();
            m_pause_flag = true;
            mGLSurfaceView.onPause();
        }
        m_pause_flag = false;
        m_dialog_flag = false;
        mGLSurfaceView.mRenderer.Term();

        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Full screen is reapplied on every focus change, because dialogs and system panels can
        // bring the system bars back.
        setFullScreen();
    }
    //コントローラー処理の導入
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller library sees each key first. When it returns true the event is consumed
        // and the default key handling is skipped.
        if (m_GCController.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(m_GCController.onKeyUp(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    }

    // パッドの中を長押しが何かに使われた場合こちらに来る（対応しているゲームパッド側が抑制されていなかった場合）
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // Only gamepad buttons are logged. The event is always passed on to super.
        if (KeyEvent.isGamepadButton(keyCode)) {
            DebugLog.d(TAG, "onKeyMultiple event:"+event.toString());
        }

        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        // Joystick and other generic motion goes to the controller library first, and super sees
        // it only when the library does not handle it.
        if(m_GCController.onGenericMotionEvent(motionEvent))    return true;
        return super.onGenericMotionEvent(motionEvent);
    }

    /**
     * Always returns false. Neither call's result affects the outcome.
     */
    public boolean checkKeyCode(int keyCode, KeyEvent event){
        event.getAction();
        KeyEvent.isGamepadButton(keyCode);
        return false;
    }

    //テンキー
    private static char[] s_char_tbl;
    private static String s_char_str;
    private static int s_char_finish_flag;
    private static int s_char_num;

    /**
     * Resets the count and the finish flag but leaves the character table and the stored string
     * unchanged.
     */
    public static void CharInit()
    {
        s_char_num = 0;
        s_char_finish_flag = 0;
    }
    public static void CharStrSet(String str)
    {
        s_char_str = str;
    }
    public static String CharStrGet()
    {
        return s_char_str;
    }
    /**
     * The index must be in 0 to 47, the size the table is given in onCreate.
     */
    public static void CharSet(int index,char c)
    {
        s_char_tbl[index] = c;
    }
    public static char CharGet(int index)
    {
        return s_char_tbl[index];
    }
    public static void CharNumSet(int num)
    {
        s_char_num = num;
    }
    public static int CharNumGet()
    {
        return s_char_num;
    }
    /**
     * The finish flag is 0 until this sets it to 1, and only CharInit sets it back to 0, so one
     * completed entry stays visible until the next CharInit.
     */
    public static void CharFinishSet()
    {
        s_char_finish_flag = 1;
    }
    public static int CharFinishGet()
    {
        return s_char_finish_flag;
    }

    // ステータスバーの表示の有効無効の切り替え
    public void StatusBarSetting(boolean hide){
        // true hides the system bars: through WindowInsetsController on API 30+, skipped when the
        // decor view has no controller yet, or through FLAG_FULLSCREEN below that. false reapplies
        // the immersive flags of setFullScreen.
        if(hide == true) {
            //ステータスバーを消す処理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController controller =  getWindow().getDecorView().getWindowInsetsController();
                if(controller != null){
                    controller.hide(WindowInsets.Type.systemBars());
                }
            }else{
                windowFullScreenBeforeAPI30();
            }
            //StatusBar表示させる処理
        } else {
            setFullScreen(this);
        }
    }

    // ステータスバーのフルスクリーン処理(後で消すかも）
    private void windowFullScreenBeforeAPI30(){
        // FullScreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //ローカルプッシュ機能用の処理 --- ここから

    //最後にローカルプッシュ処理のアプリの通知タップの情報を渡す
    public int getLocalPushStart(){return  localPushID;}
    /**
     * Flag 0 schedules notification id 1000 and flag 1 schedules id 1001, both due at once with an
     * empty message. Any other value is only stored.
     */
    public void setNotificationFlag(int flag){
        m_NotificationFlag = flag;
        if(m_NotificationFlag == 0) {setNotification(1000, 0, "");}
        else if(m_NotificationFlag == 1) {setNotification(1001, 0, "");}
    }

    public void setNotification(int id, int delay, String message) {
        // The delay is in seconds from now; a delay of 3600 makes the alarm fire one hour after
        // this call. The id is the PendingIntent request code, so each id has one alarm, and
        // setting the same id again replaces the earlier alarm. RTC alarms do not wake a sleeping
        // device.
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        intent.putExtra("app_title", "");

        Calendar calendar = Calendar.getInstance();     //システム日時の取得
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, delay);
        int intFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From API 31 a PendingIntent must state whether it is mutable, so FLAG_MUTABLE is
            // added there.
            intFlag |= PendingIntent.FLAG_MUTABLE;
        }
        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), PendingIntent.getBroadcast(this, id, intent, intFlag));
    }

    public void setNotificationRepeatDay(int id, int time, String message) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // time is seconds after midnight. For example, 45000 gives 750 minutes, so h = 12 and m =
        // 30. The calendar keeps the current seconds and milliseconds.
        int h = (time / 60) / 60;
        int m = (time / 60) % 60;

        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        intent.putExtra("app_title", "");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);

        // A time that has already passed today moves to the same time tomorrow. Only one alarm is
        // set, at the next occurrence. Calendar is lenient by default, so an hour above 23 rolls
        // into the next day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }

        int intFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intFlag |= PendingIntent.FLAG_MUTABLE;
        }
        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), PendingIntent.getBroadcast(this, id, intent, intFlag));
    }

    public void removeNotification(int id) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The extras are left out on purpose. PendingIntent matching ignores extras, so the same
        // component and request code id still match the alarm that setNotification created, and
        // cancel removes it.
        Intent intent = new Intent(this, NotificationReceiver.class);

        try {
            int intFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                intFlag |= PendingIntent.FLAG_MUTABLE;
            }
            am.cancel(PendingIntent.getBroadcast(this, id, intent, intFlag));
        } catch(Exception e){
        }
    }

    public void cleanNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This removes notifications that are already showing. Alarms that are still scheduled
        // stay in place and need removeNotification.
        notificationManager.cancelAll();
    }
    //ローカルプッシュ機能用の処理 --- ここまで

    //ファイル削除用
    public static boolean deleteFile(File file) {
        // A missing file returns false. A directory's children are deleted first, depth-first,
        // because a non-empty directory cannot be deleted. The first failure stops the walk and
        // returns false, and anything already deleted stays deleted.
        if (!file.exists()) {
            return false;
        } else {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    if (!deleteFile(new File(file, children[i]))) { return false; }
                }

            }
            return file.delete();
        }
    }

    public boolean deleteFile(String path, boolean isExternalFile){
        String base_path = "";
        // The external app files directory is used only when the caller asks for it and external
        // storage is at least readable; otherwise the internal files directory is used. path is
        // resolved relative to the chosen base.
        if(isExternalStorageReadable() && isExternalFile == true){
            base_path = getExternalFilesDir(null).getPath();
        }else{
            base_path = getFilesDir().getPath();
        }

        File file = new File(base_path, path);

        return deleteFile(file);
    }

    //作ろうと思ったが永遠に作れない可能性あり（現状作れていない）
    public void deleteFolder(String path)
    {
    }

    //SDカードの有効無効チェック
    public int isMountedSD() {
        // Returns 1 when external storage is mounted read-write and 0 in every other state.
        if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ){
            return  1;
        }else{
            return 0;
        }
    }

    public static boolean isExternalStorageWritable() {   //書き込み許可のチェック
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    public static boolean isExternalStorageReadable() { //読み込み許可があるかのチェック
        String state = Environment.getExternalStorageState();
        // Read-only media counts as readable, unlike isExternalStorageWritable, which accepts only
        // MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } return false;
    }

    //空き容量(MB)を返す
    public int getSdCardFreeBlocks(Context context) {
        String path = "";

        // API 29 and later measure the volume holding the app's internal files directory; earlier
        // levels measure the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API バージョンが 29 以上の場合の処理
            path = context.getFilesDir().toString();
        } else {
            // API バージョンが 29 未満の場合の処理
            path = getAbsolutePathBeforeAPI29();
        }

        StatFs statFs = new StatFs(path);

        Log.d(TAG, "AvailableBlocks 空き容量 :  " +  (statFs.getBlockSizeLong()/1024*statFs.getAvailableBlocksLong()/1024) + "MB");
        // The block size is divided by 1024 before multiplying, so the figure is in whole
        // megabytes. For example, 4096-byte blocks with 1,000,000 free give 4 × 1,000,000 / 1024 =
        // 3906.
        return (int) (statFs.getBlockSizeLong()/1024*statFs.getAvailableBlocksLong()/1024);
    }

    public int getFolderSize(String path){return 0;}

    //場所を取得して存在するかってこと
    public int getSdCardFileCount(String path) {
        // Returns -1 when the path does not exist and 0 when listFiles returns null, which covers
        // a plain file and a read error. Otherwise it returns the number of direct entries,
        // subdirectories included, without recursing.
        File file = new File(path);

        if (file.exists() == true) {
            File[] files = file.listFiles();
            if (files == null) {
                return 0;
            } else {
                return files.length;
            }
        } else {
            return -1;
        }

    }
    //ファイルにｱﾌﾟﾘｹｰｼｮﾝのバージョンを書き込む
    public int writeResVer(String fileName, int ver) {
        // The version is written as one 4-byte big-endian int that overwrites the file; for
        // example, 3 is stored as the bytes 00 00 00 03. Returns 1 on success and 0 on any
        // IOException. getResVer reads the value back.
        File file = new File(getFilesDir().getPath() + "/" + fileName);
        Log.d(TAG, "writeResVer :  " + file.getPath());
        //ファイルに上書き書き込み（第2引数にtrueを渡すと追記）
        try (FileOutputStream fileout = new FileOutputStream(file)) {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileout);
            DataOutputStream dataOutputStream = new DataOutputStream(bufferedOutputStream);
            //ファイルに書き込み
            dataOutputStream.writeInt(ver);
            dataOutputStream.flush();
            //closeすること
            dataOutputStream.close();
            bufferedOutputStream.close();
            fileout.close();
        } catch (IOException err) {
            Log.d("WRITE", "ERR!! ");
            return 0;
        }

        return 1;
    }

    //ファイルからのバージョン情報を読み込む
    public int getResVer(String fileName) {
        // Returns -1 when the file is missing or reading fails. Otherwise it decodes the first
        // four bytes as a big-endian int, the same layout writeResVer produces.
        File file = new File(getFilesDir().getPath() + "/" + fileName);

        //まだ存在しない場合
        if (file.exists() == false) {
            Log.d(TAG, "存在していなかった");
            return -1;
        }

        try {
            byte[] bytes = new byte[4];
            int version = -1;

            //まずファイルチェック
            InputStream in = new FileInputStream(file);
            in.read(bytes, 0, 4);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            //ファイルから読み込み
            version = dataInputStream.readInt();
            dataInputStream.close();
            byteArrayInputStream.close();
            Log.d(TAG, "SDカード内のレスバージョン :  " + version + ":" + file.getPath());

            in.close();
            return version;
        } catch (IOException err) {
            return -1;
        }
    }

    //アプリの終了を行う
    public void selfFinish() {
        // finish leads to onDestroy, which ends by killing the process.
        finish();
    }
    public void ShowOrAddDialogFragment(DialogFragment dialogFragment)
    {
        // While paused, the dialog is only stored, replacing any dialog already pending (including
        // with null), and is shown later from onResume or the focus listener.
        if(m_pause_flag == true) {
            this.dialogFragment = dialogFragment;
            return;
        }

        if(dialogFragment != null){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Any fragment already tagged "dialog" is removed in the same transaction, so at most
            // one such dialog is showing. Adding the transaction to the back stack lets the back
            // key dismiss the dialog.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if(prev != null){
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Raised just before showing, so the focus loss the dialog causes does not pause the
            // game.
            m_dialog_flag = true;

            dialogFragment.show(ft, "dialog");
        }
        // Cleared in every non-paused path, so a dialog held back while paused is shown at most
        // once.
        this.dialogFragment = null;

    }

    public static boolean getTouchBackKey()
    {
        synchronized (touchSyncObj)
        {
            return m_touchBackKey;
        }
    }
    /**
     * Set from the UI-thread back callback and read from other threads, so both sides lock the
     * shared touchSyncObj.
     */
    public static void setTouchBackKey(boolean enable)
    {
        synchronized(touchSyncObj)
        {
            m_touchBackKey = enable;
        }
    }

    public static void resetTouchBackKey()
    {
        setTouchBackKey(false);
    }

    public static int getVersionCode(Context context) {
        // getLongVersionCode also includes the major version in its upper 32 bits. The int cast
        // keeps only the lower 32 bits, which equal versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // API バージョンが 28 以上の場合の処理
            return (int)getPackageInfo(context).getLongVersionCode();
        } else {
            // API バージョンが 28 未満の場合の処理
            return getVersionCodeBeforeAPI28(getPackageInfo(context));
        }
    }

    //APIレベル28未満の時用として使う
    private static int getVersionCodeBeforeAPI28(PackageInfo packageInfo){
        return packageInfo.versionCode;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * API 33 and later use the PackageInfoFlags overload, and earlier levels the int-flag
     * overload. Both return null when the package lookup fails.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API バージョンが 33 以上の場合の処理
                return packageManager.getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0));
            } else {
                // API バージョンが 33 未満の場合の処理
                return getPackageInfoBeforeAPI33(context);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    //APIレベル33未満の時用として使う
    private static PackageInfo getPackageInfoBeforeAPI33(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Encodes the string to UTF-8 bytes and decodes them back. Well-formed text comes back
     * unchanged, while unpaired surrogates become '?' during encoding. A null src throws
     * NullPointerException.
     */
    public static String convertToUTF8(String src) {
        String ret;
        try {
            ret = new String(src.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ret = src;
        }
        return ret;
    }

    /**
     * 書き込み許可があるかチェックします.
     */
    public static boolean checkPermissionWriteExtenalStorage() {
        // Every check goes through checkPermission, which uses s_gltest2 as the context, so these
        // checks require onCreate to have run.
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 読み込み許可があるかチェックします.
     */
    public static boolean checkPermissionReadExternalStorage() {
        return checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 書き込み,読み込み許可どちらも許可されているかチェックします.
     */
    public static boolean checkPermissionExternalStorage() {
        // true only when both storage permissions are granted.
        return checkPermissionWriteExtenalStorage() && checkPermissionReadExternalStorage();
    }

    /**
     * 許可がされているか、チェック
     */
    public static boolean checkPermission(String perm) {
        return ActivityCompat.checkSelfPermission(s_gltest2, perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 書き込み許可ダイアログの表示
     */
    public static void requestPermissionWriteExternalStorage() {
        // requestLocationPermission requests whatever single permission it is given and updates
        // the status fields, so both storage requests go through it.
        requestLocationPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 読み込み許可ダイアログの表示
     */
    public static void requestPermissionReadExternalStorage() {
        requestLocationPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * プッシュ通知の許可ダイアログの表示（getTokenIdでもできるようにしたい）
     */

    public static void requestPermissionPostNotifications(){
        // リモートプッシュ通知の許可をする（1回のみ出す。その後は勝手に変えてもらう）
        SharedPreferences sharedPreferences = s_gltest2.getSharedPreferences("RemoteNotificationPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The preference is set to true before the check, so the notification prompt is attempted
        // on the first call only. Every later call reports END straight away, and the result code
        // is left as it was.
        boolean alreadyAsked = sharedPreferences.getBoolean("is_confirm_notifications_permission", false);
        //アプリ利用開始から通知権限を要求済みかどうかを保持
        editor.putBoolean("is_confirm_notifications_permission", true);
        editor.apply();

        if(!alreadyAsked){
            // When permission is already granted, no dialog opens and the status goes directly to
            // END.
            if (ContextCompat.checkSelfPermission(s_gltest2, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                //許可の表示を行う
                ActivityCompat.requestPermissions(s_gltest2, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PERMISSION);
                receiveRequestPermissionStatus = STATUS_REQUEST_PERMISSION_START;
            }else{
                receiveRequestPermissionStatus = STATUS_REQUEST_PERMISSION_END;
            }
        }else{
            receiveRequestPermissionStatus = STATUS_REQUEST_PERMISSION_END;
        }
    }

    /**
     * 位置情報許可ダイアログの表示
     */
    public static void requestLocationPermission(String perm) {
        // The result code and status are reset before the request. The request is sent whether or
        // not a rationale is due, and onRequestPermissionsResult later sets END and the result
        // code.
        receiveRequestPermissionResultCode = 0;
        receiveRequestPermissionStatus = STATUS_REQUEST_PERMISSION_START;
        if (ActivityCompat.shouldShowRequestPermissionRationale(s_gltest2, perm)) {
            ActivityCompat.requestPermissions(s_gltest2, new String[]{perm}, REQUEST_PERMISSION);
        } else {
            //試行前の状況判断は行わず、強制的に求めに行く
            ActivityCompat.requestPermissions(s_gltest2, new String[]{perm}, REQUEST_PERMISSION);
        }
    }

    /**
     * 許可ダイアログの表示
     */
    public static void requestPermissions(String[] permissions) {
        boolean shouldShowRationale = false;
        for (int i=0;i<permissions.length;i++) {
            // Every permission is checked, and shouldShowRationale becomes true if any one of them
            // would show a rationale.
            if (ActivityCompat.shouldShowRequestPermissionRationale(s_gltest2, permissions[i])) {
                shouldShowRationale = true;
            }
        }

        // No rationale is due before the first request, so the request is sent either way.
        if (shouldShowRationale) {
            // Both branches leave the status at START with a reset code. Only grantResults[0] is
            // read later, so with several permissions the result code reflects permissions[0]
            // alone.
            ActivityCompat.requestPermissions(s_gltest2, permissions, REQUEST_PERMISSION);
            receiveRequestPermissionResultCode = 0;
            receiveRequestPermissionStatus = STATUS_REQUEST_PERMISSION_START;
        } else {
            //試行前の状況判断は行わず、強制的に求めに行く
            ActivityCompat.requestPermissions(s_gltest2, permissions, REQUEST_PERMISSION);
            receiveRequestPermissionResultCode = 0;
            receiveRequestPermissionStatus = STATUS_REQUEST_PERMISSION_START;
        }
    }

    // 許可ダイアログの結果コード
    private static int receiveRequestPermissionResultCode = 0;
    // 許可ダイアログの状態
    private static int receiveRequestPermissionStatus = STATUS_REQUEST_PERMISSION_NONE;
    /**
     * 0 means no result yet, 1 means granted and -1 means denied or cancelled.
     * onRequestPermissionsResult sets these values.
     */
    public static int getRequestPermissionResultCode() {
        return receiveRequestPermissionResultCode;
    }
    public static int getRequestPermissionStatus() {
        return receiveRequestPermissionStatus;
    }

    /**
     * The game calls this after reading a result, so a stale END or result code does not look like
     * the answer to the next request.
     */
    public static void cleanRequestPermissionData() {
        receiveRequestPermissionResultCode = 0;
        receiveRequestPermissionStatus = STATUS_REQUEST_PERMISSION_NONE;
    }

    /**
     * 許可値のリストを取得.
     */
    public static String[] getPermissionList(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo.requestedPermissions;
    }

    /**
     * Instance form of the single-permission request. Unlike requestLocationPermission, it sets
     * the status fields after sending the request.
     */
    public void setRequestPermissions( String permission_name ){
        //自動に出す
        ActivityCompat.requestPermissions(this, new String[]{permission_name}, REQUEST_PERMISSION);
        receiveRequestPermissionResultCode = 0;
        receiveRequestPermissionStatus = STATUS_REQUEST_PERMISSION_START;
    }

    /**
     * Request code shared by every permission request here; onRequestPermissionsResult knows them
     * only by this value, so it cannot tell one request from another.
     */
    private static final int REQUEST_PERMISSION = 16;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results with any other request code leave the status fields untouched.
        if (requestCode == REQUEST_PERMISSION) {
            receiveRequestPermissionStatus = STATUS_REQUEST_PERMISSION_END;
            // An interrupted request delivers an empty grantResults array. The length check sends
            // that case to -1, the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                receiveRequestPermissionResultCode = 1;
            } else {
                receiveRequestPermissionResultCode = -1;
            }
        }
    }

    // Obb機能 --- ここから
    // MARK: obb
    private static class XAPKFile {
        /**
         * Describes one expansion file: whether it is the main or the patch file, plus the version
         * and size used to build its name.
         */
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Two placeholder entries, one main and one patch, with version and size 0. deleteObbFile
     * skips entries with 0, until setupObbData replaces them at the start of onCreate.
     */
    private static XAPKFile[] xAPKS = {new XAPKFile(true, 0, 0L), new XAPKFile(false, 0, 0L),};

    // Obbデータの設定
    public void setupObbData() {
        xAPKS[0] = new XAPKFile(true, 109, 2004553778L);
        xAPKS[1] = new XAPKFile(false, 109, 286072882L);
    }

    /**
     * Returns the app's OBB directory path, or an empty string when getObbDir throws.
     */
    public String getSaveObbFilePath(Context context) {
        try {
            return context.getObbDir().toString();
        } catch (Exception e) {
            return "";
        }
    }

    // obbの保存先
    private File getExternalStorageDirectoryBeforeAPI29() {
        // These helpers all resolve the root of external storage. getSdCardFreeBlocks uses the
        // absolute-path form below API 29.
        return Environment.getExternalStorageDirectory();
    }

    private String getAbsolutePathBeforeAPI29(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private String getRelativePathBeforeAPI29(){
        return Environment.getExternalStorageDirectory().getPath();
    }

    public String generateSaveObbFileName(Context context, String fileName) {
        String path = getSaveObbFilePath(context);
        path += File.separator + fileName;
        return path;
    }

    /**
     * Builds "main." or "patch.", then the version, a dot, the package name and ".obb"; main with
     * version 5 gives "main.5.<package name>.obb".
     */
    public static String getExpansionAPKFileName(Context c, boolean main, int versionCode) {
        String str = (main ? "main." : "patch.");
        str += Integer.toString(versionCode) + ".";
        str += c.getPackageName() + ".obb";
        return str;
    }

    /**
     * For each configured entry, deletes the matching file in the OBB directory if it exists. The
     * result of delete is not checked.
     */
    public void deleteObbFile(Activity activity){
        for (XAPKFile xf: xAPKS) {
            if (xf.mFileVersion == 0 || xf.mFileSize == 0) {continue;}
            String obbFileName = getExpansionAPKFileName(activity, xf.mIsMain, xf.mFileVersion);
            File obbFile = new File(generateSaveObbFileName(activity, obbFileName));

            if (obbFile.exists()) { obbFile.delete(); }
        }
    }
    // Obb機能 --- ここまで


    // In Purchase --- ここから
    @Override
    public void onBillingResponseMessage(String jsondata){
        PurchaseSendMessage(jsondata);
    }

    // 課金のレスポンス情報をレンダラー側へ渡す
    public void PurchaseSendMessage(String jsonData) {
        // Hands the billing JSON to the renderer unchanged.
        GlTest2Renderer.PurchaseResponse(jsonData);
    }
    // In Purchase --- ここまで


    // Google Play Games --- ここから
    public void GooglePlayGamesInit(){
        DebugLogd("GooglePlayGamesInit");
        // The manager is built with callbacks that move mConnectState to CONNECT or FAILED. Any
        // sign-in it performs itself is reflected in the same state field.
        googlePlayGamesManager = new GooglePlayGamesManager( this,
                1,
                new SuccessLoginEvent() {
                    @Override
                    public void event(String name) {
                        DebugLogd("GooglePlayGames ログイン成功　:" + name);
                        mConnectState = GPG_STATE_CONNECT;
                    }
                },
                new FailLoginEvent() {
                    @Override
                    public void event() {
                        DebugLogd("GooglePlayGames ログイン失敗");
                        mConnectState = GPG_STATE_FAILED;
                    }
                }
        );
    }

    public void GooglePlayGamesSignIn(){
        DebugLogd("GooglePlayGamesSignIn()");
        // If login returns true, the state is set to WAIT. If it returns false, the state stays as
        // it was.
        if(googlePlayGamesManager.login(
                new SuccessLoginEvent() {
                    @Override
                    public void event(String name) {
                        DebugLogd("GooglePlayGames ログイン成功　:" + name);
                        mConnectState = GPG_STATE_CONNECT;
                    }
                },
                new FailLoginEvent() {
                    @Override
                    public void event() {
                        DebugLogd("GooglePlayGames ログイン失敗");
                        mConnectState = GPG_STATE_FAILED;
                    }
                }
        )){
            mConnectState = GPG_STATE_WAIT;
        }
    }

    public int isGooglePlayGameSignConnect() {
        return mConnectState;
    }

    // 実績解除
    public void GooglePlayGamesAchievementUnlock(String id) {
       DebugLogd("GooglePlayGamesAchievementUnlock("+id+")");
       // Passes the achievement id straight to the manager. This method does not change
       // mConnectState.
       googlePlayGamesManager.unlockAchievement( id);
    }


    public boolean GooglePlayGamesShowAchievement(){
        DebugLogd("GooglePlayGamesShowAchievement()");
        // The login-check callback sets CONNECT or FAILED. If the manager already reports a login,
        // the state is set to CONNECT at once. The method always returns false.
        googlePlayGamesManager.showAchievementsRequestedLoginCheck(
                new LoginCheckEvent(){
                    @Override
                    public void event( boolean check ) {
                        if( check ){
                            DebugLogd("GooglePlayGames ログイン成功");
                            mConnectState = GPG_STATE_CONNECT;
                        } else {
                            DebugLogd("GooglePlayGames ログイン失敗");
                            mConnectState = GPG_STATE_FAILED;
                        }
                    }
                }
                );
        if(googlePlayGamesManager.isLoggedIn()){
            mConnectState = GPG_STATE_CONNECT;
        }
        return false;
    }
    // Google Play Games --- ここまで


    // アプリ再起動用
    public static void appReboot(){
        DebugLogd("appReboot !!");
        final Intent intent = new Intent(s_gltest2, GlTest2Activity.class);
        final PendingIntent pendingIntent;
        final AlarmManager alarmManager;

        // FLAG_CANCEL_CURRENT replaces any earlier activity PendingIntent with request code 1, so
        // repeated reboots keep only the newest relaunch.
        final int intFlag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
        pendingIntent = PendingIntent.getActivity(s_gltest2, 1, intent, intFlag);
        alarmManager = (AlarmManager) s_gltest2.getSystemService(Context.ALARM_SERVICE);
        // The relaunch is scheduled about 100 ms ahead with the system AlarmManager. The alarm
        // lives outside this process, so it still fires after System.exit ends it.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);

        // 強制終了

        System.exit(0);
    }

    // アプリを終了させる(撤退用)
    public static void appTerminate(){
        DebugLogd("appTerminate !!");
        // Calls finish before System.exit, so the activity stack is cleared and the app does not
        // come back as a task.
        s_gltest2.finish();
        System.exit(0);
    }

    public int isNetworkEnable(){
        // Returns 0 for no usable network, 1 when the active network uses Wi-Fi, and 2 for any
        // other transport, such as mobile data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API バージョンが 29 以上の場合の処理
            final Network network = m_connectivityManager.getActiveNetwork();
            final NetworkCapabilities capabilities = m_connectivityManager.getNetworkCapabilities(network);

            if (capabilities != null) {
               if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                   return 1;
               }else{
                   return 2;
               }
           }else{
               return 0;
           }
        } else {
            // API バージョンが 29 未満の場合の処理
            return getConnectionStateLessThanVersionCode28();
        }
    }

    public int getConnectionStateLessThanVersionCode28(){
        // A null NetworkInfo or a network that is not connected returns 0. When connected, Wi-Fi
        // is detected from the active network's capabilities, and a missing active Network counts
        // as 2.
        final NetworkInfo networkInfo = m_connectivityManager.getActiveNetworkInfo();
        if(networkInfo == null) return 0;
        // 接続の種類判定
        if(networkInfo.isConnected()){
            final Network network = m_connectivityManager.getActiveNetwork();
            // network=nullの時はモバイルとする
            if(network != null){
                final NetworkCapabilities capabilities = m_connectivityManager.getNetworkCapabilities(network);
                // TRANSPORT_WIFIならWIFIに接続
                if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return 1;
                else return 2;
            }
            // 未接続がないときはモバイルとする
            else return 2;
        } else {
            return 0;
        }

    }

    //APIレベル23未満の時用として使う
    public int getConnectionStateLessThanVersionCode23(NetworkInfo networkInfo){
        // Uses the same 0/1/2 codes, decided from the connection type of the given NetworkInfo.
        if(networkInfo == null) return 0;

        // 接続の種類判定
        if(networkInfo.isConnected()){
            int networkType = networkInfo.getType();
            if(networkType == ConnectivityManager.TYPE_WIFI) return 1;
            else return 2;
        }else{
            return 0;
        }
    }

    // MARK: google progress バー--- ここから   -------------------------------
    // インジケーターの生成 0:Large 1:Middle 2:Small
    public static void createIndicator(final int _type) {
        // The layout is created and added over the content once, and the bar once, invisible until
        // startAnimIndicator. Types 0 and 1 give white, type 2 gives the fixed colour, and any
        // other type falls back to large white. A later call with a different type keeps the
        // existing bar, and each call re-centres the layout, replacing any earlier position.
        final Activity activity = s_gltest2;
        s_gltest2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int _color = Color.WHITE;
                int _style = android.R.attr.progressBarStyleLarge;
                if(m_progressLayout == null){
                    m_progressLayout = new FrameLayout(activity);
                    activity.addContentView(m_progressLayout,new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
                    m_progressLayout.setVisibility(View.VISIBLE);
                }

                if(m_progressbar == null){
                    switch(_type) {
                        case 0:// Large
                            _color = Color.WHITE;
                            _style = android.R.attr.progressBarStyleLarge;
                            break;
                        case 1:// Middle
                            _color = Color.WHITE;
                            _style = android.R.attr.progressBarStyle;
                            break;
                        case 2:// Small
                            _color = 0xFF808080;
                            _style = android.R.attr.progressBarStyle;
                            break;
                        default:
                            // 基本White
                            _color = Color.WHITE;
                            _style = android.R.attr.progressBarStyleLarge;
                            break;
                    }

                    // 本体生成
                    m_progressbar = new ProgressBar(activity,null,_style);
                    // SRC_IN keeps the spinner drawable's shape and alpha but replaces its colour
                    // with _color.
                    setDrawableColorFilterSrcIn(m_progressbar.getIndeterminateDrawable() ,_color);
                    m_progressbar.setVisibility(View.INVISIBLE);
                    // レイアウトに追加
                    m_progressLayout.addView( m_progressbar );
                }
                // centerに配置
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
                m_progressLayout.setLayoutParams(lp);
            }
        });
    }

    /**
     * Hides the bar, detaches it, detaches the layout from its parent and sets both to null, so
     * the next createIndicator builds new views.
     */
    public static void deleteIndicator(){
        s_gltest2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_progressbar != null ){
                    m_progressbar.setVisibility( View.INVISIBLE );
                }

                if(m_progressLayout != null && m_progressbar != null ){
                    m_progressLayout.removeView( m_progressbar );
                }

                if(m_progressLayout !=null ){
                    ViewGroup parent = (ViewGroup) m_progressLayout.getParent();
                    if(parent  != null ){
                        parent.removeView( m_progressLayout );
                    }
                }

                m_progressbar = null;
                m_progressLayout = null;
            }
        });
    }

    // インジケーターの位置を設定
    public static void setPosIndicator(final float _px,final float _py) {
        // Places the layout's top-left corner at the given pixel margins, keeping wrap-content
        // size. It does nothing until createIndicator's block has run. Indicator calls from one
        // background thread are posted in order, so a create posted before this one runs first.
        s_gltest2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_progressLayout != null ){
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);

                    lp.setMargins((int)_px, (int)_py, 0, 0);
                    m_progressLayout.setLayoutParams(lp);
                }
            }
        });
    }

    // インジケーターのフレーム(ProgressLayoutの座標系）を設定
    public static void setFrameIndicator(final float _px,final float _py,final float _width,final float _height) {
        // Like setPosIndicator, but also sets an explicit width and height in pixels, truncated
        // from the floats.
        s_gltest2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_progressLayout != null ){
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)_width, (int)_height, Gravity.NO_GRAVITY);
                    lp.setMargins((int)_px,(int)_py, 0, 0);
                    m_progressLayout.setLayoutParams(lp);
                }
            }
        });
    }

    // Indicatorのスケールを設定（未対応）
    public static void setScaleIndicator(final float scale) {
        s_gltest2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_progressbar != null ){
                }
            }
        });
    }

    // インジケーターのアニメーション
    public static void startAnimIndicator() {
        // Showing the bar is the only way the spinner appears, since createIndicator leaves it
        // INVISIBLE.
        s_gltest2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_progressbar != null ){
                    m_progressbar.setVisibility( View.VISIBLE );
                }
            }
        });
    }

    public static void stopAnimIndicator() {
        // GONE also removes the bar from layout, unlike the INVISIBLE that createIndicator and
        // deleteIndicator use.
        s_gltest2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_progressbar != null ){
                    m_progressbar.setVisibility( View.GONE );
                }
            }
        });
    }

    /**
     * This reads the static field directly. If createIndicator was called from another thread and
     * its UI block has not run yet, it still returns false.
     */
    public static boolean isIndicator() { return m_progressbar != null; }

    // 色の指定 API レベル 29 以上はBlendModeColorFilter、それ以外はPorterDuffで指定する

    private static void setDrawableColorFilterSrcIn(Drawable target, int _color) {
        // API 29 and later use BlendModeColorFilter. Earlier levels use the PorterDuff overload,
        // which gives the same SRC_IN result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            target.setColorFilter(new BlendModeColorFilter(_color, BlendMode.SRC_IN));
        } else {
            setDrawableColorFilterSrcInBeforeAPI29(target, _color);
        }
    }

    private static void setDrawableColorFilterSrcInBeforeAPI29(Drawable target, int _color) {
        target.setColorFilter( _color ,PorterDuff.Mode.SRC_IN);
    }

    // MARK: google progress バー--- ここまで  -------------------------------

    public TouchSurfaceView getTouchSurfaceView() { return mGLSurfaceView; }
    /**
     * Delegates to the renderer's host check, and that check alone decides whether
     * appCommandStartCheck stores the last path segment.
     */
    public static boolean isConnectEnvFamily(String host) { return GlTest2Renderer.isConnectFamily(host); }// テスト環境の接続の場合はtrueを返す
    public static void DebugLogd(String str) { }
    public static void DebugLoge(String str) { }

    void checkViewGroup(ViewGroup viewGroup, int touchDepth) {
    }
}
