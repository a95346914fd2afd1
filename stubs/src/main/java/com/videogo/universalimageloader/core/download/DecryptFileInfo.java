/*
 * Stand-in for the camera SDK's decryption key of a picture (device id and checksum), handed to the
 * downloader as its extra; pictures here are never encrypted, so it is only carried.
 */
package com.videogo.universalimageloader.core.download;

public class DecryptFileInfo {
	private final String deviceId;
	private final String checkSum;

	public DecryptFileInfo(String deviceId, String checkSum) {
		this.deviceId = deviceId;
		this.checkSum = checkSum;
	}
}
