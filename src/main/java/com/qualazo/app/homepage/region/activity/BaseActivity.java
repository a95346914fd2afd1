package com.qualazo.app.homepage.region.activity;

import android.app.Activity;

/**
 * Base of MonitorActivity.
 */
public class BaseActivity extends Activity {
}
