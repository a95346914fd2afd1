/*
 * One banner item with getters only; HomeActivity fills a list of these with Gson from the
 * response's data array.
 */
package com.qualazo.app.homepage;

/**
 * 广告(getBanners.do、getSchoolBanners.do的列表项, getBanner.do、getSchoolBanner.do的data)
 */
public class BannerBean {
	private String id;
	private String photo;
	private String htmlContent;

	public String getId() {
		return id;
	}

	public String getPhoto() {
		return photo;
	}

	public String getHtmlContent() {
		return htmlContent;
	}
}
