/*
 * Shows a school's facility videos as a server page in a web view, built from the school id in the
 * host intent. Every link the page navigates to is intercepted. A fixed embed-player prefix is
 * stripped from it, and the rest is passed as a video id to PlayerActivity.
 */
package com.qualazo.app.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualazo.app.R;
import com.qualazo.app.playermain.PlayerActivity;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.MyTools;

/**
 * Description:学校设备视频
 *
 */
public class FacilityVideoFragment extends Fragment {
	private View 	myView;
	private Context self;
	private WebView web_view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView  = inflater.inflate(R.layout.fragment_homepage_facility_video, container, false);
		self = getActivity();
		return myView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		web_view = (WebView) myView.findViewById(R.id.web_view);
		WebSettings webSettings = web_view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);  //是否显示缩放按钮，默认false
		web_view.setWebViewClient(new webViewClient());
		String id = getActivity().getIntent().getStringExtra("schoolId");
		// E.g. schoolId "12" gives COMMON_URL + "schoolSSSP.do?schoolId=12"; the id is appended
		// unencoded.
		String webUrl = GlobalData.COMMON_URL+"schoolSSSP.do?schoolId="+id;
		web_view.loadUrl(webUrl);
		webSettings.setJavaScriptEnabled(true);
		
	}
	
	private void go2Player(String vid) {
		Intent i = new Intent(self, PlayerActivity.class);
		i.putExtra("vid", vid);
		self.startActivity(i);
	}
	
	/**
     * 截取url进行跳转
     */
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String videoUrl = url;

            // The first argument is a regex; a link of the prefix followed by "abc" yields vid
            // "abc", while a link without the prefix is passed on whole.
            videoUrl = videoUrl.replaceAll("http://player.youku.com/embed/", "");
            MyTools.log("VideoUrl------" + videoUrl);

            go2Player(videoUrl);
            return true;
        }
    }

}
