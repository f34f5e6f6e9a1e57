package com.bravimex.arguide.react.module.im.entity;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

/**
 * A Tim message as JS receives it (JSON): id, sender, time, whether this user sent it, its Text
 * and Image elements (as JS sends them: type with text or path) and, for a received message, its
 * conversation.
 */
public class ReactTimMessage {

    public static class Element {
        public String type;
        public String text;
        public String path;
    }

    private String msgId;
    private String sender;
    private long timestamp;
    private boolean self;
    private final List<Element> elements = new ArrayList<>();
    private ReactTimConversation conversation;

    public ReactTimMessage(TIMMessage timMessage) {
        // A null message leaves every field at its default: null ids, timestamp 0, self false, no
        // elements.
        if (timMessage == null) return;
        msgId = timMessage.getMsgId();
        sender = timMessage.getSender();
        timestamp = timMessage.timestamp();
        self = timMessage.isSelf();
        for (int i = 0; i < timMessage.getElementCount(); i++) {
            TIMElem elem = timMessage.getElement(i);
            Element element = new Element();
            // The type is the element type's enum name, e.g. "Text" or "Image".
            element.type = elem.getType().name();
            // Only Text elements get a text and only Image elements a path; other types carry just
            // their type.
            if (elem instanceof TIMTextElem) element.text = ((TIMTextElem) elem).getText();
            if (elem instanceof TIMImageElem) element.path = ((TIMImageElem) elem).getPath();
            elements.add(element);
        }
    }

    /**
     * Set only for a received message; a sent one keeps a null conversation.
     */
    public void setConversation(ReactTimConversation conversation) {
        this.conversation = conversation;
    }
}
