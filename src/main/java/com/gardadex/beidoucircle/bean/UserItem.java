package com.gardadex.beidoucircle.bean;

/**
 * 用户信息
 */
public class UserItem {
	public long id;
	public String name;
	public int sex; // 1 男， 2 女
	/**
	 * Default to "": UpdateUserActivity calls length() on nikename, company and position.
	 */
	public String company = "";
	public String position = "";
	public String province;
	public String city;
	public String headImg;
	public String nikename = "";
}
