package com.zalrilin.qile;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zalrilin.qile.activity.BaseKot;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: mvn test -Dtest=StartApp. Opens the app from its launcher entry as a device would, then
 * plays the game's part (login, a recharge), fires the push alarm, and opens the app a second time.
 */
public class StartApp extends Device {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        if (!(launch() instanceof BaseKot)) {
            return;
        }
        BaseKot.platformSDK.login(false);
        settle();
        BaseKot.platformSDK.recharge("{\"serverId\":\"1\",\"storePrice\":\"6\",\"own_gem\":\"100\",\"roleVip\":\"2\","
                + "\"roleLevel\":\"30\",\"army_group_name\":\"青龙\",\"roleName\":\"小明\",\"roleId\":\"10001\"}");
        settle();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.get(Notification.EXTRA_TEXT));
        }
        System.out.println("stats server got:\n" + String.join("\n", stats()));
        System.out.println("second start:");
        launch();
    }
}
