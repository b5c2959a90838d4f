/*
 * Callback reporting which menu item was clicked, by its position index.
 */
package com.gardadex.beidoucircle.interfaces;

public interface OnMenuItemClick {
	void onItemClick(int position);
}
