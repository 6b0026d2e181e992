/*
 * Checks the local notification center under Robolectric: tests schedule MRGSPushNotification
 * objects, fire the shadow AlarmManager's alarms by hand, idle the main looper, then read the
 * shadow NotificationManager and the center's own list. Each test starts the example game against
 * a new TestServer, so the center and the app context belong to a started service. Channel and
 * group tests run against that same context. Robolectric gives each test a fresh application, so
 * scheduled alarms and shown notifications start empty.
 */
package ru.pelraro.mrgservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.mrgservice.MRGSPushNotification.MRGSPushNotificationChannel;
import ru.pelraro.mrgservice.MRGSPushNotification.MRGSPushNotificationChannelsGroup;
import ru.pelraro.mrgservice.internal.MRGSPushMessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private TestServer server;
    private MRGSNotificationCenter center;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        TestGame.start(server.url);
        // Taken after start, so the center is the one the started service uses.
        center = MRGSNotificationCenterImpl.getInstance();
        context = MRGService.getAppContext();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dueNotificationsAreShownOnTheirChannelsAndTheDelegatesTold() {
        List<MRGSPushNotification> received = new ArrayList<>();
        AtomicReference<List<MRGSPushNotification>> group = new AtomicReference<>();
        center.setLocalDelegate(received::add);
        center.setLocalGroupDelegate(group::set);
        // The news channel exists before any notification names it; notification 2 names no
        // channel and falls back to the default one.
        center.createNotificationChannel(context, new MRGSPushNotificationChannel("news", "News", null));
        Date now = new Date();
        MRGSPushNotification news = new MRGSPushNotification(1, "Title", "Message", now);
        news.setChannelId("news");
        center.addLocalPush(news);
        // Two notifications are due now and one an hour later; only the due ones are expected to
        // be shown.
        center.addLocalPush(new MRGSPushNotification(2, "Second", "On the default channel", now));
        center.addLocalPush(new MRGSPushNotification(3, "Later", "Not due", new Date(now.getTime() + 3600_000)));

        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // addLocalPush schedules one alarm for each notification, whether it is due yet or not.
        assertEquals(3, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(now.getTime(), first.getTriggerAtMs());
        // Firing only this one alarm is expected to show both due notifications, 1 and 2, and not
        // just the one it was set for.
        alarms.fireAlarm(first);
        // Delivery runs through the main looper, so the looper is idled before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("news", shown.getChannelId());
        assertEquals("Title", shadowOf(shown).getContentTitle().toString());
        assertEquals(MRGSNotificationCenter.DEFAULT_CHANNEL_ID, shadowOf(manager).getNotification(2).getChannelId());
        assertNull(shadowOf(manager).getNotification(3));
        // The single delegate gets one call for each shown notification; the group delegate gets
        // them together as one list of two.
        assertEquals(2, received.size());
        assertEquals(2, group.get().size());
        // Shown notifications leave the center's list; only the later one remains, and it is still
        // found by id 3.
        assertEquals(1, center.getAllLocalPushes().size());
        assertEquals("Later", center.getLocalPush(3).getTitle());
    }

    @Test
    public void removedNotificationLosesItsAlarm() {
        // The payload is a one-entry map; reading it back must give an equal map.
        MRGSMap payload = new MRGSMap("level", 3);
        MRGSPushNotification notification = new MRGSPushNotification(7, "Title", "Message", new Date(System.currentTimeMillis() + 60_000));
        notification.setDeveloperPayload(payload);
        center.addLocalPush(notification);
        assertEquals(payload, center.getLocalPush(7).getDeveloperPayload());

        // Removing by id drops both the stored notification and its scheduled alarm.
        center.removeLocalPush(7);

        assertNull(center.getLocalPush(7));
        assertTrue(center.getAllLocalPushes().isEmpty());
        assertTrue(shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void channelsAndGroupsAreCreatedListedAndDeleted() {
        // The group is made first, so the channel can name it as its group.
        center.createNotificationChannelGroup(context, new MRGSPushNotificationChannelsGroup("events", "Events"));
        center.createNotificationChannel(context, new MRGSPushNotificationChannel("quests", "Quests", "events"));

        assertTrue(center.isNotificationGroupExists(context, "events"));
        assertTrue(center.isNotificationChannelExists(context, "quests"));
        assertEquals("events", center.getNotificationChannels(context).get(0).getGroupId());
        assertEquals("Events", center.getNotificationChannelGroups(context).get(0).getName());

        center.deleteNotificationChannel(context, "quests");
        center.deleteNotificationChannelGroup(context, "events");
        assertFalse(center.isNotificationChannelExists(context, "quests"));
        assertFalse(center.isNotificationGroupExists(context, "events"));
    }

    @Test
    public void disabledLocalNotificationsAreNotShown() {
        List<MRGSPushNotification> received = new ArrayList<>();
        center.setLocalDelegate(received::add);
        // Only local notifications are switched off; ALL then reads as disabled, while REMOTE
        // stays on.
        center.disableNotifications(MRGSNotificationCenter.NOTIFICATIONS_TYPE_LOCAL);
        assertFalse(center.isNotificationsEnabled(MRGSNotificationCenter.NOTIFICATIONS_TYPE_ALL));
        assertTrue(center.isNotificationsEnabled(MRGSNotificationCenter.NOTIFICATIONS_TYPE_REMOTE));
        // The notification is still stored and scheduled; the disabled state is only checked when
        // its alarm fires.
        center.addLocalPush(new MRGSPushNotification(1, "Title", "Message", new Date()));

        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing is shown and the delegate hears nothing, yet the due notification still leaves
        // the center's list.
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertTrue(received.isEmpty());
        assertTrue(center.getAllLocalPushes().isEmpty());
        // Enabling ALL turns LOCAL back on as well.
        center.enableNotifications(MRGSNotificationCenter.NOTIFICATIONS_TYPE_ALL);
        assertTrue(center.isNotificationsEnabled(MRGSNotificationCenter.NOTIFICATIONS_TYPE_LOCAL));
    }

    @Test
    public void pushTokenRequestHasNoTokenAndTheProblemIsLogged() throws Exception {
        // The problem with the push handler is logged during start; the test waits for that log
        // before asking for a token.
        TestGame.await(() -> ShadowLog.getLogs().stream().anyMatch(log ->
                log.msg.startsWith("Integration problem, MRGSPushNotificationHandler")));
        // Starts from a non-null marker, so the null that follows proves the callback ran and
        // answered with no token.
        AtomicReference<String> token = new AtomicReference<>("none asked");
        MRGSPushMessaging.getInstance().getToken(token::set);
        TestGame.await(() -> token.get() == null);
    }
}
