/*
 * Supplies a wheel's items as strings by index, plus their count.
 */
package com.gardadex.beidoucircle.widget.linkage;

public interface WheelAdapter
{
	// Adapter interface

	public int getMaximumLength();

	public int getItemsCount();

	public String getItem(int index);

}
