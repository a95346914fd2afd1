/*
 * Stand-in for the camera SDK's camera-list request: the page asked for.
 */
package com.videogo.openapi.bean.req;

public class GetCameraInfoList {
	private int pageSize;
	private int pageStart;

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageStart(int pageStart) {
		this.pageStart = pageStart;
	}
}
