/*
 * A child record with its school, grade and teacher; being Serializable lets it travel in an
 * Intent or Bundle.
 */
package com.qualazo.app.kindergarten;

import java.io.Serializable;

/**
 * 孩子信息
 */
public class ChildrenBean implements Serializable {
	/**
	 * Fixed version number for Java serialization of this class.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String schoolId;
	private String schoolName;
	private String gradeId;
	private String gradeName;
	private String teacher;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getGradeId() {
		return gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getTeacher() {
		return teacher;
	}
}
