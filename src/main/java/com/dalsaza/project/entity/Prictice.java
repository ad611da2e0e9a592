/*
 * Holds one practice item as a whole: descriptive strings such as Title, Content and image URLs,
 * an error code and message, and a list of AudioInfo entries with a separate AudiosCount. Every
 * field is read and written through plain accessors with no checks, and toString prints most of
 * them for logging.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;
import java.util.List;

public class Prictice implements Serializable {

	private String ID;
	/**
	 * Starts as the literal text "ownerid" rather than null, so getOwnerid returns that text until
	 * setOwnerid replaces it, and a null check cannot tell whether it was ever set.
	 */
	private String ownerid="ownerid";
	/**
	 * Same rule as ownerid: getData_type returns the literal "data_type" until a setter runs.
	 */
	private String data_type="data_type";

	private String Title;
	private String Content;
	private String ImageUrl;
	private String SmallImageUrl;
	private String AudiosTitle;
	private String PublishTime;
	private String CategoryName;
	private String Url;
	private String IsDialog;
	private int ErrCode;
	private String Msg;
	/**
	 * Set independently of Audios; nothing here keeps it equal to the list's size.
	 */
	private int AudiosCount;

	/**
	 * Java serialization of this object also writes this list, so the list and every AudioInfo in
	 * it must be serializable or writeObject throws NotSerializableException.
	 */
	private List<AudioInfo> Audios;
	
	private String SinaWeiboId;
	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getData_type() {
		return data_type;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}

	public String getSinaWeiboId() {
		return SinaWeiboId;
	}

	public void setSinaWeiboId(String SinaWeiboId) {
		this.SinaWeiboId = SinaWeiboId;
	}
	
	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String ImageUrl) {
		this.ImageUrl = ImageUrl;
	}

	public String getSmallImageUrl() {
		return SmallImageUrl;
	}

	public void setSmallImageUrl(String SmallImageUrl) {
		this.SmallImageUrl = SmallImageUrl;
	}

	public String getAudiosTitle() {
		return AudiosTitle;
	}

	public void setAudiosTitle(String AudiosTitle) {
		this.AudiosTitle = AudiosTitle;
	}

	public String getPublishTime() {
		return PublishTime;
	}

	public void setPublishTime(String PublishTime) {
		this.PublishTime = PublishTime;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String CategoryName) {
		this.CategoryName = CategoryName;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String Url) {
		this.Url = Url;
	}

	public String getIsDialog() {
		return IsDialog;
	}

	public void setIsDialog(String IsDialog) {
		this.IsDialog = IsDialog;
	}

	public int getErrCode() {
		return ErrCode;
	}

	public void setErrCode(int ErrCode) {
		this.ErrCode = ErrCode;
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String Msg) {
		this.Msg = Msg;
	}

	public int getAudiosCount() {
		return AudiosCount;
	}

	public void setAudiosCount(int AudiosCount) {
		this.AudiosCount = AudiosCount;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public List<AudioInfo> getAudios() {
		return Audios;
	}

	public void setAudios(List<AudioInfo> Audios) {
		this.Audios = Audios;
	}

	

	/**
	 * Leaves out ID and data_type; Audios is printed through the list's own toString.
	 */
	@Override
	public String toString() {
		return "Prictice [ownerid=" + ownerid + ", SinaWeiboId="
				+ SinaWeiboId + ", Title=" + Title + ", Content=" + Content
				+ ", ImageUrl=" + ImageUrl + ", SmallImageUrl=" + SmallImageUrl
				+ ", AudiosTitle=" + AudiosTitle + ", PublishTime="
				+ PublishTime + ", CategoryName=" + CategoryName + ", Url="
				+ Url + ", IsDialog=" + IsDialog + ", ErrCode=" + ErrCode
				+ ", Msg=" + Msg + ", AudiosCount=" + AudiosCount + ", Audios="
				+ Audios + "]";
	}
	
}
