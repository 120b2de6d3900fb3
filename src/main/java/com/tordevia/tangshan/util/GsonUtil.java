/*
 * Turns JSON text into an object of the given class through one Gson shared by every call.
 */
package com.tordevia.tangshan.util;

import com.google.gson.Gson;

public class GsonUtil
{
    private static final Gson gson = new Gson();

    public static <T> T jsonToBean(String json, Class<T> type)
    {
        return gson.fromJson(json, type);
    }
}
