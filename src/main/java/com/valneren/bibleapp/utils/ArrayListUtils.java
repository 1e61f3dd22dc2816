package com.valneren.bibleapp.utils;

import java.util.ArrayList;

public class ArrayListUtils {

    /**
     * Splits a days string such as "Monday,Friday" or "Everyday" (as AddAlarmActivity writes it)
     * into its names; null or empty text gives an empty list.
     */
    public static ArrayList<String> toArrayList(String text) {
        ArrayList<String> list = new ArrayList<>();
        if (text != null) {
            for (String item : text.split(",")) {
                if (item.trim().length() > 0) {
                    // Blank pieces are skipped and the rest trimmed, so "Monday, ,Friday " gives
                    // [Monday, Friday].
                    list.add(item.trim());
                }
            }
        }
        return list;
    }
}
