/*
 * Requests the posts of one user and wraps the outcome in a Response. setUserID supplies the
 * "user_id" parameter; if it was never called the map holds a null value. On an error flag the
 * Response carries the server's message, otherwise the list of Post.
 */
package com.valneren.bibleapp.parse;

import com.valneren.bibleapp.model.Post;
import com.valneren.bibleapp.model.Response;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserPosts extends SimpleWebServiceMethod {

    private String userID;

    public GetUserPosts(String url, String nameMethod) {
        super(url, nameMethod);
    }

    @Override
    public Map<String, String> getMethodParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id",userID);
        return params;
    }

    public String getUserID() {
        return userID;
    }

    public Response parseResponse(String response) {
        List<Post> list = new ArrayList<Post>();
        Response res = null;
        try {
            if (response != null && response.length() > 0) {
                JSONObject obj = new JSONObject(response);
                // The error branch comes first here; the success branch reads the flag again for
                // the Response.
                if (obj.getBoolean("error")) {
                    res = new Response(obj.getBoolean("error"),obj.getString("message"));
                }
                else{
                    boolean error = obj.getBoolean("error");
                    JSONArray array = obj.getJSONArray("posts");
                    // res is set only after the loop, so one entry that fails to parse makes the
                    // method return null rather than a partial list.
                    for(int i=0; i<array.length();i++){
                        JSONObject jsonObject = (JSONObject) array.get(i);
                        Post post = new Post();
                        post.setId(jsonObject.getString("id"));
                        post.setBody(jsonObject.getString("body"));
                        post.setAuthor(jsonObject.getString("author"));
                        post.setAuthorPicture(jsonObject.getString("author_picture"));
                        post.setCount(jsonObject.getInt("counts"));
                        post.setCreated(jsonObject.getString("created"));
                        list.add(post);
                    }
                // The list is passed as one varargs value, so getObj()[0] is the List<Post>
                // itself.
                res = new Response(error,list);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public void setUserID(String userId) {
        this.userID = userId;
    }
}
