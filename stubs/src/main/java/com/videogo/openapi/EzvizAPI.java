/*
 * Stand-in for the camera SDK's cloud client: keeps the access token; the camera cloud here answers
 * only the requests that com.ys.util.EzvizConfig signs, so the SDK's own calls fail with BaseException.
 */
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.videogo.openapi.bean.resp.VideoInfo;

import java.util.List;

public class EzvizAPI {
	/** Error code of a call this camera cloud does not serve. */
	public static final int ERROR_NOT_SERVED = -1;
	private static final EzvizAPI INSTANCE = new EzvizAPI();
	private String accessToken;

	public static EzvizAPI getInstance() {
		return INSTANCE;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<CameraInfo> getCameraInfoList(GetCameraInfoList request) throws BaseException {
		throw notServed();
	}

	public String getDevicePicture(String uuid, int width) throws BaseException {
		throw notServed();
	}

	public VideoInfo getDeviceVideoInfo(String uuid) throws BaseException {
		throw notServed();
	}

	private static BaseException notServed() {
		return new BaseException("not served by this camera cloud", ERROR_NOT_SERVED);
	}
}
