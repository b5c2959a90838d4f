/*
 * Wraps an inflated WebView under a ProgressBar in a vertical layout. The WebChromeClient set in
 * the constructor moves the bar with load progress and keeps the titles list in step with the
 * back-forward history as each page title arrives. It also copies each title into the TextView
 * given to setTitleView, if one has been set. The owner loads pages through getWebView.
 */
package com.gardadex.beidoucircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;

import java.util.LinkedList;

/**
 * 带加载进度条的WebView。titles holds one title per page of the web view's history, in order;
 * the owner removes the last one when it goes back.
 */
public class WebViewWithProgress extends LinearLayout {
	public LinkedList<String> titles = new LinkedList<String>();

	private ProgressBar progressBar;
	private WebView webView;
	private TextView titleView;

	public WebViewWithProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.widget_web_view_with_progress, this);
		progressBar = (ProgressBar) findViewById(R.id.widget_web_view_progress);
		webView = (WebView) findViewById(R.id.widget_web_view_webview);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden only at exactly 100, so the next load that reports less shows
				// it again.
				progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 历史中每页一个标题：当前页及其后的标题换成新收到的（后退后重新加载的页也是）
				int page = Math.max(view.copyBackForwardList().getCurrentIndex(), 0);
				// Example: three titles are held and the user has gone back to index 1, then a
				// page loads there. The two trailing titles are removed and the new one becomes
				// the second. Math.max keeps page at 0 when the list reports -1 because there is
				// no history yet.
				while (titles.size() > page) {
					titles.removeLast();
				}
				titles.add(title);
				if (titleView != null) {
					titleView.setText(title);
				}
			}
		});
	}

	public WebView getWebView() {
		return webView;
	}

	/** 之后每个网页的标题都显示在titleView中 */
	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}
}
