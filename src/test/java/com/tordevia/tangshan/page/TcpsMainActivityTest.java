/*
 * Exercises the transit-card main screen under Robolectric. It covers the header and five tiles,
 * and the chain of permission requests that starts the certificate download. It also covers the
 * response to a network that is missing, lost and restored, NFC that is absent or off, tiles that
 * wait until online work is allowed, and a city list replacing stored cities. open starts the
 * activity with user and session extras. allow grants the last request by replaying Android's
 * permission result, so each allow moves the chain one step. The static AppState flags and the
 * CityDao singleton are reset before each test.
 */
package com.tordevia.tangshan.page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.solridex.busapp.Await;
import com.tordevia.tangshan.R;
import com.tordevia.tangshan.bean.GetSupportRechargeCityBean;
import com.tordevia.tangshan.db.CityDao;
import com.tordevia.tangshan.dialog.LoadingDialog;
import com.tordevia.tangshan.util.AppState;
import com.tordevia.tangshan.util.PageNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TcpsMainActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        // Robolectric gives each test a new application but keeps static fields.
        ReflectionHelpers.setStaticField(CityDao.class, "instance", null);
        AppState.IS_HAS_CERT = false;
        AppState.IS_CAN_ONLINEDO = false;
        // NFC is present by default; only nfcAbsentShowsTheRechargeDialog turns it off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @Test
    public void headerAndFiveTiles()
    {
        TcpsMainActivity activity = open();
        GridView gv = activity.findViewById(R.id.gv);
        // Tile order is fill, record, recharge, card collection, fill place, matched by the
        // drawable resource each icon was created from.
        int[] icons = {R.drawable.fill, R.drawable.record, R.drawable.recharge, R.drawable.card_collection, R.drawable.fill_place};
        assertEquals(5, gv.getAdapter().getCount());
        for (int i = 0; i < 5; i++)
        {
            ImageView icon = gv.getAdapter().getView(i, null, gv).findViewById(R.id.mimage);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // A tap on the word 返回 laid over iv_return reaches iv_return.
        View back = activity.findViewById(R.id.iv_return);
        int[] at = new int[2];
        back.getLocationInWindow(at);
        // The tap lands at the centre of iv_return in window coordinates and goes through
        // dispatchTouchEvent, so whichever view lies on top receives it, unlike performClick.
        float x = at[0] + back.getWidth() / 2f;
        float y = at[1] + back.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // A click from a touch is posted, so the looper is idled before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForThreePermissionsAndStartsTheCertificateStepOnPhoneState()
    {
        TcpsMainActivity activity = open();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id set here becomes AppState.imei once phone state is granted.
        shadowOf(tm).setDeviceId("860000000000001");
        List<Integer> codes = new ArrayList<>();
        for (int i = 0; i < 3; i++)
        {
            // The first grant answers the phone-state request; right after it, the loading dialog
            // of the certificate step is showing.
            codes.add(allow(activity));
            if (i == 0)
            {
                assertEquals("860000000000001", AppState.imei);
                assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }
        }
        // The three request codes come out in the order 7, 6, 9.
        assertEquals(Arrays.asList(7, 6, 9), codes);
    }

    @Test
    public void certificateStepGivesUpAfterFiveTries() throws Exception
    {
        TcpsMainActivity activity = open();
        // After a single grant, the certificate step keeps retrying until it gives up: the counter
        // reads 5, the dialog is closed and no certificate is recorded.
        allow(activity);
        Await.until(() -> "证书下载失败，请退出重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, (int) ReflectionHelpers.getField(activity, "getCertificate_RETRY_COUNT"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppState.IS_HAS_CERT);
    }

    @Test
    public void networkAbsentLostAndBack() throws Exception
    {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening shows the no-network alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        TcpsMainActivity activity = open();
        assertEquals("没有可用的网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Granting phone state while offline gives a toast instead of a download, and the loading
        // dialog is closed.
        allow(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有可用的网络，请检查！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A connectivity broadcast while still offline ends in the disconnected toast; Await keeps
        // the looper running until it appears.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until(() -> "网络已断开，请检查".equals(ShadowToast.getTextOfLatestToast()));

        // Once a connected Wi-Fi network is set, the next broadcast restarts the certificate step,
        // seen as the retry count rising above 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until(() -> (int) ReflectionHelpers.getField(activity, "getCertificate_RETRY_COUNT") > 0);
    }

    @Test
    public void nfcAbsentShowsTheRechargeDialog()
    {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        // Without the NFC feature, a tile tap shows an alert instead of opening a page.
        tapTile(open());
        assertEquals("本手机无NFC功能，不支持此功能", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void nfcOffShowsAToast()
    {
        open();
        shadowOf(Looper.getMainLooper()).idle();
        // Here the adapter reports disabled, so opening alone leads to the enable-NFC toast once
        // the looper runs.
        assertFalse(NfcAdapter.getDefaultAdapter(app).isEnabled());
        assertEquals("请在系统设置中先启用NFC功能！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tilesWaitForTheStartUpChain()
    {
        TcpsMainActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        // Before IS_CAN_ONLINEDO is set, a tap only adds a toast and starts nothing.
        int toasts = ShadowToast.shownToastCount();
        tapTile(activity);
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertNull(shadowOf(app).getNextStartedActivity());

        AppState.IS_CAN_ONLINEDO = true;
        // The test expects this one tap on tile 0 to start all five pages.
        tapTile(activity);
        List<String> started = new ArrayList<>();
        String from = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
        {
            // getNextStartedActivity hands back the most recent start first, so inserting at index
            // 0 rebuilds the start order; from keeps the EXTRA_FROM of the only intent that
            // carries one.
            started.add(0, intent.getComponent().getShortClassName());
            from = intent.hasExtra(PageNavigator.EXTRA_FROM) ? intent.getStringExtra(PageNavigator.EXTRA_FROM) : from;
        }
        assertEquals("Main", from);
        assertEquals(Arrays.asList("com.tordevia.tangshan.page.FillActivity", "com.tordevia.tangshan.page.RecordActivity",
                "com.tordevia.tangshan.page.RechargeActivity", "com.tordevia.tangshan.page.CardCollectionActivity",
                "com.tordevia.tangshan.page.FillPlaceActivity"), started);
        Activity fill = Robolectric.buildActivity(FillActivity.class).setup().get();
        // FillActivity's back button finishes it.
        fill.findViewById(R.id.iv_return).performClick();
        assertTrue(fill.isFinishing());
    }

    @Test
    public void cityListReplacesTheStoredCities() throws Exception
    {
        TcpsMainActivity activity = open();
        GetSupportRechargeCityBean old = new Gson().fromJson("{\"CITYS\":[{\"CITYNO\":\"0000\"}]}", GetSupportRechargeCityBean.class);
        // A stale city 0000 is stored first, so the count below shows it was replaced.
        CityDao.getInstance(app).insertCity(old.getCITYS().get(0));
        GetSupportRechargeCityBean bean = new Gson().fromJson("{\"RETCODE\":\"9000\",\"CITYS\":["
                + "{\"CITYNO\":\"0315\",\"SCITYCODE\":\"130200\",\"CNAME\":\"唐山\"},"
                + "{\"CITYNO\":\"0311\",\"SCITYCODE\":\"130100\",\"CNAME\":\"石家庄\"}]}", GetSupportRechargeCityBean.class);
        // Sending message 1012 with the city list as obj straight to the handler skips the network
        // request.
        activity.handler.sendMessage(Message.obtain(activity.handler, 1012, bean.getCITYS()));
        // Await polls until IS_CAN_ONLINEDO turns true after the list is stored.
        Await.until(() -> AppState.IS_CAN_ONLINEDO);

        // The first city of the list becomes the current one: CITYNO 0315 and SCITYCODE 130200.
        assertEquals("0315", AppState.cityNo);
        assertEquals("130200", AppState.scityNo);
        // The table is read directly with SQL. Ordered by cityno, 0311 comes first, and a count of
        // 2 shows 0000 was dropped.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(CityDao.DB_NAME).getPath(), null, 0);
        try (Cursor cursor = db.rawQuery("select cityno, cname from city order by cityno", null))
        {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("0311", cursor.getString(0));
            assertEquals("石家庄", cursor.getString(1));
        }

        // A success reply without a city list ends the wait.
        LoadingDialog loading = ReflectionHelpers.getField(activity, "loadingDialog");
        loading.show();
        // A null obj still closes the loading dialog.
        activity.handler.sendMessage(Message.obtain(activity.handler, 1012, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }

    private TcpsMainActivity open()
    {
        Intent intent = new Intent(app, TcpsMainActivity.class).putExtra("userId", "u1").putExtra("sessionId", "s1");
        // setup runs create through visible, and the first permission request is made along the
        // way.
        TcpsMainActivity activity = Robolectric.buildActivity(TcpsMainActivity.class, intent).setup().get();
        // The permission request's own screen.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private void tapTile(TcpsMainActivity activity)
    {
        GridView gv = activity.findViewById(R.id.gv);
        // performItemClick calls the grid's item listener for position 0 directly, without a
        // touch.
        gv.performItemClick(gv.getAdapter().getView(0, null, gv), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants the permission asked for last and answers the request as Android does; returns its code.
     */
    private int allow(Activity activity)
    {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The result uses the platform's extra names and a results array of zeros, zero being
        // PERMISSION_GRANTED for each permission.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]);
        // Dispatching under the requestPermissions result key makes the activity receive its
        // permission result as on a device.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
        return request.requestCode;
    }
}
