/*
 * Sends changes to an existing user, keyed by uid, and reads back the updated record. setUser must
 * run before getMethodParameters, which takes uid, name, email and picture from it. parseResponse
 * returns a Response holding the server's message on an error flag, or a User marked logged in;
 * empty input or a parse failure gives null.
 */
package com.valneren.bibleapp.parse;

import android.util.Log;

import com.valneren.bibleapp.model.Response;
import com.valneren.bibleapp.model.User;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateUser extends SimpleWebServiceMethod {

    private User user;

    public UpdateUser(String url, String nameMethod) {
        super(url, nameMethod);
    }

    @Override
    public Map<String, String> getMethodParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUid());
        params.put("name", user.getName());
        params.put("email", user.getEmail());
        params.put("picture", user.getPicture());
        // A null or empty password is left out, so the request then carries no password at all.
        if(user.getPassword()!=null && user.getPassword().length()>0){
            params.put("password",user.getPassword());
        }
        // only parameter names are logged, never the password
        Log.d("Hello",params.keySet().toString());
        return params;
    }

    public User getUser() {
        return user;
    }

    public Response parseResponse(String response) {
        Response res = null;
        try {
            if(response!=null && response.length()>0){
                JSONObject obj = new JSONObject(response);
                if(obj.getBoolean("error")==true){
                    // Checked first; the user record is read only when the flag is false.
                    res = new Response(obj.getBoolean("error"),obj.getString("message"));

                }else {
                    boolean error = obj.getBoolean("error");
                    JSONObject userObject =obj.getJSONObject("user");
                    User user = new User();
                    user.setUid(userObject.getString("uid"));
                    user.setName(userObject.getString("name"));
                    user.setEmail(userObject.getString("email"));
                    user.setPicture(userObject.getString("picture"));
                    user.setStatus(userObject.getString("status"));
                    // loggedIn is set here, not taken from the JSON.
                    user.setLoggedIn(true);
                    // The User becomes getObj()[0] through varargs.
                    res = new Response(error,user);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
