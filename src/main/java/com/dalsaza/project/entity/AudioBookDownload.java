/*
 * Maps one row of the audioBookDownload table, which tracks the download of a whole audio book for
 * one owner through ORMLite annotations. Each row holds the book's display data, the total chapter
 * count, the number of chapters already downloaded, a total size and a download state. isSelected
 * is held only in memory and is not mapped to a column.
 */
package com.dalsaza.project.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * <p/>
 * 音频下载表
 * 
 * @ClassName: AudioBookDownload
 * @Description: 音频下载表 audioBookDownload
 * 
 */
@DatabaseTable(tableName = "audioBookDownload")
public class AudioBookDownload implements Serializable {
	/**
	 * Generated by ORMLite on insert. It is separate from tushu_id, which identifies the book
	 * itself.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	// 下载的书籍的id
	@DatabaseField(columnName = "book_id")
	private int tushu_id;
	// 书籍的名称
	@DatabaseField(columnName = "book_name")
	private String book_name;
	// 书籍的封面
	@DatabaseField(columnName = "book_cover_url")
	private String book_cover_url;

	// 书籍的作者
	@DatabaseField(columnName = "book_author")
	private String book_author;
	// 总章节数
	@DatabaseField(columnName = "total_chapter_count")
	private int total_chapter_count;
	// 谁下载的
	@DatabaseField(columnName = "owner_phone")
	private String owner_phone;

	// 已经下载完成的章节数
	@DatabaseField(columnName = "download_chapter_count")
	private int download_chapter_count;

	// 书籍的总文件大小
	@DatabaseField(columnName = "total_audio_size")
	private double total_audio_size;

	// 下载状态
	@DatabaseField(columnName = "download_state")
	private int download_state;

	/**
	 * Not annotated, so ORMLite neither stores nor loads it, and every loaded row starts as false.
	 * Because the class is Serializable, Java serialization still carries it.
	 */
	private boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * total_chapter_count and download_chapter_count are set independently; nothing in this class
	 * keeps the downloaded count at or below the total.
	 */
	public int getTotal_chapter_count() {
		return total_chapter_count;
	}

	public void setTotal_chapter_count(int total_chapter_count) {
		this.total_chapter_count = total_chapter_count;
	}

	public String getBook_author() {
		return book_author;
	}

	public void setBook_author(String book_author) {
		this.book_author = book_author;
	}

	/**
	 * A raw int; this class defines no named values for it.
	 */
	public int getDownload_state() {
		return download_state;
	}

	public void setDownload_state(int download_state) {
		this.download_state = download_state;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The Java field is tushu_id, but its column is named book_id. AudioChapterDownload, by
	 * contrast, uses a column named tushu_id, so queries written against each table need that
	 * table's own column name.
	 */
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

	public int getDownload_chapter_count() {
		return download_chapter_count;
	}

	public void setDownload_chapter_count(int download_chapter_count) {
		this.download_chapter_count = download_chapter_count;
	}

	/**
	 * A double, unlike the per-chapter size in AudioChapterDownload, which is held as a
	 * preformatted String.
	 */
	public double getTotal_audio_size() {
		return total_audio_size;
	}

	public void setTotal_audio_size(double total_audio_size) {
		this.total_audio_size = total_audio_size;
	}

	public String getBook_name() {
		return book_name;
	}

	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}

	public String getBook_cover_url() {
		return book_cover_url;
	}

	public void setBook_cover_url(String book_cover_url) {
		this.book_cover_url = book_cover_url;
	}

}
