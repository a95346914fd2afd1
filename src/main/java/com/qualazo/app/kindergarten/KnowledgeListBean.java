/*
 * A page of articles: pageCount plus entries of id, photo path, title and change time.
 */
package com.qualazo.app.kindergarten;

import java.util.ArrayList;
import java.util.List;

/**
 * 幼儿百科文章列表（getKnowledges.do 的 data）
 */
public class KnowledgeListBean {
	/**
	 * Kept as a String, so numeric use needs parsing.
	 */
	private String pageCount;
	private List<Entitie> entities = new ArrayList<Entitie>();

	public String getPageCount() {
		return pageCount;
	}

	public List<Entitie> getEntities() {
		return entities;
	}

	public static class Entitie {
		private String id;
		private String photo;
		private String title;
		private String changeTime;

		public String getId() {
			return id;
		}

		public String getPhoto() {
			return photo;
		}

		public String getTitle() {
			return title;
		}

		public String getChangeTime() {
			return changeTime;
		}
	}
}
