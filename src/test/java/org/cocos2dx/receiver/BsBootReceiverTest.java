/*
 * Checks that BsBootReceiver restores the alarms stored through BsLocalNotification. Two entries
 * are scheduled and every alarm is cancelled, then a non-boot action is passed directly and must
 * schedule nothing. Finally ACTION_BOOT_COMPLETED is broadcast through the application context, so
 * it only reaches the receiver if the receiver is registered for that action. The restored alarms
 * must match the originals in type, time and interval.
 */
package org.cocos2dx.receiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ad.TestSupport;

import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.util.BsLocalNotification;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BsBootReceiverTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetAds();
    }

    @Test
    public void bootSetsAnAlarmForEveryStoredEntryAndAnotherActionDoesNothing() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The fourth argument is the tag, which becomes the alarm's request code. The fifth is the
        // repeat interval in seconds, and 0 makes a one-shot entry.
        BsLocalNotification.showLocalNotification("Gift", "Your daily gift", 60, 3, 0, false);
        BsLocalNotification.showLocalNotification("Raid", "Every hour", 120, 20001, 3600, false);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // Kept so the restored alarms can be compared with these.
        List<ShadowAlarmManager.ScheduledAlarm> beforeBoot = alarms.getScheduledAlarms();
        // Alarms don't survive a reboot.
        for (ShadowAlarmManager.ScheduledAlarm alarm : beforeBoot) {
            alarmManager.cancel(alarm.operation);
        }

        new BsBootReceiver().onReceive(activity, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> afterBoot = alarms.getScheduledAlarms();
        assertEquals(2, afterBoot.size());
        // The alarms are paired by position in the scheduled list, so each restored alarm must
        // match the one at the same place before the reboot.
        for (int i = 0; i < 2; i++) {
            assertEquals(AlarmManager.RTC_WAKEUP, afterBoot.get(i).type);
            assertEquals(beforeBoot.get(i).triggerAtTime, afterBoot.get(i).triggerAtTime);
            assertEquals(beforeBoot.get(i).interval, afterBoot.get(i).interval);
        }
        // The second entry's 3600 s interval becomes 3600000 ms.
        assertEquals(3600000, afterBoot.get(1).interval);
    }
}
