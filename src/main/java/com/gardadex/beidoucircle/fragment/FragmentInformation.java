/*
 * Shows a web page inside a WebViewWithProgress, with a title bar, a back button and a share
 * button. The WebView, its wrapper, the title view and the back button are kept in static fields
 * so that the static onKeyDown can step back through the page without an instance; each initView
 * call replaces them. Going back uses the wrapper's titles list: each step removes the last title
 * and shows the new last one, and the back button is hidden once one title is left. The current
 * URL is saved into lastrui and reloaded when the view is rebuilt. Share opens DialogFragmentShare
 * with the page title and URL.
 */
package com.gardadex.beidoucircle.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.interfaces.OnDialogDismissListener;
import com.gardadex.beidoucircle.widget.WebViewWithProgress;

public class FragmentInformation extends Fragment implements View.OnClickListener {
	private Context context;
	private View rootView;
	/**
	 * Last URL recorded by getLastUri. When it is non-null, initView shows it instead of the
	 * default url.
	 */
	private String lastrui;
	public static WebView myWebview;
	private String url = "http://www.news.example"; 
	private static WebViewWithProgress webViewWithProgress;
	private static TextView titleTextView;
	private static ImageButton backButton;//返回
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and reused. A reused view is detached from any old parent before it is
		// returned.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_information, container, false);
		}
		context = getActivity();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		initView();
		return rootView;
	}

	private void initView() {
		titleTextView = (TextView) rootView.findViewById(R.id.fragment_information_textview_title);
		backButton = (ImageButton) rootView.findViewById(R.id.fragment_information_back_imBtn);
		backButton.setOnClickListener(this);
		rootView.findViewById(R.id.fragment_information_textview_sharebtn).setOnClickListener(this);
		// 获取WebViewWithProgress对象
		webViewWithProgress = (WebViewWithProgress) rootView.findViewById(R.id.fragment_information_webview);
		//设置标题
		webViewWithProgress.setTitleView(titleTextView);
		// 获取底层WebView对象
		myWebview = webViewWithProgress.getWebView();
		// 获取WebView的配置
		WebSettings ws = myWebview.getSettings();
		// 打开webview页面js代码的支持
		ws.setJavaScriptEnabled(true);
		// 设置webview访问文件
		ws.setAllowFileAccess(true);
		// 支持缩放按钮
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		// 设置webview页面的整体布局方式
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 设置页面默认的文本编码
		ws.setDefaultTextEncodingName("utf-8");
		/**
		 * 支持html5界面缓存，和在面离线浏览
		 */
		// 开启缓存
		ws.setAppCacheEnabled(true);
		// 设置缓存的模式
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 页面自适应屏幕
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		// 提供给页面JS调用的接口
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The JavaScript bridge is registered only on API 17 and above, exposing this fragment
			// to page scripts under the name "java2js".
			myWebview.addJavascriptInterface(this, "java2js");
		}
		/**
		 * 这里设置为当用户点击网页的连接的时候，不再手机系统自带的浏览器中打开，而是在本应用的当前活动实例打开
		 */
		myWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				if (webViewWithProgress.titles.size() >= 1) {
					backButton.setVisibility(View.VISIBLE);
				}else {
					backButton.setVisibility(View.GONE);
				}
				return true;
			}
		});
		// 判断是否可以后退返回
		if (!myWebview.canGoBack()) {
			backButton.setVisibility(View.GONE);
		} else {
			backButton.setVisibility(View.VISIBLE);
		}
		myWebview.loadUrl(url);
		// The later loadUrl decides what is shown: lastrui when a URL was saved, otherwise the
		// default url.
		if (lastrui == null) {
			//加载需要显示的网页
			myWebview.loadUrl(url);
		} else {
			myWebview.loadUrl(lastrui);
		}
	}
	/**
	 * 按返回键时在网页内后退，并同步标题
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebview.canGoBack()) {
			myWebview.goBack();
			webViewWithProgress.titles.remove(webViewWithProgress.titles.size() - 1);
			titleTextView.setText(webViewWithProgress.titles.get(webViewWithProgress.titles.size() - 1));
			if (webViewWithProgress.titles.size() == 1) {
				backButton.setVisibility(View.GONE);
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_information_back_imBtn://返回
			// Guarded by titles size rather than canGoBack, so the list never drops below one
			// entry.
			if (webViewWithProgress.titles.size() > 1) {
				myWebview.goBack();
				webViewWithProgress.titles.remove(webViewWithProgress.titles.size() - 1);
				titleTextView.setText(webViewWithProgress.titles.get(webViewWithProgress.titles.size() - 1));
				if (webViewWithProgress.titles.size() == 1) {
					backButton.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.fragment_information_textview_sharebtn:
			ShareUri(myWebview.getUrl());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The URL is recorded on both pause and resume; only initView reads it.
		getLastUri();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getLastUri();
	}
	
	/**
	 * 获取最后一次打开的地址
	 */
	private void getLastUri() {
		lastrui = myWebview.getUrl();
	}
	
	private void ShareUri(String uri) {
        // Shares with type 2, using the title bar text as content and the given URL. The dismiss
        // listener is empty, so the dialog's result is ignored.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        DialogFragmentShare shareFragment = new DialogFragmentShare();
        shareFragment.setDismissListener(new OnDialogDismissListener() {
            @Override
            public void returnResult(String result) {
            }
        });
        Bundle shareData = new Bundle();
        shareData.putInt("type", 2);
        shareData.putString("content", titleTextView.getText().toString());
        shareData.putString("uri", uri);
        shareFragment.setArguments(shareData);
        shareFragment.show(ft, "share");
	}
}
