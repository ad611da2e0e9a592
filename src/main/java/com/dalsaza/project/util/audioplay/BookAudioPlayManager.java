/*
 * Plays the chapters of one book through a single shared MediaPlayer, one local audio file at a
 * time, and keeps the listening position saved. prepareAudioBook loads the book and its chapter
 * list from BookServer, finds the requested chapter, gives the player the local file and seeks to
 * the saved position. start then runs a 100 ms tick loop between TimeNoticeRunnable and
 * PlaySeekNoticeHandler that saves the position, broadcasts it and notifies seek listeners. When a
 * track ends, the completion listener saves it as fully played and may move on through
 * loopPlaybackBook; next and previer step one chapter. None of these load the new chapter's audio
 * themselves: they hand a BookPlayParam to the most recently added BookAudioControll.
 */
package com.dalsaza.project.util.audioplay;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.db.BookPlaySeekDao;
import com.dalsaza.project.db.server.BookServer;
import com.dalsaza.project.entity.BookBean;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookPlaySeekInfo;
import com.dalsaza.project.service.AudioHistoryUploadService;
import com.dalsaza.project.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance is shared through getInstance. resetPlayManager clears the static reference, so the
 * next getInstance builds a new instance with new lists, a new map and a new handler.
 */
public class BookAudioPlayManager {
    /**
     * Timer lengths in milliseconds, for example MIN_10 = 1000 * 60 * 10 = 600000. They are stored
     * in timing_model and compared with timing_count, which the tick handler raises by 100 per
     * tick.
     */
    public final static int MIN_10 = 1000 * 60 * 10;
    public final static int MIN_15 = 1000 * 60 * 15;
    public final static int MIN_20 = 1000 * 60 * 20;
    public final static int MIN_30 = 1000 * 60 * 30;
    public final static int MIN_60 = 1000 * 60 * 60;
    public final static int MIN_90 = 1000 * 60 * 90;
    /**
     * Stored in timing_model, this makes the completion listener stop after the current chapter
     * instead of moving on. The tick handler does not count time for it.
     */
    public final static int MIN_CHAPTER = -1653;
    /**
     * No timer: the tick loop keeps rescheduling itself without counting, and completion moves on
     * according to play_model.
     */
    public final static int MIN_NO_ACTION = -1;

    /**
     * The two values changePlayModel toggles between. In PLAY_MODLE_DANQU the player is set to
     * loop and completion does not advance. In PLAY_MODLE_ALL completion moves on to the next
     * chapter.
     */
    public final static int PLAY_MODLE_DANQU = 321;
    public final static int PLAY_MODLE_ALL = 578;

    /**
     * Set by start, pause and stop. completion reads PLAY_STATE_STOP to decide whether to save a
     * new position or reuse the stored one.
     */
    public final static int PLAY_STATE_PLAYING = 0;
    public final static int PLAY_STATE_PAUSE = 1;
    public final static int PLAY_STATE_STOP = 2;
    public final static int PLAY_STATE_INIT = -1;
    private static BookAudioPlayManager bookAudioPlayManager;
    private MediaPlayer mediaPlayer;
    private BookBean bookBean;
    private Context context;
    private BookChaptersBean currentBookChapter;
    private BookPlayParam currentPlayParam;
    /**
     * Holds either one of the MIN_ durations in milliseconds or MIN_CHAPTER / MIN_NO_ACTION.
     * timing_count is the milliseconds counted so far for a duration timer, in steps of 100.
     */
    private int timing_model = MIN_NO_ACTION;
    private int timing_count = 0;
    private int play_model = PLAY_MODLE_ALL;
    private int play_state = PLAY_STATE_INIT;
    /**
     * Position of currentBookChapter inside chapters, or -1 when no chapter matched the requested
     * auto_id.
     */
    private int currentIndex = -1;
    /**
     * Number of chapters loopPlaybackBook has skipped in a row. It bounds the recursion to
     * chapters.size() attempts.
     */
    private int loopSkipCount = 0;
    private List<BookChaptersBean> chapters = new ArrayList<>();
    /**
     * Each controller gets start, pause, stop and completion. Only the last one added receives
     * next and previer requests with the new BookPlayParam.
     */
    private ArrayList<BookAudioControll> audioControllArrayList = new ArrayList<>();
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates it.
     * The first getInstance call must therefore come from a thread with a Looper, such as the main
     * thread, and ticks run on that thread.
     */
    private PlaySeekNoticeHandler playSeekNoticeHandler = new PlaySeekNoticeHandler();
    private ArrayList<BookAudioPlaySeek> bookAudioPlaySeeks = new ArrayList<>();
    private TimeNoticeRunnable timeNoticeRunnable = new TimeNoticeRunnable();
    /**
     * Keyed by player, this holds the path last given to that player with setDataSource.
     */
    private HashMap<MediaPlayer, String> mediaPlayerStringHashMap = new HashMap<>();
    private BookAudioPlayManager() {

    }


    public final static String current_pause_book = "current_pause_book";
    public final static String current_complete_book = "current_complete_book";
    public final static String current_play_book = "current_play_book";

    /**
     * Lazily creates the instance on first call. There is no locking, so callers are expected to
     * use it from one thread.
     */
    public static BookAudioPlayManager getInstance() {

        if (bookAudioPlayManager == null) {
            bookAudioPlayManager = new BookAudioPlayManager();
        }
        return bookAudioPlayManager;
    }

    public int getPlay_state() {
        return play_state;
    }

    public BookPlayParam getCurrentPlayParam() {
        return currentPlayParam;
    }

    /**
     * Resetting timing_count starts a new timer from zero. For example setTiming_model(MIN_15)
     * stops playback after 900000 / 100 = 9000 ticks of the playing loop.
     */
    public void setTiming_model(int timing_model) {
        Log.e("dingshi", "set dingshi_model is " + timing_model);
        this.timing_model = timing_model;
        timing_count = 0;
    }

    public int getTiming_model() {
        Log.e("dingshi", "get dingshi_model is " + timing_model);
        return timing_model;
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public int getPlay_model() {
        return play_model;
    }

    /**
     * Switches between the two modes, sets looping on the current player to match, and returns the
     * new mode. A play_model holding neither value is left unchanged.
     */
    public int changePlayModel() {
        switch (play_model) {
            case PLAY_MODLE_DANQU:
                if (mediaPlayer != null) {
                    mediaPlayer.setLooping(false);
                }
                play_model = PLAY_MODLE_ALL;
                break;
            case PLAY_MODLE_ALL:
                play_model = PLAY_MODLE_DANQU;
                if (mediaPlayer != null) {
                    mediaPlayer.setLooping(true);
                }
                break;
        }
        return play_model;
    }

    public void addPlaySeekListener(BookAudioPlaySeek bookAudioPlaySeek) {
        if (bookAudioPlaySeek != null) {
            bookAudioPlaySeeks.add(bookAudioPlaySeek);
        }

    }

    public void removePlaySeekListener(BookAudioPlaySeek bookAudioPlaySeek) {
        if (bookAudioPlaySeek != null) {
            bookAudioPlaySeeks.remove(bookAudioPlaySeek);
        }
    }

    public void addBookAudioControll(BookAudioControll bookAudioControll) {
        if (bookAudioControll != null) {
            audioControllArrayList.add(bookAudioControll);
        }
    }

    public void removeControll(BookAudioControll bookAudioControll) {
        if (bookAudioControll != null) {
            audioControllArrayList.remove(bookAudioControll);
        }
    }

    /**
     * Returns true only when the local file exists and the player was reset, given the path and
     * prepared without one of the four caught exceptions. context and currentPlayParam are
     * replaced even when it fails. With a null bookPlayParam only context changes, and false is
     * returned.
     */
    public boolean prepareAudioBook(
            BookPlayParam bookPlayParam,
            Context context) {
        boolean mFlag = false;

        this.context = context;

        if (bookPlayParam != null) {
            currentPlayParam = bookPlayParam;

            // One player is reused across chapters. It is only stopped here; the reset below
            // returns it to the idle state whether it was playing or not.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }

            // Chapters and currentIndex are reloaded only when the book and its chapter_list are
            // found. Otherwise the values from the previous book stay in place.
            bookBean = BookServer.getInstance().queryBookByTushuId(bookPlayParam.getTushu_id());

            if (bookBean != null && bookBean.getChapter_list() != null) {

                chapters = BookServer.getInstance().queryChaptersByTushuId(bookPlayParam.getTushu_id());

                // An auto_id of -1 selects no chapter. If no chapter matches, currentIndex is -1
                // and currentBookChapter is null.
                if (bookPlayParam.getAuto_id() != -1) {
                    currentIndex = -1;
                    currentBookChapter = null;

                    if (chapters != null && chapters.size() > 0) {
                        for (int mIndex = 0; mIndex < chapters.size(); mIndex++) {
                            BookChaptersBean bookChaptersBean = chapters.get(mIndex);
                            if (bookPlayParam.getAuto_id() == bookChaptersBean.getAuto_id()) {
                                currentIndex = mIndex;
                                currentBookChapter = chapters.get(mIndex);
                                break;
                            }
                        }
                    }

                }
            }

            // A new listener replaces the old one on each prepare. On completion it saves and
            // notifies first, then writes the percent-1.0 record, broadcasts the finish, and only
            // then may move on, so the broadcast carries the auto_id of the chapter that just
            // ended.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayerer) {
                    completion();

                    //播放完成的时候，保存一下播放记录
                    savePlayComplete();

                    if (!mediaPlayerer.isLooping()) {
                        cancelTimeNotice();
                    }

                    Intent mIntent = new Intent();
                    mIntent.putExtra("auto_id", currentPlayParam.getAuto_id());
                    SystemUtil.sendLocalBroadCast(
                            current_complete_book,
                            mIntent);

                    // A chapter timer is used up once its chapter ends: the mode goes back to no
                    // action and playback does not move on.
                    if (timing_model != MIN_CHAPTER) {
                        //若不是按章节定时，则完成后滚到下一位
                        switch (play_model) {
                            case PLAY_MODLE_ALL:
                                Log.e("test", "action in 327");
                                loopPlaybackBook();
                                break;
                            case PLAY_MODLE_DANQU:
                                //若是单曲，则直接播放，不做任何处理
                                break;

                        }
                    } else {
                        timing_model = MIN_NO_ACTION;
                    }
                }
            });

            // String.replace removes every ".en5" in the path, not only a trailing one. For
            // example "a/ch1.mp3.en5" becomes "a/ch1.mp3".
            String mPath = currentPlayParam.getLocalpath().replace(".en5", "");

            File mFile = new File(mPath);

            mFlag = mFile.exists();

            if (mFlag) {
                try {
                    boolean flag = false;
                    String mAudioPath = "";

                    //判断是否已经设置过
                    if (mediaPlayerStringHashMap.containsKey(mediaPlayer)) {
                        mAudioPath = mediaPlayerStringHashMap.get(mediaPlayer);
                        if (!TextUtils.isEmpty(mAudioPath) && mAudioPath.equals(mFile.getPath())) {
                            flag = true;
                        }
                    }

                    if (!flag) {
                        mAudioPath = mFile.getPath();

                    }

                    // setDataSource is valid only on an idle player, so reset comes first. prepare
                    // is synchronous and blocks the calling thread until the file is ready.
                    mediaPlayer.reset();

                    mediaPlayer.setDataSource(mAudioPath);

                    mediaPlayer.prepare();
                    // The path is recorded only after prepare succeeds.
                    mediaPlayerStringHashMap.put(mediaPlayer, mAudioPath);


                } catch (IllegalArgumentException e2) {
                    // Any failure while setting up the source pauses playback. The seek below is
                    // then skipped and false is returned.
                    e2.printStackTrace();
                    mFlag = false;
                    pause();
                } catch (SecurityException e2) {
                    e2.printStackTrace();
                    mFlag = false;
                    pause();
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                    mFlag = false;
                    pause();
                } catch (IOException e2) {
                    e2.printStackTrace();
                    mFlag = false;
                    pause();
                }

                //设置完成数据源，则查找播放记录，并跳转该位置
                BookPlaySeekInfo bookPlaySeekInfo = getPlaySeekInfo(bookPlayParam);

                // A saved position of 0 with a percent above 0 becomes duration × percent, for
                // example 200000 ms × 0.25 = 50000 ms. A nonzero position with percent exactly 1
                // means the chapter was finished, so it restarts at 0. Otherwise the saved
                // milliseconds are used as they are.
                if (mFlag && bookPlaySeekInfo != null) {
                    if (bookPlaySeekInfo.getPlay_seek() == 0) {
                        if (bookPlaySeekInfo.getPercent() > 0) {
                            int play_seek = (int) (mediaPlayer.getDuration() * bookPlaySeekInfo.getPercent());
                            bookPlaySeekInfo.setPlay_seek(play_seek);
                        }
                    } else {
                        if (bookPlaySeekInfo.getPercent() == 1) {
                            bookPlaySeekInfo.setPlay_seek(0);
                        }
                    }

                    mediaPlayer.seekTo(bookPlaySeekInfo.getPlay_seek());
                }

            } else {

                // A missing file leaves the player reset with no source, so start has nothing to
                // play until a later prepare succeeds.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }

            }
        }

        return mFlag;
    }

    /**
     * Returns -1 whenever the player is not playing, including when it is paused, so this cannot
     * report a paused position.
     */
    public int getCurrentPlayPosition() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return -1;
        }

    }

    /**
     * Returns -1 only when no player exists. Otherwise it returns whatever MediaPlayer reports for
     * its current state.
     */
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return -1;
        }

    }

    /**
     * Canceling before posting keeps exactly one tick loop alive even if start is called twice.
     * The runnable's percent is cleared so the first broadcast reports 0. Controllers are told to
     * start even when there is no player.
     */
    public void start() {
        Log.e("test", "---------action in 431");
        if (mediaPlayer != null) {
            mediaPlayer.start();
            play_state = PLAY_STATE_PLAYING;
            timeNoticeRunnable.setPercent(0);
            cancelTimeNotice();
            startTimeNotice();

        }

        for (BookAudioControll mControll : audioControllArrayList) {
            mControll.start();
        }

    }

    public void cancelTimeNotice() {
        // This removes a runnable that has not run yet and any message already queued.
        playSeekNoticeHandler.removeCallbacks(timeNoticeRunnable);
        playSeekNoticeHandler.removeMessages(0);

    }

    /**
     * Posts a single tick. The loop keeps going only because the runnable sends message 0 and the
     * handler posts again.
     */
    public void startTimeNotice() {
        playSeekNoticeHandler.postDelayed(timeNoticeRunnable, 100);

    }

    /**
     * After reset the player has no source, so playing again needs prepareAudioBook. The history
     * upload sends the stored record for currentPlayParam.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            play_state = PLAY_STATE_STOP;
            cancelTimeNotice();

        }

        for (BookAudioControll mControll : audioControllArrayList) {
            mControll.stop();
        }

        if (context != null) {
            uploadListenHistory(context);
        }
    }

    /**
     * currentPlayParam is read without a check. prepareAudioBook sets it before its own calls to
     * pause.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            play_state = PLAY_STATE_PAUSE;
            cancelTimeNotice();

            Intent mPauseIntent = new Intent();
            mPauseIntent.putExtra("auto_id", currentPlayParam.getAuto_id());
            SystemUtil.sendLocalBroadCast(current_pause_book, mPauseIntent);

        }

        for (BookAudioControll mControll : audioControllArrayList) {
            mControll.pause();
        }

        if (context != null) {
            uploadListenHistory(context);
        }
    }

    /**
     * Advances with wraparound and does not start audio itself: it builds the BookPlayParam and
     * passes it to the last controller. For example, with 5 chapters index 4 becomes 0. A chapter
     * qualifies when it is free or the book is bought, it has a local path, and its file exists.
     */
    private void loopPlaybackBook() {
        BookPlayParam bookPlayParam = null;
        boolean mFlag = false;
        Log.e("test", "action in loopPlaybackBook 494");
        if (chapters != null && chapters.size() > 0) {

            // Clears the finished track's source before the controller prepares the next one.
            mediaPlayer.reset();


            if (currentIndex != chapters.size() - 1) {
                currentIndex++;
            } else {
                currentIndex = 0;

            }

            currentBookChapter = chapters.get(currentIndex);

            // bookBean.getInfo() is read whenever the chapter is not free. bookBean is the book
            // loaded by the last prepareAudioBook.
            if (currentBookChapter.getIs_free() == 1
                    || bookBean.getInfo().getIs_buyed() == 1) {

                bookPlayParam = new BookPlayParam();
                String mSubTitle = currentBookChapter.getTitle();
                bookPlayParam.setAudio_url(currentBookChapter
                        .getAudio_path_android());
                bookPlayParam.setTitle(currentBookChapter.getTitle());
                bookPlayParam.setAuto_id(currentBookChapter.getAuto_id());
                bookPlayParam.setSub_title(mSubTitle);
                bookPlayParam.setLocalpath(currentBookChapter.getLocalPath());
                bookPlayParam.setLrc(currentBookChapter.getAudio_lrc());
                bookPlayParam.setAudio_time(currentBookChapter.getAudio_time_slot_fmt());
                bookPlayParam.setAuto_id(currentBookChapter.getAuto_id());
                bookPlayParam.setTushu_id(currentBookChapter.getTushu_id());

                if (bookBean != null && bookBean.getInfo() != null) {
                    bookPlayParam.setCoverUrl(bookBean.getInfo().getTushu_cover());
                }

            }


            if (bookPlayParam != null
                    && !TextUtils.isEmpty(bookPlayParam.getLocalpath())) {

                String mPath = bookPlayParam.getLocalpath().replace(
                        ".en5", "");

                File mFile = new File(mPath);
                if (mFile.exists()) {
                    currentPlayParam = bookPlayParam;
                    if (audioControllArrayList != null && audioControllArrayList.size() > 0) {
                        Log.e("test", "action in loopPlaybackBook 535");

                        mFlag = true;
                        loopSkipCount = 0;
                        // A successful hand-off ends the skip sequence, so the counter goes back
                        // to 0.
                        audioControllArrayList.get(audioControllArrayList.size() - 1).next(bookPlayParam);

                    }
                }
            }

            // If the chapter is not playable, has no local file, or no controller is registered,
            // the next chapter is tried in the same way, until each chapter has been tried once.
            if (!mFlag) {
                //如果这章不满足条件，则递归遍历下一章
                loopSkipCount++;
                // With 3 chapters and none playable, the count goes 1 and 2 with a recursive call
                // each time, then reaches 3 and is reset. The calls try index i+1, i+2 and i
                // again. In PLAY_MODLE_DANQU there is no recursion and the count is left as it is.
                if (timing_model != MIN_CHAPTER && loopSkipCount < chapters.size()) {
                    //如果是按章节暂停，则不再继续下一个播放
                    switch (play_model) {
                        case PLAY_MODLE_ALL:
                            Log.e("test", "action in 553");
                            loopPlaybackBook();
                            break;
                        case PLAY_MODLE_DANQU:

                            break;

                    }
                } else {
                    loopSkipCount = 0;
                }

            }
        }

    }


    /**
     * Unlike loopPlaybackBook this does not wrap: at the last chapter nothing moves and the player
     * is paused. When the next chapter is neither free nor bought, the index has already moved and
     * the player is reset, then paused. The toast appears only outside PLAY_MODLE_ALL.
     */
    public void next() {
        BookPlayParam bookPlayParam = null;
        if (chapters != null && chapters.size() > 0 && currentIndex != chapters.size() - 1) {
            mediaPlayer.stop();
            mediaPlayer.reset();

            currentIndex++;
            Log.e("test", "next after add currentIndex is " + currentIndex);
            currentBookChapter = chapters.get(currentIndex);


            if (currentBookChapter.getIs_free() == 1
                    || bookBean.getInfo().getIs_buyed() == 1) {


                bookPlayParam = new BookPlayParam();
                String mSubTitle = currentBookChapter.getTitle();
                bookPlayParam.setAudio_url(currentBookChapter
                        .getAudio_path_android());
                bookPlayParam.setTitle(currentBookChapter.getTitle());
                bookPlayParam.setAuto_id(currentBookChapter.getAuto_id());
                bookPlayParam.setSub_title(mSubTitle);
                bookPlayParam.setLocalpath(currentBookChapter.getLocalPath());
                bookPlayParam.setLrc(currentBookChapter.getAudio_lrc());
                bookPlayParam.setAudio_time(currentBookChapter.getAudio_time_slot_fmt());
                bookPlayParam.setAuto_id(currentBookChapter.getAuto_id());
                bookPlayParam.setTushu_id(currentBookChapter.getTushu_id());
                if (bookBean != null && bookBean.getInfo() != null) {
                    bookPlayParam.setCoverUrl(bookBean.getInfo().getTushu_cover());
                }

            } else {
                if (play_model != PLAY_MODLE_ALL) {
                    //得买书才能下载
                    Toast.makeText(context, "购买才能下载", Toast.LENGTH_SHORT).show();
                }
            }
        }

        Log.e("test", "next action in 598 is " + bookPlayParam);

        if (bookPlayParam != null) {
            currentPlayParam = bookPlayParam;

            if (audioControllArrayList != null && audioControllArrayList.size() > 0) {
                audioControllArrayList.get(audioControllArrayList.size() - 1).next(bookPlayParam);

            }
        } else {
            pause();
        }
    }

    /**
     * The current chapter's saved position is deleted first, even when no step back is possible.
     * At index 0 nothing moves and the player is paused. Otherwise it mirrors next, one chapter
     * back, and hands the result to the last controller's previer.
     */
    public void previer() {
        deletePlaySeek();

        BookPlayParam bookPlayParam = null;
        if (chapters != null && chapters.size() > 0 && currentIndex != 0) {
            mediaPlayer.stop();
            mediaPlayer.reset();

            currentIndex--;

            currentBookChapter = chapters.get(currentIndex);

            if (currentBookChapter.getIs_free() == 1
                    || bookBean.getInfo().getIs_buyed() == 1) {


                bookPlayParam = new BookPlayParam();
                String mSubTitle = currentBookChapter.getTitle();
                bookPlayParam.setAudio_url(currentBookChapter
                        .getAudio_path_android());
                bookPlayParam.setTitle(currentBookChapter.getTitle());
                bookPlayParam.setAuto_id(currentBookChapter.getAuto_id());
                bookPlayParam.setSub_title(mSubTitle);
                bookPlayParam.setLocalpath(currentBookChapter.getLocalPath());
                bookPlayParam.setLrc(currentBookChapter.getAudio_lrc());
                bookPlayParam.setAudio_time(currentBookChapter.getAudio_time_slot_fmt());
                bookPlayParam.setAuto_id(currentBookChapter.getAuto_id());
                bookPlayParam.setTushu_id(currentBookChapter.getTushu_id());
                if (bookBean != null && bookBean.getInfo() != null) {
                    bookPlayParam.setCoverUrl(bookBean.getInfo().getTushu_cover());
                }

            }
        }

        if (bookPlayParam != null) {
            currentPlayParam = bookPlayParam;

            if (audioControllArrayList != null && audioControllArrayList.size() > 0) {
                audioControllArrayList.get(audioControllArrayList.size() - 1).previer(bookPlayParam);

            }
        } else {
            pause();
        }
    }

    /**
     * Also called when a timer expires and from resetPlayManager. When stopped, the player has
     * been reset, so the stored record is reused; otherwise the position is saved as the full
     * duration, giving percent 1.0. Listeners receive the duration as the position, and the
     * runnable keeps the percent, or -1 when there is no record.
     */
    private void completion() {
        double percent = -1;

        if (mediaPlayer != null && timeNoticeRunnable != null) {

            //保存播放
            // After stop() the player is reset, so the position already saved is kept.
            BookPlaySeekInfo bookPlaySeekInfo = play_state == PLAY_STATE_STOP
                    ? getPlaySeekInfo(currentPlayParam) : savePlaySeek(mediaPlayer.getDuration());

            if (bookPlaySeekInfo != null) {
                percent = bookPlaySeekInfo.getPercent();
            }


            timeNoticeRunnable.setPercent(percent);

            if (bookPlaySeekInfo != null && bookAudioPlaySeeks != null) {
                for (BookAudioPlaySeek bookAudioPlaySeek : bookAudioPlaySeeks) {
                    bookAudioPlaySeek.noticePlaySeek(bookPlaySeekInfo.getAuto_id(), mediaPlayer.getDuration(), percent);
                }
            }

            if (audioControllArrayList != null) {
                for (BookAudioControll bookAudioControll : audioControllArrayList) {
                    bookAudioControll.completion();
                }
            }
        }
    }

    /**
     * Records are looked up by book id, MyApplication.getPhone() and chapter auto_id. A blank
     * record built here is not stored until savePlaySeek or savePlayComplete adds it. Returns null
     * only for a null bookPlayParam.
     */
    private BookPlaySeekInfo getPlaySeekInfo(BookPlayParam bookPlayParam) {
        BookPlaySeekInfo bookPlaySeekInfo = null;

        if (bookPlayParam != null) {
            bookPlaySeekInfo = BookPlaySeekDao.getInstence().getBookPlaySeekInfo(bookPlayParam.getTushu_id(), MyApplication.getPhone(), bookPlayParam.getAuto_id());

            if (bookPlaySeekInfo == null) {
                bookPlaySeekInfo = new BookPlaySeekInfo();
                bookPlaySeekInfo.setAuto_id(bookPlayParam.getAuto_id());
                bookPlaySeekInfo.setTushu_id(bookPlayParam.getTushu_id());
                bookPlaySeekInfo.setOwner_phone(MyApplication.getPhone());
            }
        } else {
            Log.e("test", "notice --------getPlaySeekInfo bookPlayParam is null");
        }

        return bookPlaySeekInfo;
    }

    /**
     * When nothing was stored, the blank record from getPlaySeekInfo is what gets passed to the
     * delete.
     */
    private void deletePlaySeek() {
        BookPlaySeekInfo bookPlaySeekInfo = getPlaySeekInfo(currentPlayParam);

        BookPlaySeekDao.getInstence().deleteBookPlaySeekInfo(bookPlaySeekInfo);
    }

    /**
     * The released player cannot be reused, so the field is cleared and the next prepareAudioBook
     * creates a new one. Pending ticks are removed first so the handler does not touch a released
     * player.
     */
    public void close() {
        cancelTimeNotice();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Sends the stored record to AudioHistoryUploadService with the UPLOAD_HISTORY action.
     * putExtra requires BookPlaySeekInfo to be Serializable or Parcelable. Nothing is sent without
     * a current chapter or a context.
     */
    public void uploadListenHistory(Context context) {
        if (currentPlayParam != null) {

            if (context != null) {
                BookPlaySeekInfo bookPlaySeekInfo = getPlaySeekInfo(currentPlayParam);

                if (bookPlaySeekInfo != null) {
                    Intent mIntent = new Intent(context, AudioHistoryUploadService.class);

                    mIntent.setAction(AudioHistoryUploadService.UPLOAD_HISTORY);

                    mIntent.putExtra("BookPlaySeekInfo", bookPlaySeekInfo);

                    context.startService(mIntent);
                }
            }

        }
    }

    /**
     * Only moves the player. The new position is saved by the next tick while playing.
     */
    public void seekToPosition(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);

        }
    }

    /**
     * 保存播放
     */
    public BookPlaySeekInfo savePlaySeek(int position) {
        BookPlaySeekInfo bookPlaySeekInfo = getPlaySeekInfo(currentPlayParam);

        if (bookPlaySeekInfo != null) {
            bookPlaySeekInfo.setBook_cover(currentPlayParam.getCoverUrl());
            bookPlaySeekInfo.setBook_name(currentPlayParam.getTitle());

            bookPlaySeekInfo.setPlay_seek(position);
            bookPlaySeekInfo.setAudio_duration(mediaPlayer.getDuration());

            if (currentBookChapter != null && currentIndex != -1) {
                bookPlaySeekInfo.setAudio_file_size(currentBookChapter.getAudio_size_fmt());
                bookPlaySeekInfo.setChapter_title(currentBookChapter.getTitle());
                bookPlaySeekInfo.setLrc(currentBookChapter.getAudio_lrc());
                bookPlaySeekInfo.setLocalPath(currentBookChapter.getLocalPath());
                bookPlaySeekInfo.setAudio_time_slot_fmt(currentBookChapter.getAudio_time_slot_fmt());
            } else {

                if (currentPlayParam != null && currentPlayParam.getTushu_id() != -1) {
                    bookPlaySeekInfo.setChapter_title(currentPlayParam.getSub_title());
                    bookPlaySeekInfo.setLrc(currentPlayParam.getLrc());
                    bookPlaySeekInfo.setLocalPath(currentPlayParam.getLocalpath());
                    bookPlaySeekInfo.setAudio_time_slot_fmt(currentPlayParam.getAudio_time());
                }

            }

            double result = (double) position / mediaPlayer.getDuration();
            bookPlaySeekInfo.setPercent(result);
            BookPlaySeekDao.getInstence().addBookPlaySeek(bookPlaySeekInfo);

        }

        return bookPlaySeekInfo;
    }

    /**
     * 保存播放完成
     */
    public BookPlaySeekInfo savePlayComplete() {

        BookPlaySeekInfo bookPlaySeekInfo = getPlaySeekInfo(currentPlayParam);

        if (bookPlaySeekInfo != null) {
            bookPlaySeekInfo.setBook_cover(currentPlayParam.getCoverUrl());
            bookPlaySeekInfo.setBook_name(currentPlayParam.getTitle());

            bookPlaySeekInfo.setPlay_seek(mediaPlayer.getDuration());
            bookPlaySeekInfo.setAudio_duration(mediaPlayer.getDuration());

            if (currentBookChapter != null && currentIndex != -1) {
                bookPlaySeekInfo.setAudio_file_size(currentBookChapter.getAudio_size_fmt());
                bookPlaySeekInfo.setChapter_title(currentBookChapter.getTitle());
                bookPlaySeekInfo.setLrc(currentBookChapter.getAudio_lrc());
                bookPlaySeekInfo.setLocalPath(currentBookChapter.getLocalPath());
                bookPlaySeekInfo.setAudio_time_slot_fmt(currentBookChapter.getAudio_time_slot_fmt());
            } else {

                if (currentPlayParam != null && currentPlayParam.getTushu_id() != -1) {
                    bookPlaySeekInfo.setChapter_title(currentPlayParam.getSub_title());
                    bookPlaySeekInfo.setLrc(currentPlayParam.getLrc());
                    bookPlaySeekInfo.setLocalPath(currentPlayParam.getLocalpath());
                    bookPlaySeekInfo.setAudio_time_slot_fmt(currentPlayParam.getAudio_time());
                }

            }

            double result = (double) mediaPlayer.getDuration() / mediaPlayer.getDuration();
            bookPlaySeekInfo.setPercent(result);
            BookPlaySeekDao.getInstence().addBookPlaySeek(bookPlaySeekInfo);

        }

        return bookPlaySeekInfo;
    }

    /**
     * stop runs only if playing, while currentPlayParam is still set, so its history upload still
     * has a chapter. After this, this object's chapters is null, and next, previer and
     * loopPlaybackBook test for that.
     */
    public void resetPlayManager() {
        if (chapters != null) {
            chapters.clear();
            chapters = null;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stop();
        }

        currentPlayParam = null;

        currentBookChapter = null;

        bookBean = null;

        mediaPlayerStringHashMap = null;

        if (audioControllArrayList != null) {
            audioControllArrayList.clear();
        }

        if (bookAudioPlaySeeks != null) {
            bookAudioPlaySeeks.clear();
        }

        currentIndex = -1;
        play_model = PLAY_MODLE_ALL;
        timing_count = 0;
        timing_model = MIN_NO_ACTION;

        // Clearing the static reference means later getInstance calls build a fresh manager; this
        // object is then used only for the two calls below.
        bookAudioPlayManager = null;

        // With currentPlayParam already null, no record is found or saved and the lists were
        // cleared, so this only sets the runnable's percent to -1 before the player is released.
        completion();

        close();
    }

    /**
     * Each tick first broadcasts current_play_book with the percent computed on the previous tick,
     * so the broadcast lags the saved position by one tick. It then queues message 0, whose
     * handler saves and reschedules.
     */
    class TimeNoticeRunnable implements Runnable {
        double percent;

        public void setPercent(double percent) {
            this.percent = percent;
        }

        @Override
        public void run() {

            Intent mIntent = new Intent();
            mIntent.putExtra("auto_id", currentPlayParam.getAuto_id());
            mIntent.putExtra("percent", percent);
            SystemUtil.sendLocalBroadCast(
                    current_play_book,
                    mIntent);

            playSeekNoticeHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Handles message 0 once per tick, on the thread whose Looper the handler was bound to, and
     * writes the position to BookPlaySeekDao each time. A duration timer counts 100 per tick
     * rather than measuring real time, so MIN_10 expires after 6000 ticks of playback.
     */
    class PlaySeekNoticeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // When the player is not playing, nothing is posted again, so the tick loop stops by
            // itself. A message handled while not playing is dropped.
            if (mediaPlayer.isPlaying()) {
                switch (msg.what) {
                    case 0:

                        // The position is read again here, so listeners get the live position
                        // while the runnable's broadcast carries the older percent.
                        int position = mediaPlayer.getCurrentPosition();
                        double percent = -1;
                        //保存播放
                        BookPlaySeekInfo bookPlaySeekInfo = savePlaySeek(position);

                        if (bookPlaySeekInfo != null) {
                            percent = bookPlaySeekInfo.getPercent();
                        }


                        timeNoticeRunnable.setPercent(percent);

                        for (BookAudioPlaySeek bookAudioPlaySeek : bookAudioPlaySeeks) {
                            bookAudioPlaySeek.noticePlaySeek(bookPlaySeekInfo.getAuto_id(), position, percent);
                        }


                        // Only a duration timer is counted. Both other modes simply keep the loop
                        // running.
                        if (timing_model == MIN_CHAPTER || timing_model == MIN_NO_ACTION) {
                            startTimeNotice();
                        } else {
                            timing_count += 100;

                            if (timing_count < timing_model) {
                                startTimeNotice();

                            } else {
                                // The timer ends before stop, so the completion call below and any
                                // later ticks see no timer.
                                timing_model = MIN_NO_ACTION;

                                stop();

                                play_state = PLAY_STATE_STOP;

                                // Since the state is now STOP, completion reuses the stored record
                                // instead of saving from the reset player, then notifies listeners
                                // and controllers.
                                completion();
                            }
                        }

                        break;

                }
            }

            super.handleMessage(msg);

        }

    }

}
