/*
 * A single callback that reports playback position as an auto_id, a time and a percent value.
 */
package com.dalsaza.project.util.audioplay;

public interface BookAudioPlaySeek {
     public  void  noticePlaySeek(int auto_id, int time, double percent);

}
