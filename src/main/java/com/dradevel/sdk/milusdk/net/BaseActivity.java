package com.dradevel.sdk.milusdk.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseActivity extends Activity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        createContentView(savedInstanceState);
        initView();
    }

    protected abstract void createContentView(Bundle savedInstanceState);

    public abstract void initView();

    // A light status bar, with dark icons so that they stay readable.
    protected void SetStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
