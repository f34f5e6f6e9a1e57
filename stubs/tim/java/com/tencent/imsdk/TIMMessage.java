/*
 * Plain stand-in for the Tencent IM SDK (its runtime is a native library talking to Tencent's cloud):
 * called members only. The cloud is kept in memory in this process (TIMManager's Cloud).
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    String sender;
    long timestamp;
    String msgId;
    TIMConversation conversation;

    /** 0 when added; 1 for no element. */
    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int index) {
        return elements.get(index);
    }

    public String getSender() {
        return sender;
    }

    public long timestamp() {
        return timestamp;
    }

    public String getMsgId() {
        return msgId;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(TIMManager.getInstance().loginUser());
    }

    public TIMConversation getConversation() {
        return conversation;
    }
}
