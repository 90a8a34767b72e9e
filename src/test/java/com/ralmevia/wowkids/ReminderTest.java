/*
 * Checks that starting MainActivity schedules exactly one daily repeating alarm aimed at
 * AlarmReceiver, and that delivering its broadcast posts a notification that reopens MainActivity.
 * The receiver is called directly with the saved intent instead of letting time pass.
 */
package com.ralmevia.wowkids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void startSchedulesDailyAlarmWhoseBroadcastPostsTheReminder() throws Exception {
        StandIns.startYouTube();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        // queryBroadcastReceivers finds one match only if a receiver is declared for this intent,
        // so a real alarm delivery would reach AlarmReceiver.
        assertEquals(1, activity.getPackageManager().queryBroadcastReceivers(broadcast, 0).size());

        // Delivers the alarm's saved intent to a new receiver instance, using the application as
        // its context.
        new AlarmReceiver().onReceive(activity.getApplication(), broadcast);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is expected to be posted with notification id 0.
        Notification reminder = shadowOf(notifications).getNotification(0);
        assertEquals("Watch Today New Your Favorite Cartoon Episode", shadowOf(reminder).getContentTitle());
        assertEquals(MainActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
