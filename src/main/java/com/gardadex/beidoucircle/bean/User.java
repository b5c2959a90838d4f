/*
 * Holds a chat contact's username through a plain getter and setter.
 */
package com.gardadex.beidoucircle.bean;

/**
 * 聊天联系人
 */
public class User {
	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
