package com.zalrilin.qile.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrilin.qile.R;
import com.zalrilin.qile.receiver.AlarmReceiver;

public class PushNotification {

    /**
     * 开机后重新设置推送闹钟
     */
    public static void defaultPushNotification(Context context) {
        AlarmReceiver.registerAlarmReceiver(context);
    }

    /**
     * 点击打开启动界面
     */
    public static void showNotification(Context context, String ticker, String title, String content) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, notification);
    }
}
