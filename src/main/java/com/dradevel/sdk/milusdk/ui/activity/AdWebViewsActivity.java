/*
 * Loads a caller-given URL in a WebView under a title bar, and sends device, app and user details
 * as extra request headers on the first load. The WebView setup matches AdWebViewActivity: a
 * custom user agent, no cache, JavaScript on, a "maiyou" bridge and an external-handler rule for
 * links. Here a link stays inside only when its host matches the starting URL's host. The bridge's
 * navigation calls just finish the screen and post no events. onDestroy clears all cookies and
 * destroys the WebView.
 */
package com.dradevel.sdk.milusdk.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevel.sdk.milusdk.net.BaseActivity;
import com.dradevel.sdk.milusdk.net.DataUtil;
import com.dradevel.sdk.milusdk.util.DeviceUtil;
import com.dradevel.sdk.milusdk.util.ResourceUtil;
import com.dradevel.sdk.milusdk.util.Util;

import java.util.HashMap;
import java.util.Map;

public class AdWebViewsActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout rl_back;

    private TextView tv_titles;

    private String url,title;

    /**
     * url and title travel as extras; initView reads both, shows the title and loads url.
     */
    public static void startAction(Context context, String url, String title) {
        final Intent intent = new Intent(context, AdWebViewsActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void createContentView(Bundle savedInstanceState) {
        SetStatusBarColor(Color.parseColor("#FFFFFF"));
        setContentView(ResourceUtil.getLayoutId(this, "act_webs"));
    }

    @Override
    public void initView() {
        webView = findViewById(ResourceUtil.getId(mContext, "webview"));
        tv_titles = findViewById(ResourceUtil.getId(mContext, "tv_titles"));
        rl_back = findViewById(ResourceUtil.getId(mContext, "rl_back"));
        progressBar = findViewById(ResourceUtil.getId(mContext, "progress_bar"));

        rl_back.setOnClickListener(this);

        // The settings and clients are installed before the first load, so the request that
        // carries the headers already uses them.
        initWebView();
        progressBar.setMax(100);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        tv_titles.setText(title);
        // The extra headers apply only to this loadUrl call. Links that the WebViewClient later
        // loads with view.loadUrl(url) carry none of them.
        webView.loadUrl(url,getHeader());
    }

    private void initWebView() {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString("Android--" + DeviceUtil.getPhoneBrand() + "--" + DeviceUtil.getPhoneModel());
        // 缓存模式如下：
        // LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        // LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        // LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        // LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach a JsToJava instance as window.maiyou.
        webView.addJavascriptInterface(new JsToJava(), "maiyou");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    // Hides the bar from 80 onward; for example, 79 keeps it visible and 80 hides
                    // it.
                    if (newProgress >= 80) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 其他网站用浏览器打开
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(AdWebViewsActivity.this.url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    /**
     * The WebView calls these methods on a background thread, so UI work is posted through
     * runOnUiThread.
     */
    private class JsToJava {

        @JavascriptInterface
        public String getUserAgent() {
            return "Android--" + DeviceUtil.getPhoneBrand() + "--" + DeviceUtil.getPhoneModel();
        }

        @JavascriptInterface
        public void showToast(String toast) {
            runOnUiThread(() -> Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show());
        }

        @JavascriptInterface
        public void game(String id) {

        }

        @JavascriptInterface
        public void news(String id){

        }

        //APP页面内跳转
        @JavascriptInterface
        public void skipAPPView(String url){

            // Throws NullPointerException if the page passes null.
            switch (url) {
                case "rechargeVip"://充值V币
                    break;
                case "rechargePtb":
                    break;
                case "voucher":
                    break;
            }

        }

        //原生跳转
        @JavascriptInterface
        public void skipNativeView(String url,String data){

            // Only "menuCenter" and the listed "ui" values act, and every one of them just
            // finishes the screen; no EventBus event is posted here.
            switch (url) {
                case "rechargePtb":
                    break;

                case "avatar"://修改头像
                    break;

                case "rechargeVip"://充值V币
                    break;

                case "game"://游戏中心
                    break;

                case "share"://分享
                    break;

                case "voucher"://代金券
                    break;

                case "qq": //QQ群
                    break;

                case "rechargeTransfer"://充值赚钱
                    break;

                case "menuCenter"://跳转个人中心
                    AdWebViewsActivity.this.finish();
                    break;

                case "ui":

                    // A null data with url "ui" throws NullPointerException.
                    switch (data) {
                            case "new"://公告
                                AdWebViewsActivity.this.finish();
                                break;
                            case "discount"://折扣
                                AdWebViewsActivity.this.finish();
                                break;
                            case "game"://游戏
                                AdWebViewsActivity.this.finish();
                                break;
                            case "ranking"://排行榜详情
                                AdWebViewsActivity.this.finish();
                                break;
                            case "h5"://H5页面
                                AdWebViewsActivity.this.finish();
                                break;
                            case "trade":
                                AdWebViewsActivity.this.finish();
                                break;
                            case "openService"://开服
                                AdWebViewsActivity.this.finish();
                                break;
                            default:
                                break;

                        }

                    break;
            }

        }


        @JavascriptInterface
        public void alert(String msg){
            runOnUiThread(() -> new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton("确定", null).show());
        }

        @JavascriptInterface
        public void closeView(){
            AdWebViewsActivity.this.finish();
        }

        @JavascriptInterface
        public void back(){
            AdWebViewsActivity.this.finish();
        }

        /**
         * Opens any URL the page passes in an external handler, with no host comparison. If
         * nothing handles it, startActivity throws ActivityNotFoundException.
         */
        @JavascriptInterface
        public void openUrl(String url){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == rl_back.getId()) {
            this.finish();
        }
    }


    /**
     * Builds a new header map on each call from the device, app and account values returned by
     * DataUtil, DeviceUtil and Util. initView uses it only for the first loadUrl.
     */
    private Map<String, String> getHeader() {
        webView.getSettings().getUserAgentString();
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("content-type", "text/html");
        extraHeaders.put("device-name", DeviceUtil.getPhoneBrand() + " " + DeviceUtil.getPhoneModel());
        extraHeaders.put("device-imei", DataUtil.getDeviceId(this));
        extraHeaders.put("andridid", DataUtil.getAndroidId(this));
        extraHeaders.put("mac", DataUtil.getMacAddres());
        extraHeaders.put("ip", DataUtil.getIPAddress(this));
        extraHeaders.put("os-name", "android");
        extraHeaders.put("sdk-container", "android");
        extraHeaders.put("sdk-version", DeviceUtil.getVersion(this));
        extraHeaders.put("game-id", DeviceUtil.getGameId(this));
        // The version code of this app's own package, sent as a decimal string.
        extraHeaders.put("game-version", String.valueOf(Util.getVersionCode(mContext, mContext.getPackageName())));
        extraHeaders.put("agent", Util.getChannel(this));
        extraHeaders.put("username", DataUtil.getUserName(this));
        extraHeaders.put("alt-username", DeviceUtil.getSystemVersion());
        extraHeaders.put("token", DataUtil.getToken(this));
        return extraHeaders;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // createInstance must precede CookieSyncManager.getInstance(), which otherwise throws
        // IllegalStateException. removeAllCookie then clears every cookie in the app-wide
        // CookieManager.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // Detaching the clients, turning off JavaScript and destroying the WebView leave it no
        // callbacks into the finished activity.
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.destroy();
    }
}
