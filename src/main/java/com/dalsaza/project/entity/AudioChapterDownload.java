/*
 * Maps one row of the audioChapterDownload table through ORMLite annotations, with one row for
 * each downloaded chapter. A row is tied to its book by tushu_id and to its place in the chapter
 * tree by chapter_id and parent_id. It also records the chapter title, the owner, a formatted
 * size, an int state and progress, and the local audio file name. The class has only plain getters
 * and setters, so any rules about valid states or progress values are applied by the callers.
 */
package com.dalsaza.project.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * <p/>
 * 音频下载表
 * 
 * @ClassName: AudioChapterDownload
 * @Description: 音频下载表 audioChapterDownload
 * 
 */
@DatabaseTable(tableName = "audioChapterDownload")
public class AudioChapterDownload implements Serializable {
	/**
	 * Generated by ORMLite on insert. It is separate from chapter_id, which identifies the chapter
	 * itself.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	// 下载的书籍的id
	@DatabaseField(columnName = "tushu_id")
	private int tushu_id;

	// 下载的章节的id
	@DatabaseField(columnName = "auto_id")
	private int chapter_id;
	// 下载的章节的父id
	@DatabaseField(columnName = "parent_id")
	private int parent_id;

	// 章节的标题
	@DatabaseField(columnName = "chapter_title")
	private String chapter_title;
	// 谁下载的
	@DatabaseField(columnName = "owner_phone")
	private String owner_phone;
	// 章节的文件大小
	@DatabaseField(columnName = "audio_size_fmt")
	private String audio_size_fmt;
	// 下载状态
	@DatabaseField(columnName = "download_state")
	private int download_state;
	// 下载进度
	@DatabaseField(columnName = "download_progress")
	private int download_progress;
	// 音频所在的地址文件名
	@DatabaseField(columnName = "audio_path_android")
	private String audio_path_android;

	
	public String getChapter_title() {
		return chapter_title;
	}

	public void setChapter_title(String chapter_title) {
		this.chapter_title = chapter_title;
	}

	public int getDownload_state() {
		return download_state;
	}

	public void setDownload_state(int download_state) {
		this.download_state = download_state;
	}

	/**
	 * A plain int with no range check here.
	 */
	public int getDownload_progress() {
		return download_progress;
	}

	public void setDownload_progress(int download_progress) {
		this.download_progress = download_progress;
	}

	/**
	 * The Java field is chapter_id, but its column is named auto_id, so ORMLite queries on this
	 * value must use "auto_id".
	 */
	public int getChapter_id() {
		return chapter_id;
	}

	public void setChapter_id(int chapter_id) {
		this.chapter_id = chapter_id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTushu_id() {
		return tushu_id;
	}

	public void setTushu_id(int tushu_id) {
		this.tushu_id = tushu_id;
	}

	public String getOwner_phone() {
		return owner_phone;
	}

	public void setOwner_phone(String owner_phone) {
		this.owner_phone = owner_phone;
	}

	/**
	 * Held as preformatted text, so sizes have to be parsed before they can be added up or
	 * compared as numbers.
	 */
	public String getAudio_size_fmt() {
		return audio_size_fmt;
	}

	public void setAudio_size_fmt(String audio_size_fmt) {
		this.audio_size_fmt = audio_size_fmt;
	}

	public String getAudio_path_android() {
		return audio_path_android;
	}

	public void setAudio_path_android(String audio_path_android) {
		this.audio_path_android = audio_path_android;
	}

}
