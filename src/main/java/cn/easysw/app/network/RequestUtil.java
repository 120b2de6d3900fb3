/*
 * Turns a map into a JSON request body with fastjson.
 */
package cn.easysw.app.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestUtil
{
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * The map as a JSON request body.
     */
    public static RequestBody getRequestBody(Context context, Map<Object, Object> map)
    {
        // An empty map gives the body "{}".
        return RequestBody.create(JSON_TYPE, JSON.toJSONString(map));
    }
}
