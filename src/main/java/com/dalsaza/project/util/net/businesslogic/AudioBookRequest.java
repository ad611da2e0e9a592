/*
 * Sends the book-detail request and, once a BookBean has been parsed, merges local download and
 * playback records into its chapter entries. getChaptertData fills the shared parameter map with
 * the book id and issues a GET whose response goes through ParserObjcet, which sends BookBean to
 * the hand-written ParseBookBean parser. compareWithLocal then walks each chapter's sub-entries.
 * For each one it adds up the audio size in megabytes and copies download state, progress and play
 * position from the local DAOs. Finally it writes the totals back into the book's info.
 */
package com.dalsaza.project.util.net.businesslogic;

import android.content.Context;
import android.text.TextUtils;

import com.MyApplication;
import com.dalsaza.project.db.AudioChapterDao;
import com.dalsaza.project.db.BookPlaySeekDao;
import com.dalsaza.project.entity.AudioChapterDownload;
import com.dalsaza.project.entity.BookBean;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookPlaySeekInfo;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;

public class AudioBookRequest extends LogicBaseRequest {

    public AudioBookRequest(Context context) {
        super(context);
    }

    public void getChaptertData(String tushu_id, AsyncHttpResponseClazz asyncHttpResponseClazz) {
        // The map belongs to this instance, so it is cleared to drop parameters left by an earlier
        // call on the same object.
        map.clear();
        map.put("tushu_id", tushu_id);
        // ParserObjcet parses the BookBean class with ParseBookBean rather than the generic
        // fastjson mapping.
        asyncHttp.get(URLS.BOOK_INFO, new BookBean(), map, new ParserObjcet(), asyncHttpResponseClazz);
    }

    /**
     * Returns false for a null root. Otherwise it returns true only when the downloaded count
     * equals the total, so a book with no chapters or sub-entries yields true. Entries with
     * parent_id of zero or below add to the total but never to the downloaded count.
     */
    public boolean compareWithLocal(BookBean root) {
        boolean isCompleteDown = false;
        int total_count = 0;
        int downloaed_count = 0;//已经下载完成的总数
        double audio_total_count = 0;

        if (root != null) {
            if (root.getChapter_list() != null && root.getChapter_list().size() > 0) {
                for (int index = 0; index < root.getChapter_list().size(); index++) {
                    BookChaptersBean parentData = root.getChapter_list().get(index);
                    if (parentData.getSub_data() != null) {
                        for (BookChaptersBean data : parentData.getSub_data()) {
                            if (data.getParent_id() > 0) {//排除父目录
                                // A size of "512K" adds 512 / 1024 = 0.5 MB, and "3.2M" adds 3.2
                                // MB. Any other suffix adds nothing. Non-numeric text makes
                                // Double.valueOf throw NumberFormatException, which nothing here
                                // catches.
                                if (data.getAudio_size_fmt().endsWith("K")) {
                                    String audio_total_size = data.getAudio_size_fmt().replace("K", "");
                                    if (!TextUtils.isEmpty(audio_total_size)) {
                                        audio_total_count += Double.valueOf(audio_total_size) / 1024f;
                                    }
                                } else if (data.getAudio_size_fmt().endsWith("M")) {
                                    String audio_total_size = data.getAudio_size_fmt().replace("M", "");
                                    if (!TextUtils.isEmpty(audio_total_size)) {
                                        audio_total_count += Double.valueOf(audio_total_size);
                                    }
                                }
                                //有下载的话，状态是不一样的
                                AudioChapterDownload download = AudioChapterDao.getInstence().getAudioChapter(data.getTushu_id(), MyApplication.getPhone(), data.getParent_id(), data.getAuto_id());
                                if (download != null) {
                                    data.setState(download.getDownload_state());
                                    if (data.getState() == 1 || data.getState() == 4) {
                                        data.setProgress(download.getDownload_progress());
                                    } else if (data.getState() == 3) {
                                        downloaed_count++;
                                    }
                                } else {
                                    data.setState(0);
                                }

                                // The play percentage is only set when a stored position exists;
                                // otherwise the value from parsing stays.
                                BookPlaySeekInfo playSeekInfo = BookPlaySeekDao.getInstence().getBookPlaySeekInfo(data.getTushu_id(), MyApplication.getPhone(), data.getAuto_id());
                                if (playSeekInfo != null) {
                                    data.setPlaySeekPercent(playSeekInfo.getPercent());
                                }
                            }
                            // This count sits outside the parent_id check, so every sub-entry is
                            // counted.
                            total_count++;
                        }
                    }
                }
            }

            // Assumes getInfo() is non-null; ParseBookBean only sets info when the "info" object
            // was read.
            root.getInfo().setTotal_chapter_count(total_count);
            root.getInfo().setAudio_total_count(audio_total_count);
            isCompleteDown = (downloaed_count == total_count);
        }
        return isCompleteDown;

    }
}
