/*
 * Bean holding a single list of windcode strings through one getter and setter.
 */
package com.selmetix.shell.model;

import java.util.List;

public class AddStockInfo {
	private List<String> windcodeList;

	public List<String> getWindcodeList() {
		return windcodeList;
	}

	public void setWindcodeList(List<String> windcodeList) {
		this.windcodeList = windcodeList;
	}
}
