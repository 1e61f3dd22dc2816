/*
 * Pairs an error flag with the values a parser returns, kept in the order given.
 */
package com.valneren.bibleapp.model;

public class Response {
    private boolean error;
    private Object[] obj;

    public Response(boolean error, Object... obj) {
        this.error = error;
        this.obj = obj;
    }

    public boolean isError() {
        return error;
    }

    public Object[] getObj() {
        return obj;
    }
}
