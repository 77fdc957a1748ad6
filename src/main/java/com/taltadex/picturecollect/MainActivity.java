package com.taltadex.picturecollect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taltadex.picturecollect.tools.GeFunction;

public class MainActivity extends Activity {

	private WebView webView;

	private GeFunction actionOnBackButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);

		this.webView = new WebView(this);
		this.webView.setVisibility(View.INVISIBLE);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.addJavascriptInterface(new Ex() {

			protected Context getContext() {
				return MainActivity.this;
			}

			protected void notifyAsynchResultReady(String idAsynchOperation) {
				execJavascript("asynchResultReady('" + idAsynchOperation + "');");
			}

			public void finish() {
				MainActivity.this.finish();
			}

			@JavascriptInterface
			public void loaded() {
				runOnUiThread(new Runnable() {
					public void run() {
						webView.setVisibility(View.VISIBLE);
					}
				});
			}

			public void setActionOnBackButton(GeFunction f) {
				actionOnBackButton = f;
			}

			public void execJavascript(final String js) {
				runOnUiThread(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:" + js);
					}
				});
			}
		}, "ex");
		setContentView(this.webView);
		this.webView.loadUrl("file:///android_asset/index.html");
	}

	@Override
	public void onBackPressed() {
		if (this.actionOnBackButton != null) {
			this.actionOnBackButton.execute();
		} else {
			super.onBackPressed();
		}
	}
}
