/*
 * Schedules, cancels and inspects local notifications through AlarmManager, keeping a JSON list of
 * pending entries in shared preferences so BsBootReceiver can restore them after a reboot. Each
 * entry is keyed by its integer tag, which is also the PendingIntent request code. Scheduling the
 * same tag again therefore replaces both the stored entry and the alarm, and cancelling rebuilds a
 * matching PendingIntent. Every method relies on AppActivity.g_currentContext being set. When an
 * alarm fires, BsLocalNotificationReceiver shows it and drops one-shot entries.
 */
package org.cocos2dx.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.receiver.BsLocalNotificationReceiver;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BsLocalNotification {
    static String TAG = "BsLocalNotification";

    /**
     * time means absolute epoch seconds when bIsTime is true and seconds from now otherwise.
     * repeatInterval is in seconds, with 0 meaning one-shot.
     */
    public static void showLocalNotification(final String title, final String message, int time, final int tag, final int repeatInterval, boolean bIsTime) {
        try {
            SharedPreferences pref = AppActivity.g_currentContext.getSharedPreferences(BsJsonUtil.g_strPref, Context.MODE_PRIVATE);
            JSONArray jsonArray = new JSONArray(pref.getString(BsJsonUtil.g_localPushList, "[]"));

            Log.d(TAG, "json " + jsonArray);

            // compare tag to find index.
            JSONObject jsonFined = null;

            // This is a linear search by tag, and only the first match is updated, so this method
            // never adds a second entry with the same tag.
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonLocal = jsonArray.getJSONObject(i);
                if (jsonLocal.getInt("tag") == tag) {
                    jsonFined = jsonLocal;
                    break;
                }
            }

            // A new tag is appended, while an existing one is updated in place and keeps its
            // position.
            if (jsonFined == null) {
                jsonFined = new JSONObject();
                jsonArray.put(jsonFined);
            }

            jsonFined.put("tag", tag);
            jsonFined.put("title", title);
            jsonFined.put("message", message);
            jsonFined.put("repeatInterval", repeatInterval);

            Calendar calendar = Calendar.getInstance();
            Log.d(TAG, "System.currentTimeMillis():" + System.currentTimeMillis() + " input time:" + time * 1000L);
            // The 1000L factor forces long math: 3,000,000 × 1000 would pass the int maximum of
            // 2,147,483,647, but as a long it gives 3,000,000,000 ms. In the relative case, time
            // 90 at a current time of 5,000 ms gives 95,000 ms.
            if (bIsTime == true)
                calendar.setTimeInMillis(time * 1000L);
            else {
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.SECOND, time);
            }

            // The trigger time is stored as absolute ms so BsBootReceiver can reschedule without
            // knowing which time mode was used.
            jsonFined.put("notiTime", calendar.getTimeInMillis());

            Intent intent = new Intent(AppActivity.g_currentContext, org.cocos2dx.receiver.BsLocalNotificationReceiver.class);
            intent.putExtra("notification_id", tag);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("repeatInterval", repeatInterval);

            // The tag as request code plus FLAG_CANCEL_CURRENT replaces any earlier alarm for the
            // same tag, because PendingIntent matching ignores extras.
            PendingIntent sender = PendingIntent.getBroadcast(AppActivity.g_currentContext, tag, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) AppActivity.g_currentContext.getSystemService(Context.ALARM_SERVICE);
            // RTC alarms do not wake a sleeping device; they are delivered when it next wakes.
            if (repeatInterval == 0) {
                // 시간과 같이 등록.
                am.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);

            } else {

                am.setRepeating(AlarmManager.RTC,
                        calendar.getTimeInMillis(),
                        repeatInterval * 1000L, // seconds to milliseconds
                        sender);
            }

            // The list is saved only after the alarm is registered, so a non-JSON failure before
            // this point leaves the store unchanged.
            SharedPreferences.Editor editPref = pref.edit();
            String strJson = jsonArray.toString();

            Log.v(TAG, "strJson:" + strJson);

            editPref.putString(BsJsonUtil.g_localPushList, strJson);
            editPref.commit();

        } catch (JSONException e) {
            // Any JSON error, including an unreadable stored list, resets the list to empty
            // without touching registered alarms.
            SharedPreferences pref = AppActivity.g_currentContext.getSharedPreferences(BsJsonUtil.g_strPref, Context.MODE_PRIVATE);
            SharedPreferences.Editor editPref = pref.edit();
            editPref.putString(BsJsonUtil.g_localPushList, "[]");
            editPref.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the stored entry for tag if one exists, and cancels its alarm either way. The extras
     * copied from the entry only fill the Intent; matching relies on the component and request
     * code.
     */
    public static void cancelLocalNotification(final int tag) {
        try {
            String message = "";
            String title = "";
            int repeatInterval = 0;

            SharedPreferences pref = AppActivity.g_currentContext.getSharedPreferences(BsJsonUtil.g_strPref, Context.MODE_PRIVATE);
            JSONArray jsonArray = new JSONArray(pref.getString(BsJsonUtil.g_localPushList, "[]"));
            JSONObject jsonFined = null;

            int nFindIndex = -1;

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonLocal = jsonArray.getJSONObject(i);

                if (jsonLocal.getInt("tag") == tag) {
                    nFindIndex = i;
                    jsonFined = jsonLocal;
                    break;
                }
            }

            // An entry missing one of these fields throws JSONException, which jumps to the reset
            // below and skips the cancel.
            if (jsonFined != null) {
                message = jsonFined.getString("message");
                title = jsonFined.getString("title");
                repeatInterval = jsonFined.getInt("repeatInterval");

                jsonArray = BsJsonUtil.removeJSONArray(jsonArray, nFindIndex);

                SharedPreferences.Editor editPref = pref.edit();
                String strJson = jsonArray.toString();

                Log.d(TAG, "strJson:" + strJson);

                editPref.putString(BsJsonUtil.g_localPushList, strJson);
                editPref.commit();

            }

            Log.v(TAG, "cancelLocalNotification");

            Intent mIntent = new Intent(AppActivity.g_currentContext, org.cocos2dx.receiver.BsLocalNotificationReceiver.class);
            mIntent.putExtra("notification_id", tag);
            mIntent.putExtra("title", title);
            mIntent.putExtra("message", message);
            mIntent.putExtra("repeatInterval", repeatInterval);

            PendingIntent sender = PendingIntent.getBroadcast(AppActivity.g_currentContext, tag, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) AppActivity.g_currentContext.getSystemService(Context.ALARM_SERVICE);
            // Removes any alarm whose PendingIntent matches this component and request code, even
            // when no stored entry was found.
            am.cancel(sender);

        } catch (JSONException e) {
            SharedPreferences pref = AppActivity.g_currentContext.getSharedPreferences(BsJsonUtil.g_strPref, Context.MODE_PRIVATE);
            SharedPreferences.Editor editPref = pref.edit();
            editPref.putString(BsJsonUtil.g_localPushList, "[]");
            editPref.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These name the AppOpsManager method and field that isNotificationEnabled looks up by
     * reflection.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * 노티셋팅이 on 되어 있는지 확인한다.
     * @return boolean
     */
    @SuppressLint("InlinedApi")
    public static boolean isNotificationEnabled(){

        // Below KitKat there is no app-ops check, so notifications are reported as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) AppActivity.g_currentContext.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = AppActivity.g_currentContext.getApplicationInfo();
            String pkg = AppActivity.g_currentContext.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class<?> appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, new Class[] {
                        Integer.TYPE, Integer.TYPE, String.class});
                // This is a static field, so the argument passed to get is ignored. Its value is
                // the op code handed to checkOpNoThrow together with the app's uid and package.
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; any other mode returns false.
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, new Object[] {
                        Integer.valueOf(value), Integer.valueOf(uid), pkg
                })  == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Reached only after a reflection failure, which is reported as disabled.
            return false;
        } else {
            return true;
        }
    }
}
