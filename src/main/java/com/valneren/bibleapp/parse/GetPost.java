/*
 * Requests one post by id and reads the answer into a new Post. setPost must run before
 * getMethodParameters, which reads the stored post's id. parseResponse never returns null: on
 * empty input, an error flag or a failed parse it returns a Post with none or only some fields
 * filled, and it does not store the result in the field.
 */
package com.valneren.bibleapp.parse;

import android.util.Log;

import com.valneren.bibleapp.model.Post;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetPost  extends SimpleWebServiceMethod {
    private Post post;

    public GetPost(String url,String nameMethod) {
        super(url,nameMethod);
    }

    @Override
    public Map<String, String> getMethodParameters() {
        Map<String,String> params = new HashMap<>();
        params.put("post_id",post.getId());
        Log.d("USER SUBMIT",params.toString());
        return params;
    }

    public Post parseResponse(String response) {
        Post post = new Post();
        try {
            if(response!=null && response.length()>0){
                JSONObject obj = new JSONObject(response);
                if(obj.getBoolean("error")==false) {
                    // Reads "id", "body", "author" and "author_picture"; "created" is not read
                    // here.
                    JSONObject postObject = obj.getJSONObject("post");
                    post.setId(postObject.getString("id"));
                    post.setBody(postObject.getString("body"));
                    post.setAuthor(postObject.getString("author"));
                    post.setAuthorPicture(postObject.getString("author_picture"));
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return post;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }
}
