/*
 * Launch screen that either sends a user whose app version has changed to NewGuideActivity, or
 * picks a splash ad and then leads to MainActivity. onCreate compares the installed version name
 * with the stored one. When they match, initData reads today's ads from AdverDao and shows a
 * random cached image, or requests a network ad through NativeAdUtil when none remain. Separately,
 * onResume queues two one-second handler steps, and at the second step AD_IS_FINISHED decides
 * whether the ad, its tag and the CountDownView appear or MainActivity opens at once. The skip
 * button, the end of the countdown and a tap on a linked ad all open MainActivity and finish this
 * screen.
 */
package com.solridex.busapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.easysw.utils.StringUtils;

import com.solridex.busapp.R;
import com.solridex.busapp.bean.SplashAdBean;
import com.solridex.busapp.db.AdverDao;
import com.solridex.busapp.utils.AdverUtil;
import com.solridex.busapp.view.CountDownView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iBookStar.views.NativeAdUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import qiu.niorgai.StatusBarCompat;

/**
 * 启动屏页面
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener, CountDownView.CountDownTimerListener
{
    /**
     * Posted one second after showYmAd gets no ad item, and goes straight to MainActivity.
     */
    private static final int INIT_WITHOUT_ADSKIP_EVENT = 100;
    /**
     * MSG_WAIT_FOR_AD and MSG_SHOW_AD_OR_MAIN are two chained steps: onResume posts the first, and
     * handling it posts the second, so the ad decision falls about two seconds after resume.
     */
    private static final int MSG_WAIT_FOR_AD = 102;
    private static final int MSG_SHOW_AD_OR_MAIN = 103;
    private static final String TAG = "SplashActivity";
    private SimpleDraweeView adImg;
    private CountDownView skipBtn;
    private boolean isFirstOpen = false;
    private String adId;
    private TextView adTag;
    /**
     * Slot id handed to NativeAdUtil.requestAd when no local ad is valid today.
     */
    private static final String YM_AD_ID = "YOUR_AD_ID";
    /**
     * True when the shown ad came from the local table and false for a NativeAdUtil ad; onClick
     * uses it to pick the extra key. Because it is static, it keeps its last value across
     * instances in the same process.
     */
    private static boolean AD_ORIGIN = true;
    /**
     * Only ever set to true, once an ad image has been handed to adImg; the MSG_SHOW_AD_OR_MAIN step
     * reads it to choose between showing the ad and leaving. Each instance starts with false.
     */
    private boolean AD_IS_FINISHED = false;

    /**
     * Handles all three timed steps; onDestroy clears its queue and nulls it so that no step fires
     * after the screen is gone.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case INIT_WITHOUT_ADSKIP_EVENT:
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case MSG_WAIT_FOR_AD:
                    scheduleShowAdOrMain();
                    break;

                case MSG_SHOW_AD_OR_MAIN:
                    // The ad is shown only if an image was set within about two seconds of resume;
                    // a network ad that arrives later is never shown, because this screen has
                    // already left.
                    if (AD_IS_FINISHED)
                    {
                        adImg.setVisibility(View.VISIBLE);
                        skipBtn.setVisibility(View.VISIBLE);
                        adTag.setVisibility(View.VISIBLE);
                        // When the countdown ends it calls onFinishCount, which opens
                        // MainActivity.
                        skipBtn.start();
                        // The image click listener is attached only here, so taps before the ad is
                        // revealed do nothing.
                        adImg.setOnClickListener(SplashActivity.this);
                    }
                    else
                    {
                        jumpToMain();
                        finish();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        StatusBarCompat.translucentStatusBar(this, true);
        setContentView(R.layout.activity_welcome);
        String cu_appVersion = getVersionName();
        String old_appVersion = MainSetting.getAppVersion(SplashActivity.this);
        // If getVersionName fails it returns an empty string, which counts as a mismatch unless
        // the stored name is also empty.
        if (!cu_appVersion.equals(old_appVersion))
        {
            // The new version is stored before the guide opens, so the guide appears once per
            // version change.
            MainSetting.setAppVersion(SplashActivity.this, cu_appVersion);
            Intent intent = new Intent();
            intent.setClass(this, NewGuideActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            // initView must run before initData, because the ad callbacks write to adImg and
            // onResume reads skipBtn.
            initView();
            initData();
        }
    }

    private void initData()
    {
        readAllRecords(this).subscribe(new Consumer<List<SplashAdBean>>()
        {
            @Override
            public void accept(List<SplashAdBean> splashAdBeans) throws Exception
            {
                // With several valid ads, each has the same chance; for example, with three ads
                // each is picked one time in three.
                if (splashAdBeans.size() > 1)
                {
                    Random rand = new Random();
                    int i = rand.nextInt(splashAdBeans.size());
                    SplashAdBean adBean = splashAdBeans.get(i);
                    showLocalImage(adBean);
                }
                else if (splashAdBeans.size() == 1)
                {
                    SplashAdBean adBean = splashAdBeans.get(0);
                    showLocalImage(adBean);
                }
                else
                {
                    // No local ad is valid today, so AD_ORIGIN is cleared for onClick before the
                    // network ad is requested.
                    AD_ORIGIN = false;
                    showYmAd();
                }
            }
        });

    }


    /**
     * Emits the ads valid today exactly once, without onComplete; the database read and deletes
     * run on the subscribing thread, before onResume's refresh clears the table, and the list
     * arrives on the main thread.
     */
    public Observable<List<SplashAdBean>> readAllRecords(final Context context)
    {
        return Observable.create(new ObservableOnSubscribe<List<SplashAdBean>>()
        {
            @Override
            public void subscribe(ObservableEmitter<List<SplashAdBean>> emitter) throws Exception
            {
                List<SplashAdBean> result = AdverDao.getAdverList();
                // 过滤已过期的和还未到开始时间的
                Iterator<SplashAdBean> it = result.iterator();
                while (it.hasNext())
                {
                    SplashAdBean adBean = it.next();
                    // Expired ads lose their cached image and their database row. Ads that have
                    // not started yet are only dropped from this list and stay stored for later
                    // days.
                    if (isDeadline(adBean))
                    {
                        it.remove();
                        AdverUtil.deleteCachedAdImg(context, adBean);
                        AdverDao.deleteAd(adBean);
                    }
                    else if (!isInline(adBean))
                    {
                        it.remove();
                    }
                }
                emitter.onNext(result);
            }
        })
                .observeOn(AndroidSchedulers.mainThread());
    }


    private void initView()
    {
        adImg = findViewById(R.id.splash_ad_img);
        skipBtn = findViewById(R.id.splash_skip_btn);
        adTag = findViewById(R.id.tv_ad_tag);
        skipBtn.setOnClickListener(this);
        skipBtn.setCountDownTimerListener(this);
    }


    /**
     * AD_IS_FINISHED is set only when the cached file exists; otherwise nothing is shown and the
     * decision step opens MainActivity. The tag is set only for a non-empty PIC_GOTO, which
     * onClick needs before it will act on a tap.
     */
    private void showLocalImage(SplashAdBean adBean)
    {
        String picUrl = adBean.getPIC_URL();
        String gotoUrl = adBean.getPIC_GOTO();
        if (AdverUtil.isAdImgExist(picUrl))
        {
            File adsFile = new File(picUrl);
            adImg.setImageURI("file:///" + adsFile);
            AD_IS_FINISHED = true;
            AD_ORIGIN = true;
            if (!gotoUrl.isEmpty())
            {
                adImg.setTag(gotoUrl);
            }
        }
    }

    private void showYmAd()
    {
        NativeAdUtil.getsInstance().requestAd(YM_AD_ID,
                new NativeAdUtil.MNativeAdListener()
                {
                    @Override
                    public void onComplete(NativeAdUtil.MNativeAdItem mNativeAdItem)
                    {
                        if (mNativeAdItem != null)
                        {
                            // adId is kept so that onDestroy can release this ad.
                            adId = mNativeAdItem.getAdId();
                            NativeAdUtil.getsInstance().show(mNativeAdItem.getAdId());
                            // Here the tag is the ad id rather than a link, and onClick passes it
                            // under the gotoad extra.
                            adImg.setTag(mNativeAdItem.getAdId());
                            adImg.setImageURI(mNativeAdItem.getAdPic());
                            AD_IS_FINISHED = true;
                        }
                        else
                        {
                            // The null check covers a callback that arrives after onDestroy has
                            // nulled the handler.
                            if (handler != null)
                                handler.sendEmptyMessageDelayed(INIT_WITHOUT_ADSKIP_EVENT, 1 * 1000);
                        }
                    }

                });
    }

    /**
     * 获取当前应用版本名
     *
     * @return
     */
    public String getVersionName()
    {
        // Returns the manifest versionName, or an empty string if the package lookup fails.
        PackageManager pm = getPackageManager();
        String version;
        try
        {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            version = "";
        }
        return version;
    }

    /**
     * 是否已经过期
     *
     * @param ad
     * @return
     */
    public boolean isDeadline(SplashAdBean ad)
    {
        // A missing or empty END_TIME means the ad never expires.
        boolean isDeadline = false;
        if (ad.getEND_TIME() == null || ad.getEND_TIME().isEmpty())
        {
            return false;
        }
        long deadLine = date2time(ad.getEND_TIME());
        long current = getCurrentDateMil();
        // Both values are local midnights, so an END_TIME of today is not past and the ad stays
        // valid through its whole last day. An END_TIME that fails to parse becomes 0 and always
        // counts as expired.
        if (current > deadLine)
        {
            isDeadline = true;
        }
        return isDeadline;
    }

    /**
     * 是否在有效时间内
     *
     * @return
     */
    public boolean isInline(SplashAdBean ad)
    {
        boolean isInLine = true;
        // A missing START_TIME means the ad has no start limit. A START_TIME that fails to parse
        // becomes 0 and so also counts as started.
        if (StringUtils.isEmpty(ad.getSTART_TIME()))
        {
            return true;
        }
        long start = date2time(ad.getSTART_TIME());
        long current = getCurrentDateMil();
        // A START_TIME of today equals the current midnight, so that ad already counts as in
        // range.
        if (current < start)
        {
            isInLine = false;
        }
        return isInLine;
    }

    /**
     * 获取当前日期毫秒数
     *
     * @return
     */
    public long getCurrentDateMil()
    {
        long time;
        // Formatting now as a day string and parsing it back truncates the time to local midnight
        // today, so the result compares with date2time day by day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String t = sdf.format(new Date());
        try
        {
            time = sdf.parse(t).getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            time = 0;
        }
        return time;
    }

    /**
     * 将日期转为毫秒数
     *
     * @param date
     * @return
     */
    public long date2time(String date)
    {
        long time;
        // Parses with the same pattern and default time zone as getCurrentDateMil, and returns 0
        // if parsing fails.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d;
        try
        {
            d = simpleDateFormat.parse(date);
            time = d.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            time = 0;
        }
        return time;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.splash_skip_btn:
                skipBtn.stop();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.splash_ad_img:
                Intent intent2 = new Intent();
                String gotourl = (String) v.getTag();
                // For an ad with no tag the tap is ignored and the countdown keeps running.
                if (gotourl == null || gotourl.isEmpty())
                {
                    return;
                }
                //这里可以把类的url作为参数传送
                skipBtn.stop();
                intent2.setClass(this, MainActivity.class);
                // Local ads pass their link under GOTO_URL; network ads pass their ad id under
                // gotoad.
                if (AD_ORIGIN)
                    intent2.putExtra("GOTO_URL", gotourl);
                else
                    intent2.putExtra("gotoad", gotourl);
                startActivity(intent2);
                finish();
                break;
        }
    }

    @Override
    public void onStartCount()
    {
    }

    @Override
    public void onFinishCount()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
        {
        }
        return false;
    }

    /**
     * Opens MainActivity without finishing this screen, so the caller must call finish.
     */
    private void jumpToMain()
    {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume: starts the server ad fetch and, unless the steps are pending or the
        // countdown shows, arms the first of the two 1 s steps.
        AdverUtil.getAdFromServer(this);
        if (!handler.hasMessages(MSG_WAIT_FOR_AD) && !handler.hasMessages(MSG_SHOW_AD_OR_MAIN)
                && skipBtn.getVisibility() != View.VISIBLE)
            handler.sendEmptyMessageDelayed(MSG_WAIT_FOR_AD, 1000);
    }

    @Override
    protected void onDestroy()
    {
        if (handler != null)
        {
            // Removing every pending message stops a delayed step from opening MainActivity after
            // this screen is gone.
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(MSG_WAIT_FOR_AD);
            handler = null;
        }
        super.onDestroy();

        // Releases the network ad whose id showYmAd stored, if one was received.
        if (!StringUtils.isEmpty(adId))
            NativeAdUtil.getsInstance().release(adId);
    }

    private void scheduleShowAdOrMain()
    {
        handler.sendEmptyMessageDelayed(MSG_SHOW_AD_OR_MAIN, 1 * 1000);
    }
}
