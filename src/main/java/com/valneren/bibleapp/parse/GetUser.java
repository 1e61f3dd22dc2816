/*
 * Sends an email and password to the server and reads back the user record it returns. The public
 * user field must be set before getMethodParameters runs, since both values are read from it.
 * parseResponse returns a Response whose getObj()[0] is either a User marked logged in or, on an
 * error flag, the server's message; empty input or a parse failure gives null.
 */
package com.valneren.bibleapp.parse;

import android.util.Log;

import com.valneren.bibleapp.model.Response;
import com.valneren.bibleapp.model.User;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetUser extends SimpleWebServiceMethod {
    public  User user;

    public GetUser(String url,String nameMethod) {
        super(url,nameMethod);
    }

    @Override
    public Map<String, String> getMethodParameters() {
        Map<String,String> params = new HashMap<String, String>();
        params.put("email",user.getEmail());
        params.put("password",user.getPassword());
        // only parameter names are logged, never the password
        Log.d("USER SUBMIT",params.keySet().toString());
        return params;
    }

    public Response parseResponse(String response) {
        Response res = null;
        try {
            if(response!=null && response.length()>0){
                JSONObject obj = new JSONObject(response);
                if(obj.getBoolean("error")==false) {
                    // Always false here; read again only to build the Response.
                    boolean error = obj.getBoolean("error");
                    JSONObject userObject =obj.getJSONObject("user");
                    User user = new User();
                    user.setUid(userObject.getString("uid"));
                    user.setName(userObject.getString("name"));
                    user.setEmail(userObject.getString("email"));
                    user.setPicture(userObject.getString("picture"));
                    user.setStatus(userObject.getString("status"));
                    user.setLoggedIn(true);
                    // The single User goes through varargs, so it becomes getObj()[0].
                    res = new Response(error,user);
                }else {
                    boolean error = obj.getBoolean("error");
                    String message = obj.getString("message");
                    res = new Response(error,message);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }
}
