package com.qualazo.app.school;

import java.io.Serializable;

/**
 * A school as getSchoolById.do answers it. The password is the school's own, compared on the
 * client by SchoolDataActivity.
 */
public class SchoolBean implements Serializable {
	/**
	 * Serializable so it can travel in an Intent extra; the fixed id lets older serialized forms
	 * still load.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String password;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
}
