/*
 * A bean describing one playable audio item: its remote and local sources, lyric text, cover,
 * titles and three integer ids. Every field has a plain getter and setter with no validation or
 * copying, and the string fields start as null.
 */
package com.dalsaza.project.util.audioplay;

import java.io.Serializable;

/**
 * Implementing Serializable lets the object pass through Java serialization, for example as an
 * Intent extra. Every field is a String or an int, so default serialization covers all of them.
 */
public class BookPlayParam implements Serializable {

    private String  audio_url;
    private  String audio_time;
    private String localpath;
    private String lrc;
    private String coverUrl;
    private String sub_title;
    private String title;
    /**
     * The three ids default to -1 rather than 0, so -1 shows that the setter was never called;
     * check for it before using an id.
     */
    private int auto_id = -1;
    private int tushu_id = -1;
    private int author_id = -1;

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public int getTushu_id() {
        return tushu_id;
    }

    public void setTushu_id(int tushu_id) {
        this.tushu_id = tushu_id;
    }

    public int getAuto_id() {
        return auto_id;
    }

    public void setAuto_id(int auto_id) {
        this.auto_id = auto_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }
    public String getAudio_time() {
        return audio_time;
    }

    public void setAudio_time(String audio_time) {
        this.audio_time = audio_time;
    }

    public String getAudio_url() { return audio_url;}

    public void setAudio_url(String audio_url) {this.audio_url = audio_url;}


}
