/*
 * Holds comment entries plus a page count. pageNo defaults to "1" and entities to an empty list,
 * so a reply missing either still yields one page and no rows.
 */
package com.qualazo.app.my;

import java.util.ArrayList;
import java.util.List;

/**
 * 评语列表，pageNo为总页数
 */
public class CommentBean {
	private String pageNo = "1";
	private List<Entitie> entities = new ArrayList<Entitie>();

	public String getPageNo() {
		return pageNo;
	}

	public List<Entitie> getEntities() {
		return entities;
	}

	public static class Entitie {
		private String id;
		private String content;
		private String teacher;
		private String changeTime;

		public String getId() {
			return id;
		}

		public String getContent() {
			return content;
		}

		public String getTeacher() {
			return teacher;
		}

		public String getChangeTime() {
			return changeTime;
		}
	}
}
