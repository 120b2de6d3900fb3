/*
 * Runs the app's main menu and a chained startup handshake before any online action is allowed.
 * Once the phone-state permission is granted, background threads load a certificate key, get the
 * server time, fetch an RSA key string, exchange a key, log in with signed device details, then
 * fetch supported cities and the amount-limit list. Each worker reports a numeric code to the
 * main-thread handler, which moves to the next step, retries until that step's counter reaches 5,
 * or hides the loading dialog and shows a toast. Progress is shared through AppState statics plus
 * this activity's pending flags and counters. A connectivity receiver restarts the chain from the
 * first unfinished stage, and onResume/onPause switch NFC foreground dispatch on and off.
 */
package com.tordevia.tangshan.page;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.ListenerWrapper;
import com.tordevia.tangshan.R;
import com.tordevia.tangshan.base.BaseNfcActivity;
import com.tordevia.tangshan.bean.GetPubkeyBean;
import com.tordevia.tangshan.bean.GetServerTimeBean;
import com.tordevia.tangshan.bean.GetSupportRechargeCityBean;
import com.tordevia.tangshan.bean.GetTKeyBean;
import com.tordevia.tangshan.bean.LoginBean;
import com.tordevia.tangshan.bean.getSupportMoneysBean;
import com.tordevia.tangshan.db.CityDao;
import com.tordevia.tangshan.dialog.LoadingDialog;
import com.tordevia.tangshan.network.ApiClient;
import com.tordevia.tangshan.network.ServerConfig;
import com.tordevia.tangshan.util.AppDes;
import com.tordevia.tangshan.util.AppState;
import com.tordevia.tangshan.util.GsonUtil;
import com.tordevia.tangshan.util.NetworkUtil;
import com.tordevia.tangshan.util.PageNavigator;
import com.tordevia.tangshan.util.PrefsStore;
import com.tordevia.tangshan.util.RsaUtil;
import com.tordevia.tangshan.util.ToastUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TcpsMainActivity extends BaseNfcActivity {

	private GridView gv;
	private GridAdapter adapter;
	private LoadingDialog loadingDialog;
	private RSAPublicKey publicKey;
	private Context context;
	private ImageView ivReturn;
	
	private BroadcastReceiver receiver;
    private NfcAdapter nfcAdapter = null;
    private Tag detectedTag = null;
    private PendingIntent pendingIntent;
    private static IntentFilter[] intentFilters = null;
    private static String[][] techLists = null;
    /**
     * Stays true until the city list request returns 9000; the handler only re-requests cities
     * while this is true.
     */
    private boolean isPostCityList_PENDING = true;
    private boolean isPostLimitInfo_PENDING = true;
    /**
     * Set once the receiver sees the network drop; after that, each connectivity broadcast that
     * finds a network calls resumeAfterNetwork.
     */
    private boolean isNetWorkBreak = false;

    /**
     * Each counter is incremented at the start of an attempt and compared with 5 by the handler,
     * so the first call plus four retries make five attempts at most: attempt 5 fails with the
     * counter at 5, and 5 < 5 stops the retries.
     */
    private int getCertificate_RETRY_COUNT = 0;
    private int getPubkey_RETRY_COUNT = 0;
    private int getTkey_RETRY_COUNT = 0;
    private int getCityList_RETRY_COUNT = 0;
    private int getLimitInfo_RETRY_COUNT = 0;
    private String userId;

	/**
	 * 得到基带
	 */
	public static String getBasebandVersion() {
		// Returned unchanged when reflection fails, so callers get an empty string rather than an
		// exception.
		String version = "";
		try {
			// SystemProperties is a hidden platform class, so it is reached by reflection; "no
			// message" is what get returns when the property is unset.
			Class<?> cl = Class.forName("android.os.SystemProperties");
			Object invoker = cl.newInstance();
			Method m = cl.getMethod("get", String.class, String.class);
			Object result = m.invoke(invoker, "gsm.version.baseband", "no message");
			version = (String)result;
		} catch (Exception e) {
		}
		return version;

	}
	
	/**
	 * 得到linux内核版本
	 */
	public static String getKernelVersion() {
		// Concatenates every line of /proc/version with no separator, then returns the token after
		// the first "version ". For example, "Linux version 4.9.0 (build@host) ..." yields
		// "4.9.0".
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("cat /proc/version");
		} catch (IOException e) {
			e.printStackTrace();
		}
		InputStream in = process.getInputStream();
		InputStreamReader in1 = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(in1, 8 * 1024);
		String result = "";
		String line;
		try {
			while ((line = br.readLine()) != null) {
				result += line;
			}
			br.close();
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (result != "") {
				String Keyword = "version ";
				int index = result.indexOf(Keyword);
				// Skips past the keyword, then cuts at the next space. If no space follows,
				// substring(0, -1) throws IndexOutOfBoundsException, which is caught, and the
				// method returns an empty string.
				line = result.substring(index + Keyword.length());
				index = line.indexOf(" ");
				return line.substring(0, index);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getServerTime() {
		// Any network or parse failure leaves this empty, and fetchPubkey treats an empty time as
		// a failure (code 9001).
		String serverTime = "";
		try {
			long t = System.currentTimeMillis();
			JSONObject obj = new JSONObject();
			obj.put("IMEI" ,AppState.imei);
			obj.put("CALLTIME" , String.valueOf(t));
			// Removing every backslash undoes JSONObject's escaping of characters such as "/"
			// (written as "\/") before the body is posted; the same is done for every request
			// here.
			String server_str = ApiClient.post("", obj.toString().replace("\\", ""));
			GetServerTimeBean time_bean = GsonUtil.jsonToBean(server_str,GetServerTimeBean.class);
			serverTime = time_bean.getSERVERTIME();
		} catch (Exception e) {
			if (AppState.DEBUG) {
				System.out.println(e);
			}
		}
		return serverTime;
	}

	private void showLoading() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@SuppressLint("HardwareIds")
	private void readImei() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getDeviceId() != null) {
			AppState.imei = tm.getDeviceId();
		} else {
			AppState.imei = Settings.Secure
					.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		Log.e("0000", "IMEI==" + AppState.imei);
	}

	/*
	 * 网络重连后
	 */
	private void resumeAfterNetwork() {
		if (!AppState.IS_HAS_CERT) {
			fetchCertificate();
		} else if (!AppState.IS_HAS_RSAPUBKEY_FROMSERVER) {
			// 	 pubkey
			new Thread() {
				public void run() {
					fetchPubkey();
				}
			}.start();
		} else if (!AppState.isInit) {
			// 	 tkey
			new Thread() {
				public void run() {
					fetchTkey();
				}
			}.start();
		}
	}

	/**
	 * Registered in onCreate for CONNECTIVITY_CHANGE and unregistered in onDestroy.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isWork = NetworkUtil.isNetworkAvailable(context);
			if (isWork) {
				if (isNetWorkBreak) {
					resumeAfterNetwork();
				}

			} else {
				isNetWorkBreak = true;
				ToastUtil.show(context, "网络已断开，请检查");
			}
		}
	}
	
	/**
	 * 城市列表
	 */
	private void fetchCityList() {
		// Runs on a worker thread, started from handler cases 9000, 9997 or 1012.
		getCityList_RETRY_COUNT += 1;
		try {
			JSONObject obj = new JSONObject();
			obj.put("IMEI" ,AppState.imei);
			obj.put("ISIOS" , "0");
			obj.put("CALLTIME" , System.currentTimeMillis());
			// SIGN is computed over the fields already in obj, so it has to be added after all the
			// other fields and is not part of its own input.
			obj.put("SIGN" , AppDes.MD5(ApiClient.buildSignContent(obj, new String[]{})));
			String JSONString = ApiClient.post("", obj.toString().replace("\\", ""));
			GetSupportRechargeCityBean getSupportRechargeCityBean = GsonUtil.jsonToBean(JSONString, GetSupportRechargeCityBean.class);
			String RETCODE = getSupportRechargeCityBean.getRETCODE();
			String RETMSG = getSupportRechargeCityBean.getRETMSG();
			// 9000 hands the list to the handler as message 1012. A 9997 reply and any exception
			// both become message 9997, which the handler retries. Any other code shows RETMSG
			// through message 0.
			if ("9000".equals(RETCODE)) {
				isPostCityList_PENDING = false;
				List<GetSupportRechargeCityBean.CITYS> cityses = getSupportRechargeCityBean.getCITYS();
				Message msg = new Message();
				msg.obj = cityses;
				msg.what = 1012;
				handler.sendMessage(msg);
			} else if ("9997".equals(RETCODE)) {
				handler.sendEmptyMessage(9997);
			} else {
				Message errorMsg = new Message();
				errorMsg.what = 0;
				errorMsg.obj = RETMSG;
				handler.sendMessage(errorMsg);
			}
		} catch (Exception e) {
			if (AppState.DEBUG) {
				Log.e("", e.toString());
			}
			handler.sendEmptyMessage(9997);
		}
	}
	
	/**
	 * 限额信息
	 */
	private void fetchLimitInfo() {
		// Needs AppState.cityNo, which handler case 1012 sets from the first returned city.
		getLimitInfo_RETRY_COUNT += 1;
		try {
			JSONObject obj = new JSONObject();
			obj.put("IMEI" , AppState.imei);
			obj.put("CITYNO" , AppState.cityNo);
			obj.put("CALLTIME" , System.currentTimeMillis());
			obj.put("SIGN" , AppDes.MD5(ApiClient.buildSignContent(obj, new String[]{})));
			String JSONString = ApiClient.post("", obj.toString().replace("\\", ""));
			getSupportMoneysBean bean = GsonUtil.jsonToBean(JSONString, getSupportMoneysBean.class);
			String RETCODE = bean.getRETCODE();
			String RETMSG = bean.getRETMSG();
			if ("9000".equals(RETCODE)) {
				isPostLimitInfo_PENDING = false;
				String moneyLimit = bean.getLIMITINFO();
				// The limit string is comma separated, so "50,100,200" becomes three entries in
				// AppState.LIST, replacing any previous entries.
				String[] inputs = moneyLimit.split(",");
				int size = inputs.length;
				AppState.LIST.clear();
				for (int i = 0; i < size; i++) {
					AppState.LIST.add(inputs[i]);
				}
				handler.sendEmptyMessage(1025);
			} else if ("9997".equals(RETCODE)) {
				hideLoading();
			} else {
				AppState.LIST.clear();
				Message errorMsg = new Message();
				errorMsg.what = 0;
				errorMsg.obj = RETMSG;
				handler.sendMessage(errorMsg);
			}
		} catch (Exception e) {
			if (AppState.DEBUG) {
				Log.e("", e.toString());
			}
			// Exceptions become message 1026, which the handler retries silently while the limit
			// info is still pending.
			handler.sendEmptyMessage(1026);
		}
	}

	public PublicKey loadCertificate(String fileName) throws IOException,
			CertificateException {
		// Parses one X.509 certificate from the file and returns its public key; fetchCertificate
		// casts that key to RSAPublicKey.
		CertificateFactory cf = CertificateFactory.getInstance("");
		FileInputStream stream = new FileInputStream(fileName);
		X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
		if (AppState.DEBUG) {
			System.out.println(cert);
		}
		stream.close();
		return cert.getPublicKey();
	}

	/**
	 * 初始化post
	 */
	public void login() {
		// Runs on a worker thread started by fetchTkey once the key exchange succeeds. The
		// reported model joins manufacturer, model, display build, baseband and kernel with "/".
		try {
			String baseband = getBasebandVersion(); 
			String kernelversion = getKernelVersion();
			String phonemodel = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.DISPLAY + "/" + baseband + "/" + kernelversion;
			JSONObject obj = new JSONObject();
			// userId comes from the launching intent's "userId" extra.
			obj.put("USERID" , userId);
			obj.put("PHONEMODEL" , phonemodel);
			obj.put("IMEI" , AppState.imei);
			obj.put("CALLTIME" , System.currentTimeMillis());
			obj.put("SIGN" , AppDes.MD5(ApiClient.buildSignContent(obj, new String[]{})));
			String JSONString = ApiClient.post("", obj.toString().replace("\\", ""));
			LoginBean loginBean = GsonUtil.jsonToBean(JSONString, LoginBean.class);
			String RETCODE = loginBean.getRETCODE();
			String RETMSG = loginBean.getRETMSG();
			if ("9000".equals(RETCODE)) {
				String SIGN = loginBean.getSIGN();
				String USERID = loginBean.getUSERID();
				String TEMINALID = loginBean.getTEMINALID();
				String TESTOVERFLAG = loginBean.getTESTOVERFLAG();
				JSONObject obj2 = new JSONObject();
				obj2.put("USERID" , USERID);
				obj2.put("TEMINALID" , TEMINALID);
				obj2.put("TESTOVERFLAG" , TESTOVERFLAG);
				// Checks the reply by rebuilding the signature over the returned USERID, TEMINALID
				// and TESTOVERFLAG and comparing it case-insensitively with SIGN. Only a match
				// stores the ids and moves on to the city list (9000); a mismatch gives 5555.
				String vSign = AppDes.MD5(ApiClient.buildSignContent(obj2, new String[]{}));
				if (SIGN.equalsIgnoreCase(vSign)) {
					AppState.userId = USERID;
					AppState.terminalId = TEMINALID;
					PrefsStore.getInstance(context).saveTestOverFlag(TESTOVERFLAG);
					handler.sendEmptyMessage(9000);
				} else {
					handler.sendEmptyMessage(5555);
				}
			} else {
				Message errorMsg = new Message();
				errorMsg.what = 0;
				errorMsg.obj = RETMSG;
				handler.sendMessage(errorMsg);
			}
		} catch (Exception e) {
			if (AppState.DEBUG) {
				Log.e("登录捕获的异常", e.toString());
			}
			// 服务器应答超时
			handler.sendEmptyMessage(1008);
		}
	}

	public void fetchCertificate() {
		// Must be called on the main thread because it shows the dialog; the handler's retry uses
		// post for that reason. The loading dialog stays up until some later step hides it.
		showLoading();
		boolean isNetAvailable = NetworkUtil.isNetworkAvailable(context);
		if (isNetAvailable) {
			new Thread() {
				public void run() {
					getCertificate_RETRY_COUNT += 1;
					String isFromLocal = ServerConfig.getLocalFlag(context);
					// Only the local-file mode can succeed: any other flag value sends 1000
					// straight away, which the handler retries up to the limit.
					if ("yes".equals(isFromLocal)) {
						try {
							publicKey = (RSAPublicKey) loadCertificate(ServerConfig.getBasePath(context)
							+ "/download/tangshan.cer");
							// 公钥模量
							AppState.RSA_MODULUS = publicKey.getModulus();
							handler.sendEmptyMessage(999);
							if (AppState.DEBUG) {
								System.out.println("" + AppState.RSA_MODULUS);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(1000);
							if (AppState.DEBUG) {
								Log.e("下证书捕获的异常", e.toString());
								e.printStackTrace();
							}
						}
					} else {
						handler.sendEmptyMessage(1000);
					}
				}
			}.start();
		} else {
			// 没有网络
			hideLoading();
			ToastUtil.showWithDuration(context, "没有可用的网络，请检查！", Toast.LENGTH_LONG);
		}
	}

	/**
	 * pubkey
	 */
	public void fetchPubkey() {
		// Needs a non-empty server time. The IMEI and that time are joined with "|" and
		// 3DES-encrypted into PRIPARAM. Any failure, including an empty time or a non-9000 code,
		// becomes 9001 for the handler to retry.
		try {
			getPubkey_RETRY_COUNT += 1;
			String tmp = getServerTime();
			if (!"".equals(tmp)) {
				String priParam = ""+ AppState.imei + "|" + tmp + "";
				if(!"".equals(priParam)){
					priParam = AppDes.TripDESencrypt1("", priParam);
				}else{
					priParam = null;
				}
				JSONObject obj = new JSONObject();
				obj.put("IMEI" ,AppState.imei);
				obj.put("PRIPARAM" ,priParam);
				obj.put("CALLTIME" , System.currentTimeMillis());
				String JSONString = ApiClient.post("", obj.toString().replace("\\", ""));
				GetPubkeyBean pubkeyBean = GsonUtil.jsonToBean(JSONString,GetPubkeyBean.class);
				String pubkey = pubkeyBean.getPUBKEY();
				String RETCODE = pubkeyBean.getRETCODE();
				if ("9000".equals(RETCODE)) {
					AppState.IS_HAS_RSAPUBKEY_FROMSERVER = true;
					// Newlines are stripped so RsaUtil.loadPublicKey in fetchTkey gets a
					// single-line key string.
					AppState.RSA_PUBLIC = pubkey.replaceAll("\n", "");
					// The key exchange runs on yet another thread, so this worker ends here.
					new Thread(){
						public void run(){
							fetchTkey();
						}
					}.start();
				} else {
					handler.sendEmptyMessage(9001);
				}
			} else {
				handler.sendEmptyMessage(9001);
			}
		} catch (Exception e) {
			// 获取pubkey捕获的异常
			if (AppState.DEBUG) {
				System.out.println(e);
				Log.e("获取pubkey捕获的异常", e.toString());
			}
			handler.sendEmptyMessage(9001);
		}
	}

	public void fetchTkey() {
		// If AppState.key is null, the equals call throws; the exception is caught and reported as
		// 1001 like any other failure.
		getTkey_RETRY_COUNT += 1;
		try {
			String tmp = AppState.key;
			String priParam = null;
			// The request is framed as "!!" + type + key + "@@": with no key yet it is "!!02@@",
			// otherwise "!!04" followed by the current key and "@@".
			if(tmp.equals("")){
				priParam = "" + "!!" + "02" + AppState.key + "@@";
			}else{
				priParam = "" + "!!" + "04" + AppState.key + "@@";
			}
			RSAPublicKey publicKey = RsaUtil.loadPublicKey(AppState.RSA_PUBLIC);
			String value = RsaUtil.encrypt(publicKey, priParam);
			value = value.replaceAll("\n", "");
			JSONObject obj = new JSONObject();
			obj.put("IMEI" ,AppState.imei);
			obj.put("PRIPARAM" ,value);
			obj.put("CALLTIME" , System.currentTimeMillis());
			String JSONString = ApiClient.post("", obj.toString().replace("\\", ""));
			GetTKeyBean getTKeyBean = GsonUtil.jsonToBean(JSONString,GetTKeyBean.class);
			String tkey = getTKeyBean.getTKEY();
			String returnCode = getTKeyBean.getRETCODE();
			if ("9000".equals(returnCode)) {
				// The reply is decrypted with the same public key and its first two and last two
				// characters are dropped. For example, a 12-character result "ab12345678cd"
				// becomes "12345678", which replaces AppState.key.
				String tmpS = RsaUtil.decrypt(publicKey, tkey);
				AppState.key = tmpS.substring(2, (tmpS.length() - 2));
				// Setting isInit stops resumeAfterNetwork from restarting the chain; login then
				// runs on a new thread.
				AppState.isInit = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						login();
					}
				}).start();
			} else {
				handler.sendEmptyMessage(1001);
			}
		} catch (Exception e) {
			// 获取tkey捕获的异常
			if (AppState.DEBUG) {
				Log.e("获取tkey捕获的异常", e.toString());
			}
			handler.sendEmptyMessage(1001);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		// 进度框 
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setCancelable(false);
		Intent intent = getIntent();
		this.userId = intent.getStringExtra("userId");
		// Session extras go to AppState; the log records only whether a session id is present,
		// never its value.
		AppState.sessionId = intent.getStringExtra("sessionId"); 
		AppState.sessionDebug = intent.getBooleanExtra("debug", false);
		// 不输出会话标识本身
		Log.e("session_debug",(AppState.sessionId != null)+";"+AppState.sessionDebug);
		String[] permissions = {
				"android.permission.READ_PHONE_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.ACCESS_FINE_LOCATION" //定位
		};
		// Request codes match permissions by position: 7 phone state, 6 storage, 9 location.
		int[] codes = {
				7,
				6,
				9
		};
		Permissions4M.get(TcpsMainActivity.this)
				.requestPermissions(permissions)
				.requestCodes(codes)
				.requestPageType(0)
				.requestListener(new ListenerWrapper.PermissionRequestListener() {
					@Override
					public void permissionGranted(int requestCode) {
						switch (requestCode) {
							//  当前手机状态
							case 7:
								// Only this grant starts the chain. The IMEI is read first because
								// the certificate step leads to fetchPubkey, which sends it; if
								// this permission is denied, the chain is not started from here.
								readImei();
								fetchCertificate();
								if (AppState.DEBUG) {
									Log.e("0000", "READ_PHONE_STATE权限申请成功");
								}
								break;

							//  写入存储空间
							case 6:
								if (AppState.DEBUG) {
									Log.e("0000", "WRITE_EXTERNAL_STORAGE权限申请成功");
								}
								break;

							// 定位
							case 9:
								if (AppState.DEBUG) {
									Log.e("0000", "ACCESS_FINE_LOCATION权限申请成功");
								}
								break;
							default:
								break;
						}
					}

					@Override
					public void permissionDenied(int requestCode) {
						switch (requestCode) {
							case 7:
								if (AppState.DEBUG) {
									Log.e("0000", "");
								}
								break;

							//  写入存储空间
							case 6:
								if (AppState.DEBUG) {
									Log.e("0000", "");
								}
								break;

							// 定位
							case 9:
								if (AppState.DEBUG) {
									Log.e("0000", "");
								}
								break;
							default:
								break;
						}
					}

					@Override
					public void permissionRationale(int requestCode) {
						//  说明
					}
				})
				.request();

		// header
		ivReturn = findViewById(R.id.iv_return);
		ivReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// icon and iconName are parallel arrays of equal length; each map's "image" and "title"
		// keys are read by GridAdapter.getView and by the click listener.
		int[] icon = {R.drawable.fill, R.drawable.record,R.drawable.recharge, R.drawable.card_collection,R.drawable.fill_place};
		String[] iconName = {"","", "", "", "",};
		List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < iconName.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", icon[i]);
			map.put("title", iconName[i]);
			item.add(map);
		}
		gv = findViewById(R.id.gv);
		adapter = new GridAdapter(context, item);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each page opens only when AppState.IS_CAN_ONLINEDO is set, which happens only in
				// handler case 1012 after the city list arrives; otherwise a toast is shown.
				AppState.LOGIN_CANCEL_FALG = true;
				String str = (String) item.get(position).get("title");
				if (str.equals("")) {
					if(!AppState.IS_CAN_ONLINEDO){
						ToastUtil.show(context, "");
					}else{
						PageNavigator.openFill(context);
					}
				}
				if (str.equals("")) {
					if(!AppState.IS_CAN_ONLINEDO){
						ToastUtil.show(context, "");
					}else{
						PageNavigator.openRecord(context,"Main","");					
					}
				}
				if (str.equals("")) {
					// Recharge also needs an NFC adapter; a device without one gets a dialog, and
					// the method returns before the later checks.
					if(nfcAdapter==null){
						new AlertDialog.Builder(context).setTitle("")
						.setMessage("本手机无NFC功能，不支持此功能")
						.setPositiveButton("", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
						return;
					}else{
						if(!AppState.IS_CAN_ONLINEDO){
							ToastUtil.show(context, "");
						}else{
							PageNavigator.openRecharge(context);					
						}
					}
				}
				if (str.equals("")) {
					if(!AppState.IS_CAN_ONLINEDO){
						ToastUtil.show(context, "");
					}else{
						PageNavigator.openCardCollection(context);					
					}
				}
				if (str.equals("")) {
					if(!AppState.IS_CAN_ONLINEDO){
						ToastUtil.show(context, "");
					}else{
						PageNavigator.openFillPlace(context);					
					}
				}
			}
		});
		boolean isOpenNetwork = NetworkUtil.isNetworkAvailable(context);
		if (!isOpenNetwork) {
			new AlertDialog.Builder(context)
					.setTitle("没有可用的网络")
					.setMessage("是否开启网络")
					.setPositiveButton(
							"",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Opens the system settings screen so the user can turn on a
									// network.
									Intent intent = new Intent("android.settings.SETTINGS");
									TcpsMainActivity.this.startActivity(intent);
								}
							})
					.setNegativeButton("",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create().show();
		}
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
		if(nfcAdapter!=null){
			if(!nfcAdapter.isEnabled()){
				ToastUtil.show(context, "请在系统设置中先启用NFC功能！");
			}
		}

		// FLAG_ACTIVITY_SINGLE_TOP makes tags caught by foreground dispatch reach this running
		// instance through onNewIntent instead of starting a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		try {
			// Passes the launch intent through the same path, in case the activity was started by
			// a tag; any exception is ignored.
			onNewIntent(getIntent());
		} catch (Exception e) { }

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * Caches the two child views of a grid cell so recycled cells skip findViewById.
	 */
	class ViewHolder {
		ImageView icon;
		TextView title;
	}
	class GridAdapter extends BaseAdapter{
		private Context context;
		private List<Map<String, Object>> items;

		public GridAdapter(Context context, List<Map<String, Object>> items) {
			this.context = context;
			this.items = items;
		}
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the map; the click listener reads the list itself.
			return position;
		}
		@Override
		public long getItemId(int p) {
			return p;
		}
		@SuppressLint({"", "InflateParams" })
		@Override
		public View getView(int p, View v, ViewGroup vg) {
			ViewHolder holder = null;
			// A null convertView means a fresh cell is inflated and gets a holder; otherwise the
			// holder stored in the tag is reused.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.maingv_item, null);
				holder = new ViewHolder();
				holder.icon = v.findViewById(R.id.mimage);
				holder.title = v.findViewById(R.id.mtv);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			Map<String, Object> item = items.get(p);
			holder.icon.setImageResource((Integer) item.get("image"));
			holder.title.setText("" + item.get("title"));
			return v;
		}
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9000:
				// 9000 (login verified) and 9997 (city reply 9997 or failure) both fetch the city
				// list again while it is pending and fewer than 5 attempts have been made.
				if (isPostCityList_PENDING && getCityList_RETRY_COUNT < 5) {// 超过5次，不再发送
					new Thread() {
						public void run() {
							fetchCityList();
						}
					}.start();
				} else {
					hideLoading();
					ToastUtil.show(context, "");
				}
				break;
			case 9997:
				if (isPostCityList_PENDING && getCityList_RETRY_COUNT < 5) {// 超过5次，不再发送
					new Thread() {
						public void run() {
							fetchCityList();
						}
					}.start();
				} else {
					hideLoading();
					ToastUtil.show(context, "");
				}
				break;
			case 1026:
				// Retries the limit info while it is pending and fewer than 5 attempts have been
				// made.
				if (isPostLimitInfo_PENDING) {
					if (getLimitInfo_RETRY_COUNT < 5) {
						new Thread() {
							public void run() {
								fetchLimitInfo();
							}
						}.start();
					}
				}
				break;
			case 1025:
				hideLoading();
				break;
			case 1012:
				// Unlocks the menu actions. The city table is emptied, then refilled from the
				// reply, and the first city becomes the default for the limit request.
				AppState.IS_CAN_ONLINEDO = true;
				ArrayList<GetSupportRechargeCityBean.CITYS> cityses = (ArrayList<GetSupportRechargeCityBean.CITYS>) msg.obj;
				int size = cityses == null ? 0 : cityses.size();
				if(cityses!=null&&size!=0){
					// 存储数据之前先清空数据库该表
					CityDao.getInstance(context).clearCities();
					for(int i=0;i<size;i++){
						GetSupportRechargeCityBean.CITYS city = cityses.get(i);
						CityDao.getInstance(context).insertCity(city);
						if(AppState.DEBUG){
							Log.d("0000", ""+city.getCITYNO()+"===另一个城市代码："+city.getSCITYCODE()+""+city.getCNAME());
						}
					}
					AppState.cityNo = cityses.get(0).getCITYNO();
					AppState.scityNo = cityses.get(0).getSCITYCODE();
					if (!TextUtils.isEmpty(AppState.cityNo)) {
						if (isPostLimitInfo_PENDING) {
							//请求限额信息
							new Thread() {
								public void run() {
									fetchLimitInfo();
								}
							}.start();
						}
					}else{
						// 默认城市编码都为空的情况，再次请求城市信息数据
						new Thread(){
							public void run(){
								fetchCityList();
							}
						}.start();
					}
				} else {
					hideLoading();
				}
				break;
			case 0:
				hideLoading();
				// msg.obj holds the server's RETMSG from whichever request failed.
				ToastUtil.show(context, msg.obj.toString());
				break;
			case 5555:
				hideLoading();
				ToastUtil.show(context, "");
				break;
			case 1008:
				hideLoading();
				ToastUtil.show(context, "连接服务器超时，请稍后再试");
				break;
			case 9001:
				if (getPubkey_RETRY_COUNT < 5) {// 超过5次，不再发送
					new Thread() {
						public void run() {
							fetchPubkey();
						}
					}.start();
				} else {
					hideLoading();
					ToastUtil.show(context, "私有参数不正确");
				}
				break;
			case 1000:
				AppState.IS_HAS_CERT = false;
				if (getCertificate_RETRY_COUNT < 5) {// 超过5次，不再发送
					// Retries through post so fetchCertificate runs on this thread, which its
					// showLoading call needs.
					post(new Runnable() {
						public void run() {
							fetchCertificate();
						}
					});
				} else {
					hideLoading();
					ToastUtil.show(context, "证书下载失败，请退出重试");
				}
				break;
			case 1001:
				if (getTkey_RETRY_COUNT < 5) {// 超过5次，不再发送
					new Thread() {
						public void run() {
							fetchTkey();
						}
					}.start();
				} else {
					hideLoading();
					ToastUtil.show(context, "");
				}
				break;
			case 999: 
				AppState.IS_HAS_CERT = true;
				// The IMEI is read again before fetchPubkey, which sends it; an empty or null IMEI
				// stops the chain with a toast.
				readImei();
				if (!"".equals(AppState.imei) && AppState.imei != null) {
					new Thread() {
						public void run() {
							fetchPubkey();
						}
					}.start();
				} else {
					
					ToastUtil.show(context, "");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
		// Forwards the result so the Permissions4M listener in onCreate receives the grant or
		// denial.
		Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(nfcAdapter!=null){
			// Pairs with enableForegroundDispatch in onResume; dispatch is only allowed while the
			// activity is in the foreground.
			nfcAdapter.disableForegroundDispatch(this);			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// With null filters and tech lists, foreground dispatch delivers every discovered tag
			// to this activity. On a device without NFC, nfcAdapter is null, and the resulting
			// exception is caught here.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
		} catch (Exception e) {
			if(AppState.DEBUG){
				System.out.println("");
			}
		}
	}
}
