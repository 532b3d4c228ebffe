package com.milavia.joga.service;

import static com.milavia.joga.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.milavia.joga.activity.TRTopicActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.JogaServer;

/** Pushes handed to the messaging service as the system delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    private static Notification deliver(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(TRFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aPostPushShowsItsNotificationWhichOpensTheDeepLink() throws Exception {
        Notification n = deliver("id", "7", "type", "imageText", "title", "New pictures", "content", "Market");
        assertEquals("New pictures", shadowOf(n).getContentTitle().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("jogalauncher://start?id=7&type=image-text", tap.getDataString());
        assertTrue(tap.getBooleanExtra("fromPushNoti", false));
    }

    @Test
    public void aTopicPushOpensTheTopic() throws Exception {
        Notification n = deliver("type", "topic", "tid", "3", "tname", "Cities", "title", "Hot topic", "content", "Cities");
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TRTopicActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Cities", tap.getStringExtra("topic_name"));
    }
}
