/*
 * Tests the repeating push alarm through Robolectric's alarm and notification shadows. Launch or a
 * boot broadcast schedules the alarm. Firing its PendingIntent makes the receiver show the push
 * message from push.json in the data folder. A notification is posted only for a message that is
 * new and has a title.
 */
package com.zalrilin.qile.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalrilin.qile.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

public class AlarmReceiverTest extends Device {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the alarm and returns the notifications it posted. */
    private String fire() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first keeps earlier notifications out of the result, so an empty string means
        // this firing posted nothing.
        manager.cancelAll();
        // peek does not remove the alarm, so every fire() sends the same PendingIntent again.
        alarms().peekNextScheduledAlarm().operation.send();
        settle();
        String shown = "";
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Each notification adds "title / text" with no separator between them, e.g. "活动 / 甲".
            shown += notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT);
        }
        return shown;
    }

    private void push(String title, String content) throws Exception {
        // The JSON is built by concatenation, so title and content must not contain quotes or
        // backslashes.
        Files.write(new File(data, "push.json").toPath(),
                ("[{\"title\":\"" + title + "\",\"content\":\"" + content + "\"}]").getBytes("UTF-8"));
    }

    @Test
    public void gameScreenSchedulesTheAlarmThatShowsThePush() throws Exception {
        launch();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // 30 * 60 * 1000 = 1,800,000 ms, a half-hour repeat.
        assertEquals(30 * 60 * 1000, alarm.interval);
        assertEquals("塔防之王 / 新活动开启，快来领取奖励！", fire());
    }

    @Test
    public void bootSchedulesTheAlarmAgain() throws Exception {
        // Nothing is scheduled yet because this test never calls launch().
        assertNull(alarms().peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        // Compares with splitTime() itself; the first test pins that interval to 30 minutes.
        assertEquals(AlarmReceiver.splitTime(), alarms().peekNextScheduledAlarm().interval);
    }

    @Test
    public void onlyANewCompleteMessageIsShown() throws Exception {
        AlarmReceiver.registerAlarmReceiver(app);
        push("活动", "甲");
        assertEquals("活动 / 甲", fire());
        // The unchanged push.json posts nothing the second time, so a message is shown once.
        assertEquals("", fire());
        push("活动", "乙");
        assertEquals("活动 / 乙", fire());
        push("", "丙");
        // An empty title suppresses the message even though it is new.
        assertEquals("", fire());
    }
}
