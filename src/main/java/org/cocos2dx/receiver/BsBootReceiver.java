/*
 * After the device finishes booting, this re-registers an alarm for each local notification entry
 * in the shared JSON list, so scheduled notifications outlive a restart. Entries come from the
 * preferences file and key named in BsJsonUtil. BsLocalNotification writes that list and
 * BsLocalNotificationReceiver prunes it. Each entry becomes an alarm that broadcasts its tag,
 * title, message and interval to BsLocalNotificationReceiver.
 */
package org.cocos2dx.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.cocos2dx.util.BsJsonUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class BsBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Other actions are ignored; only the boot broadcast triggers rescheduling.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
        {
            try {
                SharedPreferences pref = context.getSharedPreferences(BsJsonUtil.g_strPref, Context.MODE_PRIVATE);
                JSONArray jsonArray = new JSONArray(pref.getString(BsJsonUtil.g_localPushList, "[]"));

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonLocal = jsonArray.getJSONObject(i);

                    int tag = jsonLocal.getInt("tag");
                    String title = jsonLocal.getString("title");
                    String message = jsonLocal.getString("message");
                    long notiTime = jsonLocal.getLong("notiTime");
                    int repeatInterval = jsonLocal.getInt("repeatInterval");

                    Intent mIntent = new Intent(context, org.cocos2dx.receiver.BsLocalNotificationReceiver.class);
                    mIntent.putExtra("notification_id", tag);
                    mIntent.putExtra("title", title);
                    mIntent.putExtra("message", message);
                    mIntent.putExtra("repeatInterval", repeatInterval);

                    // The request code is the entry's tag. With FLAG_CANCEL_CURRENT this replaces
                    // any pending alarm for the same tag, the same way BsLocalNotification
                    // registers and cancels them.
                    PendingIntent sender = PendingIntent.getBroadcast(context, tag, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // Zero means a one-shot alarm at the stored absolute time in ms. Otherwise it
                    // repeats every repeatInterval seconds, so 3600 becomes 3,600,000 ms. Unlike
                    // scheduling in BsLocalNotification, this uses RTC_WAKEUP.
                    if (repeatInterval == 0) {
                        am.set(AlarmManager.RTC_WAKEUP, notiTime, sender);
                    } else {

                        am.setRepeating(AlarmManager.RTC_WAKEUP,
                                notiTime,
                                repeatInterval * 1000L, // seconds to milliseconds
                                sender);
                    }
                }
            } catch (Exception e) {
                // A malformed entry ends the loop, and the alarms already set for earlier entries
                // stay registered.
                e.printStackTrace();
            }
        }
    }
}
