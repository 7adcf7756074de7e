/*
 * Keeps link navigation inside the charge screen's WebView and clears that screen's loading
 * indicators each time a page finishes loading.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlara.book.R;

class ChargeWebViewClient extends WebViewClient {
	final Cmcc_PrepareCharge charge;

	ChargeWebViewClient(Cmcc_PrepareCharge charge) {
		this.charge = charge;
	}

	@Override
	public void onPageFinished(WebView view, String url) {// 页面加载完成后隐藏控件
		charge.findViewById(R.id.payment_progressbar).setVisibility(View.GONE);// 隐藏进度条
		charge.findViewById(R.id.ui_loading_text).setVisibility(View.GONE);// 隐藏loading字样
		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {// 页面加载时处理URL
		// Returning true after loading the URL here keeps the link from opening in another app.
		view.loadUrl(url);
		return true;
	}

}
