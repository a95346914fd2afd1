/*
 * Notices; each Entitie has content, change time and type name plus two display fields, showAll
 * and showText, that callers set later.
 */
package com.qualazo.app.kindergarten;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表(getNotify.do的data)
 */
public class MsgBean {
	private List<Entitie> entities = new ArrayList<Entitie>();

	public List<Entitie> getEntities() {
		return entities;
	}

	public static class Entitie {
		private String content;
		private String changeTime;
		private String typeName;
		private int showAll = -1;// -1未测量 0收起 1展开 2不足三行
		/**
		 * Starts null until setShowText is called; content is left unchanged by it.
		 */
		private String showText;

		public String getContent() {
			return content;
		}

		public String getChangeTime() {
			return changeTime;
		}

		public String getTypeName() {
			return typeName;
		}

		public int getShowAll() {
			return showAll;
		}

		public void setShowAll(int showAll) {
			this.showAll = showAll;
		}

		public String getShowText() {
			return showText;
		}

		public void setShowText(String showText) {
			this.showText = showText;
		}
	}
}
