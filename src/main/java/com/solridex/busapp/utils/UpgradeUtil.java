/*
 * Asks the server whether a newer app version exists and reacts on the main thread. It can show a
 * progress dialog while waiting, an UpgradeDialog listing the release notes when NEED_UPDATE is 1,
 * or a one-second "already latest" message when the check was started with hasPdialog. When
 * UPDATE_WAY is 1, both buttons of the upgrade dialog end the process, so the update is forced. An
 * optional Cordova callback receives a success string on the no-update path, on the network-error
 * path, and on any click in the upgrade dialog. It is not called when the response message is
 * something other than "succeed".
 */
package com.solridex.busapp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cn.easysw.app.network.NetworkClient;
import cn.easysw.app.network.NetworkConstant;
import cn.easysw.app.network.NetworkService;
import cn.easysw.app.network.RequestUtil;

import com.solridex.busapp.R;
import com.solridex.busapp.activity.MainSetting;
import com.solridex.busapp.bean.AppUpgradeMsgBean;
import com.solridex.busapp.view.UpgradeDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.apache.cordova.CallbackContext;

/**
 * 升级工具类
 */
public class UpgradeUtil {

    public static void checkUpgrade(final Context context,boolean hasPdialog,final CallbackContext cCtx) {
        Map<Object,Object> map = new HashMap<>();
        map.put("VERSION",getVersion(context));
        map.put("MOBILE_MODEL",1);
        RequestBody requestBody = RequestUtil.getRequestBody(context,map);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.warning_dialog);
        // Created in every case so that every callback can dismiss it, even when it was never
        // shown.
        final AlertDialog pDialog = builder.create();
        if(hasPdialog){
            pDialog.setMessage("正在获取最新版本信息...");
            pDialog.show();
        }
        NetworkService api = NetworkClient.getInstance().create(NetworkService.class, NetworkConstant.getBaseUrl(context)+"/");
        // Results are observed on the main thread, which the dialogs and the Handler instances
        // created in the callbacks rely on.
        api.checkAppUpgrade(requestBody, NetworkConstant.getToken(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AppUpgradeMsgBean>(){
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(final AppUpgradeMsgBean value) {
                        // Any message other than exactly "succeed" just closes the progress dialog
                        // without telling the caller.
                        if (!value.getRSPMSG().equals("succeed")) {
                            pDialog.dismiss();
                        } else {
                            if (value.getBODY().getNEED_UPDATE() == 1) {
                                //如果有新版本的话
                                final UpgradeDialog dialog = new UpgradeDialog(context);
                                pDialog.dismiss();
                                dialog.show();
                                // The release notes are split on CR LF pairs, e.g. "Fix A\r\nFix
                                // B" becomes two lines.
                                dialog.setData(value.getBODY().getNOTICE().split("\\r\\n"));//添加新版本介绍
                                dialog.setOnCenterItemClickListener(new UpgradeDialog.OnCenterItemClickListener() {
                                    @Override
                                    public void OnCenterItemClick(UpgradeDialog dialog, View view) {
                                        // Reported before the switch, so any click in the dialog,
                                        // including an unrecognised view id, completes the
                                        // callback.
                                        if(cCtx != null){
                                            cCtx.success("check upgrade finished");
                                        }
                                        switch (view.getId()) {
                                            case R.id.btn_update:
                                                // Opens the download URL in an external viewer; on a
                                                // forced update the process is then killed.
                                                Uri uri = Uri.parse(value.getBODY().getJUMP_URL());
                                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                context.startActivity(it);
                                                if(value.getBODY().getUPDATE_WAY() == 1) {//如果是强制更新的话
                                                    closeApp(context);
                                                }
                                                break;
                                            case R.id.upgrade_cancel_btn:
                                                if(value.getBODY().getUPDATE_WAY() == 1) {//如果是强制更新的话
                                                    // The same "checkupgrade" key is removed on the
                                                    // network-error path.
                                                    MainSetting.removeKey(context,"checkupgrade");
                                                    closeApp(context);
                                                }else {
                                                    dialog.dismiss();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }else {
                                //更新回调 无更新提示
                                if(cCtx != null){
                                    cCtx.success("check upgrade finished-->no upgrade");
                                }
                                if(hasPdialog){//如果是主动检测更新的话
                                    // A second dialog from the same builder and style, closed
                                    // automatically after 1000 ms.
                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.setMessage("已是最新版本");
                                    alertDialog.show();
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            alertDialog.dismiss();
                                        }
                                    },1000);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //更新回调 网络异常错误
                        if(cCtx != null){
                            cCtx.success("check upgrade finished-->net work error");
                        }
                        MainSetting.removeKey(context,"checkupgrade");
                        // Reuses the progress dialog for the failure text, so the text is visible
                        // only when the dialog was shown.
                        pDialog.setMessage("获取版本信息失败");
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.dismiss();
                            }
                        },1000);
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext; on the paths that already dismissed the dialog, this
                        // is a second dismiss.
                        pDialog.dismiss();
                    }
                });

    }
    /**
     * A silent check: no progress dialog, no "already latest" message, and no callback.
     */
    public static void checkUpgrade(final Context context) {
        checkUpgrade(context,false,null);
    }
    /**
     * 获取应用版本号的方法
     */
    public static String getVersion(Context activity) {
        Map<String, String> xml = new HashMap<String, String>();
        String version = "";
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            // Returns the versionName; if the package lookup fails the empty string set above is
            // returned.
            version = info.versionName;
            int versionCode = info.versionCode;
            xml.put("version", version);
            xml.put("build", String.valueOf(versionCode));
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * 关闭app
     */
    public static void closeApp(Context activity) {
        // Kills the app's own process; System.exit runs only if the process is still alive.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
