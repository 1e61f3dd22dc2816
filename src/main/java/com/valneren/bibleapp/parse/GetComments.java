/*
 * Builds the request for one post's comments and reads the answer back into that post and its
 * comment list. setPost must run first, because getMethodParameters reads the stored post's id and
 * a null post throws there. parseResponse builds a fresh Post from the "post" object, copies over
 * the earlier post's id and stores the new post back through setPost. It returns a Response
 * holding the post and then either the Comment list or the server's message, or null on empty
 * input or any parse failure.
 */
package com.valneren.bibleapp.parse;

import android.util.Log;

import com.valneren.bibleapp.model.Comment;
import com.valneren.bibleapp.model.Post;
import com.valneren.bibleapp.model.Response;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetComments extends SimpleWebServiceMethod {
    private Post post;

    public GetComments(String url,String nameMethod) {
        super(url,nameMethod);
    }

    @Override
    public Map<String, String> getMethodParameters() {
        Map<String,String> params = new HashMap<>();
        params.put("post_id",post.getId());
        Log.d("USER SUBMIT",params.toString());
        return params;
    }

    public Response parseResponse(String response) {
        List<Comment> list = new ArrayList<Comment>();
        Response res = null;
        try {
            if(response!=null && response.length()>0){
                JSONObject obj = new JSONObject(response);
                if(obj.getBoolean("error")==false) {
                    // Always false in this branch; read again only to build the Response.
                    boolean error = obj.getBoolean("error");
                    JSONObject json = obj.getJSONObject("post");
                    Post post = new Post();
                    post.setAuthor(json.getString("author"));
                    post.setAuthorPicture(json.getString("author_picture"));
                    post.setBody(json.getString("body"));
                    post.setCreated(json.getString("created"));
                    // The answer carries no id: the parsed post keeps the request's, so the same
                    // request can be sent again.
                    post.setId(getPost() != null ? getPost().getId() : null);
                    // Runs before the comments are read, so if one of them fails to parse the new
                    // post is already stored while the method returns null.
                    setPost(post);
                    JSONArray array = obj.getJSONArray("comments");
                    for(int i=0; i<array.length();i++){
                        // Each element must be a JSON object with "id", "text", "created" and a
                        // nested "user" holding "name" and "picture"; any other shape ends the
                        // whole parse.
                        JSONObject jsonObject = (JSONObject) array.get(i);
                        String id = jsonObject.getString("id");
                        String text = jsonObject.getString("text");
                        String timeStamp = jsonObject.getString("created");
                        JSONObject userObject =jsonObject.getJSONObject("user");
                        String author = userObject.getString("name");
                        String authorPicture = userObject.getString("picture");
                        Comment comment = new Comment(id,author,authorPicture,timeStamp,text);
                        list.add(comment);
                    }
                    // Passing this Object[] to the varargs constructor makes it the Response's
                    // array itself, so getObj()[0] is the post and getObj()[1] the list.
                    Object[] o = new Object[2];
                    o[0] = post;
                    o[1] = list;
                    res = new Response(error,o);
                }else {
                    boolean error = obj.getBoolean("error");
                    String message = obj.getString("message");
                    JSONObject json = obj.getJSONObject("post");
                    Post post = new Post();
                    post.setAuthor(json.getString("author"));
                    post.setAuthorPicture(json.getString("author_picture"));
                    post.setBody(json.getString("body"));
                    post.setCreated(json.getString("created"));
                    post.setId(getPost() != null ? getPost().getId() : null);
                    setPost(post);
                    Object[] o = new Object[2];
                    o[0] = post;
                    o[1] = message;
                    res = new Response(error,o);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }
}
