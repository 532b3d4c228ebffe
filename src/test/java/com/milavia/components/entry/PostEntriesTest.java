/*
 * Robolectric checks on entry classes. One shows that a reply with id 0 equals none of the listed
 * replies. The other shows that a text post without a title reads its description from the article
 * content alone.
 */
package com.milavia.components.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How posts and replies read back: a post's text, and which reply a list removes. */
@RunWith(RobolectricTestRunner.class)
public class PostEntriesTest {

    /**
     * Sets only the reply id.
     */
    private static TRCommentReplyEntity reply(int replyId) {
        TRCommentReplyEntity reply = new TRCommentReplyEntity();
        reply.setReplyId(replyId);
        return reply;
    }

    @Test
    public void aReplyThatFailedToSendRemovesNoListedReply() {
        List<TRCommentReplyEntity> page = new ArrayList<>(Arrays.asList(reply(5), reply(6)));

        // List.remove matches by equals, so false here means reply 0 equals neither reply 5 nor
        // reply 6.
        assertFalse(page.remove(reply(0)));
        assertEquals(2, page.size());
    }

    @Test
    public void anArticleWithoutTitleShowsOnlyItsContent() {
        TRPostContentEntry post = new TRPostContentEntry(null, TRPostContentEntry.DATA_TYPE_TEXT, null, 1L, 0, null, null, null, 0, 0, 0, 0);
        TRImageTextEntry article = new TRImageTextEntry();
        TRImageTextEntry.ArticleInfo info = new TRImageTextEntry.ArticleInfo();
        info.setArticleContent("there");
        article.setArticleInfo(info);
        // The article is attached after construction; the constructor got null in its place.
        post.setImageTextEntry(article);

        assertEquals("there", post.getPostDesc());
    }
}
