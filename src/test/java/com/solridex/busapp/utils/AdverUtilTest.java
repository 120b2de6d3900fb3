/*
 * Checks the ad cache refresh against a local HTTP server run as a python3 process. After a splash
 * resume, the table is replaced by the server's list, and each picture is saved in czxcache on
 * external storage starting with the JPEG marker. A body that is not a picture leaves its row with
 * an empty picture path, and inserting the same ad id twice keeps one row. serve starts the
 * process and points the base-URL preference at the address it prints, and tearDown kills the
 * process.
 */
package com.solridex.busapp.utils;

import android.app.Application;
import android.os.Environment;

import cn.easysw.app.network.NetworkConstant;

import com.solridex.busapp.Await;
import com.solridex.busapp.activity.MainSetting;
import com.solridex.busapp.activity.SplashActivity;
import com.solridex.busapp.activity.SplashActivityTest;
import com.solridex.busapp.bean.SplashAdBean;
import com.solridex.busapp.db.AdverDao;
import com.solridex.busapp.db.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AdverUtilTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Process server;

    @Before
    public void setUp()
    {
        ReflectionHelpers.setStaticField(DbHelper.class, "mDBHelper", null);
        // AdverDao keeps its own helper, so it is repointed at the DbHelper created for this
        // test's application.
        ReflectionHelpers.setStaticField(AdverDao.class, "myDBHelper", DbHelper.getInstance(app));
    }

    @After
    public void tearDown()
    {
        // server stays null in tests that never call serve.
        if (server != null)
        {
            server.destroy();
        }
    }

    @Test
    public void splashResumeRefreshesTheCacheFromTheServer() throws Exception
    {
        serve("stubs/adserver/sample");
        // Row 99 is not in the server's list, so waiting for exactly two rows shows the table is
        // replaced, not appended to.
        AdverDao.insertAd(SplashActivityTest.ad("99", "", "", null, null));
        MainSetting.setAppVersion(app, "1.0.0");
        Robolectric.buildActivity(SplashActivity.class).setup();

        // Await keeps the main looper running while it polls for the refreshed rows.
        Await.until(() -> AdverDao.getAdverList().size() == 2);
        File cache = new File(Environment.getExternalStorageDirectory(), "czxcache");
        List<SplashAdBean> ads = AdverDao.getAdverList();
        assertEquals("1", ads.get(0).getAD_ID());
        assertEquals(new File(cache, "ad_red.png").getPath(), ads.get(0).getPIC_URL());
        assertEquals("https://example.com/red", ads.get(0).getPIC_GOTO());
        assertEquals(new File(cache, "ad_blue.png").getPath(), ads.get(1).getPIC_URL());
        for (SplashAdBean ad : ads)
        {
            byte[] head = new byte[2];
            // Only the first two bytes are compared; FF D8 opens every JPEG, so the pictures are
            // stored as JPEG whatever extension they are served with.
            System.arraycopy(Files.readAllBytes(new File(ad.getPIC_URL()).toPath()), 0, head, 0, 2);
            assertArrayEquals("JPEG", new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        }
    }

    @Test
    public void aBodyThatIsNoPictureIsStoredWithoutPicture() throws Exception
    {
        // The list sits under app_splash_screen_page.LIST; here AD_ID is a JSON number, while the
        // bean reads it back as text.
        Files.write(folder.newFile("ads.json").toPath(), ("{\"app_splash_screen_page\": {\"LIST\": [{\"AD_ID\": 5,"
                + " \"PIC_URL\": \"bad.png\", \"PIC_GOTO\": \"\"}]}}").getBytes(StandardCharsets.UTF_8));
        Files.write(folder.newFile("bad.png").toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        serve(folder.getRoot().getPath());
        // The refresh is called directly, without opening the splash activity.
        AdverUtil.getAdFromServer(app);

        Await.until(() -> AdverDao.getAdverList().size() == 1);
        assertEquals("", AdverDao.getAdverList().get(0).getPIC_URL());
        assertFalse(new File(AdverUtil.getAdCacheDir(app), "bad.png").exists());
    }

    @Test
    public void theTableKeepsOneRowPerAdId()
    {
        SplashAdBean first = SplashActivityTest.ad("3", "", "", null, null);
        AdverDao.insertAd(first);
        first.setNAME("renamed");
        // A second insert with the same AD_ID updates the row in place, so the count stays 1 and
        // the newer NAME wins.
        AdverDao.insertAd(first);
        List<SplashAdBean> ads = AdverDao.getAdverList();
        assertEquals(1, ads.size());
        assertEquals("renamed", ads.get(0).getNAME());
    }

    /**
     * Starts the server stand-in on a free port of 127.0.0.1 and points the app's setting at it.
     */
    private void serve(String dir) throws Exception
    {
        // Port 0 lets the script pick a free port. The relative script path needs the project root
        // as the working directory.
        server = new ProcessBuilder("python3", "stubs/adserver/adserver.py", dir, "0").start();
        // readLine blocks until the script prints its first line, which must contain the address
        // starting at http; a null line would throw at substring.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        app.getSharedPreferences(NetworkConstant.PREFS, 0).edit()
                .putString(NetworkConstant.KEY_BASE_URL, line.substring(line.indexOf("http"))).commit();
    }
}
