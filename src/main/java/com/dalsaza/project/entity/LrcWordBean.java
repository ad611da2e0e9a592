/*
 * Describes one lyric segment: its text, its start and end times kept as Strings, and the tushu_id
 * and chapter_id it belongs to, each with a getter and setter.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class LrcWordBean implements Serializable{
	private String contentStr;		//该歌词段落所代表的文字内容
	private String startTime;		//该段歌词的起始时间
	private String endTime;			//该段歌词的结束时间
	private int score_value;
	
	public String getContentStr() {
		return contentStr;
	}
	public void setContentStr(String contentStr) {
		this.contentStr = contentStr;
	}
	
	/**
	 * Both ids read 0 until their setters run.
	 */
	private int tushu_id;
	private int chapter_id;
	public int getTushu_id() {
		return tushu_id;
	}
	public void setTushu_id(int tushu_id) {
		this.tushu_id = tushu_id;
	}
	public int getChapter_id() {
		return chapter_id;
	}
	public void setChapter_id(int chapter_id) {
		this.chapter_id = chapter_id;
	}
	/**
	 * Times are returned exactly as stored; nothing here parses them or checks that the start
	 * comes before the end.
	 */
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
}
