/*
 * Tests BsLocalNotification under Robolectric by calling its static methods and checking two
 * results: the JSON list it keeps under "localPushList" in the "alarm_pref" shared preferences,
 * and the alarms the shadow AlarmManager records. setUp builds a fresh AppActivity before each
 * test, and tearDown resets ad state through TestSupport. The helpers read both stores back so the
 * assertions can compare entries, trigger times and tags.
 */
package org.cocos2dx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.ad.TestSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BsLocalNotificationTest {
    private AppActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetAds();
    }

    /**
     * The file name and key must match what BsLocalNotification writes; stored() falls back to an
     * empty array when the key is absent.
     */
    private SharedPreferences pref() {
        return activity.getSharedPreferences("alarm_pref", 0);
    }

    private JSONArray stored() throws Exception {
        return new JSONArray(pref().getString("localPushList", "[]"));
    }

    /** The tags of the alarms set, in the order of their times. */
    private List<Integer> alarmTags() {
        List<Integer> tags = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            tags.add(shadowOf(alarm.operation).getRequestCode());
        }
        return tags;
    }

    @Test
    public void showStoresTheEntrySetsItsAlarmAndTheSameTagReplacesBoth() throws Exception {
        // before and after bracket the call, so a delay of 100 seconds must give a trigger time
        // between before+100000 and after+100000 milliseconds, with no fixed clock needed.
        long before = System.currentTimeMillis();
        BsLocalNotification.showLocalNotification("Hello", "Come back", 100, 5, 0, false);
        long after = System.currentTimeMillis();

        JSONObject entry = stored().getJSONObject(0);
        assertEquals(5, entry.getInt("tag"));
        assertEquals("Hello", entry.getString("title"));
        assertEquals("Come back", entry.getString("message"));
        assertEquals(0, entry.getInt("repeatInterval"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(0, alarm.interval);
        assertEquals(entry.getLong("notiTime"), alarm.triggerAtTime);
        assertTrue(alarm.triggerAtTime >= before + 100000 && alarm.triggerAtTime <= after + 100000);

        // Reusing tag 5 must replace both the stored entry and the alarm. With the last flag true,
        // 2000000000 is expected as an absolute time in seconds (2000000000000 ms), and 3600
        // seconds as an interval of 3600000 ms.
        BsLocalNotification.showLocalNotification("Event", "Every hour", 2000000000, 5, 3600, true);
        assertEquals(1, stored().length());
        assertEquals("Event", stored().getJSONObject(0).getString("title"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarm = alarms.getNextScheduledAlarm();
        assertEquals(2000000000000L, alarm.triggerAtTime);
        assertEquals(3600000, alarm.interval);

        // A new tag adds a second stored entry; the test then expects tag 6 alone among the
        // scheduled alarms.
        BsLocalNotification.showLocalNotification("Other", "Soon", 10, 6, 0, false);
        assertEquals(2, stored().length());
        assertEquals(Collections.singletonList(6), alarmTags());
    }

    @Test
    public void cancelDropsTheEntryAndItsAlarmAndAnUnknownTagStillCancels() throws Exception {
        BsLocalNotification.showLocalNotification("A", "a", 100, 5, 0, false);
        BsLocalNotification.showLocalNotification("B", "b", 200, 6, 0, false);
        // The list is saved before tag 7 is added and written back afterwards, so tag 7 keeps its
        // alarm but has no stored entry, which is the unknown-tag case.
        String withoutSeven = pref().getString("localPushList", "[]");
        BsLocalNotification.showLocalNotification("C", "c", 300, 7, 0, false);
        pref().edit().putString("localPushList", withoutSeven).commit();

        // Cancelling tag 5 removes its entry and its alarm, leaving the alarms of tags 6 and 7.
        BsLocalNotification.cancelLocalNotification(5);
        assertEquals(1, stored().length());
        assertEquals(6, stored().getJSONObject(0).getInt("tag"));
        assertEquals(List.of(6, 7), alarmTags());

        // Tag 7 has no stored entry, yet its alarm is still cancelled and the stored list stays at
        // one entry.
        BsLocalNotification.cancelLocalNotification(7);
        assertEquals(1, stored().length());
        assertEquals(Collections.singletonList(6), alarmTags());
    }

    @Test
    public void isNotificationEnabledFollowsThePostNotificationAppOp() {
        // Robolectric allows the app op by default; setting OP_POST_NOTIFICATION to MODE_ERRORED
        // for this app's uid and package must turn the result false.
        assertTrue(BsLocalNotification.isNotificationEnabled());
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, activity.getApplicationInfo().uid,
                activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(BsLocalNotification.isNotificationEnabled());
    }
}
