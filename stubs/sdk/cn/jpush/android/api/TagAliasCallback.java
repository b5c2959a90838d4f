/*
 * Stand-in for the push SDK (cn.jpush.android.api): own code written from the app's callers.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * The answer to JPushInterface.setAlias.
 */
public interface TagAliasCallback {

    /** code 0 = the alias was set. */
    void gotResult(int code, String alias, Set<String> tags);
}
