/*
 * Stand-in for the camera SDK's image-loading failure reason: Universal-Image-Loader's kinds plus
 * DECRYPT_ERROR (a wrong device password), which no picture here produces.
 */
package com.videogo.universalimageloader.core.assist;

public class FailReason {
	public enum FailType {
		IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN, DECRYPT_ERROR
	}

	private final FailType type;

	public FailReason(FailType type) {
		this.type = type;
	}

	public FailType getType() {
		return type;
	}
}
