/*
 * Holds a business list that starts empty rather than null, so it can be iterated before data
 * arrives. Each Business has string fields with getters only. ProjectDetailsActivity parses a
 * single Business on its own.
 */
package com.qualazo.app.my;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝项目（商家）列表
 */
public class BBProjectBean {
	private List<Business> business = new ArrayList<Business>();

	public List<Business> getBusiness() {
		return business;
	}

	public static class Business {
		private String id;
		private String name;
		private String price;
		private String content;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getContent() {
			return content;
		}
	}
}
