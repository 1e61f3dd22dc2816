/*
 * Sends a new account's name, email, picture and password and reads back the user record. setUser
 * must run before getMethodParameters, which reads all four values from it. parseResponse returns
 * a Response whose getObj()[0] is the new User, marked logged in, or on an error flag the server's
 * message; empty input or a parse failure gives null.
 */
package com.valneren.bibleapp.parse;

import com.valneren.bibleapp.model.Response;
import com.valneren.bibleapp.model.User;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubmitUser extends SimpleWebServiceMethod {
    private  User user;

    public SubmitUser(String url,String nameMethod) {
        super(url,nameMethod);
    }

    @Override
    public Map<String, String> getMethodParameters() {
        Map<String,String> params = new HashMap<String, String>();
        params.put("name",getUser().getName());
        params.put("email",getUser().getEmail());
        params.put("picture",getUser().getPicture());
        params.put("password",getUser().getPassword());
        // only parameter names are printed, never the password
        System.out.println(params.keySet().toString());
        return params;
    }

    public Response parseResponse(String response) {
        Response res = null;
        try {
            if(response!=null && response.length()>0){
                JSONObject obj = new JSONObject(response);
                if(obj.getBoolean("error")==false) {
                    // Always false in this branch.
                    boolean error = obj.getBoolean("error");
                    JSONObject userObj =obj.getJSONObject("user");
                    User user = new User();
                    user.setUid(userObj.getString("uid"));
                    user.setName(userObj.getString("name"));
                    user.setEmail(userObj.getString("email"));
                    user.setPicture(userObj.getString("picture"));
                    user.setStatus(userObj.getString("status"));
                    // Set locally from a successful answer, not read from the JSON.
                    user.setLoggedIn(true);
                    // The array goes in as the varargs array itself, so the User is getObj()[0],
                    // the same slot the message takes in the error branch.
                    Object[] o = {user};
                    res = new Response(error,o);
                }else {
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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
