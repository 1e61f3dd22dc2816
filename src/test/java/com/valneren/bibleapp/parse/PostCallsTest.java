/*
 * Follows one post through the server: submit it, find it in the full list by its unique body,
 * read it alone with GetPost, add a comment with SubmitComment, and read the comments back with
 * GetComments. The comment count in the list is checked before and after, so the order of calls
 * matters: it goes from 0 to 1 only after the comment is sent.
 */
package com.valneren.bibleapp.parse;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;
import com.valneren.bibleapp.constants.Constants;
import com.valneren.bibleapp.model.Comment;
import com.valneren.bibleapp.model.Post;
import com.valneren.bibleapp.model.Response;
import com.valneren.bibleapp.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(AppTestRunner.class)
public class PostCallsTest {

    @Test
    public void readsAPostAndCommentsOnIt() {
        User user = Host.registerUser("Mark", "secret");
        // nanoTime makes the body unique so find can pick this post out of every user's posts.
        String body = "Pray for my family " + System.nanoTime();
        Post draft = new Post();
        draft.setBody(body);
        draft.setAuthor("Mark");
        draft.setAuthorPicture("");
        draft.setUser_id(user.getUid());
        SubmitPost submit = new SubmitPost(Constants.WEB_SERVICE_URL_CREATE_POST, "post");
        submit.setPost(draft);
        Host.call(submit);
        Post listed = find(body);
        assertEquals(0, listed.getCount());
        String id = listed.getId();

        // The id found in the list replaces the _ID_ placeholder in both the post and the comments
        // URLs.
        GetPost getPost = new GetPost(Constants.WEB_SERVICE_URL_POST.replace("_ID_", id), "get");
        getPost.setPost(draft);
        Post post = getPost.parseResponse(Host.call(getPost));
        assertEquals(id, post.getId());
        assertEquals(body, post.getBody());
        assertEquals("Mark", post.getAuthor());

        SubmitComment comment = new SubmitComment(Constants.WEB_SERVICE_URL_CREATE_COMMENT, "post");
        comment.setText("Amen");
        comment.setPostId(id);
        comment.setUserId(user.getUid());
        Response sent = comment.parseResponse(Host.call(comment));
        assertFalse(sent.isError());
        assertEquals("Amen", ((Comment) sent.getObj()[0]).getText());
        assertEquals("Mark", ((Comment) sent.getObj()[0]).getAuthor());

        GetComments comments = new GetComments(Constants.WEB_SERVICE_URL_POST_COMMENTS.replace("_ID_", id), "get");
        comments.setPost(post);
        Response read = comments.parseResponse(Host.call(comments));
        assertFalse(read.isError());
        assertEquals(body, ((Post) read.getObj()[0]).getBody());
        List<Comment> list = (List<Comment>) read.getObj()[1];
        assertEquals(1, list.size());
        assertEquals("Amen", list.get(0).getText());
        // The listed comment has the same id as the one returned when it was sent.
        assertEquals(((Comment) sent.getObj()[0]).getId(), list.get(0).getId());

        assertEquals(1, find(body).getCount());
    }

    /**
     * Scans every post GetPosts returns for the body and fails the test with an AssertionError
     * when none matches.
     */
    private static Post find(String body) {
        GetPosts posts = new GetPosts(Constants.WEB_SERVICE_URL_POSTS, "get");
        for (Post p : posts.parseResponse(Host.call(posts))) if (body.equals(p.getBody())) return p;
        throw new AssertionError("no post " + body);
    }
}
