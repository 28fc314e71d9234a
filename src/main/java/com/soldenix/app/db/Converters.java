/*
 * Room type converters that store a List<String> column as one JSON array string and read it back
 * with Gson; null stays null both ways, and an empty list becomes "[]".
 */
package com.soldenix.app.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Stores a list of strings as a JSON array.
 */
public class Converters {

    @TypeConverter
    public static String fromList(List<String> list) {
        return list == null ? null : new Gson().toJson(list);
    }

    @TypeConverter
    public static List<String> toList(String json) {
        // The TypeToken keeps the element type that erasure would lose, so Gson builds a list of
        // strings.
        return json == null ? null : new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
    }
}
