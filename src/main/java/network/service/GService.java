/*
 * Declares a single Retrofit POST whose path is the given method name, sent with session and task
 * headers and the raw body, with the service token fixed into every request's query string.
 */
package network.service;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/*
 * 指定请求服务。
 * 统一设置公用token和sessionID
 */
public interface GService {
    final String SERVICE_TOKEN = "SERVICE_TOKEN_PLACEHOLDER";
    @POST("{id}?token="+SERVICE_TOKEN)
    Call<ResponseBody> doNomalHttpRequest(
            @Path(value = "id", encoded = true) String id,//请求方法名
            @Header("X-SESSIONID") String sessionid,
            @Header("TASK_ID") int taskid,
            @Body RequestBody data);//数据
}
