/*
 * Fetches the list of posts and turns each JSON entry into a Post. No parameters are sent, so
 * getMethodParameters returns null, and parseResponse returns a list that is never null.
 */
package com.valneren.bibleapp.parse;

import com.valneren.bibleapp.model.Post;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPosts extends SimpleWebServiceMethod {

    @Override
    public HashMap<String, String> getMethodParameters() {
        return null;
    }

    public GetPosts(String url,String nameMethod) {
        super(url,nameMethod);
    }

    public List<Post> parseResponse(String response) {
        List<Post> list = new ArrayList<Post>();
        try {
            if(response!=null && response.length()>0){
                JSONObject obj = new JSONObject(response);
                // An error flag or empty input gives an empty list, the same result as a server
                // list with no posts.
                if(obj.getBoolean("error")==false) {
                    JSONArray array = obj.getJSONArray("posts");
                    for(int i=0; i<array.length();i++){
                        // If an entry fails to parse, the exception ends the loop but the posts
                        // already added are still returned.
                        JSONObject jsonObject = (JSONObject) array.get(i);
                        Post post = new Post();
                        post.setId(jsonObject.getString("id"));
                        post.setAuthor(jsonObject.getString("author"));
                        post.setAuthorPicture(jsonObject.getString("author_picture"));
                        post.setBody(jsonObject.getString("body"));
                        // "counts" must be a number, read as an int.
                        post.setCount(jsonObject.getInt("counts"));
                        post.setCreated(jsonObject.getString("created"));
                        list.add(post);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }
}
