/*
 * Runs a third-party payment as a full-screen activity. It reads an NPThirdPayParams extra from
 * the launching intent, checks the required fields and a stored binding, then fetches an
 * advertising ID. Once that arrives, it posts a signed request for web account credentials and
 * feeds them into a second signed request for a payment URL, which AldaTiaThirdPayView then shows.
 * Both requests wait on get() for their response, so each step runs only after the one before it
 * succeeds. Every failure, the close button and the back key all end in
 * sendOnAldaTiaTradeThirdPayFinished, which sets the result code and message and finishes the
 * activity.
 */
package com.aldatia.thirdpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.thirdpay.model.NPThirdPayParams;
import com.aldatia.thirdpay.serverutil.HttpPostAsyncTask;
import com.aldatia.thirdpay.serverutil.HttpPostJSONAsyncTask;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AldaTiaThirdPay extends Activity {

	private final String ThirdPayPaymentURL_tw_test = "https://api-sdktest.payhub.example/api/ToolList/ThirdPayUrl_Get";
	private final String ThirdPayPaymentURL_tw = "https://api-sdk.payhub.example/api/ToolList/ThirdPayUrl_Get";
	private final String GetWebAccountLoginUrl = "https://api.payhub.example/api/MemberV3/GetWebAccountLogin";

	/**
	 * Sent as BillingType in the payment URL request.
	 */
	private static final String THIRD_PAY_BILLING_TYPE = "35";

	private static final String OS_TYPE_ANDROID = "1";

	/**
	 * Key of the intent extra that must hold a serializable NPThirdPayParams; checkBundleParams
	 * fails with ErrorCode_Params when it is absent.
	 */
	public static final String NP_THIRD_PAY_PARAMS = "NPThirdPayParams";

	/**
	 * Result code when the user leaves the payment page through the close button or the back key.
	 */
	private static final int ErrorCode_CloseThirdPay = 2;

	/**
	 * Negative codes mark failures before the payment page is shown: bad params, no stored
	 * binding, or a failed step of either server request.
	 */
	private static final int ErrorCode_Params = -10;
	private static final int ErrorCode_NotGooglePlayer = -11;
	private static final int ErrorCode_9sServerCreateTrade = -12;
	private static final int ErrorCode_9sServerGetWebLogin = -13;

	public static final int ThirdPayBilling_REQUEST = 1112;

	/**
	 * Filled from the intent in checkBundleParams, then completed step by step with open ID,
	 * advertising ID, password and account before the payment request reads it.
	 */
	private NPThirdPayParams npThirdPayParams;

	private static final String AUTH_3_DB_VERSION = "3";

	private NPPayProgressDialog payProgressDialog = null;

	private AldaTiaThirdPayView aldaTiaThirdPayView;

	/**
	 * Bundle keys of the result extras written by sendOnAldaTiaTradeThirdPayFinished.
	 */
	public static final String CODE = "code";
	public static final String MESSAGE = "message";

	private final String UID = "UID";
	private final String NPUID = "NPUID";
	private final String PASSWORD = "Password";
	private final String CLIENT_IP = "ClientIP";
	private final String ACCOUNT = "Account";
	private final String GAME_ROLE = "Role";
	private final String GAME_SERVER = "Server";
	private final String GAME_ORDER = "GameOrder";
	private final String DB_VERSION = "DBVersion";
	private final String BILLING_TYPE = "BillingType";
	private final String LANGUAGE = "Language";
	private final String ITEM_PRICE = "ItemPrice";
	private final String OS_VERSION = "OSVersion";
	private final String OPEN_ID = "OpenID";
	private final String OPEN_ID_CHANNEL = "OpenIDChannel";
	private final String DEVICE_ID = "DeviceID";
	private final String OS_TYPE = "OSType";
	private final String SIGN = "Sign";
	private final String PACKAGE_NAME = "PackageName";
	private final String TIME_STAMP = "Timestamp";

	public static final String APPID = "AppID";

	private final String ADDITIONAL_PARAMETER = "AdditionalParameter";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUI();

		// On failure checkBundleParams has already finished the activity, so nothing else runs
		// here.
		if (checkBundleParams()) {
			if (!checkGoogleLogin()) {
				sendOnAldaTiaTradeThirdPayFinished(ErrorCode_NotGooglePlayer,
						"Google Play Not Logined");
			} else {
				// The dialog stays up through both server requests and is dismissed once the
				// payment URL arrives or on any failure.
				showProgressbar();
				
				NPTPUtil nptpUtil = new NPTPUtil();
				// The whole server chain starts from this callback, so the advertising ID is set
				// before getWebLoginPassword sends it as DeviceID.
				nptpUtil.setAdIdListener(this, new NPTPUtil.OnAdIdListener() {
					@Override
					public void onFinish(String adId) {
						npThirdPayParams.setAdvertisingId(adId);
						getWebLoginPassword();
					}
				});
				nptpUtil.getAdId();
			}
		}

	}

	private void getWebLoginPassword() {
		Map<String, String> param = new HashMap<String, String>();

		param.put(APPID, npThirdPayParams.getAppId());
		param.put(PACKAGE_NAME, getPackageName());
		param.put(OPEN_ID_CHANNEL, npThirdPayParams.getOpenIDChannel());
		param.put(OPEN_ID, npThirdPayParams.getOpenid());
		param.put(NPUID, npThirdPayParams.getUid());
		param.put(DEVICE_ID, npThirdPayParams.getAdvertisingId());
		param.put(OS_TYPE, OS_TYPE_ANDROID);
		param.put(LANGUAGE, getLanguage());
		param.put(OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
		// The signature is MD5 over UID, API key, package name, app ID and API key again, in that
		// order; changing the order or the inputs changes the hash the server must match.
		String MD5 = NPUtil.MD5(npThirdPayParams.getUid()
				+ npThirdPayParams.getApiKey() + getPackageName()
				+ npThirdPayParams.getAppId() + npThirdPayParams.getApiKey());

		param.put(SIGN, MD5);

		HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask(param, null);

		httpPostAsyncTask.execute(GetWebAccountLoginUrl);

		String errorMsg = "AldaTia TradeId Info Create Fail";
		try {
			// Blocks until the post completes; a null response is treated as a connection error.
			String response = httpPostAsyncTask.get();
			NPTPLog.d(response);
			if (response != null) {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("Status");
				// Status 1 carries the password and account the payment request needs; any other
				// status ends the flow with its value appended, so status 3 gives the base message
				// followed by " : 3".
				if (status == 1) {
					npThirdPayParams.setPassword(jsonObject
							.getString(PASSWORD));
					npThirdPayParams.setAccount(jsonObject
							.getString(ACCOUNT));
					getThirdPayWebURL();
				} else {
					errorMsg += " : " + status;
					NPTPLog.d(errorMsg);
					sendOnAldaTiaTradeThirdPayFinished(ErrorCode_9sServerGetWebLogin,
							errorMsg);
				}
			} else {
				errorMsg += " : connect error";
				NPTPLog.d(errorMsg);
				sendOnAldaTiaTradeThirdPayFinished(ErrorCode_9sServerGetWebLogin,
						errorMsg);
			}

		} catch (Exception e) {
			// JSON parse errors and a missing Status, Password or Account field land here too, and
			// end with the base message.
			NPTPLog.d("tradeIdCreate Exception : " + e.toString());
			e.printStackTrace();

			sendOnAldaTiaTradeThirdPayFinished(ErrorCode_9sServerGetWebLogin,
					errorMsg);
		}
	}

	private void getThirdPayWebURL() {
		// The timestamp is both signed and sent, so the server can rebuild the signature from the
		// same value.
		String timestamp = String.valueOf(System.currentTimeMillis());
		Map<String, String> param = new HashMap<String, String>();

		param.put(APPID, npThirdPayParams.getAppId());
		param.put(OS_TYPE, OS_TYPE_ANDROID);
		// The signature is MD5 over app ID, API key, timestamp, a fixed word and API key again, in
		// that order.
		param.put(SIGN, NPUtil.MD5(npThirdPayParams.getAppId()
				+ npThirdPayParams.getApiKey() + timestamp + "payhub"
				+ npThirdPayParams.getApiKey()));
		param.put(TIME_STAMP, timestamp);
		param.put(PACKAGE_NAME, getPackageName());
		param.put(LANGUAGE, getLanguage());

		param.put(UID, npThirdPayParams.getUid());
		param.put(GAME_ROLE, npThirdPayParams.getRoleId());
		param.put(GAME_SERVER, npThirdPayParams.getServerId());
		param.put(BILLING_TYPE, THIRD_PAY_BILLING_TYPE);
		param.put(ITEM_PRICE, npThirdPayParams.getItemPrice());
		param.put(GAME_ORDER, npThirdPayParams.getOrderId());

		// Password and Account come from the web login response, so this method must only run
		// after getWebLoginPassword succeeded.
		param.put(PASSWORD, npThirdPayParams.getPassword());
		param.put(ACCOUNT, npThirdPayParams.getAccount());
		param.put(CLIENT_IP, getLocalIPAddress());

		param.put(ADDITIONAL_PARAMETER,npThirdPayParams.getAdditionalParam());

		HttpPostJSONAsyncTask httpPostJSONAsyncTask = new HttpPostJSONAsyncTask(
				param, null);
		// Test mode picks the test host; both hosts get the same parameters.
		if (npThirdPayParams.isTestMode())
			httpPostJSONAsyncTask.execute(ThirdPayPaymentURL_tw_test);
		else
			httpPostJSONAsyncTask.execute(ThirdPayPaymentURL_tw);
		String errorMsg = "AldaTia TradeId Info Create Fail";
		try {
			String response = httpPostJSONAsyncTask.get();
			NPTPLog.d(response);
			if (response != null) {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt("Code");
				// Code 1 carries the payment URL; other codes end the flow with
				// ErrorCode_9sServerCreateTrade.
				if (code == 1) {
					final String paymentURL = jsonObject.getString("Url");
					payProgressDialog.dismiss();
					// runOnUiThread keeps the view construction and content swap on the UI thread,
					// whichever thread this method runs on.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							aldaTiaThirdPayView = new AldaTiaThirdPayView(
									AldaTiaThirdPay.this);
							aldaTiaThirdPayView.webView.loadUrl(paymentURL);
							aldaTiaThirdPayView.imageButton
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											sendOnAldaTiaTradeThirdPayFinished(
													ErrorCode_CloseThirdPay,
													"Close ThirdPay Payment");
										}
									});
							// Replaces the transparent base layout from setUI with the payment
							// page.
							setContentView(aldaTiaThirdPayView);
						}
					});
				} else {
					errorMsg += " : " + code;
					NPTPLog.d(errorMsg);
					sendOnAldaTiaTradeThirdPayFinished(ErrorCode_9sServerCreateTrade,
							errorMsg);
				}
			} else {
				errorMsg += " : connect error";
				NPTPLog.d(errorMsg);
				sendOnAldaTiaTradeThirdPayFinished(ErrorCode_9sServerCreateTrade,
						errorMsg);
			}

		} catch (Exception e) {
			NPTPLog.d("tradeIdCreate Exception : " + e.toString());
			e.printStackTrace();

			sendOnAldaTiaTradeThirdPayFinished(ErrorCode_9sServerCreateTrade,
					errorMsg);
		}
	}

	private String getLanguage() {

		String language = "en_US";
		// Maps the stored language index to a locale code: 2 gives zh_CN, and any index outside 0
		// to 4 keeps en_US.
		switch (Integer.parseInt(LocalData.getNPLanuage(this, true))) {
		case 0:
			language = "en_US";
			break;
		case 1:
			language = "zh_TW";
			break;
		case 2:
			language = "zh_CN";
			break;
		case 3:
			language = "ko_KR";
			break;
		case 4:
			language = "ja_JP";
			break;
		}

		return language;
	}

	private boolean checkGoogleLogin() {
		String GooglePlayLogin = getIfGooglePlayLoginUID(this);
		NPTPLog.d("GooglePlayLogin : " + GooglePlayLogin);
		// An empty stored value counts as not logged in.
		if (GooglePlayLogin.equals(""))
			return false;

		return true;
	}

	private boolean checkBundleParams() {
		npThirdPayParams = (NPThirdPayParams) this.getIntent()
				.getSerializableExtra(NP_THIRD_PAY_PARAMS);

		if (npThirdPayParams == null) {
			sendOnAldaTiaTradeThirdPayFinished(ErrorCode_Params,
					"NPThirdPayParams is null");
			return false;
		}

		NPTPLog.SetDebugMode(npThirdPayParams.isDebugMode());

		// Checks stop at the first missing field, which has already finished the activity with
		// ErrorCode_Params.
		if (isParamNullOrEmpty(npThirdPayParams.getAppId(), "AppID")) {
			return false;
		}
		if (isParamNullOrEmpty(npThirdPayParams.getApiKey(), "ApiKey")) {
			return false;
		}
		if (isParamNullOrEmpty(npThirdPayParams.getRoleId(), "RoleId")) {
			return false;
		}
		if (isParamNullOrEmpty(npThirdPayParams.getServerId(), "ServerId")) {
			return false;
		}
		if (isParamNullOrEmpty(npThirdPayParams.getItemPrice(), "ItemPrice")) {
			return false;
		}
		// Runs only after all checks pass, filling open ID and channel from local data.
		setOpenIdInfo();

		return true;
	}

	private boolean isParamNullOrEmpty(String param, String paramName) {
		// Returns true after reporting, so callers only need to return.
		if (param == null || param.equals("")) {
			String errorMsg = paramName + "is null or empty";
			NPTPLog.e(errorMsg);
			sendOnAldaTiaTradeThirdPayFinished(ErrorCode_Params, errorMsg);
			return true;
		}
		return false;
	}

	private void setOpenIdInfo() {
		// A Google open ID wins over an FB one; when neither is stored, the open ID and channel
		// keep whatever the caller passed.
		if (LocalData.getOpenID(this, false).compareTo("") != 0
				&& LocalData.getOpenID(this, false).length() != 0) {
			npThirdPayParams.setOpenid(LocalData.getOpenID(this, true));
			npThirdPayParams.setOpenIDChannel("GooglePlay");
		} else if (LocalData.getFBOpenID(this, false).compareTo("") != 0
				&& LocalData.getFBOpenID(this, false).length() != 0) {
			npThirdPayParams.setOpenid(LocalData.getFBOpenID(this, true));
			npThirdPayParams.setOpenIDChannel("FB");
		}
	}

	private void setUI() {
		// A full-screen transparent layout keeps the activity blank behind the progress dialog
		// until the payment view replaces it.
		RelativeLayout layout_base = new RelativeLayout(this);
		RelativeLayout.LayoutParams param_base = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layout_base.setPadding(0, 0, 0, 0);
		layout_base.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		layout_base.setLayoutParams(param_base);

		setContentView(layout_base);
	}

	/**
	 * check if the user logined by google player
	 * 
	 * @return if login the account,return the uid else return empty string.
	 */
	private String getIfGooglePlayLoginUID(Context context) {

		SharedPreferences oPref = context.getSharedPreferences("DATA",
				Activity.MODE_PRIVATE);
		// The value under npBindingChannel is returned as is; the default makes a missing key read
		// as empty.
		String userUid = oPref.getString("npBindingChannel", "");
		if (userUid == null) {
			userUid = "";
		}
		return userUid;
	}

	private void sendOnAldaTiaTradeThirdPayFinished(int code, String message) {
		// Reusing the launch intent returns the caller's extras along with code and message; the
		// code is also the activity result code, for example -11 when no binding is stored.
		Intent resultIntent = this.getIntent();
		Bundle b = new Bundle();
		NPTPLog.d("set code and message " + code + "  " + message);
		b.putInt(CODE, code);
		b.putString(MESSAGE, message);
		resultIntent.putExtras(b);
		this.setResult(code, resultIntent);
		// The dialog is dismissed before finishing so it is not left attached to a closing window.
		if (payProgressDialog != null) {
			payProgressDialog.dismiss();
		}
		this.finish();
	}

	private void showProgressbar() {
		try {
			String payingprogress = "確認中，請稍後";
			// Created once and reused on later calls.
			if (payProgressDialog == null) {
				payProgressDialog = NPPayProgressDialog
						.createDialog(AldaTiaThirdPay.this);
			}
			payProgressDialog.setCancelable(false);
			payProgressDialog.setMessage(payingprogress);
			payProgressDialog.show();
		} catch (Exception e) {
			// A dialog failure is only logged; the payment flow goes on without it.
			NPTPLog.d("Can't show progress bar \n" + e.toString());
		}
	}

	/**
	 * Walks every interface and its addresses in enumeration order and returns the first IPv4
	 * address that is not loopback, skipping loopback and IPv6 entries; it returns "unknown" when
	 * none exists or listing the interfaces fails.
	 */
	private String getLocalIPAddress() {
		try {
			// Iterate through the network interfaces
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();

				// Iterate through each address assigned to the network interface
				for (Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddress.nextElement();
					// Return the first non-loopback ip address
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		// Nothing to return
		return "unknown";
	}

	@Override
	public void onBackPressed() {
		// Back reports the same close code as the close button instead of the default canceled
		// result.
		sendOnAldaTiaTradeThirdPayFinished(ErrorCode_CloseThirdPay,
				"Close ThirdPay Payment");
	}
}
