/*
 * Robolectric tests that go through the app's data layer to check four things: how posts are
 * stored per list, which saved posts count as finished, how like and follow state survive a reload
 * from the database, and how download tasks come back after a restore. Each test writes through a
 * cache or DAO, then reloads or queries and asserts on what comes back.
 */
package com.milavia.components.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milavia.components.DataLayer;
import com.milavia.components.download.DownloadTask;
import com.milavia.components.download.DownloadTaskStore;
import com.milavia.components.entry.TRFollowEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.utils.CollectLikeCache;
import com.milavia.components.utils.FollowCache;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the app keeps in its database: posts by list, likes and collects, follows, download tasks. */
@RunWith(RobolectricTestRunner.class)
public class PostStoreTest {

    /**
     * Runs before each test, so the caches and DAOs below are never touched before
     * DataLayer.start.
     */
    @Before
    public void setUp() {
        DataLayer.start();
    }

    /**
     * Sets only postId, dataType and saveStatus; every other constructor argument is null or zero.
     */
    private static TRPostContentEntry post(long postId, int dataType, int saveStatus) {
        return new TRPostContentEntry(null, dataType, null, postId, 0, null, null, null, 0, 0, saveStatus, 0);
    }

    @Test
    public void aPostIsOneRowPerListAndTheLatestSaveComesFirst() throws Exception {
        TRPostContentEntry first = post(1, 1, 3);
        // Post 1 goes into list 14 and list 11, and is saved again into list 14 at the end, so
        // list 14 gets two writes of the same post.
        PostCache.save(first, 14);
        PostCache.save(first, 11);
        // The 2 ms sleeps keep the save times apart, so the last save of post 1 is strictly the
        // latest in list 14.
        Thread.sleep(2);
        PostCache.save(post(2, 2, 3), 14);
        Thread.sleep(2);
        PostCache.save(first, 14);

        // Three saves into list 14 give two rows, because the second save of post 1 replaces its
        // row, and that resave puts post 1 first.
        List<TRPostContentEntry> saved = PostCache.getInstance().getPosts(14);
        assertEquals(2, saved.size());
        assertEquals(Long.valueOf(1), saved.get(0).getPostId());
        assertEquals(Integer.valueOf(14), saved.get(0).getListType());
        // Saving copies into a row of its own and writes no row id back into the caller's entry.
        assertNull("the caller's entry is not bound to a row", first.getId());

        // Removing post 1 from list 14 leaves post 2 there, and the row of post 1 in list 11 stays
        // untouched.
        PostCache.getInstance().removeAction(first, 14);
        assertEquals(1, PostCache.getInstance().getPosts(14).size());
        assertEquals("history keeps its own row", 1, PostCache.getInstance().getPosts(11).size());
    }

    @Test
    public void savedTabsListOnlyFinishedSavesOfTheirType() {
        // Post 1 is dataType 1 with saveStatus 3; post 2 is the same type but saveStatus 1; post 3
        // is dataType 3 with saveStatus 3.
        PostCache.save(post(1, 1, 3), 14);
        PostCache.save(post(2, 1, 1), 14);
        PostCache.save(post(3, 3, 3), 14);

        // Only post 1 comes back as a video: post 2 has the video type, but saveStatus 1 is not
        // finished.
        List<TRPostContentEntry> videos = PostCache.getInstance().getCompletedPosts(14, TRPostContentEntry.DATA_TYPE_VIDEO);
        assertEquals(1, videos.size());
        assertEquals(Long.valueOf(1), videos.get(0).getPostId());
        // The single text result is post 3, and no post has the image type.
        assertEquals(1, PostCache.getInstance().getCompletedPosts(14, TRPostContentEntry.DATA_TYPE_TEXT).size());
        assertTrue(PostCache.getInstance().getCompletedPosts(14, TRPostContentEntry.DATA_TYPE_IMAGE).isEmpty());
    }

    @Test
    public void likesSurviveAReloadAndUnlikedRowsAreDropped() {
        // Post 7 stays liked; post 8 is liked, then set to likeStatus 2 and saved again.
        TRPostContentEntry liked = post(7, 2, 0);
        liked.setLikeStatus(1);
        CollectLikeCache.updateFromPost(liked);
        TRPostContentEntry unliked = post(8, 2, 0);
        unliked.setLikeStatus(1);
        CollectLikeCache.updateFromPost(unliked);
        unliked.setLikeStatus(2);
        CollectLikeCache.updateFromPost(unliked);

        // The reload drops the in-memory state, so the lookups below read what the database kept.
        CollectLikeCache.reloadCache();

        // The first findEntry argument matches the posts' dataType 2; post 8 has no entry at all,
        // and the DAO holds exactly one row.
        assertEquals(1, CollectLikeCache.findEntry(2, 7L).getLike());
        assertNull(CollectLikeCache.findEntry(2, 8L));
        assertEquals(1, CollectLikeDao.getInstance().queryAll().size());
    }

    @Test
    public void followsInBothDirectionsAreFriendsAfterARestart() {
        // User 5 is followed both ways; user 6 only through updateMeFollowed; user 9 never
        // appears.
        FollowCache.updateFollowed(5, 1);
        FollowCache.updateMeFollowed(5, 1);
        FollowCache.updateMeFollowed(6, 1);

        FollowCache.loadFromDatabase();

        // After the reload, both directions give FRIEND, one direction gives FOLLOWED, and an
        // unknown user gives UN_FOLLOWED.
        assertEquals(TRFollowEntry.FRIEND, FollowCache.getFollowStatus(5));
        assertEquals(TRFollowEntry.FOLLOWED, FollowCache.getFollowStatus(6));
        assertEquals(TRFollowEntry.UN_FOLLOWED, FollowCache.getFollowStatus(9));
    }

    @Test
    public void aTaskLeftWaitingComesBackFailedAfterARestart() {
        // The task is saved with status 1; a second task is saved and then deleted, so it must not
        // come back.
        DownloadTask task = new DownloadTask(11, 1, 10);
        task.setStatus(1);
        TaskDbManager.getInstance().saveTask(task);
        DownloadTask removed = new DownloadTask(12, 1, 10);
        TaskDbManager.getInstance().saveTask(removed);
        TaskDbManager.getInstance().deleteTask(removed);

        DownloadTaskStore.restoreTasks();

        List<DownloadTask> tasks = DownloadTaskStore.getTaskList(false);
        assertEquals(1, tasks.size());
        // Of the two tasks saved, only the one not deleted is restored, and it comes back marked
        // failed.
        assertTrue(tasks.get(0).isFailed());
    }
}
