/*
 * Turns emoticon codes in text into inline images by wrapping each occurrence of the one known
 * code in an ImageSpan.
 */
package com.gardadex.beidoucircle.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.gardadex.beidoucircle.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * [表情工具] 把文字里的表情代码显示成图片
 */
public class SmileUtils {

	// 表情代码 [):] 对应 R.drawable.ee_1
	public static final String ee_1 = "[):]";

	/**
	 * Quoted because brackets and parentheses are regex metacharacters; without quoting, the code
	 * would not match literally.
	 */
	private static final Pattern ee_1_pattern = Pattern.compile(Pattern.quote(ee_1));

	/**
	 * [带表情图片的文字]
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = ee_1_pattern.matcher(spannable);
		// Each match gets its own span over exactly the code's characters, e.g. "hi[):]" gets a
		// span with start 2 and end 6.
		while (matcher.find()) {
			spannable.setSpan(new ImageSpan(context, R.drawable.ee_1),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
