/*
 * Post list; each Entitie carries an id, author name and photo, text, change time, photo paths and
 * the praise and isPraise strings.
 */
package com.qualazo.app.kindergarten;

import java.util.ArrayList;
import java.util.List;

/**
 * 幼儿圈帖子列表（getSchoolBBS.do 的 data）
 */
public class ForumBean {
	private List<Entitie> entities = new ArrayList<Entitie>();

	public List<Entitie> getEntities() {
		return entities;
	}

	public static class Entitie {
		private String id;
		private String userName;
		private String userPhoto;
		private String content;
		private String changeTime;
		private String praise;
		private String isPraise;
		private List<String> photos;

		public String getId() {
			return id;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserPhoto() {
			return userPhoto;
		}

		public String getContent() {
			return content;
		}

		public String getChangeTime() {
			return changeTime;
		}

		public String getPraise() {
			return praise;
		}

		/**
		 * praise and isPraise are the only fields with setters, so they are the only ones that can
		 * change after the object is filled.
		 */
		public void setPraise(String praise) {
			this.praise = praise;
		}

		public String getIsPraise() {
			return isPraise;
		}

		public void setIsPraise(String isPraise) {
			this.isPraise = isPraise;
		}

		public List<String> getPhotos() {
			return photos;
		}
	}
}
