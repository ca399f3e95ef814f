/*
 * Shows either an activity page or a gift-pack detail, chosen by whether a non-empty "content"
 * extra was passed. With empty content it fetches the activity by id and renders its HTML in the
 * WebView; otherwise it hides the WebView area, fetches the gift by id to fill the gift views, and
 * lets the user claim the gift or copy its code. The WebView exposes a "maiyou" JavaScript bridge
 * whose methods can close the screen, show toasts or dialogs, open URLs externally and post
 * integer EventBus events before finishing. The giftKey field is shared state: the gift fetch or a
 * successful claim fills it, and the copy dialog reads it. onDestroy clears all cookies and tears
 * the WebView down.
 */
package com.dradevel.sdk.milusdk.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevel.sdk.milusdk.Manager.MaiySDKManager;
import com.dradevel.sdk.milusdk.bean.GiftBagListInfo;
import com.dradevel.sdk.milusdk.bean.MemberInfo;
import com.dradevel.sdk.milusdk.net.BaseActivity;
import com.dradevel.sdk.milusdk.net.DisplayUtil;
import com.dradevel.sdk.milusdk.net.StringUtil;
import com.dradevel.sdk.milusdk.ui.activity.interfaces.ActivitysCallBack;
import com.dradevel.sdk.milusdk.ui.activity.interfaces.GiftBagCallBack;
import com.dradevel.sdk.milusdk.util.DataRequestUtil;
import com.dradevel.sdk.milusdk.util.DeviceUtil;
import com.dradevel.sdk.milusdk.util.ImageViewUtil;
import com.dradevel.sdk.milusdk.util.ResourceUtil;
import com.dradevel.sdk.milusdk.util.TimeUtil;
import com.dradevel.sdk.milusdk.util.Util;
import com.dradevel.sdk.milusdk.widget.MyTextView;

import de.greenrobot.event.EventBus;

import java.nio.charset.StandardCharsets;

public class AdWebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout rl_back, rl_item, rl_webview;
    private LinearLayout ll_neirong;

    private ImageView image_game;
    private TextView tv_libaoName, tv_libaoCenter, tv_libaoTime, tv_Center, tv_shiyong, tv_lingqu;
    private MyTextView tv_titles;

    private MaiySDKManager miluSDKManager;

    /**
     * Intent extras read in initView. The id keys the activity fetch, the gift fetch and the claim
     * request; an empty or null content selects activity-page mode.
     */
    private String id, content, titles;
    /**
     * Claim state. It picks the lingqu button's label and which branch onClick takes, and becomes
     * true after a successful claim.
     */
    private boolean isReceived;

    /**
     * Packs the values under the same keys initView reads back. If isReceived is absent it reads
     * as false there.
     */
    public static void startAction(Context context, String id, String content, String titles, boolean isReceived) {
        Intent intent = new Intent(context, AdWebViewActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("content", content);
        intent.putExtra("titles", titles);
        intent.putExtra("isReceived", isReceived);
        context.startActivity(intent);
    }

    @Override
    protected void createContentView(Bundle savedInstanceState) {
        SetStatusBarColor(Color.parseColor("#FFFFFF"));
        setContentView(ResourceUtil.getLayoutId(this, "act_webview"));
    }

    @Override
    public void initView() {
        MaiySDKManager.init(this);
        miluSDKManager = MaiySDKManager.getInstance(this);
        webView = findViewById(ResourceUtil.getId(mContext, "webview"));
        tv_titles = findViewById(ResourceUtil.getId(mContext, "tv_titles"));
        rl_back = findViewById(ResourceUtil.getId(mContext, "rl_back"));
        rl_item = findViewById(ResourceUtil.getId(mContext, "rl_item"));
        rl_webview = findViewById(ResourceUtil.getId(mContext, "rl_webview"));
        progressBar = findViewById(ResourceUtil.getId(mContext, "progress_bar"));
        ll_neirong = findViewById(ResourceUtil.getId(mContext, "ll_neirong"));
        image_game = findViewById(ResourceUtil.getId(mContext, "image_game"));
        tv_libaoName = findViewById(ResourceUtil.getId(mContext, "tv_libaoName"));
        tv_libaoCenter = findViewById(ResourceUtil.getId(mContext, "tv_libaoCenter"));
        tv_libaoTime = findViewById(ResourceUtil.getId(mContext, "tv_libaoTime"));
        tv_Center = findViewById(ResourceUtil.getId(mContext, "tv_Center"));
        tv_shiyong = findViewById(ResourceUtil.getId(mContext, "tv_shiyong"));
        tv_lingqu = findViewById(ResourceUtil.getId(mContext, "tv_lingqu"));

        rl_back.setOnClickListener(this);
        rl_item.setOnClickListener(this);
        ll_neirong.setOnClickListener(this);
        rl_webview.setOnClickListener(this);

        tv_Center.setOnClickListener(this);
        tv_shiyong.setOnClickListener(this);
        tv_lingqu.setOnClickListener(this);
        // The settings, bridge and clients must be installed before any load, so they are already
        // in place when the fetched activity HTML arrives.
        initWebView();
        // Uses the 0–100 scale that WebChromeClient reports in newProgress.
        progressBar.setMax(100);

        id = getIntent().getStringExtra("id");
        content = getIntent().getStringExtra("content");
        titles = getIntent().getStringExtra("titles");
        isReceived = getIntent().getBooleanExtra("isReceived", false);
        // Empty or null content means activity mode: only the WebView area shows, and the title
        // and body come from the server by id.
        if (TextUtils.isEmpty(content)) {
            rl_item.setVisibility(View.GONE);
            ll_neirong.setVisibility(View.GONE);
            rl_webview.setVisibility(View.VISIBLE);
            DataRequestUtil.getInstance(mContext).getActivity(id, new ActivitysCallBack() {
                @Override
                public void getCallBack(MemberInfo memberInfo) {
                    tv_titles.setText(memberInfo.getTitle());
                    // The HTML is base64-encoded so that loadData takes it as raw bytes; with a
                    // plain encoding, characters such as '#' or '%' in the markup would be read as
                    // URL syntax. NO_PADDING drops the trailing '=' characters.
                    webView.loadData(Base64.encodeToString(memberInfo.getContent().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
                }
            });
        } else {
            rl_item.setVisibility(View.VISIBLE);
            ll_neirong.setVisibility(View.VISIBLE);
            rl_webview.setVisibility(View.GONE);
            tv_titles.setText(titles);
            // Claimed and unclaimed states get different labels, and onClick branches on the same
            // flag. A claim later switches the label to the copy text.
            if (!isReceived) {
                tv_lingqu.setText("领取礼包");
            } else {
                tv_lingqu.setText("复制礼包");
            }
            DataRequestUtil.getInstance(mContext).getGift(id, new GiftBagCallBack() {
                @Override
                public void getCallBack(GiftBagListInfo info) {
                    // A null result leaves the gift views at their layout defaults and giftKey at
                    // its empty start value.
                    if (info!=null) {
                        ImageViewUtil.GameImage(mContext, image_game, info.getGame().getImg().getThumb(), ResourceUtil.getMipapId(mContext, "youxi"));
                        tv_libaoName.setText(info.getGame().getName());
                        tv_libaoCenter.setText(info.getName());
                        // Start and end times arrive as second counts and are multiplied by 1000
                        // to give milliseconds for formatting; for example, 1700000000 becomes
                        // 1700000000000. A non-numeric value makes Long.decode throw
                        // NumberFormatException inside the callback.
                        tv_libaoTime.setText("时效" + TimeUtil.formatData(TimeUtil.dateFormatYMD, Long.decode(info.getStartTime()) * 1000) + "至" + TimeUtil.formatData(TimeUtil.dateFormatYMD, Long.decode(info.getEndTime()) * 1000));
                        tv_Center.setText(info.getContent());
                        tv_shiyong.setText(info.getInstructions());

                        // Kept so that a later tap on the copy button can show the code without a
                        // new request.
                        giftKey=info.getGiftKey();
                    }
                }
            });
        }
    }

    private void initWebView() {
        final WebSettings webSettings = webView.getSettings();
        // Uses the same "Android--brand--model" string that the bridge's getUserAgent returns, so
        // the server and page scripts see one identity.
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
        // Page scripts reach a MyJsToJava instance as window.maiyou; only its @JavascriptInterface
        // methods can be called.
        webView.addJavascriptInterface(new MyJsToJava(), "maiyou");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    // The bar hides from 80 onward rather than at 100. For example, 79 keeps it
                    // visible and 80 hides it; a new load that reports below 80 shows it again.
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
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Util.getMetaData(mContext, "server_url")).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // A same-host link is loaded explicitly in this WebView.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    /**
     * The WebView calls these bridge methods on a background thread, not the UI thread, which is
     * why the toast and dialog are posted through runOnUiThread.
     */
    private class MyJsToJava {

        @JavascriptInterface
        public String getUserAgent() {
            return "Android--" + DeviceUtil.getPhoneBrand() + "--" + DeviceUtil.getPhoneModel();
        }

        @JavascriptInterface
        public void showToast(String toast) {
            runOnUiThread(() -> Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show());
        }

        //APP页面内跳转
        @JavascriptInterface
        public void skipAPPView(String url) {

            // A string switch throws NullPointerException if the page passes null.
            switch (url) {
                case "rechargeVip":
                    break;
                case "rechargePtb":
                    break;
                case "voucher":
                    break;
            }
        }

        //原生跳转
        @JavascriptInterface
        public void skipNativeView(String url, String data) {

            // Only "menuCenter" and "ui" act. Each finishes this screen, and some first post an
            // integer event on the default EventBus for a subscriber elsewhere. "menuCenter" posts
            // 4; under "ui", "discount" posts 6, "h5" posts 7, "trade" posts 5 and "openService"
            // posts 3.
            switch (url) {
                case "rechargePtb"://充值
                    break;

                case "avatar": //头像修改
                    break;

                case "rechargeVip"://充值vip
                    break;

                case "game"://游戏中心
                    break;

                case "share": //分享
                    break;

                case "voucher": //代金券
                    break;

                case "qq": //QQ
                    break;

                case "rechargeTransfer": //充值赚钱
                    break;
                case "menuCenter"://跳转个人中心
                    finish();
                    EventBus.getDefault().post(4);
                    break;


                case "ui":
                    // data is read only when url is "ui"; a null data there throws
                    // NullPointerException.
                    switch (data) {
                        case "new": //公告详情
                            AdWebViewActivity.this.finish();
                            break;
                        case "discount": //折扣详情
                            AdWebViewActivity.this.finish();
                            EventBus.getDefault().post(6);
                            break;
                        case "game": // 游戏详情
                            AdWebViewActivity.this.finish();
                            break;
                        case "ranking"://排行榜详情
                            AdWebViewActivity.this.finish();
                            break;
                        case "h5"://H5页面
                            AdWebViewActivity.this.finish();
                            EventBus.getDefault().post(7);
                            break;
                        case "trade":
                            AdWebViewActivity.this.finish();
                            EventBus.getDefault().post(5);
                            break;
                        case "openService"://开服
                            AdWebViewActivity.this.finish();
                            EventBus.getDefault().post(3);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }

        @JavascriptInterface
        public void game(String id) {
        }

        @JavascriptInterface
        public void news(String id) {
        }


        @JavascriptInterface
        public void alert(String msg) {
            // The null listener means the OK button only dismisses the dialog.
            runOnUiThread(() -> new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton("确定", null).show());
        }

        @JavascriptInterface
        public void closeView() {
            AdWebViewActivity.this.finish();
        }

        @JavascriptInterface
        public void back() {
            AdWebViewActivity.this.finish();
        }

        /**
         * Opens whatever URL the page passes in an external handler, with no host comparison. If
         * nothing handles it, startActivity throws ActivityNotFoundException.
         */
        @JavascriptInterface
        public void openUrl(String url) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the back area and the claim/copy button have branches here. The other views
        // registered in initView reach this method without any effect.
        if (v.getId() == rl_back.getId()) {
            this.finish();
        } else if (v.getId() == tv_lingqu.getId()) {
            if (!isReceived) {
                // Claim path: on a non-null result the label switches to copy, isReceived becomes
                // true, and the returned code is shown and then stored for later copy taps.
                DataRequestUtil.getInstance(this).getReceiveGift(mContext, id, new ActivitysCallBack() {
                    @Override
                    public void getCallBack(MemberInfo memberInfo) {
                        if (memberInfo!=null) {
                            tv_lingqu.setText("复制礼包");
                            isReceived = !isReceived;
                            wxts(memberInfo.getGiftKey());
                            giftKey=memberInfo.getGiftKey();
                        }
                    }
                });
            } else {
                // Already claimed: reuses the code from the gift fetch or an earlier claim. If
                // neither set it, the dialog shows the empty start value.
                wxts(giftKey);
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with the code. Its button is the only way out: it copies the
     * code, dismisses the dialog and posts the "AllGiftBagAdapter" string event.
     */
    private void wxts(String GiftKey) {
        final AlertDialog dialog = new AlertDialog.Builder(this, ResourceUtil.getStyleId(this, "Dialog")).create();
        // The window content and size are set only after show(), because AlertDialog installs its
        // own layout when first shown and would replace an earlier setContentView.
        dialog.show();
        View view = View.inflate(this, ResourceUtil.getLayoutId(this, "dialog_fzlbm"), null);
        dialog.getWindow().setContentView(view);
        dialog.setCancelable(false);
        // The fixed 310×110 dp size is converted to pixels through DisplayUtil.dip2px.
        dialog.getWindow().setLayout(DisplayUtil.dip2px(mContext, 310), DisplayUtil.dip2px(mContext, 110));
        final TextView cancelButton = view.findViewById(ResourceUtil.getId(this, "btnCancel"));
        TextView tv_lipmm = view.findViewById(ResourceUtil.getId(this, "tv_titles"));
        tv_lipmm.setText("礼包码：" + GiftKey);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtil.copyContent(mContext, GiftKey);
                dialog.dismiss();
                EventBus.getDefault().post("AllGiftBagAdapter");
            }
        });
    }


    /**
     * Starts empty, so the copy dialog always has a non-null string to show even if neither the
     * gift fetch nor a claim stored a code.
     */
    String giftKey="";
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // createInstance must come before CookieSyncManager.getInstance(), which throws
        // IllegalStateException when no instance exists.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every cookie in the app-wide CookieManager, not only this page's.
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
