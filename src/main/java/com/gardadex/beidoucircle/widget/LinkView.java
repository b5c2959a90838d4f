package com.gardadex.beidoucircle.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView whose web addresses become tappable after parseLinkText(). A tap on an address hands
 * it to the OnLinkClickListener and sets toLink, so the view's own click listener (which runs
 * after the link) can tell the tap was meant for the link and clear the flag.
 */
public class LinkView extends TextView {

	// 网址：http://、https:// 或 www. 开头，到第一个非网址字符为止
	private static final Pattern URL_PATTERN = Pattern
			.compile("(https?://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

	private OnLinkClickListener linkClickListener;
	private boolean toLink = false;

	public LinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnLinkClickListener {
		void onLinkClick(String url);
	}

	public void setLinkClickListener(OnLinkClickListener linkClickListener) {
		this.linkClickListener = linkClickListener;
	}

	public boolean isToLink() {
		return toLink;
	}

	public void setToLink(boolean toLink) {
		this.toLink = toLink;
	}

	/** 把文字中的网址转换成可点击的链接（保留原有的表情等样式） */
	public void parseLinkText() {
		SpannableString text = new SpannableString(getText());
		Matcher matcher = URL_PATTERN.matcher(text);
		boolean hasLink = false;
		while (matcher.find()) {
			String url = matcher.group();
			if (!url.contains("://")) {
				url = "http://" + url;
			}
			text.setSpan(new UrlSpan(url), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hasLink = true;
		}
		if (hasLink) {
			setText(text);
			setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private class UrlSpan extends ClickableSpan {
		private String url;

		public UrlSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			toLink = true;
			if (linkClickListener != null) {
				linkClickListener.onLinkClick(url);
			}
		}
	}
}
