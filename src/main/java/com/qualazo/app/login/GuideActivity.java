/*
 * Shows the guide screen once. Tapping start records in private preferences that the guide was
 * seen, opens the home screen with a custom transition, and finishes so Back does not return here.
 */
package com.qualazo.app.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qualazo.app.R;
import com.qualazo.app.homepage.HomeActivity;

/**
 * 引导页
 */
public class GuideActivity extends Activity {
	/**
	 * Lets the anonymous listener pass this Activity as a Context.
	 */
	private Activity self = this;
	private Button start_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_guide);
		start_btn = (Button) findViewById(R.id.start_btn);
		start_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//记录引导页已看过
				SharedPreferences sp = getSharedPreferences("userData", MODE_PRIVATE);
				Editor editor = sp.edit();
				// Stored as the string "1", not a boolean, under key beginRadio in the userData
				// preferences.
				editor.putString("beginRadio", "1");
				// commit writes synchronously, so the flag is saved before the home screen starts.
				editor.commit();
				Intent intent = new Intent(self, HomeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
				finish();
			}
		});
	}
}
