/*
 * Handles each fired local notification alarm. It first removes one-shot entries from the stored
 * JSON list, then shows a system notification only when the app is not in the foreground. Alarms
 * come from BsLocalNotification or BsBootReceiver and carry the tag, title, message and repeat
 * interval as extras. ForegroundCheckTask runs and is waited on before the decision to notify.
 * Tapping the notification opens AppActivity as the launcher entry.
 */
package org.cocos2dx.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.util.BsJsonUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BsLocalNotificationReceiver extends  BroadcastReceiver {
    static String TAG = "LocalNotificationReceiver";

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            // A missing id defaults to 0, which falls in the Notice channel.
            int notificationId = intent.getIntExtra("notification_id", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            int repeatInterval = intent.getIntExtra("repeatInterval", 0);

            // Only one-shot entries are removed, so repeating ones stay stored for BsBootReceiver
            // to restore after a reboot.
            if (repeatInterval == 0) {
                SharedPreferences pref = context.getSharedPreferences(BsJsonUtil.g_strPref, Context.MODE_PRIVATE);
                JSONArray jsonArray = new JSONArray(pref.getString(BsJsonUtil.g_localPushList, "[]"));
                JSONObject jsonFined = null;
                int nFindIndex = -1;

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonLocal = jsonArray.getJSONObject(i);

                    if (jsonLocal.getInt("tag") == notificationId) {
                        nFindIndex = i;
                        jsonFined = jsonLocal;
                        break;
                    }
                }

                if (jsonFined != null) {
                    // The first entry with a matching tag is dropped. A tag not found leaves the
                    // store untouched.
                    jsonArray = BsJsonUtil.removeJSONArray(jsonArray, nFindIndex);
                    SharedPreferences.Editor editPref = pref.edit();
                    String strJson = jsonArray.toString();
                    editPref.putString(BsJsonUtil.g_localPushList, strJson);
                    editPref.commit();
                }
            }

            // get() blocks this onReceive until the background check returns.
            boolean foregroud = new ForegroundCheckTask().execute(context).get();

            if (!foregroud) {
                Intent intent2 = new Intent(context, org.cocos2dx.lua.AppActivity.class);
                intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                intent2.setAction(Intent.ACTION_MAIN);
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
                // content PendingIntent to the launcher activity.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder builder = new Notification.Builder(context);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // Ids of 20000 or more use the Event channel and lower ones use Notice, so tag
                    // 20001 goes to Event and tag 500 to Notice.
                    if (notificationId >= 20000)
                        builder.setChannelId("Event");
                    else
                        builder.setChannelId("Notice");
                }
                // build version code 26 부터는 setChannelId 에 등록 아이디 채널 관련 정보를 넣어줘야 된다.
                else
                {
                    // Before O there are no channels, so the same split only adds a one-second
                    // vibration, with no initial delay, for ids of 20000 and up.
                    if (notificationId >= 20000)
                        builder.setVibrate(new long[]{0, 1000});
                }

                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
                builder.setTicker(message);

                builder.setAutoCancel(true);

                builder.setContentIntent(pendingIntent);
                builder.setStyle(new Notification.BigTextStyle().bigText(message));

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 1 means each new notification replaces whichever one from this
                // receiver is still shown.
                manager.notify(1, builder.build());
            }
        } catch (JSONException e) {
            // Unreadable stored JSON resets the whole list to empty, and no notification is shown
            // on this path. Alarms already registered with AlarmManager are not cancelled here.
            SharedPreferences pref = context.getSharedPreferences(BsJsonUtil.g_strPref, Context.MODE_PRIVATE);
            SharedPreferences.Editor editPref = pref.edit();
            editPref.putString(BsJsonUtil.g_localPushList, "[]");
            editPref.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
