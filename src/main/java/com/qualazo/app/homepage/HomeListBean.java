/*
 * School list for the home screen; HomeActivity parses it with Gson and reads an entry's id and
 * name when its row is tapped.
 */
package com.qualazo.app.homepage;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页学校列表(getSchools.do的data)
 */
public class HomeListBean {
	/**
	 * Starts empty, so the placeholder bean in HomeActivity gives an empty list.
	 */
	private List<Entitie> entities = new ArrayList<Entitie>();

	public List<Entitie> getEntities() {
		return entities;
	}

	public static class Entitie {
		private String id;
		private String name;
		private String photo;
		private String bbsContent;
		private String praise;
		private String parentCount;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPhoto() {
			return photo;
		}

		public String getBbsContent() {
			return bbsContent;
		}

		public String getPraise() {
			return praise;
		}

		public String getParentCount() {
			return parentCount;
		}
	}
}
