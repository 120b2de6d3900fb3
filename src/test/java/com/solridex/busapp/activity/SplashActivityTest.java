/*
 * Drives the splash screen under Robolectric through its paths: a first open of a version that
 * leads to the guide, a later open that shows a cached ad with a skip countdown, taps on the ad or
 * on skip, and removal of expired ads. Each test seeds the ad table through AdverDao and writes
 * small JPEGs into the ad cache directory. It then moves the paused main looper's clock with idle
 * to reach delays and the end of the countdown. Ad dates are whole days relative to today,
 * formatted yyyy-MM-dd.
 */
package com.solridex.busapp.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.easysw.app.network.NetworkConstant;

import com.solridex.busapp.R;
import com.solridex.busapp.bean.SplashAdBean;
import com.solridex.busapp.db.AdverDao;
import com.solridex.busapp.db.DbHelper;
import com.solridex.busapp.utils.AdverUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        // Robolectric gives each test a new application but keeps static fields.
        ReflectionHelpers.setStaticField(DbHelper.class, "mDBHelper", null);
        // AdverDao holds its own helper reference, so it is repointed after DbHelper is cleared;
        // otherwise it would keep the previous test's database.
        ReflectionHelpers.setStaticField(AdverDao.class, "myDBHelper", DbHelper.getInstance(app));
        // The refresh on resume finds no server.
        app.getSharedPreferences(NetworkConstant.PREFS, 0).edit()
                .putString(NetworkConstant.KEY_BASE_URL, "http://127.0.0.1:1").commit();
    }

    @Test
    public void firstOpenOfAVersionStoresItAndShowsTheGuide()
    {
        // Only create runs. With no stored version, the activity finishes at once, starts the
        // guide and stores the app version.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        assertTrue(splash.get().isFinishing());
        assertEquals(NewGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Later opens compare against this stored version; openWithAd sets it beforehand to skip
        // the guide.
        assertEquals("1.0.0", MainSetting.getAppVersion(app));

        NewGuideActivity guide = Robolectric.buildActivity(NewGuideActivity.class).setup().get();
        // The guide's enter button starts main and closes the guide.
        guide.findViewById(R.id.guide_enter_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void countdownEndLeavesForMain() throws Exception
    {
        SplashActivity splash = openWithAd("http://example.com/ad");
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_ad_img).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_ad_tag).getVisibility());
        TextView skip = splash.findViewById(R.id.splash_skip_btn);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Right after the ad shows, the skip label reads the countdown at 3 and nothing has been
        // started yet.
        assertEquals("跳过 3", skip.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Advancing 3000 ms runs the countdown out; the ad was not tapped, so the Intent carries
        // no GOTO_URL.
        idle(3000);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(main.getStringExtra("GOTO_URL"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipLeavesForMainOnce() throws Exception
    {
        SplashActivity splash = openWithAd("http://example.com/ad");
        splash.findViewById(R.id.splash_skip_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A further 5000 ms must start nothing, which shows that the countdown's own exit does not
        // fire a second time after skip.
        idle(5000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterOpenWhoseAdPictureIsGoneGoesToMain() throws Exception
    {
        openWithAd("http://example.com/ad").findViewById(R.id.splash_skip_btn).performClick();
        // The first open only gets past an ad display; its Intent is drained so that the next
        // assertion sees only the second open.
        shadowOf(app).getNextStartedActivity();
        // Ad 8 runs from today to today but points at a file that is never written, so it is valid
        // by date and has no picture.
        AdverDao.insertAd(ad("8", new File(AdverUtil.getAdCacheDir(app), "gone.jpg").getPath(), "", day(0), day(0)));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This is the same 2000 ms wait that shows an ad in openWithAd; here main is started
        // instead.
        idle(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tapOnAdOpensItsLinkThroughMain() throws Exception
    {
        // An earlier open of this process had no local ad.
        ReflectionHelpers.setStaticField(SplashActivity.class, "AD_ORIGIN", false);
        // With AD_ORIGIN false, the tap is expected to go through MainActivity with the link in
        // GOTO_URL instead of opening the link itself.
        SplashActivity splash = openWithAd("http://example.com/ad");
        splash.findViewById(R.id.splash_ad_img).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("http://example.com/ad", main.getStringExtra("GOTO_URL"));

        // Building MainActivity from that Intent checks the second step, an ACTION_VIEW on the
        // same link.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/ad", view.getDataString());
    }

    @Test
    public void tapOnAdWithoutLinkIsIgnored() throws Exception
    {
        // With an empty link the ad tap does nothing, and the countdown still ends in main after
        // 3000 ms.
        SplashActivity splash = openWithAd("");
        splash.findViewById(R.id.splash_ad_img).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        idle(3000);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openWithoutValidAdDropsExpiredKeepsFutureAndGoesToMain() throws Exception
    {
        MainSetting.setAppVersion(app, "1.0.0");
        File expiredPic = picture("expired.jpg");
        File futurePic = picture("future.jpg");
        // Ad 1 ended yesterday (day(-10) to day(-1)) and ad 2 starts tomorrow (day(1) to day(10)),
        // so neither is valid today.
        AdverDao.insertAd(ad("1", expiredPic.getPath(), "http://example.com/1", day(-10), day(-1)));
        AdverDao.insertAd(ad("2", futurePic.getPath(), "http://example.com/2", day(1), day(10)));

        // Only create runs, so the cleanup is checked before onResume's refresh touches the table:
        // the expired row and its picture go, and the future row and its file stay.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        assertEquals(1, AdverDao.getAdverList().size());
        assertEquals("2", AdverDao.getAdverList().get(0).getAD_ID());
        assertFalse(expiredPic.exists());
        assertTrue(futurePic.exists());

        // With no ad valid today, 1000 ms is enough to reach main, and the ad image stays
        // INVISIBLE.
        splash.start().resume().visible();
        idle(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertEquals(View.INVISIBLE, splash.get().findViewById(R.id.splash_ad_img).getVisibility());
    }

    @Test
    public void adDatesCountWholeDays()
    {
        // The activity is only built, not created, because isDeadline and isInline are called
        // directly.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // Worked cases: an end of today is not past, yesterday is past, an empty end counts as not
        // past and an unparsable end as past. A start of today has begun, tomorrow has not, and an
        // empty start counts as begun.
        assertFalse(splash.isDeadline(ad("1", "", "", null, day(0))));
        assertTrue(splash.isDeadline(ad("1", "", "", null, day(-1))));
        assertFalse(splash.isDeadline(ad("1", "", "", null, "")));
        assertTrue(splash.isDeadline(ad("1", "", "", null, "not a date")));
        assertTrue(splash.isInline(ad("1", "", "", day(0), null)));
        assertFalse(splash.isInline(ad("1", "", "", day(1), null)));
        assertTrue(splash.isInline(ad("1", "", "", "", null)));
    }

    /**
     * A later open with one valid cached ad, run until the ad shows (about 2 s after resume).
     */
    private SplashActivity openWithAd(String link) throws Exception
    {
        MainSetting.setAppVersion(app, "1.0.0");
        // Ad 7 runs from today to today with a real picture, so it is the one valid ad when the
        // activity opens.
        AdverDao.insertAd(ad("7", picture("ad.jpg").getPath(), link, day(0), day(0)));
        // Opened as Android does: onResume, whose refresh clears the table, follows onCreate at once.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2000);
        return splash;
    }

    private void idle(long millis)
    {
        // idleFor moves the paused looper's clock forward and runs each task that falls due within
        // that span, so no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private File picture(String name) throws Exception
    {
        File file = new File(AdverUtil.getAdCacheDir(app), name);
        // An 8 by 8 red bitmap written as JPEG gives the splash a file that exists and decodes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Public so that AdverUtilTest builds its rows the same way; NAME comes from id, so id 7 gives
     * "ad 7".
     */
    public static SplashAdBean ad(String id, String pic, String link, String start, String end)
    {
        SplashAdBean ad = new SplashAdBean();
        ad.setAD_ID(id);
        ad.setNAME("ad " + id);
        ad.setPIC_URL(pic);
        ad.setPIC_GOTO(link);
        ad.setSTART_TIME(start);
        ad.setEND_TIME(end);
        return ad;
    }

    private static String day(int offset)
    {
        // Calendar.add carries over month ends, so day(-1) on the first of a month gives the last
        // day of the month before; the default time zone decides which day is today.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
