/*
 * Album entries of a photo path and a title; entities starts as an empty list, not null.
 */
package com.qualazo.app.homepage;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校设备相册(getSchoolSSTP.do的data)
 */
public class ImageshowListBean {
	private List<Entities> entities = new ArrayList<Entities>();

	public List<Entities> getEntities() {
		return entities;
	}

	public static class Entities {
		private String photo;
		private String title;

		public String getPhoto() {
			return photo;
		}

		public String getTitle() {
			return title;
		}
	}
}
