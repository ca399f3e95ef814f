package com.dradevel.sdk.milusdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dradevel.sdk.milusdk.bean.GiftBagListInfo;
import com.dradevel.sdk.milusdk.bean.MemberInfo;
import com.dradevel.sdk.milusdk.net.DataUtil;
import com.dradevel.sdk.milusdk.ui.activity.interfaces.ActivitysCallBack;
import com.dradevel.sdk.milusdk.ui.activity.interfaces.GiftBagCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Asks the SDK's server (the manifest meta-data "server_url") off the main thread, with the saved login's token.
 * The server answers {"code":1,"data":{...}}, or {"code":0,"msg":"..."} when it refuses: the message is then shown
 * as a Toast, and the callback, run on the main thread, is not called.
 */
public class DataRequestUtil {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DataRequestUtil(Context context) {
        this.context = context;
    }

    public static DataRequestUtil getInstance(Context context) {
        return new DataRequestUtil(context);
    }

    public void getActivity(String id, ActivitysCallBack callBack) {
        request("GET", "activity", id, MemberInfo.class, callBack::getCallBack);
    }

    public void getGift(String id, GiftBagCallBack callBack) {
        request("GET", "gift", id, GiftBagListInfo.class, callBack::getCallBack);
    }

    public void getReceiveGift(Context context, String id, ActivitysCallBack callBack) {
        request("POST", "gift/receive", id, MemberInfo.class, callBack::getCallBack);
    }

    private <T> void request(String method, String path, String id, Class<T> type, Consumer<T> callBack) {
        final String url = Util.getMetaData(context, "server_url") + "/" + path + "?id=";
        final String token = DataUtil.getToken(context);
        new Thread(() -> {
            String message;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url + URLEncoder.encode(id, "UTF-8")).openConnection();
                connection.setRequestMethod(method);
                connection.setRequestProperty("token", token);
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    JsonObject answer = JsonParser.parseReader(reader).getAsJsonObject();
                    if (answer.get("code").getAsInt() == 1) {
                        T data = new Gson().fromJson(answer.get("data"), type);
                        handler.post(() -> callBack.accept(data));
                        return;
                    }
                    message = answer.get("msg").getAsString();
                }
            } catch (Exception e) {
                message = e.toString();
            }
            final String toast = message;
            handler.post(() -> Toast.makeText(context, toast, Toast.LENGTH_SHORT).show());
        }).start();
    }
}
