/*
 * Stand-in for the camera SDK's recorded-video info (the app only names the type).
 */
package com.videogo.openapi.bean.resp;

public class VideoInfo {
}
