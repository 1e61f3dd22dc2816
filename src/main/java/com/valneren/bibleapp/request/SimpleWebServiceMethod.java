/*
 * Base class for a Volley string request. The constructor fixes the URL and a method name, a
 * subclass supplies the form parameters, and executeMethod queues the request on the application's
 * shared queue. Success and failure both end in the same listener call, one with the body and the
 * other with the error's message, so the callback alone does not tell them apart.
 */
package com.valneren.bibleapp.request;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.valneren.bibleapp.application.MyApplication;

import java.util.Map;

/**
 * Simple Library request data from server
 */

public abstract class SimpleWebServiceMethod {

    private String url;
    private Map<String, String> parameter;
    private String nameMethod;

    public SimpleWebServiceMethod(String url, String nameMethod) {
        this.url = url;
        this.nameMethod = nameMethod;
    }

    private static final String TAG = SimpleWebServiceMethod.class.getSimpleName();
    private static final String TAG_JSON_OBJ = "json_object";

    public void executeMethod(final OnGetResult listener) {
        // Parameters are fetched once per call and kept in the field that getParams returns.
        // Volley reads them only when it builds a POST or PUT body.
        parameter = getMethodParameters();
        StringRequest strReq = new StringRequest(getMethod(),
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println(response);
                listener.getResult(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // The error's message may be null, in which case the listener receives null
                // instead of a body.
                listener.getResult(error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return parameter;
            }
        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    private int getMethod() {
        Log.d(TAG, nameMethod);
        // Matching is case-sensitive: "GET", "delete" or any other value falls back to GET.
        switch (nameMethod) {
            case "get":
                return Request.Method.GET;
            case "put":
                return Request.Method.PUT;
            case "post":
                return Request.Method.POST;
        }
        return Request.Method.GET;
    }

    public abstract Map<String, String> getMethodParameters();
}
