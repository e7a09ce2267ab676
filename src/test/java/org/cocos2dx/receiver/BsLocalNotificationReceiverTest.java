/*
 * Fires the alarms that BsLocalNotification schedules and checks what BsLocalNotificationReceiver
 * posts. It also checks what stays stored as a JSON array under "localPushList" in the
 * "alarm_pref" preferences. appInFront sets the process importance the receiver sees, fire
 * triggers the alarms for one tag and runs the main looper, and pref reads the stored list. Each
 * test builds AppActivity first, so its onCreate creates the notification channels.
 */
package org.cocos2dx.receiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.ad.TestSupport;

import java.util.Collections;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.util.BsLocalNotification;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BsLocalNotificationReceiverTest {
    private AppActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetAds();
    }

    private void appInFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Only this one process is listed, named after the package, so the receiver sees exactly
        // the importance chosen here.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private void fire(int tag) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm is matched by its PendingIntent's request code, which is the tag passed to
            // showLocalNotification.
            if (shadowOf(alarm.operation).getRequestCode() == tag) {
                alarms.fireAlarm(alarm);
            }
        }
        // Firing only sends the PendingIntent. The receiver runs when the main looper is idled.
        shadowOf(getMainLooper()).idle();
    }

    private SharedPreferences pref() {
        return activity.getSharedPreferences("alarm_pref", 0);
    }

    @Test
    public void anAlarmPostsOnItsChannelAndDropsOnlyAOneShotEntry() throws Exception {
        appInFront(false);
        BsLocalNotification.showLocalNotification("Raid", "The boss is back", 60, 20001, 0, false);
        BsLocalNotification.showLocalNotification("Gift", "Your daily gift", 60, 3, 86400, false);

        fire(20001);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // Tag 20001 posts on the Event channel, while tag 3 below posts on Notice.
        assertEquals("Event", posted.get(0).getChannelId());
        assertEquals("Raid", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The boss is back", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The small icon must be a drawable resource of the app.
        assertEquals("drawable", activity.getResources().getResourceTypeName(posted.get(0).getSmallIcon().getResId()));
        JSONArray stored = new JSONArray(pref().getString("localPushList", "[]"));
        // After the one-shot tag 20001 fires, only the repeating tag 3 entry (86400 s) stays
        // stored.
        assertEquals(1, stored.length());
        assertEquals(3, stored.getJSONObject(0).getInt("tag"));

        fire(3);
        assertEquals("Notice", shadowOf(notifications).getNotification(1).getChannelId());
        // A repeating entry stays stored after it fires.
        assertEquals(1, new JSONArray(pref().getString("localPushList", "[]")).length());
    }

    @Test
    public void nothingIsPostedWhileTheAppIsInFront() {
        appInFront(true);
        BsLocalNotification.showLocalNotification("Gift", "Your daily gift", 60, 3, 0, false);
        // The alarm still fires, but with the app in front nothing is posted.
        fire(3);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aStoredListThatIsNotJsonIsReset() {
        BsLocalNotification.showLocalNotification("Gift", "Your daily gift", 60, 3, 0, false);
        // commit writes before returning, so the receiver reads the unparseable value.
        pref().edit().putString("localPushList", "not json").commit();
        fire(3);
        // Unparseable content is replaced with an empty array.
        assertEquals("[]", pref().getString("localPushList", null));
    }
}
