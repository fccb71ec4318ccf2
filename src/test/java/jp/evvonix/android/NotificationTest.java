/*
 * Local notifications: the renderer's setNotification calls schedule AlarmManager alarms, and the
 * tests fire them through Robolectric's alarm shadow. Idling the main looper delivers the
 * resulting broadcast, which posts a notification with the given id and text. Tapping the
 * notification relaunches GlTest2Activity, and getLocalPushStart then reports the notification's
 * id. The static notification flag, start id and token are reset before each launch because they
 * outlive an activity. The last test checks that the push token comes from the messaging library
 * on each start.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications (setNotification ... -> AlarmManager -> NotificationReceiver) and the push token. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
    private GlTest2Activity activity;

    private GlTest2Activity startGame()
    {
        // Flag 1 lets alarms post, and a start id of 0 is what getLocalPushStart reports until a
        // tap relaunches the game.
        GlTest2Activity.m_NotificationFlag = 1;
        GlTest2Activity.localPushID = 0;
        return activity = GameTestSupport.start();
    }

    private ShadowAlarmManager alarms()
    {
        // The service is fetched from the current activity, so startGame must have run first.
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications()
    {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Fires the next scheduled alarm and delivers its broadcast to NotificationReceiver. */
    private ScheduledAlarm fireNext()
    {
        // peek returns the earliest alarm; firing it sends its pending intent, and idling the
        // looper lets the receiver run.
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        alarms().fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        return alarm;
    }

    @Test
    public void firedAlarmPostsNotificationWhoseTapStartsTheGameWithItsId()
    {
        startGame();
        long now = System.currentTimeMillis();
        // Id 7 with a delay of 60 seconds gives a trigger time near now plus 60000 ms, which the
        // 59–61 s window allows for.
        GlTest2Renderer.setNotification(7, 60, "Stamina is full");
        ScheduledAlarm alarm = fireNext();
        long delay = alarm.triggerAtTime - now;
        assertTrue("alarm " + delay + " ms ahead", delay >= 59_000 && delay <= 61_000);

        Notification n = notifications().getNotification(7);
        assertNotNull("notification 7 posted", n);
        assertEquals("Stamina is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("GlTest2", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The saved intent is what a tap would send; building the activity from it moves the start
        // id from 0 to 7.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(0, GlTest2Renderer.getLocalPushStart());
        Robolectric.buildActivity(GlTest2Activity.class, tap).setup();
        assertEquals(7, GlTest2Renderer.getLocalPushStart());
    }

    @Test
    public void removeCleanAndNotificationFlag()
    {
        startGame();
        GlTest2Renderer.setNotification(3, 600, "a");
        GlTest2Renderer.setNotification(4, 600, "b");
        GlTest2Renderer.removeNotification(3);
        // Removing id 3 cancels its alarm, and only id 4's alarm is left.
        assertEquals(1, alarms().getScheduledAlarms().size());
        fireNext();
        assertEquals(1, notifications().size());
        assertNotNull(notifications().getNotification(4));

        GlTest2Renderer.cleanNotification();
        assertEquals(0, notifications().size());

        // Flag 0: neither its own alarm (id 1000) nor a scheduled one posts anything.
        GlTest2Renderer.setNotificationFlag(0);
        // Two fires cover both the flag's own alarm and id 5, whichever of them is earlier.
        GlTest2Renderer.setNotification(5, 1, "c");
        fireNext();
        fireNext();
        assertEquals(0, notifications().size());

        // Flag 1 again: its own alarm (id 1001) has no message and posts nothing, a real one posts.
        GlTest2Renderer.setNotificationFlag(1);
        GlTest2Renderer.setNotification(6, 1, "d");
        fireNext();
        // Of the two fired alarms, only id 6 carries a message, so exactly one notification
        // appears.
        fireNext();
        assertEquals(1, notifications().size());
        assertNotNull(notifications().getNotification(6));
    }

    @Test
    public void repeatDayIsScheduledAtTheNextTimeOfDay()
    {
        startGame();
        long hour = 3600_000L, now = System.currentTimeMillis();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(now);
        // Seconds since midnight at minute precision: at 10:15 this gives 36900.
        int timeOfDay = c.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + c.get(java.util.Calendar.MINUTE) * 60;
        // At 10:15, id 8 is set for 44100 s (12:15), two hours ahead; id 9 is set for 116100 %
        // 86400 = 29700 s (08:15), already past, so it is expected 22 hours ahead, tomorrow.
        GlTest2Renderer.setNotificationRepeatDay(8, (timeOfDay + 2 * 3600) % 86400, "later today");
        GlTest2Renderer.setNotificationRepeatDay(9, (timeOfDay + 22 * 3600) % 86400, "already past");
        assertEquals(2, alarms().getScheduledAlarms().size());
        // The earliest alarm fires first, so this is id 8's two-hour alarm.
        long today = fireNext().triggerAtTime - now;
        assertTrue("alarm " + today + " ms ahead", Math.abs(today - 2 * hour) < 5_000);
        assertEquals("later today", notifications().getNotification(8).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        long tomorrow = alarms().getNextScheduledAlarm().triggerAtTime - now;
        assertTrue("alarm " + tomorrow + " ms ahead", Math.abs(tomorrow - 22 * hour) < 5_000);
    }

    @Test
    public void deviceTokenIsTheIssuedOneOnEveryStart()
    {
        // An empty TokenId means the token has to come from the messaging library during start;
        // idling the looper lets that callback run.
        GlTest2Activity.TokenId = "";
        startGame();
        ShadowLooper.idleMainLooper();
        String token = GlTest2Renderer.getDeviceToken();
        assertFalse(token.isEmpty());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), token);

        GlTest2Activity.TokenId = "";
        // Starting again with TokenId cleared must give back the same token.
        startGame();
        ShadowLooper.idleMainLooper();
        assertEquals(token, GlTest2Renderer.getDeviceToken());
    }
}
