/*
 * Stand-in for the chat SDK (com.easemob): own code written from the app's callers.
 */
package com.easemob.chat;

/**
 * A text message.
 */
public class EMMessage {

    private String from;
    private String to;
    private String text;
    private long msgTime;

    EMMessage(String from, String to, String text, long msgTime) {
        this.from = from;
        this.to = to;
        this.text = text;
        this.msgTime = msgTime;
    }

    /**
     * A message from the logged-in user to the user "to", made now.
     */
    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to, text,
                System.currentTimeMillis());
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
