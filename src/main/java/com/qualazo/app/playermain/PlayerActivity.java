/*
 * Plays a video by loading an external embed page inside a WebView. The page URL is built from the
 * vid passed in the launching Intent, and JavaScript is enabled.
 */
package com.qualazo.app.playermain;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.qualazo.app.R;

/**
 * Description:视频播放, 在WebView中打开播放器的embed页面
 *
 */
public class PlayerActivity extends Activity {
	private ImageButton back_btn;
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_player);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		web_view = (WebView) findViewById(R.id.web_view);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		web_view.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		web_view.setWebViewClient(new WebViewClient());
		// The vid extra is appended to the URL as is, with no check for a missing value.
		web_view.loadUrl("http://player.youku.com/embed/" + getIntent().getStringExtra("vid"));
	}
}
