/*
 * Holds one announcement; url defaults to empty, which the announcement list shows as no detail
 * link.
 */
package com.gardadex.beidoucircle.bean;

public class SystemAnnonncementItem {
	public long id;
	public String content;
	public String title;
	public String url = "";
	public String createTime;
}
