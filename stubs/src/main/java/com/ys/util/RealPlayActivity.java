/*
 * Stand-in for the camera SDK demo's live-view screen (a video player): shows the chosen camera's
 * name and state, built in code; there is no video here.
 */
package com.ys.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videogo.openapi.bean.resp.CameraInfo;

public class RealPlayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CameraInfo cameraInfo = (CameraInfo) getIntent().getSerializableExtra("com.videogo.EXTRA_CAMERA_INFO");
		float dp = getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView name = new TextView(this);
		name.setText(cameraInfo.getCameraName());
		name.setTextColor(Color.BLACK);
		name.setTextSize(18);
		layout.addView(name);
		TextView state = new TextView(this);
		state.setText(cameraInfo.getStatus() == 1 ? "在线" : "离线");
		state.setTextColor(Color.DKGRAY);
		layout.addView(state);
		TextView video = new TextView(this);
		video.setText("无视频");
		video.setTextColor(Color.WHITE);
		video.setBackgroundColor(Color.BLACK);
		video.setGravity(Gravity.CENTER);
		layout.addView(video, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * dp)));
		setContentView(layout);
	}
}
