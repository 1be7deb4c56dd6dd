/*
 * Bean with a single shareable flag, which stays false until set.
 */
package com.selmetix.shell.model;

public class ShareConfig {
	private boolean shareable; //是否可分享

	public boolean isShareable() {
		return shareable;
	}

	public void setShareable(boolean shareable) {
		this.shareable = shareable;
	}
}
