/*
 * Refreshes the cached splash ads: it empties the ad table, asks the server for the splash-screen
 * ad list, downloads each ad image, writes it under a directory on external storage, and stores
 * the bean with its PIC_URL replaced by the local file path. The RxJava chain runs on the IO
 * scheduler and turns the list into one emission per ad, then into one download per ad. The
 * remaining helpers build the cache directory, write bitmaps as JPEG, and check for or delete
 * cached image files by path.
 */
package com.solridex.busapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import cn.easysw.app.network.NetworkClient;
import cn.easysw.app.network.NetworkConstant;
import cn.easysw.app.network.NetworkService;
import cn.easysw.app.network.RequestUtil;

import com.solridex.busapp.bean.SplashAdBean;
import com.solridex.busapp.bean.SplashAdResponse;
import com.solridex.busapp.db.AdverDao;
import com.xiaobu.framework.log.PalLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class AdverUtil {
    /**
     * Name of the cache folder created directly under the external storage root.
     */
    public static final String AD_CACHE_DIR = "czxcache";
    private static final String TAG = "AdverUtil";
    private static final String APP_PACKAGE = "com.jhx.busapp";
    /**
     * Set by doOnNext to each ad as it is emitted; the final subscriber pairs each downloaded body
     * with whichever bean this field holds when that body arrives.
     */
    private static SplashAdBean adBean = null;
    public static void getAdFromServer(Context context) {
        // The table is emptied before the request, so if the request fails it stays empty until
        // the next successful run.
        AdverDao.clearAd();
        Map<Object,Object>map=new HashMap<>();
        map.put("EN_NAME","app_splash_screen_page");
        RequestBody requestBody= RequestUtil.getRequestBody(context,map);
        NetworkService api = NetworkClient.getInstance().create(NetworkService.class, NetworkConstant.getBaseUrl(context)+"/");
        // Both subscribeOn and observeOn use the IO scheduler, so decoding, file writes and
        // database inserts all run off the main thread.
        api.getSplashAdInfo(requestBody,NetworkConstant.getToken(context))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<SplashAdResponse, List<SplashAdBean>>() {
                    @Override
                    public List<SplashAdBean> apply(SplashAdResponse splashAdResponse) throws Exception {
                        // Any exception thrown here, such as a missing body, ends the chain in the
                        // error consumer.
                        return splashAdResponse.getBODY().getLIST();
                    }
                })
                .flatMap(new Function<List<SplashAdBean>, ObservableSource<SplashAdBean>>() {
                    @Override
                    public ObservableSource<SplashAdBean> apply(List<SplashAdBean> splashAdBeans) throws Exception {
                        // An empty list gives an empty array, so fromArray completes straight away
                        // and no download or insert happens.
                        SplashAdBean[] adArr = new SplashAdBean[splashAdBeans.size()];
                        adArr = splashAdBeans.toArray(adArr);
                        return Observable.fromArray(adArr);
                    }
                })
                .doOnNext(new Consumer<SplashAdBean>() {
                    @Override
                    public void accept(SplashAdBean splashAdBean) throws Exception {
                        adBean = splashAdBean;
                    }
                })
                .flatMap(new Function<SplashAdBean, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(SplashAdBean splashAdBean) throws Exception {
                        // Downloads the image from the bean's remote URL, before the subscriber
                        // overwrites PIC_URL with the local path.
                        return api.downloadAdImg(splashAdBean.getPIC_URL());
                    }
                })
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // The stored bean points at the local file; when decoding or writing
                        // fails, the returned empty path is stored instead.
                        adBean.setPIC_URL(writeResponseBodyToDisk(context,responseBody,adBean.getPIC_URL()));
                        AdverDao.insertAd(adBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, and the table emptied at the start of the method
                        // stays empty.
                        Log.d(TAG,"闪屏页广告请求失败");
                    }
                });
    }


    /**
     * 将下载的图片保存到缓存目录，返回本地路径，失败时返回空串
     */
    public static String writeResponseBodyToDisk(Context ctx,ResponseBody body, String url) {
        String pic = "";
        try {
            InputStream is = body.byteStream();
            // The whole stream is decoded into memory; data that is not an image gives null, and
            // in that case no file is written.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            if(bitmap != null){
                // Uses the last path segment as the file name, e.g. ".../img/ad1.png" gives
                // "ad1.png", so two ads with the same last segment share one file.
                String fileName = url.substring(url.lastIndexOf("/")+1);
                File file = new File(getAdCacheDir(ctx),fileName);
                saveBitmap(file.getAbsolutePath(),bitmap);
                pic = file.getAbsolutePath();
            }
        } catch (IOException e) {
        }
        return pic;
    }
    public static File getAdCacheDir(Context context) {
        // Created on demand under the public external storage root, not in app-private storage.
        File dir = new File(Environment.getExternalStorageDirectory(),AD_CACHE_DIR);
        if (!dir.exists()){
            dir.mkdirs();
        }
        PalLog.i(TAG, "MainApp getAdCacheDir:" + dir.getAbsolutePath());
        return dir;
    }

    /**
     * 保存图片
     */
    public static int saveBitmap(String filepath, Bitmap bitmap) {
        File file = new File(filepath);
        try {
            file.createNewFile();// 创建文件  
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // Always encoded as JPEG at quality 100, whatever the original format or file
                // extension.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG,"保存图片时出错");
        }
        // Returns 0 in every case; write failures are visible only in the log.
        return 0;
    }

    /**获取SD卡路径*/
    public static String getSDPath(){
        // External storage counts as available only in the MEDIA_MOUNTED state; any other state
        // gives an empty string.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if(sdCardExist) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return "";
    }

    public static boolean isAdImgExist(String imgFileName) {
        // Takes a full file path, such as the local path stored in PIC_URL, not a bare file name.
        File adsFile = new File(imgFileName);
        return adsFile.exists();
    }
    /**
     * 删除缓存的广告图片
     */
    public static void deleteCachedAdImg(Context context,SplashAdBean adBean){
        // Expects PIC_URL to already hold the local path written by getAdFromServer.
        File imgFile = new File(adBean.getPIC_URL());
        if(imgFile.exists()){
            imgFile.delete();
        }
    }
    public static void deleteCachedAdImg(Context context,File imgFile){
        if(imgFile.exists()){
            imgFile.delete();
        }
    }
}
