/*
 * Calls the callbacks of the clients that AldaTiaThirdPayView installs on its WebView directly,
 * hosted by a plain Activity. It checks what loads in the page, which activities start, and what
 * the loading dialog and the toast do.
 */
package com.aldatia.thirdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AldaTiaWebViewClientTest {

	/**
	 * An ordinary https link, which must stay inside the WebView.
	 */
	private static final String PAGE = "https://pay.payhub.example/step2";

	private Activity activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		webView = new AldaTiaThirdPayView(activity).webView;
		// Taken from the shadow so that each test can call the client as the WebView would.
		client = shadowOf(webView).getWebViewClient();
	}

	@Test
	public void webLinkLoadsInPage() {
		// True means the client handled the link itself, here by loading it in the same view.
		assertTrue(client.shouldOverrideUrlLoading(webView, PAGE));
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void linksForOtherAppsStartThem() {
		String intentLink = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
		// The intent: link becomes a launch of its own scheme and data instead of a load in the
		// page.
		client.shouldOverrideUrlLoading(webView, intentLink);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("zxing://scan/", started.getDataString());
		assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertNull(started.getComponent());

		// The scanner is not installed, only a store app: its page opens instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		// With activity checks on, starting an Intent that no activity resolves throws, so the
		// scanner launch fails and the client opens the store page for the link's package.
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.scanner"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.example.store";
		storeApp.activityInfo.name = "StoreActivity";
		// Registers an app for the market link so that the fallback resolves.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
		client.shouldOverrideUrlLoading(webView, intentLink);
		assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
		// Turned off again, so the later launches need no registered app.
		shadowOf(activity.getApplication()).checkActivities(false);

		client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.example.game");
		assertEquals("market://details?id=com.example.game",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Any other scheme opens through ACTION_VIEW; no link in this test loaded in the WebView,
		// so the last URL is still null.
		client.shouldOverrideUrlLoading(webView, "line://msg/text/hi");
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("line://msg/text/hi", started.getDataString());
		assertNull(shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void requestFormTakesTheSameRoute() {
		// The WebResourceRequest overload routes its URL the same way.
		assertTrue(client.shouldOverrideUrlLoading(webView, request(PAGE)));
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

		client.shouldOverrideUrlLoading(webView, request("line://msg/text/hi"));
		assertEquals("line://msg/text/hi", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void popupWindowLoadsInPage() {
		// onCreateWindow must fill the WebViewTransport in the message; links in the popup then
		// load in the main view.
		Message message = Message.obtain(new Handler(Looper.getMainLooper()));
		message.obj = webView.new WebViewTransport();
		assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
		WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
		shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, PAGE);
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void loadingDialogFollowsPageAndErrorShowsToast() {
		// The latest dialog is the loading dialog that the view made in setUp; finishing a page
		// hides it, and starting one shows it again.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		client.onPageFinished(webView, PAGE);
		assertFalse(loading.isShowing());
		client.onPageStarted(webView, PAGE, null);
		assertTrue(loading.isShowing());

		// A load error shows its description as a toast.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
		assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A main-frame GET request for the given URL.
	 */
	private static WebResourceRequest request(String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}
}
