package com.dalsaza.project.util.audioplay;

public interface BookAudioPlaySeek {
     public  void  noticePlaySeek(int curSeek, int headTime, double percent);

}
