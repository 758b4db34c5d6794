/*
 * Drives periodic push notifications: registerAlarmReceiver schedules a repeating wake-up
 * broadcast carrying alarmName back to this receiver, and onReceive either sets up default
 * notifications after boot or handles that alarm. Handling builds the push link from SDKTxtBean on
 * the calling thread, then fetches it on a pooled thread. It shows the first entry's title and
 * content as a notification and records them in SharedPreferences, so an unchanged message is not
 * shown again. mContext and link are static and overwritten by each broadcast.
 */
package com.zalrilin.qile.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.zalrilin.qile.bean.SDKTxtBean;
import com.zalrilin.qile.http.HttpManager;
import com.zalrilin.qile.model.PushNotification;
import com.zalrilin.qile.util.DateTime;
import com.zalrilin.qile.util.IsEmtry;
import com.zalrilin.qile.util.LogUtil;
import com.zalrilin.qile.util.ThreadPoolUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    public static Context mContext;
    public static String link;

    public static final String alarmName = "com.zalrilin.qile.service.Alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        LogUtil.i("AlarmReceiver", "接收到广播 : " + intent.getAction());

        // Only the boot and alarm actions do anything; any other action falls through.
        if (intent == null || intent.getAction() == null)
            return;

        //开机启动
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            PushNotification.defaultPushNotification(context);
            //闹钟启动了
        } else if (intent.getAction().equals(alarmName)) {
            handleAlarm();
        }
    }

    public static void registerAlarmReceiver(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(alarmName);
        // Request code 0 and the same action yield the same PendingIntent on each call, so
        // re-registering replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires first at the current time and then every splitTime() milliseconds; RTC_WAKEUP
        // wakes the device for each one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, DateTime.currentTimeMillis(), splitTime(), pendingIntent);
    }

    public void handleAlarm() {
        // Must run before the pool task, since getPushContent reads the static link set here.
        getPushURL();
        ThreadPoolUtil.threadCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                getPushContent();
            }
        });
    }

    /**
     * 获取推送内容
     */
    public void getPushContent() {
        String result = new HttpManager(mContext).httpGET(link);
        try {
            JSONArray array = new JSONArray(result);
            // Only the first element is used; an empty array shows nothing.
            if (array.length() > 0) {
                JSONObject object = array.getJSONObject(0);

                String title = object.getString("title").trim();
                String content = object.getString("content").trim();

                if (!IsEmtry.isEmtry(title) && !IsEmtry.isEmtry(content)) {
                    String local_title = getAlarmPreferences("title");
                    String local_content = getAlarmPreferences("content");
                    // Stored values default to empty, so the first non-empty pair always differs
                    // and is shown. It is then saved, so the next alarm returning the same pair is
                    // skipped.
                    if (!title.equals(local_title) || !content.equals(local_content)) {
                        PushNotification.showNotification(mContext, title, title, content);
                        setAlarmPreferences(title, content);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getPushURL() {
        String url = SDKTxtBean.getInstance().getPushUrl();
        int user_type = SDKTxtBean.getInstance().getUserType();
        // Plain concatenation: base P and user type 3 give P3.
        link = url + user_type;
    }

    /**
     * 闹钟重复间隔（30分钟）
     */
    public static long splitTime() {
        return AlarmManager.INTERVAL_HALF_HOUR;
    }

    private void setAlarmPreferences(String title, String content) {
        SharedPreferences sf = mContext.getSharedPreferences("alarm", Context.MODE_APPEND);
        SharedPreferences.Editor edit = sf.edit();
        edit.putString("title", title);
        edit.putString("content", content);
        edit.commit();
    }

    private String getAlarmPreferences(String key) {
        SharedPreferences sf = mContext.getSharedPreferences("alarm", Context.MODE_APPEND);
        return sf.getString(key, "");
    }

    /**
     * 系统每隔1分钟发送的时间广播
     */
    private static BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("AlarmReceiver", "系统每隔1分钟发送时间intent = " + intent.getAction());
        }
    };

    public static void sendSystem(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK reaches only receivers registered in code like this one; systemReceiver
        // just logs each tick.
        context.registerReceiver(systemReceiver, intentFilter);
    }
}
