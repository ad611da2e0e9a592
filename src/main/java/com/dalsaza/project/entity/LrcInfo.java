/*
 * Carries one lyric line with English and Chinese text, a time, a recording path and a score, all
 * set and read through accessors.
 */
package com.dalsaza.project.entity;

public class LrcInfo {

	private String lrcStr_en;
	private String lrcStr_cn;
	private String recorder_path;
	private long time;
	public String getRecorder_path() {
		return recorder_path;
	}

	public void setRecorder_path(String recorder_path) {
		this.recorder_path = recorder_path;
	}
	/**
	 * Starts at -1, so getScore returns -1 until setScore runs, a value apart from any score of 0
	 * or above.
	 */
	private int score=-1;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getLrcStr_en() {
		return lrcStr_en;
	}

	public void setLrcStr_en(String lrcStr_en) {
		this.lrcStr_en = lrcStr_en;
	}

	public String getLrcStr_cn() {
		return lrcStr_cn;
	}

	public void setLrcStr_cn(String lrcStr_cn) {
		this.lrcStr_cn = lrcStr_cn;
	}

	public long getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "LrcInfo{" +
				"lrcStr_en='" + lrcStr_en + '\'' +
				", lrcStr_cn='" + lrcStr_cn + '\'' +
				", time=" + time +
				'}';
	}
}
