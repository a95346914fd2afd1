package com.qualazo.app.school;

/**
 * A child of getChildrenBySchoolId.do. isClick is kept on the client only: 1 marks the chosen
 * child.
 */
public class PickUpBean {
	private String id;
	private String name;
	/**
	 * An int, so a parsed child starts at 0, not chosen.
	 */
	private int isClick;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}
}
