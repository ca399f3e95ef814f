package com.dradevel.sdk.milusdk.bean;

/** An activity from the SDK's server, or the key of a received gift. */
public class MemberInfo {

    private String title;
    private String content;
    private String giftKey;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getGiftKey() {
        return giftKey;
    }
}
