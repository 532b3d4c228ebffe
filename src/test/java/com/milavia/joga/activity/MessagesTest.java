package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.find;
import static com.milavia.joga.AppDriver.loginAsOperator;
import static com.milavia.joga.AppDriver.open;
import static com.milavia.joga.AppDriver.server;
import static com.milavia.joga.AppDriver.startApp;
import static com.milavia.joga.AppDriver.tap;
import static com.milavia.joga.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.funny.joga.R;
import com.milavia.joga.AppDriver;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.view.TRRefreshRecycleView;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/** Another user follows me: the messages tab badges it; following back and opening it (read) reach the server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JogaServer.fresh();
    }

    /** The read state the server holds for the follow message the fan sent me (1 unread, 2 read). */
    private static int followMessageStatus(String fanId) {
        return messageStatus("follow", fanId);
    }

    /** The read state the server holds for the fan's message of the given type to me (1 unread, 2 read). */
    private static int messageStatus(String type, String fanId) {
        String token = AppDriver.operatorToken();
        org.json.JSONArray messages = server("system/v1/message-info?page=1&num=50&mark=&token=" + token)
                .optJSONObject("data").optJSONArray("lists");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (type.equals(message.optString("msgType"))
                    && fanId.equals(message.optJSONObject("msgData").optString("userId"))) {
                return message.optInt("msgStatus");
            }
        }
        return 0;
    }

    /** Opens the messages tab and returns the row of the message the named user sent (the list starts below its notice card). */
    private static View messageFrom(TRMainActivity main, String name) throws InterruptedException {
        // Tabs drop taps less than half a second apart.
        Thread.sleep(600);
        tap(main.findViewById(R.id.ny));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = (RecyclerView) ((TRRefreshRecycleView) find(main.getWindow().getDecorView(),
                v -> v instanceof TRRefreshRecycleView && v.isShown())).getScrollView();
        View[] found = new View[1];
        await(() -> {
            list.scrollToPosition(1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            found[0] = find(list, v -> v.getParent() == list && find(v, text(name)) != null);
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aFollowMessageIsBadgedFollowedBackAndOpenedAsRead() throws Exception {
        JSONObject fan = server("user/v1/login-third?loginType=google&loginToken=messages-fan").optJSONObject("data");
        server("user/v1/follow-create?toUserId=101&token=" + fan.optString("token"));
        String fanName = "google user " + fan.optString("userId");
        assertEquals(1, followMessageStatus(fan.optString("userId")));

        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        await(() -> main.findViewById(R.id.kz).isShown());
        View row = messageFrom(main, fanName);

        tap(row.findViewById(R.id.rb));
        await(() -> server("user/v1/other-followers?otherUserId=" + fan.optString("userId") + "&page=1&num=50&mark=")
                .toString().contains("\"userId\":" + UserSession.getUserId() + ","));

        // Rows drop taps less than a second apart. Marking the message read rebinds its row.
        Thread.sleep(1100);
        tap(messageFrom(main, fanName).findViewById(R.id.nu));
        open(main, TRPersonalPageActivity.class);
        await(() -> followMessageStatus(fan.optString("userId")) == 2);
    }

    /** Someone's comment on my video is listed under their name; opening it goes to that comment in the video, read. */
    @Test
    public void aCommentMessageOpensTheCommentInItsPost() throws Exception {
        JSONObject fan = server("user/v1/login-third?loginType=google&loginToken=comment-fan").optJSONObject("data");
        long commentId = server("video/v1/comment-create?videoId=1&content=Nice%20box&token=" + fan.optString("token"))
                .optJSONObject("data").optLong("commentId");
        assertEquals(1, messageStatus("comment_video", fan.optString("userId")));
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        tap(messageFrom(main, "google user " + fan.optString("userId")).findViewById(R.id.nu));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TRWebActionActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(commentId, detail.getIntExtra("msgCommentId", 0));
        await(() -> messageStatus("comment_video", fan.optString("userId")) == 2);
    }

    /** Logged out, the messages tab lists the app's own message with a login action; logging in there lists my messages. */
    @Test
    public void loggingInFromTheMessagesTabListsMyMessages() throws Exception {
        JSONObject fan = server("user/v1/login-third?loginType=google&loginToken=later-fan").optJSONObject("data");
        server("user/v1/follow-create?toUserId=101&token=" + fan.optString("token"));
        TRMainActivity main = startApp(7);
        AppDriver.signInAsOperator(main, messageFrom(main, main.getString(R.string.hv)).findViewById(R.id.v4));
        messageFrom(main, "google user " + fan.optString("userId"));
    }

    /** The notices list opens from the messages tab's notice card; a notice opens what it names. */
    @Test
    public void noticesOpenTheTopicOrPostTheyName() throws Exception {
        // The messages list, notice card included, shows once there is a message of one's own.
        JSONObject fan = server("user/v1/login-third?loginType=google&loginToken=notice-fan").optJSONObject("data");
        server("user/v1/follow-create?toUserId=101&token=" + fan.optString("token"));
        TRMainActivity main = startApp(7);
        loginAsOperator(main);
        Thread.sleep(600);
        tap(main.findViewById(R.id.ny));
        await(() -> find(main.getWindow().getDecorView(), v -> v.getId() == R.id.i5 && v.isShown()) != null);
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.i5 && v.isShown()));
        TROfficialNoticeActivity notices = open(main, TROfficialNoticeActivity.class);
        View screen = notices.getWindow().getDecorView();
        await(() -> noticeRow(screen, "Cities") != null && noticeRow(screen, "The cat and the box") != null);

        tap(noticeRow(screen, "Cities"));
        Intent topic = shadowOf(notices).getNextStartedActivity();
        assertEquals(TRTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(3, topic.getIntExtra("topic_id", 0));
        Thread.sleep(1100);
        tap(noticeRow(screen, "The cat and the box"));
        Intent post = shadowOf(notices).getNextStartedActivity();
        assertEquals(TRWebActionActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("1", post.getStringExtra("extra_content_id"));
    }

    private static View noticeRow(View screen, String text) {
        return find(screen, v -> v.getId() == R.id.bb && find(v, text(text)) != null);
    }
}
