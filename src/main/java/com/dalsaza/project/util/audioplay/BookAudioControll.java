/*
 * Declares playback control callbacks. previer and next each receive a BookPlayParam; the other
 * methods take no arguments.
 */
package com.dalsaza.project.util.audioplay;

public interface BookAudioControll {
    public   void  start();
    public  void  pause();
    public  void  previer( BookPlayParam param);
    public  void  next( BookPlayParam param);
    public  void  completion();
    public  void  stop();
}
