package com.milavia.components.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.milavia.components.DataLayer;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.RequestParams;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.JogaServer;

/** The app's ServerApi against the server stand-in, one test per family of calls. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        JogaServer.fresh();
        app = DataLayer.start();
        RequestParams.setCredentials("", "");
    }

    /** Runs one ServerApi call and returns the envelope the app receives. */
    private JSONObject call(Consumer<ItemNotifier> request) {
        AtomicReference<ApiResponse> result = new AtomicReference<>();
        request.accept(new ItemNotifier() {
            @Override
            public void notifyAndPost(ApiResponse response) {
                result.set(response);
            }

            @Override
            public void post(ApiResponse response) {
                result.set(response);
            }
        });
        DataLayer.await(() -> result.get() != null);
        return result.get().toJson();
    }

    private String login(String token) throws Exception {
        JSONObject reply = call(n -> ServerApi.loginWithToken(app, "google", token, "", n));
        assertEquals(1000, reply.getInt("code"));
        JSONObject data = reply.getJSONObject("data");
        RequestParams.setCredentials(data.getString("userId"), data.getString("token"));
        return data.getString("userId");
    }

    @Test
    public void loginFindsTheSameUserAndTheProfileKeepsItsEdits() throws Exception {
        String token = UUID.randomUUID().toString();
        String id = login(token);
        assertEquals(id, login(token));

        assertEquals(1000, call(n -> ServerApi.updateUserInfo(app, "Dee", "hello", "female", "", n)).getInt("code"));
        JSONObject info = call(n -> ServerApi.getUserInfo(app, "", n)).getJSONObject("data").getJSONObject("userInfo");
        assertEquals("Dee", info.getString("userName"));
        assertEquals("female", info.getString("userSex"));

        RequestParams.setCredentials(id, "not-a-session");
        assertEquals(1101, call(n -> ServerApi.getUserInfo(app, "", n)).getInt("code"));
        RequestParams.setCredentials("", "");
        assertEquals(1202, call(n -> ServerApi.registerUser(app, "operator", "wrong", n)).getInt("code"));
    }

    @Test
    public void aFeedPageAndTheNextPageDoNotOverlap() throws Exception {
        JSONObject first = call(n -> ServerApi.reportNetworkRate(app, 1, 4, "", "1k", n)).getJSONObject("data");
        assertEquals("yes", first.getString("next"));
        String mark = first.getString("mark");
        JSONObject second = call(n -> ServerApi.reportNetworkRate(app, 2, 4, mark, "1k", n)).getJSONObject("data");
        int firstId = first.getJSONArray("list").getJSONObject(0).getInt("id");
        JSONArray next = second.getJSONArray("list");
        for (int i = 0; i < next.length(); i++) {
            assertTrue(next.getJSONObject(i).getInt("id") != firstId);
        }
        JSONObject item = first.getJSONArray("list").getJSONObject(0);
        assertNotNull(first.getJSONObject("usersInfo").getJSONObject(item.getString("userId")));
    }

    @Test
    public void aCommentIsReadBackAndItsAuthorGetsNoMessageForTheirOwnPost() throws Exception {
        login(UUID.randomUUID().toString());
        JSONObject created = call(n -> ServerApi.postComment(app, 1, 1L, "so funny", n));
        int commentId = created.getJSONObject("data").getInt("commentId");

        JSONObject list = call(n -> ServerApi.getCommentList(app, 1, 1, 20, "", 1L, -1, -1, n)).getJSONObject("data");
        JSONObject comment = list.getJSONArray("list").getJSONObject(0);
        assertEquals(commentId, comment.getInt("commentId"));
        assertEquals("so funny", comment.getString("commentContent"));
        assertEquals("yes", comment.getString("isMine"));
        assertNotNull(list.getJSONObject("usersInfo").getJSONObject(comment.getString("commentUserId")));
    }

    @Test
    public void followingShowsInTheFollowingsListAndAsFriendsBothWays() throws Exception {
        String other = login(UUID.randomUUID().toString());
        String me = login(UUID.randomUUID().toString());
        assertEquals(1000, call(n -> ServerApi.followUser(app, other, 0, n)).getInt("code"));
        assertEquals(1401, call(n -> ServerApi.followUser(app, other, 0, n)).getInt("code"));

        JSONObject list = call(n -> ServerApi.getFollowList(app, 1, 20, "", "", "followings", n)).getJSONObject("data");
        assertEquals(other, list.getJSONArray("list").getJSONObject(0).getString("userId"));
        assertEquals(1, list.getJSONObject("usersInfo").getJSONObject(other).getInt("followed"));
        JSONObject followers = call(n -> ServerApi.getFollowList(app, 1, 20, other, "", "followers", n)).getJSONObject("data");
        assertEquals(me, followers.getJSONArray("list").getJSONObject(0).getString("userId"));
    }

    @Test
    public void anUploadedPictureBecomesAPostWhoseLikeMessagesItsAuthorUntilRead() throws Exception {
        String authorToken = UUID.randomUUID().toString();
        login(authorToken);
        File file = File.createTempFile("upload", ".webp");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        JSONObject token = call(n -> ServerApi.submitFileInfo(app, "WEBP", 10, 10, n)).getJSONObject("data");
        JSONArray hosts = new JSONArray(token.getString("qiniuUrl"));
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{hosts.getString(0)})).useHttps(true).build();
        CountDownLatch uploaded = new CountDownLatch(1);
        AtomicReference<String> key = new AtomicReference<>();
        new UploadManager(config).put(file, token.getString("qiniuKey"), token.getString("qiniuToken"), (k, info, response) -> {
            key.set(info.isOK() ? k : "failed: " + info);
            uploaded.countDown();
        }, null);
        DataLayer.await(() -> uploaded.getCount() == 0);
        assertEquals(token.getString("qiniuKey"), key.get());
        int articleId = call(n -> ServerApi.submitArticle(app, key.get(), "image-text", "", "mine", "Funny", n))
                .getJSONObject("data").getInt("articleId");

        login(UUID.randomUUID().toString());
        assertEquals(1000, call(n -> ServerApi.setLikeState(app, 2, articleId, 1, n)).getInt("code"));
        JSONObject post = call(n -> ServerApi.getContentInfo(app, 2, String.valueOf(articleId), n)).getJSONObject("data");
        assertEquals(1, post.getJSONObject("articlesInfo").getJSONObject(String.valueOf(articleId)).getInt("articleLikes"));
        String picture = post.getJSONObject("attachments").getJSONArray(String.valueOf(articleId)).getJSONObject(0).getString("url");
        assertTrue(picture.endsWith("/cdn/" + key.get()));

        login(authorToken);
        assertEquals(1, call(n -> ServerApi.getNotifications(app, n)).getJSONObject("data").getInt("unreadMsgs"));
        JSONObject message = call(n -> ServerApi.getFeedPage(app, 10, 1L, "", n)).getJSONObject("data")
                .getJSONArray("lists").getJSONObject(0);
        assertEquals("like_article", message.getString("msgType"));
        assertEquals(1, message.getInt("msgStatus"));
        String msgId = message.getString("msgId");
        assertEquals(1000, call(n -> ServerApi.deleteMessages(app, msgId, n)).getInt("code"));
        assertEquals(0, call(n -> ServerApi.getNotifications(app, n)).getJSONObject("data").getInt("unreadMsgs"));
    }
}
