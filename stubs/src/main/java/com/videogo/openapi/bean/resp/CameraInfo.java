/*
 * Stand-in for the camera SDK's camera description, filled in from the camera cloud's device info.
 */
package com.videogo.openapi.bean.resp;

import java.io.Serializable;

public class CameraInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String deviceSerial;
	private String cameraName;
	private String deviceId;
	private String deviceName;
	private String cameraId;
	private int cameraNo;
	/** 1 = online, else offline. */
	private int status;
	private int isShared;
	private String picUrl;
	private int isEncrypt;
	private int defence;

	public void setDeviceSerial(String deviceSerial) {
		this.deviceSerial = deviceSerial;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public void setCameraNo(int cameraNo) {
		this.cameraNo = cameraNo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIsShared(int isShared) {
		this.isShared = isShared;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setIsEncrypt(int isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	public void setDefence(int defence) {
		this.defence = defence;
	}
}
