/*
 * Adapts a fixed array, set once in the constructor, to a WheelView. The wheel asks for the view
 * of each position it draws and passes back the view it used in that slot before. It gets a
 * TextView holding the item's toString, or an empty TextView for slots past either end. Registered
 * observers are only stored in a DataSetObservable.
 */
package com.gardadex.beidoucircle.widget.linkage;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;

/**
 * Serves the items of an array to a WheelView, one text row (toString) per item.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T[] items;
	private DataSetObservable dataSetObservable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index yields null, and WheelView skips that slot without drawing it.
		if (index < 0 || index >= items.length) {
			return null;
		}
		TextView textView = getTextView(convertView, parent);
		// toString is called directly, so every element of items must be non-null.
		textView.setText(items[index].toString());
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView, parent);
		textView.setText("");
		return textView;
	}

	private TextView getTextView(View convertView, ViewGroup parent) {
		// Any TextView passed back is reused as it is; any other view type is replaced by a newly
		// inflated row.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView textView = (TextView) LayoutInflater.from(context).inflate(
				R.layout.widget_wheel_item, parent, false);
		// 没有父控件时inflate不会设置LayoutParams，TextView改文字时要用到
		if (textView.getLayoutParams() == null) {
			textView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}
}
