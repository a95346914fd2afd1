/*
 * Stand-in for the Umeng update answer: the app only passes it on to showUpdateDialog.
 */
package com.umeng.update;

public class UpdateResponse {
}
