/*
 * Builds image display options with placeholders for loading, an empty URI and a failure, caching
 * in memory and on disk.
 */
package com.qualazo.app.tools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qualazo.app.R;

public class ImageLoaderTools {

	public static DisplayImageOptions getOptions() {
		// Each call builds a new options object.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tools_loading)
				.showImageForEmptyUri(R.drawable.tools_empty)
				.showImageOnFail(R.drawable.tools_fail)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
