/*
 * Plain stand-in for Aliyun's push SDK (not served here; its service is a cloud): a pushed message
 * as MessageReceiver.onMessage hands it on.
 */
package com.alibaba.sdk.android.push;

public class CPushMessage {
    private final String title;
    private final String content;

    public CPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
