/*
 * Displays the page given in the "url" extra inside an in-app WebView. JavaScript is enabled and
 * file access is disabled. Navigation stays inside the view, and the page's title becomes the
 * title-bar text. The back key and the title-bar back button step back through the WebView
 * history, and close the activity only when there is no history left.
 */
package com.gardadex.beidoucircle.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.widget.WebViewWithProgress;

public class OutWebViewActivity extends BaseActivity implements View.OnClickListener{

	private String url = "";
	
	/** WebView */
	private  WebViewWithProgress webViewWithProgress;
	private  WebView myWebview;
	private  ProgressBar progressBar;
	private TextView title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_web);
		getIntentData();
		init();
	}

	private void getIntentData(){
		Intent intent = getIntent();
		url = intent.getExtras().getString("url");
	}
	
	@SuppressLint("JavascriptInterface")
	@SuppressWarnings("deprecation")
	private void init() {
		title = (TextView) findViewById(R.id.title_common_title);
		// The title starts empty until onReceivedTitle supplies the page title.
		title.setText("");
		title.setSingleLine(true);
		
		webViewWithProgress = (WebViewWithProgress) findViewById(R.id.activity_out_web_webView);
		
		myWebview = webViewWithProgress.getWebView();
		
		WebSettings ws = myWebview.getSettings();

		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(false);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		
		
		
		// Loading the url here and returning true keeps every clicked link inside this WebView
		// instead of handing it to another app.
		myWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		// 用网页标题作为页面标题
		myWebview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView webView, String title) {  
				super.onReceivedTitle(webView, title);
				
				// The outer field is named explicitly because the parameter title shadows it.
				OutWebViewActivity.this.title.setText(title);
			}  
		});
		
		// 加载URL
		myWebview.loadUrl(url);

	}
	
	/** 监听返回键	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: it either goes back in history or finishes the
		// activity. Any other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && myWebview.canGoBack()) {
			myWebview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !myWebview.canGoBack()) {

			/*** 当 webview 无法后退时，用户按手机上的后退键，则退出 Activity */
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.title_common_back_imBtn:
				// The title-bar back button follows the same rule as the back key: go back in
				// history if possible, otherwise close.
				if (!myWebview.canGoBack()) {
	
					/*** 当 webview 无法后退时，点击标题栏返回按钮，则退出 Activity */
					finish();
				} else {
					myWebview.goBack();
				}
				break; 
		default:
			break;
		}

	}
}
