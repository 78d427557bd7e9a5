/*
 * Shows a full-screen web page in a WebView with back, stop and reload buttons and a large
 * progress spinner. The WebView client sends messages to a handler when a page starts or finishes
 * loading, and the handler shows or hides the spinner. The hardware back key walks the WebView
 * history, and onDestroy tears the WebView down and drops pending handler messages.
 */
package jp.lanbelix.Viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MainActivity extends Activity {

	/** プログレスバー表示フラグ(0) */
	private static final int PROGRESS_VISIBLE = 0;
	/** プログレスバー非表示フラグ(1) */
	private static final int PROGRESS_GONE = 1;

	/** WebView */
	private WebView mWebView;
	/** プログレスバー・アイコン */
	private ProgressBar mProgressBarLarge;
	/** ハンドラー */
	private final Handler mHandler = new MainHandler();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features; it hides the
		// title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		mWebView = findViewById(R.id.webView1);
		mProgressBarLarge = findViewById(R.id.progressbar_large);

		findViewById(R.id.btn_back).setOnClickListener(btnBackListener);
		findViewById(R.id.btn_stop).setOnClickListener(btnStopListener);
		findViewById(R.id.btn_reload).setOnClickListener(btnReloadListener);

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.loadUrl(getString(R.string.url_top));
		mWebView.getSettings().setJavaScriptEnabled(true);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed even when there is no history, so this key never finishes the activity;
		// other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.setWebChromeClient(null);
			mWebView.setWebViewClient(null);
			mWebView.destroy();
			mWebView = null;
		}
		// Passing null removes every pending message, so a queued show or hide cannot reach
		// handleMessage after the progress bar field is cleared below.
		mHandler.removeCallbacksAndMessages(null);

		if (mProgressBarLarge != null) {
			mProgressBarLarge = null;
		}
	}

	/**
	 * ハンドラークラス
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only the two progress codes act; any other what value is ignored.
			switch (msg.what) {
			case PROGRESS_VISIBLE:
				mProgressBarLarge.setVisibility(View.VISIBLE);
				break;
			case PROGRESS_GONE:
				mProgressBarLarge.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * WebViewClientクラス
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The spinner is changed through the handler, so the visibility change runs on the
			// thread that created this activity.
			mHandler.sendEmptyMessage(PROGRESS_VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mHandler.sendEmptyMessage(PROGRESS_GONE);
		}
	}

	/** 共通ボタンリスナー：戻るボタン */
	private View.OnClickListener btnBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		}
	};
	/** 共通ボタンリスナー： ストップボタン */
	private View.OnClickListener btnStopListener = new View.OnClickListener() {
		public void onClick(View v) {
			mWebView.stopLoading();
		}
	};
	/** 共通ボタンリスナー： リロードボタン */
	private View.OnClickListener btnReloadListener = new View.OnClickListener() {
		public void onClick(View v) {
			mWebView.reload();
		}
	};
}
