/*
 * Describes an available app release: app_ver, app_url, app_desc and is_update, all Strings, with
 * plain accessors and a toString that lists them.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class VersionBean implements Serializable{

	/**
	 * Kept as text; no version comparison happens in this class.
	 */
	private String app_ver;
	private String app_url;
	private String app_desc;
	/**
	 * A String, not a boolean, so callers compare its text rather than test it directly.
	 */
	private String is_update;
	public String getApp_ver() {
		return app_ver;
	}
	public void setApp_ver(String app_ver) {
		this.app_ver = app_ver;
	}
	public String getApp_url() {
		return app_url;
	}
	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}
	public String getApp_desc() {
		return app_desc;
	}
	public void setApp_desc(String app_desc) {
		this.app_desc = app_desc;
	}
	public String getIs_update() {
		return is_update;
	}
	public void setIs_update(String is_update) {
		this.is_update = is_update;
	}
	@Override
	public String toString() {
		return "VersionBean [app_ver=" + app_ver + ", app_url=" + app_url
				+ ", app_desc=" + app_desc + ", is_update=" + is_update + "]";
	}
	
}
