/*
 * Stand-in for the camera SDK's image-download progress listener.
 */
package com.videogo.universalimageloader.core.listener;

import android.view.View;

public interface ImageLoadingProgressListener {
	void onProgressUpdate(String imageUri, View view, int current, int total);
}
