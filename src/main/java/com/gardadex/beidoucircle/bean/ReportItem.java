/*
 * Pairs a report reason with a selected flag; only the flag can change, so a list can toggle
 * selection in place.
 */
package com.gardadex.beidoucircle.bean;

/**
 * 举报类型及是否选中
 */
public class ReportItem {
	private String type;
	private boolean check;

	public ReportItem(String type, boolean check) {
		this.type = type;
		this.check = check;
	}

	public String getType() {
		return type;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
