/*
 * Stand-in for the share SDK (com.umeng.socialize): own code written from the app's callers.
 */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
