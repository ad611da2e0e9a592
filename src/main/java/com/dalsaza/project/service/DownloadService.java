/*
 * Runs chapter downloads as an Android service, driven by intent actions and static state shared
 * across the app. onStartCommand dispatches each action, and an intent without an action carries a
 * DownloadData. downloadData turns that into a DownLoad worker registered in down_list under a
 * tushu_parent_auto key. Chapters move between execThreads (running, limited by execThreadCount)
 * and waitThreads (queued), and refreahThreads promotes waiting chapters whenever a slot frees.
 * DownloadListen reacts to each worker's progress, completion, error and pause by updating the
 * chapter state, saving it through the two DAOs and broadcasting it locally. Callers must fill
 * delete_param, param_book or initThreads before sending the matching intent, because those
 * branches read their input from these statics.
 */
package com.dalsaza.project.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.MyApplication;
import com.dalsaza.project.db.AudioBookDao;
import com.dalsaza.project.db.AudioChapterDao;
import com.dalsaza.project.db.server.BookServer;
import com.dalsaza.project.entity.AudioBookDownload;
import com.dalsaza.project.entity.AudioChapterDownload;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.DownloadData;
import com.dalsaza.project.util.DownLoad;
import com.dalsaza.project.util.FileUtil;
import com.dalsaza.project.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadService extends Service {
    private final String TAG = DownloadService.class.getName();
    /**
     * Chapters whose worker is running or has just been started. Code here adds to it only while
     * its size is below execThreadCount. Entries are matched by tushu, parent and auto id, not by
     * identity.
     */
    public static List<BookChaptersBean> execThreads = new ArrayList<>();
    /**
     * Chapters waiting for a free slot, including ones queued with state 4 by a deferred request.
     * Position 0 is used to put errored or resumed chapters ahead of the others.
     */
    public static List<BookChaptersBean> waitThreads = new ArrayList<>();
    /**
     * DownloadData entries started in one batch by action_init_download_list, which removes them
     * afterwards.
     */
    public static List<DownloadData> initThreads = new ArrayList<>();
    /**
     * Parameter box for action_delete_threads: the chapters to delete are read from the entry
     * keyed by that action string.
     */
    public static HashMap<String, List<BookChaptersBean>> delete_param = new HashMap<>();
    /**
     * Parameter box for action_delete_book, keyed by that action string in the same way.
     */
    public static HashMap<String, List<AudioBookDownload>> param_book = new HashMap<>();
    /**
     * Workers keyed by createDownloadKey. An entry outlives a pause, so a resumed chapter reuses
     * its worker; it is dropped on DONE or on deletion.
     */
    private static HashMap<String, DownLoad> down_list = new HashMap<>();
    /**
     * Actions handled by onStartCommand. action_delete_threads and action_delete_book are also the
     * keys of their parameter maps and are broadcast back when the deletion finishes.
     */
    public static final String action_refresh_thread = "action_refresh_thread";
    public static final String action_pause_thread = "action_pause_thread";
    public static final String action_init_download_list = "action_init_download_list";
    public static final String action_pause_all_thread = "action_pause_all_thread";
    public static final String action_notify_all_thread = "action_notify_all_thread";
    public static final String action_delete_all_thread = "action_delete_all_thread";
    public static final String action_delete_threads ="action_delete_threads";

    public static final String action_delete_book = "action_delete_book";
    public static final String action_remove_list = "action_remove_list";
    public static final String action_logout = "action_logout";
    /**
     * With the value 1, refreahThreads moves at most one waiting chapter into execThreads per
     * call.
     */
    public static final  int execThreadCount = 1;//同时下载的线程数
    /**
     * Returns no binder, so work reaches the service only as start intents handled by
     * onStartCommand.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    /**
     * Dispatches on the intent action. Each branch runs on the main thread that delivers start
     * commands and works on the shared static lists.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                if (action_refresh_thread.equals(intent.getAction())) {
                    BookChaptersBean resumed = (BookChaptersBean) intent.getSerializableExtra("BookChaptersBean");
                    // a paused chapter has left both lists: it waits again before the refresh
                    if (resumed != null && getDownload(resumed) != null && !isExsitInTask(resumed)) {
                        addTaskToWait(resumed);
                    }
                    // The resumed bean's state and progress are copied onto its queued entry, then
                    // a free slot takes the first eligible waiting chapter.
                    refreahThreads(resumed);
                } else if (action_pause_thread.equals(intent.getAction())) {
                    pauseDownload((BookChaptersBean) intent.getSerializableExtra("BookChaptersBean"));
                } else if (action_pause_all_thread.equals(intent.getAction())) {
                    // A copy of both lists is iterated because pauseDownload removes each chapter
                    // from the list it is in.
                    ArrayList<BookChaptersBean> temp_list = getDownloadTask();
                    for (BookChaptersBean temp_data :
                            temp_list) {
                        pauseDownload(temp_data);
                    }
                } else if (action_notify_all_thread.equals(intent.getAction())) {
                    notifyAllPause();
                } else if (action_delete_all_thread.equals(intent.getAction())) {
                    clearDownload();
                } else if (action_delete_threads.equals(intent.getAction())) {
                    // Reads the chapter list the caller stored under action_delete_threads in
                    // delete_param.
                    deleteDowload(delete_param.get(action_delete_threads));
                } else if (action_delete_book.equals(intent.getAction())) {
                    deleteBook(param_book.get(action_delete_book));
                } else if (action_init_download_list.equals(intent.getAction())) {
                    // Each pending DownloadData is started or queued by downloadData, then exactly
                    // that snapshot is removed from initThreads.
                    if (initThreads.size() > 0) {
                        ArrayList<DownloadData> downloadDatas = new ArrayList<>();
                        downloadDatas.addAll(initThreads);
                        for (DownloadData downloadData : initThreads) {
                            downloadData(downloadData);
                        }
                        initThreads.removeAll(downloadDatas);
                    }
                } else if (action_logout.equals(intent.getAction())) {
                    // Every queued and running chapter is paused and waitThreads is then emptied;
                    // the chapters' workers remain in down_list.
                    ArrayList<BookChaptersBean> temp_list = getDownloadTask();
                    for (BookChaptersBean temp_data :
                            temp_list) {
                        pauseDownload(temp_data);
                    }
                    waitThreads.clear();
                }
            } else {
                // Without an action the intent is a single download request.
                DownloadData downloadData = (DownloadData) intent.getSerializableExtra("DownloadData");
                if (downloadData != null) {
                    downloadData(downloadData);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Only the superclass runs here, so the static lists and workers are kept when the service
     * instance is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Starts or queues one chapter, and does nothing if a chapter with the same ids is already in
     * either list. A new worker is built only when the book type yields both a URL and a save
     * folder. An existing worker, left by a chapter paused earlier, is restarted or put back at
     * the head of the queue.
     */
    private void downloadData(DownloadData downloadData) {
        if (downloadData != null && downloadData.getDownLoadObject() != null) {
            if (!isExsitInTask(downloadData.getDownLoadObject())) {
                String urlPath = "";
                String savePath = "";
                // The book type picks the source field and local folder: 2 uses the PDF fields, 1
                // the audio fields, 3 the text fields. Any other value leaves both paths empty, so
                // no worker is created.
                int fileType = downloadData.getInfo().getTushu_type();
                switch (fileType) {
                    case 2:
                        savePath = FileUtil.LOCAL_PDF_PATH;
                        urlPath = downloadData.getDownLoadObject().getPdf_url();
                        break;
                    case 1:
                        savePath = FileUtil.LOCAL_SPEECH_PATH;
                        urlPath = downloadData.getDownLoadObject().getAudio_path_android();
                        break;
                    case 3:
                        urlPath = downloadData.getDownLoadObject().getTxtUrl();
                        savePath = FileUtil.LOCAL_TXT_PATH;
                        break;
                }
                // A worker still registered from an earlier request means the chapter was paused
                // or stopped, not new.
                DownLoad downLoad = getDownload(downloadData.getDownLoadObject());
                if (downLoad == null) {
                    if (!TextUtils.isEmpty(urlPath) && !TextUtils.isEmpty(savePath)) {
                        downLoad = new DownLoad(urlPath,
                                savePath, new DownloadListen(downloadData));
                        downLoad.setFileType(fileType);
                        addDownload(downloadData.getDownLoadObject(), downLoad);
                        // A download-now request starts at once with state 1 if a slot is free,
                        // and otherwise waits with state 2. Either way the state is saved and
                        // broadcast.
                        if (downloadData.isDownLoadNow()) {
                            if (execThreads.size() < execThreadCount) {
                                downloadData.getDownLoadObject().setState(1);
                                if (addTaskToExcute(downloadData.getDownLoadObject())) {
                                    downLoad.download();
                                } else {
                                    addTaskToWait(downloadData.getDownLoadObject());
                                }
                            } else {
                                downloadData.getDownLoadObject().setState(2);
                                addTaskToWait(downloadData.getDownLoadObject());
                            }
                            addAudioDownloadDB(downloadData);
                            notifiDownloadChange(downloadData.getDownLoadObject());
                        } else {
                            // A deferred request is queued as paused (state 4) without saving or
                            // broadcasting. The flag is switched on, so later passes of this same
                            // DownloadData take the download-now path.
                            downloadData.getDownLoadObject().setState(4);
                            addTaskToWait(downloadData.getDownLoadObject());
                            downloadData.setDownLoadNow(true);
                        }
                    }
                } else {
                    // Finished chapters (state 3) and unknown states are left alone. The others
                    // restart in a free slot or move to the head of the queue.
                    switch (downloadData.getDownLoadObject().getState()) {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                            if (execThreads.size() < execThreadCount) {//没有正在下载的线程
                                if (addTaskToExcute(downloadData.getDownLoadObject())) {
                                    downloadData.getDownLoadObject().setState(1);
                                    downLoad.download();
                                    addAudioDownloadDB(downloadData);
                                    notifiDownloadChange(downloadData.getDownLoadObject());
                                } else {
                                    // addTaskToWait returns true only on a new insertion, so a
                                    // chapter already queued is neither saved nor broadcast again.
                                    // A paused state 4 is kept rather than overwritten with 2.
                                    if (addTaskToWait(0, downloadData.getDownLoadObject())) {
                                        if (downloadData.getDownLoadObject().getState() != 4) {
                                            downloadData.getDownLoadObject().setState(2);
                                        }
                                        addAudioDownloadDB(downloadData);
                                        notifiDownloadChange(downloadData.getDownLoadObject());
                                    }
                                }
                            } else {
                                if (addTaskToWait(0, downloadData.getDownLoadObject())) {
                                    if (downloadData.getDownLoadObject().getState() != 4) {
                                        downloadData.getDownLoadObject().setState(2);
                                    }
                                    addAudioDownloadDB(downloadData);
                                    notifiDownloadChange(downloadData.getDownLoadObject());
                                }
                            }
                            break;
                    }
                }
            }
        }
    }
    /**
     * Per-chapter callback given to its DownLoad. Each event updates the chapter bean inside its
     * DownloadData, saves it through addAudioDownloadDB and broadcasts it. Done and error free the
     * slot and call refreahThreads, so the next waiting chapter starts.
     */
    class DownloadListen implements DownLoad.OnDownloadFileListener {
        private DownloadData downloadData;
        public DownloadListen(DownloadData data) {
            downloadData = data;
        }
        @Override
        public void onloadState(int state, int progress) {
            switch (state) {
                // Every progress report sets state 1, so a reporting chapter shows as running
                // whatever state it had before.
                case DownLoad.PROGRESS:
                    downloadData.getDownLoadObject().setState(1);
                    downloadData.getDownLoadObject().setProgress(progress);
                    addAudioDownloadDB(downloadData);
                    notifiDownloadChange(downloadData.getDownLoadObject());
                    break;
                // The finished worker is stopped and dropped from down_list, so a later request
                // for this chapter builds a new worker.
                case DownLoad.DONE:
                    downloadData.getDownLoadObject().setState(3);
                    downloadData.getDownLoadObject().setProgress(progress);
                    addAudioDownloadDB(downloadData);
                    DownLoad downLoad = getDownload(downloadData.getDownLoadObject());
                    if (downLoad != null) {
                        downLoad.stopDownload();
                        deleteDownload(downloadData.getDownLoadObject());
                    }
                    removeExecThread(downloadData.getDownLoadObject());//删除正在执行的线程
                    refreahThreads(null);
                    notifiDownloadChange(downloadData.getDownLoadObject());
                    break;
                // Error puts the chapter back at the head of the queue with state 2, which
                // refreahThreads treats as eligible. When a slot is free, that refresh therefore
                // starts this chapter again first.
                case DownLoad.ERROR:
                    downloadData.getDownLoadObject().setState(2);
                    removeExecThread(downloadData.getDownLoadObject());//删除正在执行的线程
                    addTaskToWait(0, downloadData.getDownLoadObject()); // 后续请求再下载
                    refreahThreads(null);
                    addAudioDownloadDB(downloadData);
                    notifiDownloadChange(downloadData.getDownLoadObject());
                    break;
                // This branch leaves execThreads alone; pauseDownload removes the chapter from it.
                case DownLoad.PAUSE:
                    downloadData.getDownLoadObject().setState(4);
                    refreahThreads(null);
                    addAudioDownloadDB(downloadData);
                    notifiDownloadChange(downloadData.getDownLoadObject());
                    break;
            }
        }
    }
    // A chapter resumed from a reopened list runs as that list's copy of the bean: match it by its ids
    private void removeExecThread(BookChaptersBean bookChaptersBean) {
        // A copy is iterated so that entries can be removed without a
        // ConcurrentModificationException. Every matching entry is removed, not just the first.
        for (BookChaptersBean temp : new ArrayList<>(execThreads)) {
            if (temp.getTushu_id() == bookChaptersBean.getTushu_id() && temp.getAuto_id() == bookChaptersBean.getAuto_id() && bookChaptersBean.getParent_id() == temp.getParent_id()) {
                execThreads.remove(temp);
            }
        }
    }
    //添加下载状态到数据库
    private void addAudioDownloadDB(DownloadData downloadData) {
        // Reads or creates the book record for the info id and current phone and refreshes its
        // display fields and overall state. It then does the same for the chapter record and saves
        // both. This runs on every progress event, so each report costs two database writes.
        AudioBookDownload audioBookDownload = AudioBookDao.getInstence().getAudioBook(downloadData.getInfo().getAuto_id(), MyApplication.getPhone());//book info
        if (audioBookDownload == null) {
            audioBookDownload = new AudioBookDownload();
            audioBookDownload.setTushu_id(downloadData.getInfo().getAuto_id());
            audioBookDownload.setOwner_phone(MyApplication.getPhone());
            audioBookDownload.setTotal_chapter_count(downloadData.getInfo().getTotal_chapter_count());
        }
        audioBookDownload.setBook_name(downloadData.getInfo().getTitle());
        audioBookDownload.setBook_cover_url(downloadData.getInfo().getTushu_cover());
        audioBookDownload.setTotal_audio_size(downloadData.getInfo().getAudio_total_count());
        audioBookDownload.setDownload_state(downloadData.getDownLoadObject().getState());
        audioBookDownload.setBook_author(downloadData.getInfo().getAuthor());
        // The lookup uses the chapter bean's book id, but a new record takes its book id from
        // info.
        AudioChapterDownload audioChapterDownload = AudioChapterDao.getInstence().getAudioChapter(downloadData.getDownLoadObject().getTushu_id(), MyApplication.getPhone(), downloadData.getDownLoadObject().getParent_id(), downloadData.getDownLoadObject().getAuto_id());//item info
        if (audioChapterDownload == null) {
            audioChapterDownload = new AudioChapterDownload();
            audioChapterDownload.setTushu_id(downloadData.getInfo().getAuto_id());
            audioChapterDownload.setChapter_id(downloadData.getDownLoadObject().getAuto_id());
            audioChapterDownload.setParent_id(downloadData.getDownLoadObject().getParent_id());
            audioChapterDownload.setOwner_phone(MyApplication.getPhone());
        }
        audioChapterDownload.setDownload_state(downloadData.getDownLoadObject().getState());
        audioChapterDownload.setDownload_progress(downloadData.getDownLoadObject().getProgress());
        audioChapterDownload.setAudio_size_fmt(downloadData.getDownLoadObject().getAudio_size_fmt());
        audioChapterDownload.setAudio_path_android(downloadData.getDownLoadObject().getAudio_path_android());
        audioChapterDownload.setChapter_title(downloadData.getDownLoadObject().getTitle());
        // Each call made while the chapter is in state 3 adds one to the book's finished-chapter
        // count; deleteDownloadDb subtracts it again. Example: a book at 2 goes to 3 when DONE is
        // reported.
        if (audioChapterDownload.getDownload_state() == 3) {
            audioBookDownload.setDownload_chapter_count(audioBookDownload.getDownload_chapter_count() + 1);
        }
        AudioBookDao.getInstence().addAudioInfo(audioBookDownload);
        AudioChapterDao.getInstence().addAudioChapter(audioChapterDownload);
    }
    //从下载列表中删除
    private void deleteDowload(List<BookChaptersBean> bookChaptersBeanList) {
        // Order matters. Running chapters are first stopped silently and taken out of the lists,
        // then their records are deleted, then their workers are dropped. Only then is
        // action_delete_threads broadcast for listeners.
        deleteDownloadList(bookChaptersBeanList);
        deleteDownloadDb(bookChaptersBeanList);
        delete_downLoad_object(bookChaptersBeanList);
        Intent intent = new Intent();
        SystemUtil.sendLocalBroadCast(action_delete_threads, intent);
    }
    /**
     * 从条目中删除downloadobject
     * @param bookChaptersBeanList
     */
    private void delete_downLoad_object(List<BookChaptersBean> bookChaptersBeanList) {
        // Only unregisters the workers; it does not stop them, and a null or empty list does
        // nothing.
        if (bookChaptersBeanList != null && bookChaptersBeanList.size() > 0) {
            for (BookChaptersBean bookChaptersBean : bookChaptersBeanList) {
                String key = createDownloadKey(bookChaptersBean);
                if (!TextUtils.isEmpty(key)) {
                    if (down_list.containsKey(key)) {
                        down_list.remove(key);
                    }

                }
            }
        }
    }
    /**
     * 删除图书方法删除有关图书的所有记录
     * @param list
     */
    private void deleteBook(List<AudioBookDownload> list) {
        // For each book the chapter and book records are deleted first. The book's chapters are
        // then fetched from BookServer to drop them from the lists and from down_list, and
        // deleteDownloadList stops running ones without a pause notice.
        List<BookChaptersBean> data = new ArrayList<BookChaptersBean>();
        for (AudioBookDownload audioBookDownload : list) {
            AudioChapterDao.getInstence().deleteChapters(audioBookDownload.getTushu_id(), MyApplication.getPhone());
            AudioBookDao.getInstence().deleteAudioBook(audioBookDownload);
            List<BookChaptersBean> list_temp = BookServer.getInstance().queryChaptersByTushuId(audioBookDownload.getTushu_id());
            if (list_temp != null && list_temp.size() > 0) {
                data.addAll(list_temp);
            }
        }
        if (data.size() > 0) {
            deleteDownloadList(data);
            delete_downLoad_object(data);//从下来列表中删除下来对像
        }
        Intent intent = new Intent();
        SystemUtil.sendLocalBroadCast(action_delete_book, intent);
    }
    //清楚下载队列
    private void clearDownloadList() {
        // Running workers are stopped and both lists are emptied, but down_list is not touched
        // here.
        if (execThreads != null && execThreads.size() > 0) {
            // stopped without a pause notice, as deleteDownloadList does: a notice would store the
            // deleted chapter again as paused
            for (BookChaptersBean bookChaptersBean : execThreads) {
                DownLoad downLoad = getDownload(bookChaptersBean);
                if (downLoad != null) {
                    downLoad.pauseLoad(false);
                }
            }
            execThreads.clear();
        }
        if (waitThreads != null && waitThreads.size() > 0) {
            waitThreads.clear();
        }
    }
    /**
     * 从下载列表中删掉
     * @param bookChaptersBeanList 删掉的条目
     */
    private void deleteDownloadList(List<BookChaptersBean> bookChaptersBeanList) {
        // Each requested chapter is matched by its three ids, first in execThreads, where its
        // worker is stopped without a pause notice, then in waitThreads. The lists' own instances
        // are collected and removed after the loops. Removing inside a for-each would throw, and
        // the requested beans may be other objects than the queued ones.
        if (bookChaptersBeanList != null && bookChaptersBeanList.size() > 0) {
            ArrayList<BookChaptersBean> bookChaptersBeanDownloadList = new ArrayList<BookChaptersBean>();
            ArrayList<BookChaptersBean> bookChaptersBeanWaitList = new ArrayList<BookChaptersBean>();
            for (BookChaptersBean temp : bookChaptersBeanList) {
                boolean isExsit = false;
                for (BookChaptersBean bookChaptersBean : execThreads) {
                    if (bookChaptersBean.getTushu_id() == temp.getTushu_id()
                            && bookChaptersBean.getParent_id() == temp.getParent_id()
                            && bookChaptersBean.getAuto_id() == temp.getAuto_id()) {
                        isExsit = true;
                        DownLoad downLoad = getDownload(bookChaptersBean);
                        if (downLoad != null) {
                            downLoad.pauseLoad(false);
                        }
                        bookChaptersBeanDownloadList.add(bookChaptersBean);
                        break;
                    }
                }
                //不再正在下载列表
                if (!isExsit) {
                    for (BookChaptersBean bookChaptersBean : waitThreads) {
                        if (bookChaptersBean.getTushu_id() == temp.getTushu_id()
                                && bookChaptersBean.getParent_id() == temp.getParent_id()
                                && bookChaptersBean.getAuto_id() == temp.getAuto_id()) {
                            bookChaptersBeanWaitList.add(bookChaptersBean);
                            break;
                        }
                    }
                }
            }
            if (bookChaptersBeanDownloadList.size() > 0) {
                execThreads.removeAll(bookChaptersBeanDownloadList);
            }
            if (bookChaptersBeanWaitList.size() > 0) {
                waitThreads.removeAll(bookChaptersBeanWaitList);
            }
        }
    }
    /**
     * 从数据库中删除条目
     * @param bookChaptersBeanList
     */
    private void deleteDownloadDb(List<BookChaptersBean> bookChaptersBeanList) {
        // For each chapter the stored record is deleted. If it had finished (state 3), the book's
        // finished count drops by one, and a book at count 1 is deleted instead. Example: a count
        // of 3 becomes 2 and is saved.
        if (bookChaptersBeanList != null && bookChaptersBeanList.size() > 0) {
            for (BookChaptersBean bookChaptersBean : bookChaptersBeanList) {
                AudioChapterDownload audioChapterDownload = AudioChapterDao.getInstence().getAudioChapter(bookChaptersBean.getTushu_id(), MyApplication.getPhone(), bookChaptersBean.getParent_id(), bookChaptersBean.getAuto_id());
                if (audioChapterDownload != null) {
                    AudioChapterDao.getInstence().deleteChapter(audioChapterDownload);
                    if (audioChapterDownload.getDownload_state() == 3) {//downfiish
                        AudioBookDownload audioBookDownload = AudioBookDao.getInstence().getAudioBook(bookChaptersBean.getTushu_id(), MyApplication.getPhone());
                        if (audioBookDownload != null) {
                            if (audioBookDownload.getDownload_chapter_count() > 0) {
                                if (audioBookDownload.getDownload_chapter_count() == 1) {
                                    AudioBookDao.getInstence().deleteAudioBook(audioBookDownload);
                                } else {
                                    audioBookDownload.setDownload_chapter_count(audioBookDownload.getDownload_chapter_count() - 1);
                                    AudioBookDao.getInstence().addAudioInfo(audioBookDownload);
                                }
                            }
                        } else {
                            Log.e("test", "DownloadService  action in 553 audioBookDownload is null");
                        }
                    }
                } else {
                    Log.e("test", "DownloadService  action in 560 audioChapterDownload is null");
                }
                // A book whose chapter records are all gone is deleted here too, even when no
                // finished chapter changed its count.
                List<AudioChapterDownload> list = AudioChapterDao.getInstence().getAudioChapterList(bookChaptersBean.getTushu_id(), MyApplication.getPhone());
                if (list == null || list.size() == 0) {//图书id对应的条目为零
                    AudioBookDao.getInstence().deleteAudioBook(bookChaptersBean.getTushu_id(), MyApplication.getPhone());
                }
            }
        }
    }
    //下载清楚
    private void clearDownload() {
        // The snapshot is taken before clearDownloadList empties both lists, so the same chapters
        // can still be removed from the database and from down_list.
        ArrayList<BookChaptersBean> temp = new ArrayList<>();
        temp.addAll(waitThreads);
        temp.addAll(execThreads);
        if (temp.size() > 0) {//清楚数据库
            deleteDownloadDb(temp);
        }
        clearDownloadList();
        delete_downLoad_object(temp);
        notifiDownloadChange(action_delete_all_thread);
    }
    private void notifiDownloadChange(String action) {
        SystemUtil.sendLocalBroadCast(action);
    }
    /**
     * Broadcasts a single chapter's current state under "com.dalsaza.download", with the bean as
     * the "data" extra.
     */
    private void notifiDownloadChange(BookChaptersBean downLoadObject) {
        Intent intent = new Intent();
        intent.putExtra("data", downLoadObject);
        SystemUtil.sendLocalBroadCast("com.dalsaza.download", intent);
    }
    /**
     * 判断当前正在执行的THREAD 中 是否有正在运行的线程
     */
    public static boolean hasAliveExecThreads() {
        // True when any running chapter's worker reports isAlive; a chapter without a registered
        // worker counts as not alive.
        boolean isAlive = false;
        if (execThreads != null && execThreads.size() > 0) {
            for (BookChaptersBean exec : execThreads) {
                DownLoad
                        downLoad = getDownload(exec);
                if (downLoad != null) {
                    if (downLoad.isAlive()) {
                        isAlive = true;
                        break;
                    }
                }
            }
        }
        return isAlive;
    }
    /**
     * 暂停下来列表中的下来
     * @param bookChaptersBean
     */
    private void pauseDownload(BookChaptersBean bookChaptersBean) {
        // Searches execThreads first: there the chapter gets state 4, its worker is paused with a
        // notice, and the entry is removed. waitThreads is searched only if the chapter is not
        // running. Either way the chapter leaves its list while its worker stays in down_list,
        // which is why action_refresh_thread queues it again.
        BookChaptersBean isExsitObject = null;
        if (bookChaptersBean != null) {
            if (execThreads != null && execThreads.size() > 0) {
                for (BookChaptersBean temp : execThreads) {
                    if (temp.getTushu_id() == bookChaptersBean.getTushu_id() && temp.getAuto_id() == bookChaptersBean.getAuto_id()&& bookChaptersBean.getParent_id() == temp.getParent_id()) {
                        temp.setState(4);
                        DownLoad downLoad = getDownload(temp);
                        if (downLoad != null) {
                            // This pause reports PAUSE to DownloadListen, unlike the silent
                            // pauseLoad(false) used by the delete paths.
                            downLoad.pauseLoad();
                        } else {
                            Log.e("test", "-----------notice download object is null");
                        }
                        isExsitObject = temp;
                        break;
                    }
                }
                if (isExsitObject != null) {
                    execThreads.remove(isExsitObject);
                    Log.e("test", "-----------isExsitObject remove from  execThreads");
                }
            }
            Log.e("test", "action in pauseDownload isExsitObject value is " + isExsitObject);
            if (isExsitObject == null && waitThreads != null && waitThreads.size() > 0) {
                for (BookChaptersBean temp : waitThreads) {
                    if (temp.getTushu_id() == bookChaptersBean.getTushu_id() && temp.getAuto_id() == bookChaptersBean.getAuto_id()&& bookChaptersBean.getParent_id() == temp.getParent_id()) {
                        temp.setState(4);
                        DownLoad downLoad = getDownload(temp);
                        if (downLoad != null) {

                            // For a waiting chapter the worker is only marked paused, through
                            // setPauseState instead of pauseLoad.
                            downLoad.setPauseState();
                        } else {
                            Log.e("test", "-----------notice download object is null");
                        }
                        isExsitObject = temp;
                        break;
                    }
                }
                if (isExsitObject != null) {
                    waitThreads.remove(isExsitObject);
                    Log.e("test", "-----------isExsitObject remove from  waitThreads");
                }
            }
        } else {
            Log.e("test", "-----------notice pauseDownload object is null");
        }
    }
    /**
     * 剔除满足条件的条目,并下载
     * @param bookChaptersBean_temp 当前条目
     */
    private void refreahThreads(BookChaptersBean bookChaptersBean_temp) {
        // add_count is the number of free slots, reduced to the queue length if that is shorter.
        // Example: with execThreadCount 1 and nothing running, add_count is 1. The first waiting
        // chapter in state 0, 2 or 4 moves over, and no more follow because execThreads.size() is
        // no longer below add_count.
        int add_count = execThreadCount - execThreads.size();
        if (add_count > 0) {
            if (waitThreads.size() > 0) {
                if (waitThreads.size() < add_count) {
                    add_count = waitThreads.size();
                }
                for (int i = 0; i < waitThreads.size(); i++) {
                    BookChaptersBean bookChaptersBean = waitThreads.get(i);
                    // The passed bean may be a separate instance, such as one read from an intent.
                    // Its state and progress are copied onto the matching queued entry before
                    // eligibility is checked.
                    if(bookChaptersBean_temp != null){
                        if(bookChaptersBean_temp.getTushu_id() ==  bookChaptersBean.getTushu_id() && bookChaptersBean_temp.getAuto_id() == bookChaptersBean.getAuto_id()&& bookChaptersBean.getParent_id() == bookChaptersBean_temp.getParent_id()){
                            bookChaptersBean.setState(bookChaptersBean_temp.getState());
                            bookChaptersBean.setProgress(bookChaptersBean_temp.getProgress());
                        }
                    }
                    // Entries in state 1 or 3 stay in the queue.
                    if (bookChaptersBean != null && (bookChaptersBean.getState() == 2 || bookChaptersBean.getState() == 0 || bookChaptersBean.getState() == 4)) {
                        if (execThreads.size() < add_count) {//正在执行的任务线程小于本次刷新的请求
                            waitThreads.remove(bookChaptersBean);
                            bookChaptersBean.setState(2);
                            addTaskToExcute(bookChaptersBean);
                        }
                    }
                }
            }
            // Only entries in state 2, the ones just moved in, are started; running ones in state
            // 1 are not restarted. If download() throws, the entry returns to state 2 but stays in
            // execThreads.
            if (execThreads.size() > 0) {
                for (BookChaptersBean temp : execThreads) {
                    if (temp != null && temp.getState() == 2) {
                        DownLoad downLoad = getDownload(temp);
                        if (downLoad != null) {
                            try {
                                temp.setState(1);
                                downLoad.download();
                            }catch (Exception e){
                                temp.setState(2);
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("test", "DownloadService action in 523  Download object is null");
                        }
                    }
                }
            }
        }
    }
    /**
     * 改变当前所有正在暂停的左态
     */
    private void notifyAllPause() {
        // Resumes the queue only when nothing runs and every waiting chapter is paused. All are
        // then set to state 2 and broadcast, and refreahThreads starts the first. Example: with
        // three waiting and two paused, pauseCount is 2, not 3, so nothing changes.
        int pauseCount = 0;
        if (execThreads != null && execThreads.size() == 0) {//执行列表为空
            if (waitThreads.size() > 0) {//等待列表不为空
                for (BookChaptersBean bookChaptersBean : waitThreads) {
                    if (bookChaptersBean.getState() == 4) {
                        pauseCount += 1;//记录暂停的
                    }
                }
                if (pauseCount == waitThreads.size()) {
                    for (BookChaptersBean bookChaptersBean : waitThreads) {
                        bookChaptersBean.setState(2);
                        notifiDownloadChange(bookChaptersBean);
                    }
                    refreahThreads(null);
                }
            }
        }
    }
    /**
     * Matches by tushu, auto and parent id rather than identity, so a bean read from an intent
     * finds its queued counterpart.
     */
    public static boolean isExsitInTask(BookChaptersBean bookChaptersBean) {
        boolean isExsit = false;
        for (BookChaptersBean bookChaptersBean_temp : execThreads) {
            if (bookChaptersBean_temp.getTushu_id() == bookChaptersBean.getTushu_id()
                    && bookChaptersBean_temp.getAuto_id() == bookChaptersBean.getAuto_id()&& bookChaptersBean.getParent_id() == bookChaptersBean_temp.getParent_id()) {
                isExsit = true;
                break;
            }
        }
        if (!isExsit) {
            for (BookChaptersBean bookChaptersBean_temp : waitThreads) {
                if (bookChaptersBean_temp.getTushu_id() == bookChaptersBean.getTushu_id()
                        && bookChaptersBean_temp.getAuto_id() == bookChaptersBean.getAuto_id()&& bookChaptersBean.getParent_id() == bookChaptersBean_temp.getParent_id()) {
                    isExsit = true;
                    break;
                }
            }
        }
        return isExsit;
    }
    /**
     * Appends unless an entry with the same ids is present, and returns true only when it
     * appended. Checking capacity is left to the callers.
     */
    private boolean addTaskToExcute(BookChaptersBean bookChaptersBean) {
        boolean addValue = false;
        boolean isExsit = false;
        for (BookChaptersBean bookChaptersBean_temp : execThreads) {
            if (bookChaptersBean_temp.getTushu_id() == bookChaptersBean.getTushu_id()
                    && bookChaptersBean_temp.getAuto_id() == bookChaptersBean.getAuto_id()&& bookChaptersBean.getParent_id() == bookChaptersBean_temp.getParent_id()) {
                isExsit = true;
                break;
            }
        }
        if (!isExsit) {
            addValue = execThreads.add(bookChaptersBean);
        }
        return addValue;
    }
    /**
     * Appends at the end of waitThreads, passing -1 to mean no position.
     */
    private boolean addTaskToWait(BookChaptersBean bookChaptersBean) {
        return addTaskToWait(-1, bookChaptersBean);
    }
    /**
     * Inserts at position, or appends for -1, unless the same ids are already queued. Returns true
     * only when it inserted; an already queued chapter gives false.
     */
    private boolean addTaskToWait(int position, BookChaptersBean bookChaptersBean) {
        boolean isExsit = false;
        for (BookChaptersBean bookChaptersBean_temp : waitThreads) {
            if (bookChaptersBean_temp.getTushu_id() == bookChaptersBean.getTushu_id()
                    && bookChaptersBean_temp.getAuto_id() == bookChaptersBean.getAuto_id()&& bookChaptersBean.getParent_id() == bookChaptersBean_temp.getParent_id()) {
                isExsit = true;
                break;
            }
        }
        if (!isExsit) {
            if (position != -1) {
                waitThreads.add(position, bookChaptersBean);
                isExsit = true;
            } else {
                waitThreads.add(bookChaptersBean);
                isExsit = true;
            }
        }
        return isExsit;
    }
    /**
     * Empties both lists without stopping workers or touching down_list.
     */
    public static void clearThread() {
        if (execThreads != null) {
            execThreads.clear();
        }
        if (waitThreads != null) {
            waitThreads.clear();
        }
    }
    /**
     * Returns a new list with running chapters first, so callers can pause entries while iterating
     * it.
     */
    public static ArrayList<BookChaptersBean> getDownloadTask() {
        ArrayList<BookChaptersBean> list = new ArrayList<>();
        list.addAll(execThreads);
        list.addAll(waitThreads);
        return list;
    }
    /**
     * Returns null for a null bean or when no worker is registered under its key.
     */
    public static DownLoad getDownload(BookChaptersBean bookChaptersBean) {
        DownLoad downLoad = null;
        if (bookChaptersBean != null) {
            String key = createDownloadKey(bookChaptersBean);
            if (!TextUtils.isEmpty(key)) {
                if (down_list.containsKey(key)) {
                    downLoad = down_list.get(key);
                }
            }
        }
        return downLoad;
    }
    /**
     * Registers only if the key is free; an existing worker is never replaced, and false is
     * returned then.
     */
    public static boolean addDownload(BookChaptersBean bookChaptersBean, DownLoad downLoad) {
        boolean returnValue = false;
        if (bookChaptersBean != null && downLoad != null) {
            String key = createDownloadKey(bookChaptersBean);
            if (!TextUtils.isEmpty(key)) {
                if (!down_list.containsKey(key)) {
                    down_list.put(key, downLoad);
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }
    /**
     * Drops the worker from down_list without stopping it, and returns whether one was registered.
     */
    public static boolean deleteDownload(BookChaptersBean bookChaptersBean) {
        boolean returnValue = false;
        if (bookChaptersBean != null) {
            String key = createDownloadKey(bookChaptersBean);
            if (!TextUtils.isEmpty(key)) {
                if (down_list.containsKey(key)) {
                    down_list.remove(key);
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }
    /**
     * Joins tushu id, parent id and auto id with underscores, so 12, 3 and 45 give 12_3_45. A null
     * bean gives the empty string, which callers skip.
     */
    public static String createDownloadKey(BookChaptersBean bookChaptersBean) {
        return bookChaptersBean != null ? bookChaptersBean.getTushu_id() + "_" + bookChaptersBean.getParent_id() + "_" + bookChaptersBean.getAuto_id() : "";
    }
}
