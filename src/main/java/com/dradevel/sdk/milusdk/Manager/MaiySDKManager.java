package com.dradevel.sdk.milusdk.Manager;

import android.content.Context;

/** The SDK's single manager, made once for the whole application. */
public class MaiySDKManager {

    private static MaiySDKManager instance;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MaiySDKManager();
        }
    }

    public static MaiySDKManager getInstance(Context context) {
        init(context);
        return instance;
    }
}
