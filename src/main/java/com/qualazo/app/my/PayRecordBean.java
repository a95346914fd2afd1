/*
 * One order record: name, price, state name and change time, all strings with getters only.
 */
package com.qualazo.app.my;

/**
 * 订单记录
 */
public class PayRecordBean {
	private String name;
	private String price;
	private String stateName;
	private String changeTime;

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getStateName() {
		return stateName;
	}

	public String getChangeTime() {
		return changeTime;
	}
}
