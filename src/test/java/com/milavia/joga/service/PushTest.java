/*
 * Hands push payloads to the messaging service as the system would, then inspects the notification
 * that appears. `deliver` packs alternating key/value strings into a RemoteMessage and waits until
 * the notification manager holds one notification. The test reads that notification's title and
 * saved tap intent. One test instead puts the app in the background and fires network callbacks,
 * so the app's own feed push shows. Two more tests check that an icon read from Fresco's memory
 * cache leaves no reference held, and that a new token reaches the server started once in
 * @BeforeClass. A system property set by one test is removed in a finally block so later tests in
 * the JVM never see it.
 */
package com.milavia.joga.service;

import static com.milavia.joga.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.firebase.messaging.RemoteMessage;
import com.funny.joga.R;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.activity.TRMainActivity;
import com.milavia.joga.activity.TRPostDetailActivity;
import com.milavia.joga.activity.TRTopicActivity;
import com.milavia.joga.usetime.UseTimeTracker;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.transsion.updater.Updater;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.JogaServer;

/** Pushes handed to the messaging service as the system delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Shared by every test in the class, and created before any of them runs.
     */
    private static JogaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JogaServer.fresh();
    }

    /**
     * Pairs are read as key, value, key, value: ("id","7","type","imageText") gives id=7 and
     * type=imageText. An odd count throws on pairs[i + 1].
     */
    private static Notification deliver(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(TRFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is returned only after at least one has been posted; get(0) takes the
        // first one.
        await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aPostPushShowsItsNotificationWhichOpensTheDeepLink() throws Exception {
        // The push type imageText has to show up in the deep link as image-text, with the id 7
        // carried over unchanged.
        Notification n = deliver("id", "7", "type", "imageText", "title", "New pictures", "content", "Market");
        assertEquals("New pictures", shadowOf(n).getContentTitle().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("jogalauncher://start?id=7&type=image-text", tap.getDataString());
        // The default false means a missing extra fails the check, so the flag must really be set
        // to true.
        assertTrue(tap.getBooleanExtra("fromPushNoti", false));
    }

    @Test
    public void aTopicPushOpensTheTopic() throws Exception {
        // Bundle values are strings, yet topic_id is read with getIntExtra, so the tap intent must
        // carry "3" converted to the int 3; a string extra would read as the default 0.
        Notification n = deliver("type", "topic", "tid", "3", "tname", "Cities", "title", "Hot topic", "content", "Cities");
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TRTopicActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Cities", tap.getStringExtra("topic_name"));
        assertEquals(3, tap.getIntExtra("topic_id", 0));
    }

    /** An official message pushed to everyone shows its notice; a topic one opens that topic. */
    @Test
    public void anOfficialTopicMessageOpensTheTopic() throws Exception {
        // The topic id comes from messageExtra inside the msgData JSON, so "2" there must arrive
        // as the int extra 2.
        Notification n = deliver("fcmSource", "all", "msgId", "9", "msgStatus", "1", "msgType", "topic",
                "msgData", "{\"officialName\":\"Joga\",\"messageExtra\":\"2\"}");
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TRTopicActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(2, tap.getIntExtra("topic_id", 0));
    }

    /** Back online while in the background, inside the notice slot that remote config sets, a post from the feed is pushed. */
    @Test
    public void reconnectingInTheBackgroundInsideTheNoticeSlotPushesAFeedPost() throws Exception {
        // Cleared in the finally block below, so a failing assertion cannot leave the property set
        // for later tests.
        System.setProperty("remoteconfig.notice_check_time", "00:00;60");
        try {
            Updater.stop(RuntimeEnvironment.getApplication());
            // Screens that earlier tests in this JVM started still count as open; a new process has none.
            for (String counted : new String[] {"activityStartCount", "skipNextStop"}) {
                // Reflection writes the tracker's private counters: an int field gets 0 and the
                // other gets false. Field.set unboxes the wrapper into the primitive field.
                Field field = UseTimeTracker.class.getDeclaredField(counted);
                field.setAccessible(true);
                field.set(UseTimeTracker.getInstance(), field.getType() == int.class ? (Object) 0 : (Object) false);
            }
            ActivityController<TRMainActivity> main = Robolectric.buildActivity(TRMainActivity.class).setup().visible();
            // Going to the background is only meaningful once the feed has items and the slot
            // value has reached the preferences, so both are awaited together.
            await(() -> ((TRRefreshRecycleView) main.get().findViewById(R.id.xd)).getAdapter().getDataCount() >= 7
                    && "00:00;60".equals(PreferenceStore.getPushNoticeCheckTime()));
            // Pausing and stopping the only visible screen puts the app in the background before
            // connectivity changes.
            main.pause().stop();

            ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Calling onAvailable on every registered callback stands for the network coming back,
            // wherever the app registered its listener.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
                callback.onAvailable(network.getActiveNetwork());
            }
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
            Notification n = shadowOf(manager).getAllNotifications().get(0);
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // The notification must come from the app's own feed path, so its tap opens post
            // detail with fromLocalNotiType 201 rather than a deep link.
            assertEquals(TRPostDetailActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(201, tap.getIntExtra("fromLocalNotiType", 0));
        } finally {
            System.clearProperty("remoteconfig.notice_check_time");
        }
    }

    /** A notification icon taken from the image memory cache leaves its entry free, so the cache can evict it. */
    @Test
    public void anIconTakenFromTheImageCacheStaysEvictable() {
        String url = "http://127.0.0.1:90/icons/cached.png";
        CountingMemoryCache<CacheKey, CloseableImage> cache = ImagePipelineFactory.getInstance().getBitmapCountingMemoryCache();
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // cache() hands back a reference for the caller; closing it at once leaves the entry with
        // no user. The no-op releaser keeps the bitmap from being recycled when the entry goes.
        CloseableReference.closeSafely(cache.cache(DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(ImageRequest.fromUri(url), null),
                CloseableReference.<CloseableImage>of(new CloseableStaticBitmap(icon, bitmap -> { }, ImmutableQualityInfo.FULL_QUALITY, 0))));
        // This baseline proves the entry starts unused, so the later zero shows getCachedIcon
        // closed whatever reference it took.
        assertEquals(0, cache.getInUseCount());

        // assertSame proves the icon came from this cache entry for the URL, not from a new
        // decode.
        assertSame(icon, TRFirebaseMessagingService.getCachedIcon(url));
        assertEquals(0, cache.getInUseCount());
    }

    /** A new device token is registered with the push center, then the device's topics under it. */
    @Test
    public void aNewTokenIsRegisteredWithThePushCenterWithTheDevicesTopics() {
        Robolectric.buildService(TRFirebaseMessagingService.class).create().get().onNewToken("device-token-7");
        // pushTopics is checked for null before contains because there is nothing to search until
        // the token is registered.
        await(() -> server.pushTopics("device-token-7") != null
                && server.pushTopics("device-token-7").contains("channel_debugurl"));
    }
}
