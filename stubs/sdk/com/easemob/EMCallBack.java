/*
 * Stand-in for the chat SDK (com.easemob): own code written from the app's callers.
 */
package com.easemob;

/**
 * The answer to a chat SDK call; it comes on a background thread.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
