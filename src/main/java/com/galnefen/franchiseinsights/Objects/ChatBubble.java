package com.galnefen.franchiseinsights.Objects;

/**
 * One text message of a thread. content is HTML text; myMessage is true for a message the user
 * sent, which is drawn on the right.
 */
public class ChatBubble {
    private String content;
    private boolean myMessage;

    public ChatBubble(String content, boolean myMessage) {
        this.content = content;
        this.myMessage = myMessage;
    }

    public String getContent() {
        return content;
    }

    public boolean myMessage() {
        return myMessage;
    }
}
