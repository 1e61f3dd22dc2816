/*
 * Sends a new post built from the stored Post and returns the server's reply text. setPost must
 * run first, since getMethodParameters reads body, author and author_picture from it.
 */
package com.valneren.bibleapp.parse;

import com.valneren.bibleapp.model.Post;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubmitPost extends SimpleWebServiceMethod {

    private Post post;

    public SubmitPost(String url, String nameMethod) {
        super(url, nameMethod);
    }

    @Override
    public Map<String, String> getMethodParameters() {
        Map<String, String> param = new HashMap<>();
        param.put("body", getPost().getBody());
        param.put("author", getPost().getAuthor());
        param.put("author_picture", getPost().getAuthorPicture());
        // user_id is sent only when the post has one.
        if (getPost().getUser_id() != null) {
            param.put("user_id", getPost().getUser_id());
        }
        return param;
    }

    public String parseResponse(String response) {
        String result = "";
        try {
            if (response != null && response.length() > 0) {
                JSONObject obj = new JSONObject(response);
                // Both branches return "message", so the result alone does not show whether the
                // server reported an error; empty input or a failed parse returns "".
                if (!obj.getBoolean("error")) {
                    result = obj.getString("message");
                } else {
                    result = obj.getString("message");
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }
}
