/*
 * Sets up the local-push channel and posts a notification when a scheduled alarm fires. init runs
 * with the launching GlTest2Activity: it creates the channel named after the app label and copies
 * a tapped notification's id into localPushID. onReceive first checks m_NotificationFlag and the
 * message, then builds a tap intent carrying the id and posts the notification under that same id.
 */
package jp.evvonix.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Posts the local notifications that GlTest2Activity schedules with AlarmManager (extras
 * "message", "id" and "app_title"). A tap on one starts GlTest2Activity with the notification's id
 * in EXTRA_LOCAL_PUSH_ID, which init records in GlTest2Activity.localPushID.
 */
public class NotificationReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "local_push";
    static final String EXTRA_LOCAL_PUSH_ID = "localPushID";

    // ローカルプッシュ機能の初期化（context は起動された GlTest2Activity）
    public static void init(Context context) {
        // Creating a channel that already exists does not add a second one, so calling this on
        // every launch keeps a single channel.
        NotificationManagerCompat.from(context).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(getAppLabel(context))
                        .build());

        // 通知タップで起動されたときはその通知のIDを記録
        Intent intent = ((Activity) context).getIntent();
        // Without the extra, localPushID keeps whatever value it held before.
        if (intent.hasExtra(EXTRA_LOCAL_PUSH_ID)) {
            GlTest2Activity.localPushID = intent.getIntExtra(EXTRA_LOCAL_PUSH_ID, 0);
        }
    }

    static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        // setNotificationFlag(0) の間と、メッセージが空のときは通知しない
        if (GlTest2Activity.m_NotificationFlag == 0 || TextUtils.isEmpty(message)) {
            return;
        }
        String title = intent.getStringExtra("app_title");
        if (TextUtils.isEmpty(title)) {
            title = getAppLabel(context);
        }
        // A missing id gives 0, so alarms without one share notification slot 0 and request code
        // 0.
        int id = intent.getIntExtra("id", 0);

        // タップでアプリを起動し、通知のIDを渡す
        Intent tapIntent = new Intent(context, GlTest2Activity.class);
        tapIntent.putExtra(EXTRA_LOCAL_PUSH_ID, id);
        tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the id as the request code keeps one PendingIntent per notification. With a shared
        // code, FLAG_UPDATE_CURRENT would make every earlier notification's tap carry the latest
        // id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The manifest gives the app no icon, so the system's default app icon is used.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
