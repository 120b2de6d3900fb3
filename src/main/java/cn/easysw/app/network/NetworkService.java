/*
 * Declares the Retrofit calls: a POST to advert/getAdList with the token as a query parameter, and
 * a GET of any full address.
 */
package cn.easysw.app.network;

import com.solridex.busapp.bean.SplashAdResponse;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The app server's calls.
 */
public interface NetworkService
{
    @POST("advert/getAdList")
    Observable<SplashAdResponse> getSplashAdInfo(@Body RequestBody body, @Query("token") String token);

    @Streaming
    @GET
    Observable<ResponseBody> downloadAdImg(@Url String url);
}
