/*
 * Holds morning, afternoon and activity strings, each with a getter only.
 */
package com.qualazo.app.kindergarten;

/**
 * 一天的课程(getSchoolKC.do)
 */
public class SyllabusBean {
	private String morning;
	private String afternoon;
	private String activity;

	public String getMorning() {
		return morning;
	}

	public String getAfternoon() {
		return afternoon;
	}

	public String getActivity() {
		return activity;
	}
}
