/*
 * Stand-in for the camera-cloud settings of the camera SDK: URL is the camera-cloud path of the app's
 * server (it follows GlobalData.COMMON_URL; the server replacement answers it) and the "signs" are the
 * request bodies, plain JSON text that the server reads.
 *
 * Contract with the server: POST to URL (COMMON_URL + "ezviz/api"), body = the sign in UTF-8, answer JSON.
 * - getGetAccessTokenSign(): {"method":"token/getAccessToken","params":{}}
 *   -> {"result":{"code":"200","msg":"操作成功","data":{"accessToken":"<token>"}}}
 * - getDeviceInfoBySerialSign(serial), one per camera shown; serial = a "link" of getSchoolMonitors.do:
 *   {"method":"camera/getDeviceInfoBySerial","params":{"accessToken":"<token>","deviceSerial":"<serial>"}}
 *   -> {"result":{"code":"200","msg":"操作成功","data":[{"deviceId":String,"deviceName":String,
 *      "cameraId":String,"cameraNo":int,"status":int (1 online, 0 offline),"isShared":int,
 *      "picUrl":String (the full URL of the camera's picture),"isEncrypt":int,"defence":int}]}}
 *   "data" is [] for a serial the cloud does not know: the camera then keeps only its name.
 */
package com.ys.util;

import com.qualazo.app.tools.GlobalData;
import com.videogo.openapi.EzvizAPI;

import org.json.JSONObject;

public class EzvizConfig {
	public static String URL = GlobalData.COMMON_URL + "ezviz/api";
	public static EzvizAPI mEzvizAPI = EzvizAPI.getInstance();

	public static String getGetAccessTokenSign() {
		return "{\"method\":\"token/getAccessToken\",\"params\":{}}";
	}

	public static String getDeviceInfoBySerialSign(String deviceSerial) {
		return "{\"method\":\"camera/getDeviceInfoBySerial\",\"params\":{\"accessToken\":"
				+ JSONObject.quote(mEzvizAPI.getAccessToken()) + ",\"deviceSerial\":"
				+ JSONObject.quote(deviceSerial) + "}}";
	}
}
