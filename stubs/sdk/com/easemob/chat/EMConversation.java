/*
 * Stand-in for the chat SDK (com.easemob): own code written from the app's callers.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages with one user, oldest first.
 */
public class EMConversation {

    private String userName;
    private List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String userName) {
        this.userName = userName;
    }

    /**
     * A copy of the messages, oldest first.
     */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public String getUserName() {
        return userName;
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }
}
