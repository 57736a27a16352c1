/*
 * Parses JSON into an instance of the given class using Gson.
 */
package com.zalnotra.utils;

import com.google.gson.Gson;

public class TKJsonUtil {
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
