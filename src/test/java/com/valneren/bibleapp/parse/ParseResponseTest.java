/*
 * An error answer sets isError and puts the message first in getObj, except in GetComments, which
 * also returns the post and puts the message second; GetPost, GetPosts and GetQuotes return empty
 * values, and SubmitPost returns the message text. Text that is not JSON, or null, gives null from
 * the Response-returning parsers, a Post with null fields or an empty list from the others, and ""
 * from SubmitPost.
 */
package com.valneren.bibleapp.parse;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.model.Post;
import com.valneren.bibleapp.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What each parse class returns for a server error and for an answer that is not JSON. */
@RunWith(AppTestRunner.class)
public class ParseResponseTest {
    /**
     * The "u" URLs and methods are never sent; only parseResponse runs on this canned text.
     */
    private static final String ERROR = "{\"error\":true,\"message\":\"m\"}";

    @Test
    public void errorAnswers() {
        assertMessage(new GetUser("u", "post").parseResponse(ERROR));
        assertMessage(new SubmitUser("u", "post").parseResponse(ERROR));
        assertMessage(new UpdateUser("u", "post").parseResponse(ERROR));
        assertMessage(new GetUserPosts("u", "get").parseResponse(ERROR));
        assertMessage(new SubmitComment("u", "post").parseResponse(ERROR));
        Response comments = new GetComments("u", "get").parseResponse("{\"error\":true,\"message\":\"m\",\"post\":"
                + "{\"author\":\"a\",\"author_picture\":\"p\",\"body\":\"b\",\"created\":\"c\"}}");
        assertTrue(comments.isError());
        assertEquals("b", ((Post) comments.getObj()[0]).getBody());
        assertEquals("m", comments.getObj()[1]);
        assertNull(new GetPost("u", "get").parseResponse(ERROR).getId());
        assertTrue(new GetPosts("u", "get").parseResponse(ERROR).isEmpty());
        assertTrue(new GetQuotes("u", "get").parseResponse(ERROR).isEmpty());
        assertEquals("m", new SubmitPost("u", "post").parseResponse(ERROR));
    }

    @Test
    public void answersThatAreNotJson() {
        // null is tried alongside HTML, and each parser must handle it without throwing.
        for (String text : new String[]{"<html>Server error</html>", null}) {
            assertNull(new GetUser("u", "post").parseResponse(text));
            assertNull(new SubmitUser("u", "post").parseResponse(text));
            assertNull(new UpdateUser("u", "post").parseResponse(text));
            assertNull(new GetUserPosts("u", "get").parseResponse(text));
            assertNull(new GetComments("u", "get").parseResponse(text));
            assertNull(new SubmitComment("u", "post").parseResponse(text));
            Post post = new GetPost("u", "get").parseResponse(text);
            assertNull(post.getId());
            assertNull(post.getBody());
            assertTrue(new GetPosts("u", "get").parseResponse(text).isEmpty());
            assertTrue(new GetQuotes("u", "get").parseResponse(text).isEmpty());
            assertEquals("", new SubmitPost("u", "post").parseResponse(text));
        }
    }

    private static void assertMessage(Response response) {
        assertTrue(response.isError());
        assertEquals("m", response.getObj()[0]);
    }
}
