/*
 * Sends a new comment and reads back the stored comment. setText, setPostId and setUserId must run
 * before getMethodParameters; any left unset is sent as a null value in the map. parseResponse
 * gives a Response holding the Comment on success or the server's message on an error flag, and
 * null for empty input or a parse failure.
 */
package com.valneren.bibleapp.parse;

import android.util.Log;

import com.valneren.bibleapp.model.Comment;
import com.valneren.bibleapp.model.Response;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubmitComment  extends SimpleWebServiceMethod {

    private String text,postId,userId;

    public SubmitComment(String url, String nameMethod) {
        super(url, nameMethod);
    }

    @Override
    public Map<String, String> getMethodParameters() {
        Map<String,String> params = new HashMap<>();
        params.put("text",getText());
        params.put("post_id",getPostId());
        params.put("user_id",getUserId());
        // Logs all three values, including the comment text.
        Log.d("USER SUBMIT",params.toString());
        return params;
    }

    public Response parseResponse(String response) {
        Response res = null;
        try {
            if(response!=null && response.length()>0){
                JSONObject obj = new JSONObject(response);
                if(obj.getBoolean("error")==false) {
                    boolean error = obj.getBoolean("error");
                    JSONObject commentObject =obj.getJSONObject("comment");
                    Comment comment = new Comment();
                    comment.setId(commentObject.getString("id"));
                    // The answer names the author fields "name" and "picture"; they fill the
                    // comment's author and author picture.
                    comment.setAuthor(commentObject.getString("name"));
                    comment.setAuthorPicture(commentObject.getString("picture"));
                    comment.setText(commentObject.getString("text"));
                    comment.setTimeStamp(commentObject.getString("created"));
                    // The one-element array becomes the varargs array itself, so getObj()[0] is
                    // the comment, the same slot the message takes in the error branch.
                    Object[] o = {comment};
                    res = new Response(error,o);
                }
                else {
                    boolean error = obj.getBoolean("error");
                    String message = obj.getString("message");
                    res = new Response(error, message);
                }
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
