package cn.easysw.app.network;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app on one shared HTTP client.
 */
public class NetworkClient
{
    private static NetworkClient instance;
    private final OkHttpClient httpClient = new OkHttpClient();

    public static synchronized NetworkClient getInstance()
    {
        if (instance == null)
        {
            instance = new NetworkClient();
        }
        return instance;
    }

    /**
     * Calls run on the thread that subscribes, so a chain of calls runs one after another.
     */
    public <T> T create(Class<T> service, String baseUrl)
    {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
