/*
 * Routes navigations in the payment WebView: http and https URLs load in the same WebView, while
 * intent:, Play Store and other custom-scheme URLs are turned into Intents and started from the
 * activity. It also shows and dismisses the shared ProgressDialog on page start and finish, and
 * shows load errors as toasts. Both shouldOverrideUrlLoading overloads return true, so the WebView
 * never navigates by itself; this client calls loadUrl instead.
 */
package com.aldatia.thirdpay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;

public class AldaTiaWebViewClient extends WebViewClient {
	private ProgressDialog pg;
	private Activity mAct;

	public AldaTiaWebViewClient(Activity mAct, ProgressDialog progressDialog){
		super();
		this.pg = progressDialog;
		this.mAct = mAct;



	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean needToOpenVerifyApp = isNeedToOpenVerifyApp(url);
		if (!needToOpenVerifyApp) {
			view.loadUrl(url);
			NPTPLog.d("current WebView url : " + url);
		}
		return true;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.N)
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		String url = "";
		// This overload is only called on API 24 and above, so the first branch is the one taken
		// in practice.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			url = request.getUrl().toString();
		}else{
			url = request.toString();
		}

		boolean needToOpenVerifyApp = isNeedToOpenVerifyApp(url);

		if (!needToOpenVerifyApp) {
			// Same routing as the older overload, without the URL log.
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Shown again on each page start, including each page reached by a redirect that this
		// client loads itself.
		pg.show();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		pg.dismiss();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {
		// The failing page's description is shown to the user as a short toast.
		Toast.makeText(mAct, description, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns false when the URL should load in the WebView, meaning it starts with "http" or
	 * Intent.parseUri rejects it. Returns true once the URL has been handed to another app or to
	 * the store, and also when that hand-off failed inside a branch that catches its own error.
	 */
	private boolean isNeedToOpenVerifyApp(String url) {
		NPTPLog.d("DraftWebViewClient : shouldOverrideUrlLoading " + " url = " + url);
		try {
			//判斷 intent scheme

			Intent intent = null;
			try {
				// This first parse only checks the syntax; a URISyntaxException sends the URL to
				// the WebView.
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

				NPTPLog.d("intent.getScheme = " + intent.getScheme());
				NPTPLog.d("intent.getDataString = " + intent.getDataString());
			} catch (URISyntaxException ex) {
				NPTPLog.d("Bad URI " + url + ":" + ex.getMessage());
				return false;
			}
			if (url.startsWith("intent")) {


				try {
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					if (intent != null) {
						// The BROWSABLE category and the cleared component and selector make the
						// intent resolve only to activities that accept links from a browser, not
						// to a class named in the URL.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						mAct.startActivity(intent);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					// When no app handles the intent, its package, if one is named, is opened in
					// the store; with no package nothing opens, but true is still returned.
					String packageName = intent.getPackage();
					NPTPLog.d("intent.getPackage = " + packageName);
					if (packageName != null && !packageName.equals("")) {
						mAct.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + packageName)));
					}
				}
			} else if (url.startsWith("https://play.google.com/store/apps/details?id=") ||
					url.startsWith("market://details?id=")) {
				String packageName = Uri.parse(url).getQueryParameter("id");
				if(packageName != null && !packageName.equals("")){
					mAct.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + packageName)));
				}


			} else if (!url.startsWith("http")) {
				NPTPLog.d("處理自定義scheme = " + url);
				//使用自定義的Scheme啟動
				try {

					Intent mIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					mAct.startActivity(mIntent);
				} catch (Exception e) {
					// Failures are only logged, and true is still returned, so the WebView does
					// not try to load a scheme it cannot show.
					e.printStackTrace();
					NPTPLog.d("第三方App未安裝");
				}
			} else {
				return false;
			}
		} catch (ActivityNotFoundException e) {
			NPTPLog.d("error ====> " + e.getMessage());
			e.printStackTrace();

			return false;
		}
		return true;
	}

}
