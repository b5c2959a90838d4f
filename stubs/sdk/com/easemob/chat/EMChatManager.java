/*
 * Stand-in for the chat SDK (com.easemob): own code written from the app's callers.
 * Calls that go to the chat server in the real SDK answer on a background thread here too.
 * Conversations are kept on the device, per logged-in user, in SharedPreferences: the file
 * "em_conversations_<user>" holds one key per other user, whose value is a JSON array of
 * messages {from, to, text, time}. The logged-in user is kept in the file "em_chat".
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private static EMChatManager instance = new EMChatManager();

    private Context context;
    private String currentUser;
    // 会话, null until loaded from the device
    private Map<String, EMConversation> conversations;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        currentUser = getChatPreferences().getString("currentUser", "");
        conversations = null;
    }

    /**
     * onSuccess for a non-empty user and password, onError otherwise.
     */
    public void login(final String user, String pwd, final EMCallBack callBack) {
        final boolean ok = user != null && !user.equals("") && pwd != null && !pwd.equals("");
        if (ok) {
            synchronized (this) {
                currentUser = user;
                conversations = null;
                getChatPreferences().edit().putString("currentUser", user).commit();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(1, "user or password is empty");
                }
            }
        }).start();
    }

    public void logout(final EMCallBack callBack) {
        synchronized (this) {
            currentUser = "";
            conversations = null;
            getChatPreferences().edit().remove("currentUser").commit();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        }).start();
    }

    /**
     * Reads the logged-in user's conversations from the device.
     */
    public synchronized void loadAllConversations() {
        conversations = new HashMap<String, EMConversation>();
        Map<String, ?> all = getConversationPreferences().getAll();
        for (String userName : all.keySet()) {
            EMConversation conversation = new EMConversation(userName);
            try {
                JSONArray array = new JSONArray((String) all.get(userName));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    conversation.addMessage(new EMMessage(object.getString("from"),
                            object.getString("to"), object.getString("text"), object.getLong("time")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            conversations.put(userName, conversation);
        }
    }

    /**
     * Empties the logged-in user's conversations, on the device too.
     */
    public synchronized void deleteAllConversation() {
        getConversationPreferences().edit().clear().commit();
        conversations = new HashMap<String, EMConversation>();
    }

    /**
     * The conversation with that user (an empty one when there is none yet).
     */
    public synchronized EMConversation getConversation(String username) {
        if (conversations == null) {
            loadAllConversations();
        }
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /**
     * Stores the message in its conversation, then answers onSuccess on a background thread.
     */
    public void sendMessage(EMMessage msg, final EMCallBack callBack) {
        synchronized (this) {
            EMConversation conversation = getConversation(msg.getTo());
            conversation.addMessage(msg);
            saveConversation(conversation);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        }).start();
    }

    /**
     * The action of the broadcast that the chat service sends for an incoming call.
     */
    public String getIncomingCallBroadcastAction() {
        return "com.easemob.chat.INCOMING_CALL";
    }

    synchronized String getCurrentUser() {
        return currentUser;
    }

    private void saveConversation(EMConversation conversation) {
        JSONArray array = new JSONArray();
        List<EMMessage> messages = conversation.getAllMessages();
        try {
            for (EMMessage message : messages) {
                JSONObject object = new JSONObject();
                object.put("from", message.getFrom());
                object.put("to", message.getTo());
                object.put("text", message.getText());
                object.put("time", message.getMsgTime());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getConversationPreferences().edit().putString(conversation.getUserName(), array.toString()).commit();
    }

    private SharedPreferences getChatPreferences() {
        return context.getSharedPreferences("em_chat", Context.MODE_PRIVATE);
    }

    private SharedPreferences getConversationPreferences() {
        return context.getSharedPreferences("em_conversations_" + currentUser, Context.MODE_PRIVATE);
    }
}
