/*
 * Callback through which SimpleWebServiceMethod hands back a response body or an error message.
 */
package com.valneren.bibleapp.request;

public interface OnGetResult {
    public void getResult(String result);
}
