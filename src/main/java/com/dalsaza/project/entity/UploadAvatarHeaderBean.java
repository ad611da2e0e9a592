/*
 * Wraps a single UploadAvatarBean behind a getter and setter.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class UploadAvatarHeaderBean implements Serializable {
	private UploadAvatarBean uploadAvatarBean;

	public UploadAvatarBean getUploadAvatarBean() {
		return uploadAvatarBean;
	}

	public void setUploadAvatarBean(UploadAvatarBean uploadAvatarBean) {
		this.uploadAvatarBean = uploadAvatarBean;
	}

	/**
	 * Prints the wrapped bean through its own toString, or the text null when none is set.
	 */
	@Override
	public String toString() {
		return "UploadAvatarHeaderBean [uploadAvatarBean=" + uploadAvatarBean
				+ "]";
	}

}
