package com.dradevel.sdk.milusdk.ui.activity.interfaces;

import com.dradevel.sdk.milusdk.bean.GiftBagListInfo;

public interface GiftBagCallBack {

    void getCallBack(GiftBagListInfo info);
}
