/*
 * Fetches quotes, sending no parameters, and builds one Quote per entry of the "quotes" array from
 * its "id", "quote" and "quote_verse" fields.
 */
package com.valneren.bibleapp.parse;

import com.valneren.bibleapp.model.Quote;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuotes extends SimpleWebServiceMethod {

    @Override
    public HashMap<String, String> getMethodParameters() {
        return null;
    }

    public GetQuotes(String url,String nameMethod) {
        super(url,nameMethod);
    }

    public List<Quote> parseResponse(String response) {
        List<Quote> list = new ArrayList<Quote>();
        try {
            if(response!=null && response.length()>0){
                JSONObject obj = new JSONObject(response);
                // Empty input or an error flag gives an empty list; the list returned is never
                // null.
                if(obj.getBoolean("error")==false) {
                    JSONArray array = obj.getJSONArray("quotes");
                    for(int i=0; i<array.length();i++){
                        // A failed entry stops the loop, keeping the quotes parsed before it; "id"
                        // must be a number.
                        JSONObject jsonObject = (JSONObject) array.get(i);
                        Quote quote = new Quote(jsonObject.getInt("id"),
                                jsonObject.getString("quote"),
                                jsonObject.getString("quote_verse"));
                        list.add(quote);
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
