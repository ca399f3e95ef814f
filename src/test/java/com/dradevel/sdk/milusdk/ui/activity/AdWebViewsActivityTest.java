package com.dradevel.sdk.milusdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradevel.sdk.milusdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewsActivityTest {

    /** Makes the startAction call from a game's activity, then runs the intent that it sent, as the system would. */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Consumer<Activity> startAction) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        startAction.accept(game);
        return Robolectric.buildActivity(type, shadowOf(game).getNextStartedActivity()).setup();
    }

    static String text(View root, String name) {
        return ((TextView) root.findViewById(ResourceUtil.getId(root.getContext(), name))).getText().toString();
    }

    /** Calls the page's "maiyou" bridge off the main thread, as a WebView does, then runs what it posted. */
    static void js(Activity activity, String name, Object... args) throws Exception {
        Object bridge = shadowOf((WebView) activity.findViewById(ResourceUtil.getId(activity, "webview"))).getJavascriptInterface("maiyou");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                Thread thread = new Thread(() -> {
                    try {
                        method.invoke(bridge, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                });
                thread.start();
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The game's manifest meta-data, as the SDK reads it. */
    static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    static void login(String name, String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("username", name).putString("token", token).commit();
    }

    @Test
    public void loadsThePageWithTheHeaders() {
        metaData().putString("game_id", "42");
        login("alice", "tok-1");
        Activity activity = start(AdWebViewsActivity.class, game -> AdWebViewsActivity.startAction(game, "https://example.com/news", "公告")).get();

        assertEquals("公告", text(activity.getWindow().getDecorView(), "tv_titles"));
        WebView webView = activity.findViewById(ResourceUtil.getId(activity, "webview"));
        assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertEquals("alice", headers.get("username"));
        assertEquals("tok-1", headers.get("token"));
        assertEquals("42", headers.get("game-id"));
        assertEquals("1", headers.get("game-version"));
        assertEquals("Android--" + Build.BRAND + "--" + Build.MODEL, webView.getSettings().getUserAgentString());
        // a link on the same site opens in place; another site opens in the browser, away from the bridge
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/more"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/"));
        assertEquals("https://example.com/more", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bridgeShowsOpensAndCloses() throws Exception {
        Activity activity = start(AdWebViewsActivity.class, game -> AdWebViewsActivity.startAction(game, "https://example.com/", "t")).get();

        js(activity, "showToast", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        js(activity, "alert", "注意");
        assertEquals("注意", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        js(activity, "openUrl", "https://example.com/x");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/x", view.getDataString());
        js(activity, "skipNativeView", "ui", "unknown");
        assertFalse(activity.isFinishing());
        js(activity, "skipNativeView", "ui", "h5");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAndDestroyClearsCookies() {
        ActivityController<AdWebViewsActivity> screen = start(AdWebViewsActivity.class, game -> AdWebViewsActivity.startAction(game, "https://example.com/", "t"));
        CookieManager.getInstance().setCookie("https://example.com/", "sid=1");

        screen.get().findViewById(ResourceUtil.getId(screen.get(), "rl_back")).performClick();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        assertNull(CookieManager.getInstance().getCookie("https://example.com/"));
    }
}
