/*
 * Builds a full-screen, transparent RelativeLayout that holds a JavaScript-enabled WebView inset
 * on every side, with an image button pinned to the top-right corner whose picture is decoded from
 * an embedded Base64 string. A ProgressDialog is shown as soon as the view is built and is handed
 * to AldaTiaWebViewClient, which shows and dismisses it as pages start and finish. Windows that
 * the page opens reach MyWebChromeClient, which sends their URLs back through the main WebView's
 * client, so popups and ordinary links go through the same routing. The button's size comes from
 * the shorter side of the screen.
 */
package com.aldatia.thirdpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

public class AldaTiaThirdPayView extends RelativeLayout {
    /**
     * Created in the constructor; the popup client reads this WebView's WebViewClient, so it must
     * keep the AldaTiaWebViewClient set below.
     */
    public WebView webView;
    public ImageButton imageButton;
    /**
     * Decoded once, by transToBitMap in the constructor; Base64.decode runs outside that method's
     * try, so text that is not valid Base64 throws out of the constructor.
     */
    private String closeBtnString ="iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYxIDY0LjE0MDk0OSwgMjAxMC8xMi8wNy0xMDo1NzowMSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNS4xIFdpbmRvd3MiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OEYxNjY1NUIyMTQ2MTFFNDk4NkNDRjhEMjlGMjg0RTciIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OEYxNjY1NUMyMTQ2MTFFNDk4NkNDRjhEMjlGMjg0RTciPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4RjE2NjU1OTIxNDYxMUU0OTg2Q0NGOEQyOUYyODRFNyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4RjE2NjU1QTIxNDYxMUU0OTg2Q0NGOEQyOUYyODRFNyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PkH0ao0AAAOtSURBVHjatFdLSFtREB010eAnxp2IaBDBWhBTVKwoaNwkbvxXNyIV12IqSFtd1ApaNWACrkUqbgTFqgtxY3AhdKEkIJamaElURBSN34oafZ15JCF5v0RNBg55eTN3zty5M5ObKAhN1IhaRE15ebnG7XarSktLWcXa2hrIZLKz1dVVG36dR/xAOII5jAqi1yBMjY2NFTqdDqqqqiSNl5aWYHl5GWZmZoj8K8L2HGJTZWWloaenB9LT0+Epsr+/D4ODg7CysmL2BHAWCrEqOTnZ0tvbq9FqtfASsVgsMDAwYDs/P9dyybnEqqSkJAtGq8nOzoZwyPb2NmDWbJeXlwHk/sSqxMRES3d3tyYzMxPCKU6nE4xGo+3q6uqNELGptbXVkJeXB5GQzc1NmJycpDP/4E9MqbU2NDSILqyuroaDgwNYX18X1BcWFkJaWhosLCyI+pidnaXU065tMu9uCwoK4OTkRHBBW1sblJSUsM+YLrZ3/YV62j/oiYkJQT/EgcRf8LEuhoZDRkaGOTU1FW5ubnhob2+HsrIy3+L8/HzY2NiA3d1dVp+VlQWdnZ0+PbWeUqkEHCg8X4+Pj3B9ff0Kq/w7Eb9HYj1OH7i9vQ0A7VSv1/MiLyoqYncdHx8PfX19IJfLA/RUnOSPbLg+Hx4e4OjoyEmprklISKBIeARbW1tQW1vLe0+Ew8PDvmeGYQTXCvkkLuKMwb4148BQUCRc2O12tqBwPvMcxMbGshCS/v5+WFxcBCGfBAxIFYURMGq1WrIVqChGR0cBg5S0wyEBXV1dbA1IicPhgKi4uDgmJSWFTUF0dLSocU5ODoyPj0MSFo4g6cUFW4iUpWByenoKMjrww8ND9oVCoWBBKaQgqGi8wdzf3yPc4MZPISHd8fEx7O3twd3dHVvBQsfj9UcDhAkWIfXp1NQUYC1I2mGbQEtLC6/PxX4WXTSnxQyam5thbGzsSeOxo6MDpqenpUzOqI/1nhsGT941NYHJbGbTxoXL5YJ/OBTkmD6uToe9Tyn/hS0lIj9lnutKhZD2dW4u4DWH9/4CC4kyQUI7UwoUHK2VkHnvfYoRw8iIkdnZ+RuA4uK3Pj09c/W0Rsqnf4bnpAy/DQ0xv+1/WNTV1/P09M6rJ9sgpHPcS53kgo+fPjM4PkX1pCObYH48XIGXuxAWvRQmsUO3RpDUKlVtqgiRW6VmRaTIQyIN95mbnns51ARrNYmW0YTjdkoNb6A/B57ZziVyeXQGsfHLlf8CDAA+qI+vk1lfvwAAAABJRU5ErkJggg==";
    public AldaTiaThirdPayView(Activity context) {
        super(context);

        // Shown at once, before any page starts loading; from then on the WebViewClient owns it,
        // showing it on each page start and dismissing it on each finish.
        ProgressDialog pg = ProgressDialog.show(context, null, "Loading");

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Transparent, so the activity stays visible around the inset WebView.
        setBackgroundColor(Color.TRANSPARENT);

        webView = new WebView(context);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // These 10 px margins are raw pixels, not dp, and leave a strip through which the
        // transparent background shows the activity.
        rl.setMargins(10, 10, 10, 10);
        webView.setLayoutParams(rl);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.requestFocus();
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Together with the setting above, this lets window.open and target links reach
        // MyWebChromeClient.onCreateWindow instead of loading in place.
        webView.getSettings().setSupportMultipleWindows(true);

        // Passing pg ties the dialog's visibility to page loads in this WebView.
        webView.setWebViewClient(new AldaTiaWebViewClient(context, pg));
        webView.setWebChromeClient(new MyWebChromeClient());


        addView(webView);

        // Null if decoding fails, in which case the button is shown without an image.
        Bitmap closeButtonBitmap = transToBitMap(closeBtnString);

        Display display = context.getWindowManager().getDefaultDisplay();
        Point  size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int countsize;
        // Taking the shorter side keeps the button the same size in portrait and landscape; on a
        // 1080x1920 screen countsize starts at 1080.
        if(height > width){
            countsize = width;
        }else{
            countsize = height;
        }
        // A zero size is only logged, and the button then ends up 0x0.
        if(countsize == 0){
            NPTPLog.d("get screen size error please report");
        }

        // Integer division: 1080 / 13 gives 83.
        countsize = countsize / 13;
        imageButton = new ImageButton(context);
        imageButton.setImageBitmap(closeButtonBitmap);
        //default transparent btn
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        imageButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // The MATCH_PARENT sizes here are overwritten below by explicit height and width.
        LayoutParams rl1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rl1.addRule(RelativeLayout.ALIGN_PARENT_TOP);      //對齊屬性，這里是新建一個view，它的位置與它的父元素適配
        rl1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl1.topMargin = 10;
        rl1.rightMargin = 20;
        // Height is 1.5 times the width in integer math, so with countsize 83 the button is 83
        // wide and 83*3/2 = 124 tall.
        rl1.height = countsize*3/2;
        rl1.width = countsize;
        Log.d("countsize", "countsize = " + countsize);

        imageButton.setLayoutParams(rl1);

        // Added after the WebView, so it is drawn on top of the page.
        addView(imageButton);

    }

    /**
     * Decodes the Base64 text to bytes and then to a full-size Bitmap. inNativeAlloc is looked up
     * by reflection, and when the field is absent or cannot be set, the exception is only printed
     * and decoding goes on. Any other exception during decoding is logged under the tag "cpi", and
     * null is returned.
     */
    private Bitmap transToBitMap(String imgStr) {
        Bitmap bitmap = null;

        byte[] imgByte = Base64.decode(imgStr, Base64.DEFAULT);
        try {
            // A request for a collection before the bitmap is allocated; the runtime may ignore
            // it.
            System.gc();
            ByteArrayInputStream is = new ByteArrayInputStream(imgByte);
            BitmapFactory.Options options = getBitmapOptions(1);
            try {
                Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
                field.setBoolean(options, true);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            Log.e("cpi", e.toString());
        }
        return bitmap;
    }

    /**
     * Builds decode options whose purgeable and input-shareable flags let the platform drop
     * decoded pixels and decode them again from the input when memory is low, on versions that
     * honor these flags. The scale argument becomes inSampleSize: 1 keeps full size, and 2 would
     * halve each dimension.
     */
    private BitmapFactory.Options getBitmapOptions(int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = scale;
        return options;
    }

    /**
     * Takes the page's popup windows: the new window's URL goes through this view's WebViewClient,
     * as a link in the page would, so it loads in this WebView or opens the app it names.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
            // This WebView is never added to the layout; it only receives the new window's first
            // navigation so that the URL can be passed on.
            WebView popup = new WebView(view.getContext());
            popup.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popupView, String url) {
                    // Hands the URL to the main client with the main WebView, so any load happens
                    // in webView rather than in the popup; that client returns true, so the popup
                    // itself loads nothing.
                    return webView.getWebViewClient().shouldOverrideUrlLoading(webView, url);
                }
            });
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
            // The popup must be placed in the transport before the message is sent; returning true
            // reports that a window was created.
            resultMsg.sendToTarget();
            return true;
        }
    }

}
