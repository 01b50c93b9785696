/*
 * Runs the payment activity from start to end against PayhubServer on loopback. Each test starts
 * the activity through an Intent and lets worker threads and the main looper run until the
 * activity shows AldaTiaThirdPayView or finishes. The test then checks the page that loaded, the
 * fields the server received, or the result code and message. The "DATA" preferences carry the
 * login state that the activity reads.
 */
package com.aldatia.thirdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.thirdpay.model.NPThirdPayParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import payhub.PayhubServer;

@RunWith(RobolectricTestRunner.class)
public class AldaTiaThirdPayTest {

	/**
	 * These are the only AppID and key the server accepts; a signature made with any other key
	 * fails.
	 */
	private static final String APP_ID = "game-7";
	private static final String API_KEY = "key-7";

	private PayhubServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = PayhubServer.start(APP_ID, API_KEY);
		context = RuntimeEnvironment.getApplication();
		// Marks a Google Play login; without it the activity ends with -11, as the last check in
		// errorsEndWithTheirCodes shows.
		data().putString("npBindingChannel", "GooglePlay").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsPaymentPageThenCloses() {
		AldaTiaThirdPay activity = pay(params("order-1"));
		AldaTiaThirdPayView view = (AldaTiaThirdPayView) content(activity);
		// The WebView loads exactly the Url that the server made for this order.
		assertEquals(server.paymentUrls.get("order-1"), shadowOf(view.webView).getLastLoadedUrl());

		// The close button and the back key both end with code 2.
		view.imageButton.performClick();
		assertResult(activity, 2, "Close ThirdPay Payment");

		AldaTiaThirdPay second = pay(params("order-2"));
		second.onBackPressed();
		assertResult(second, 2, "Close ThirdPay Payment");
	}

	@Test
	public void serversReceiveLanguageOpenIdAndDevice() throws Exception {
		data().putString(LocalData.NP_LANGUAGE, "3").putString(LocalData.OPEN_ID, "g-open")
				.putString(LocalData.FB_OPEN_ID, "fb-open").commit();
		pay(params("order-3"));
		Map<String, String> login = server.received.get(PayhubServer.WEB_LOGIN);
		// The stored digit "3" is the fourth entry of LocalData's list en_US, zh_TW, zh_CN, ko_KR,
		// ja_JP, so the server gets ko_KR.
		assertEquals("ko_KR", login.get("Language"));
		assertEquals("g-open", login.get("OpenID"));
		assertEquals("GooglePlay", login.get("OpenIDChannel"));
		// AdvertisingIdClient gives one random id per process here, so the test asks it again
		// instead of comparing with a fixed value.
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).getId(), login.get("DeviceID"));
		assertEquals("ko_KR", server.received.get(PayhubServer.PAY_URL).get("Language"));

		// With the Google openid gone, the Facebook one is sent with channel FB, even though
		// npBindingChannel still says GooglePlay.
		data().remove(LocalData.OPEN_ID).commit();
		pay(params("order-4"));
		login = server.received.get(PayhubServer.WEB_LOGIN);
		assertEquals("fb-open", login.get("OpenID"));
		assertEquals("FB", login.get("OpenIDChannel"));
	}

	@Test
	public void errorsEndWithTheirCodes() {
		assertResult(pay(null), -10, "NPThirdPayParams is null");

		NPThirdPayParams noKey = params("order-5");
		noKey.setApiKey("");
		assertResult(pay(noKey), -10, "ApiKeyis null or empty");

		NPThirdPayParams wrongKey = params("order-6");
		wrongKey.setApiKey("other-key");
		assertResult(pay(wrongKey), -13, "AldaTia TradeId Info Create Fail : -1");

		// Both calls share one server, which remembers order-7: the first call shows the page, and
		// the second gets -3 and ends with -12.
		assertTrue(content(pay(params("order-7"))) instanceof AldaTiaThirdPayView);
		assertResult(pay(params("order-7")), -12, "AldaTia TradeId Info Create Fail : -3");

		data().remove("npBindingChannel").commit();
		assertResult(pay(params("order-8")), -11, "Google Play Not Logined");
	}

	private NPThirdPayParams params(String order) {
		NPThirdPayParams params = new NPThirdPayParams();
		params.setAppId(APP_ID);
		params.setApiKey(API_KEY);
		params.setUid("uid-42");
		params.setRoleId("role-1");
		params.setServerId("s1");
		params.setItemPrice("150");
		params.setOrderId(order);
		return params;
	}

	private android.content.SharedPreferences.Editor data() {
		return context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit();
	}

	/** Starts the activity as a game does, and waits until it shows the page or ends. */
	private AldaTiaThirdPay pay(NPThirdPayParams params) {
		Intent intent = new Intent(context, AldaTiaThirdPay.class);
		if (params != null) {
			intent.putExtra(AldaTiaThirdPay.NP_THIRD_PAY_PARAMS, params);
		}
		AldaTiaThirdPay activity = Robolectric.buildActivity(AldaTiaThirdPay.class, intent).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// Idles the main looper so that results posted by worker threads run, and yields so that
		// those threads make progress; the 10 s limit turns a hang into a failed assertion.
		while (!activity.isFinishing() && !(content(activity) instanceof AldaTiaThirdPayView)
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		// One more idle runs whatever the last step posted.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static View content(AldaTiaThirdPay activity) {
		// The first child of the content frame is the view given to setContentView.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void assertResult(AldaTiaThirdPay activity, int code, String message) {
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(code, shadow.getResultCode());
		// The result code and the CODE extra must agree.
		assertEquals(code, shadow.getResultIntent().getIntExtra(AldaTiaThirdPay.CODE, 0));
		assertEquals(message, shadow.getResultIntent().getStringExtra(AldaTiaThirdPay.MESSAGE));
	}
}
