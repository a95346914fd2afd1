/*
 * Seven menu strings, week1 through week7, each read-only through its getter, so values only get
 * in by reflection-based filling such as Gson.
 */
package com.qualazo.app.kindergarten;

/**
 * 一周食谱(getSchoolFood.do)
 */
public class RecipeBean {
	private String week1;
	private String week2;
	private String week3;
	private String week4;
	private String week5;
	private String week6;
	private String week7;

	public String getWeek1() {
		return week1;
	}

	public String getWeek2() {
		return week2;
	}

	public String getWeek3() {
		return week3;
	}

	public String getWeek4() {
		return week4;
	}

	public String getWeek5() {
		return week5;
	}

	public String getWeek6() {
		return week6;
	}

	public String getWeek7() {
		return week7;
	}
}
