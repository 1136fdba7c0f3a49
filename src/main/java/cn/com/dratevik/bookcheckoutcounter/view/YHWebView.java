/*
 * A WebView whose constructors all lead into the three-argument one, filling in a null attribute
 * set and the platform's default webViewStyle, so it can be built from code or from XML. No
 * settings change at construction. The owner calls initSettings before loading content to turn on
 * JavaScript, DOM storage, file access, wide-viewport fit-to-screen layout and UTF-8 as the
 * default text encoding.
 */
package cn.com.dratevik.bookcheckoutcounter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class YHWebView extends WebView {

    public YHWebView(Context context) {
        this(context, null);
    }

    public YHWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public YHWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initSettings() {
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_DEFAULT uses or bypasses the cache according to the HTTP cache headers of each
        // response.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // HTTPS pages load no HTTP subresources. This needs API level 21 or higher.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webSettings.setAllowFileAccess(true);//设置是否允许访问文件
        webSettings.setJavaScriptEnabled(true);//设置支持js，默认false
        webSettings.setSupportZoom(true);//设置支持缩放，默认true
        webSettings.setBuiltInZoomControls(false);//设置是否使用内置缩放，默认false
        webSettings.setUseWideViewPort(true);//设置是否使用视图端口（网页布局宽度设置多少就显示多少，不管手机自适应），默认false
        webSettings.setLoadWithOverviewMode(true);//设置内容大小适应屏幕大小，配合setUseWideViewPort使用可以让被缩放页面的加载宽度适应手机宽度，为false时有时候加载后内容会偏大，宽度与屏幕一样宽
        webSettings.setDefaultTextEncodingName("UTF-8");
    }
}
