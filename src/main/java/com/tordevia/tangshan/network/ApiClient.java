package com.tordevia.tangshan.network;

import com.solridex.busapp.CZXApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking calls to the transit-card server; run them off the main thread.
 */
public class ApiClient
{
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the JSON to the server address plus "/" and the method name, and returns the reply.
     */
    public static String post(String method, String json) throws IOException
    {
        Request request = new Request.Builder()
                .url(ServerConfig.getServerUrl(CZXApp.getContext()) + "/" + method)
                .post(RequestBody.create(JSON_TYPE, json))
                .build();
        try (Response response = client.newCall(request).execute())
        {
            if (!response.isSuccessful())
            {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    /**
     * The text that is signed: key=value pairs in key order joined by "&", leaving out the
     * excluded keys and SIGN.
     */
    public static String buildSignContent(JSONObject obj, String[] excluded) throws JSONException
    {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = obj.keys(); it.hasNext(); )
        {
            String key = it.next();
            if (!"SIGN".equals(key) && !Arrays.asList(excluded).contains(key))
            {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys)
        {
            if (content.length() > 0)
            {
                content.append('&');
            }
            content.append(key).append('=').append(obj.get(key));
        }
        return content.toString();
    }
}
