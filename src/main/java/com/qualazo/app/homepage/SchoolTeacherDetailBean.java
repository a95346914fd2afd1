/*
 * One teacher's details: head photo path, name, title and an HTML body, with getters only.
 */
package com.qualazo.app.homepage;

/**
 * 教师详情(getSchoolTeacher.do的data)
 */
public class SchoolTeacherDetailBean {
	private String headphoto;
	private String name;
	private String title;
	private String htmlContent;

	public String getHeadphoto() {
		return headphoto;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getHtmlContent() {
		return htmlContent;
	}
}
