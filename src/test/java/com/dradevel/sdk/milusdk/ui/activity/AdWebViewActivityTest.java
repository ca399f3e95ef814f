package com.dradevel.sdk.milusdk.ui.activity;

import static com.dradevel.sdk.milusdk.ui.activity.AdWebViewsActivityTest.js;
import static com.dradevel.sdk.milusdk.ui.activity.AdWebViewsActivityTest.login;
import static com.dradevel.sdk.milusdk.ui.activity.AdWebViewsActivityTest.metaData;
import static com.dradevel.sdk.milusdk.ui.activity.AdWebViewsActivityTest.start;
import static com.dradevel.sdk.milusdk.ui.activity.AdWebViewsActivityTest.text;
import static com.dradevel.sdk.milusdk.ui.activity.AdWebViewsActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dradevel.sdk.milusdk.util.ResourceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import de.greenrobot.event.EventBus;
import stubs.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewActivityTest {

    public static class Subscriber {
        final List<Object> events = new ArrayList<>();

        public void onEvent(Object event) {
            events.add(event);
        }
    }

    private final Subscriber subscriber = new Subscriber();
    private HttpServer server;
    private Activity activity;
    private View screen;

    @Before
    public void startServer() throws Exception {
        Properties data = new Properties();
        data.setProperty("activity.1.title", "新年活动");
        data.setProperty("activity.1.content", "<h1>新年快乐 #1 100%</h1>");
        data.setProperty("gift.7.name", "新手礼包");
        data.setProperty("gift.7.content", "金币x100");
        data.setProperty("gift.7.instructions", "在游戏内兑换");
        data.setProperty("gift.7.start", "1700049600");
        data.setProperty("gift.7.end", "1702641600");
        data.setProperty("gift.7.game", "仙侠传");
        data.setProperty("gift.7.thumb", new File("src/main/res/mipmap/youxi.png").toURI().toString());
        data.setProperty("gift.7.keys", "AAA-1,BBB-2");
        server = SdkServer.start(0, data);
        metaData().putString("server_url", "http://localhost:" + server.getAddress().getPort());
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(subscriber);
        server.stop(0);
    }

    private void open(String id, String content) {
        activity = start(AdWebViewActivity.class, game -> AdWebViewActivity.startAction(game, id, content, "礼包详情", false)).get();
        screen = activity.getWindow().getDecorView();
    }

    private View view(String name) {
        return activity.findViewById(ResourceUtil.getId(activity, name));
    }

    @Test
    public void showsTheActivity() throws Exception {
        open("1", "");

        assertEquals(View.GONE, view("rl_item").getVisibility());
        waitFor(() -> text(screen, "tv_titles").equals("新年活动"));
        WebView webView = (WebView) view("webview");
        assertEquals("<h1>新年快乐 #1 100%</h1>", new String(Base64.decode(shadowOf(webView).getLastLoadData().data, 0), "UTF-8"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/"));
        assertEquals("https://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        js(activity, "skipNativeView", "ui", "trade");
        assertTrue(activity.isFinishing());
        assertEquals(List.of(5), subscriber.events);
    }

    @Test
    public void showsTheGift() throws Exception {
        open("7", "gift");

        assertEquals(View.GONE, view("rl_webview").getVisibility());
        assertEquals("领取礼包", text(screen, "tv_lingqu"));
        waitFor(() -> text(screen, "tv_libaoName").equals("仙侠传"));
        assertEquals("新手礼包", text(screen, "tv_libaoCenter"));
        assertEquals("时效2023-11-15至2023-12-15", text(screen, "tv_libaoTime"));
        assertEquals("金币x100", text(screen, "tv_Center"));
        assertEquals("在游戏内兑换", text(screen, "tv_shiyong"));
        // the placeholder (mipmap youxi), then the thumb's bitmap in its place
        ImageView image = (ImageView) view("image_game");
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == -1);
    }

    @Test
    public void receivesThenCopiesTheKey() throws Exception {
        login("alice", "tok-1");
        open("7", "gift");

        view("tv_lingqu").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("复制礼包", text(screen, "tv_lingqu"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("礼包码：AAA-1", text(dialog, "tv_titles"));
        dialog.findViewById(ResourceUtil.getId(activity, "btnCancel")).performClick();
        assertEquals("AAA-1", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(List.of("AllGiftBagAdapter"), subscriber.events);

        server.stop(0); // the held key is shown without asking the server again
        view("tv_lingqu").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheServersRefusal() throws Exception {
        open("7", "gift");

        view("tv_lingqu").performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("领取礼包", text(screen, "tv_lingqu"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
