/*
 * One teacher row: id, name and head photo path, with getters only.
 */
package com.qualazo.app.homepage;

/**
 * 教师队伍列表项(getSchoolTeachers.do)
 */
public class SchoolTeacherBean {
	private String id;
	private String name;
	private String headphoto;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHeadphoto() {
		return headphoto;
	}
}
