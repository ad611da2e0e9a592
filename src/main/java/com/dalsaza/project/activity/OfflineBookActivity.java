/*
 * Shows the signed-in user's downloaded audiobooks and a header for the download in progress, in a
 * swipe-to-delete list. onResume rebuilds both: initDownLoadData fills the header from the service
 * queues and the chapter table, and initOfflineData reloads the book list with refreshed chapter
 * counts. Deletion has two paths: a swipe hands one book to DownloadService, while the bottom bar
 * deletes selected books through the DAOs. DownloadReceiver keeps the header and list current from
 * local broadcasts. It is registered in onCreate and unregistered in onDestroy.
 */
package com.dalsaza.project.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.adapter.OfflineCacheBookAdapter;
import com.dalsaza.project.db.AudioBookDao;
import com.dalsaza.project.db.AudioChapterDao;
import com.dalsaza.project.entity.AudioBookDownload;
import com.dalsaza.project.entity.AudioChapterDownload;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.service.DownloadService;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.view.PlayBottomView;
import com.dalsaza.project.view.swipemenulistview.SwipeMenu;
import com.dalsaza.project.view.swipemenulistview.SwipeMenuCreator;
import com.dalsaza.project.view.swipemenulistview.SwipeMenuItem;
import com.dalsaza.project.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线有声书
 */
public class OfflineBookActivity extends BaseActivity {

    private Context context;

    /**
     * Backing list shared with the adapter; it is changed in place (clear/addAll/remove) so the
     * adapter keeps seeing the same instance.
     */
    private List<AudioBookDownload> data;

    private LinearLayout linear_bottom;

    private TextView text_delete;

    private ImageView image_delete;

    private TextView text_choose_all;

    private TextView text_cancel;

    private OfflineCacheBookAdapter adapter;

    private ImageView book_act_header_left;

    /**
     * Request code used when opening the chapter detail screen; onActivityResult only acts on
     * results carrying this code.
     */
    private final int code_result = 780;

    private LinearLayout linear_no_download;

    private RelativeLayout linear_download_content;

    /**
     * Header row for the current download; it is hidden whenever no download or queued chapter can
     * be found.
     */
    private RelativeLayout relayout_top;
    private TextView text_download_count;
    private TextView text_download_book_name;
    private TextView text_download_book_size;
    private ProgressBar pb_progressbar_download;

    private SwipeMenuListView swipeMenuListView;

    private PlayBottomView play_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_book);
        linear_download_content = (RelativeLayout) findViewById(R.id.linear_download_content);
        linear_no_download = (LinearLayout) findViewById(R.id.linear_no_download);
        relayout_top = (RelativeLayout) findViewById(R.id.relayout_top);
        text_download_count = (TextView) findViewById(R.id.text_download_count);
        text_download_book_name = (TextView) findViewById(R.id.text_download_book_name);
        text_download_book_size = (TextView) findViewById(R.id.text_download_book_size);
        pb_progressbar_download = (ProgressBar) findViewById(R.id.pb_progressbar_download_offline);
        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.swipeMenuListView);
        image_delete = (ImageView) findViewById(R.id.image_delete);
        book_act_header_left = (ImageView) findViewById(R.id.book_act_header_left);
        linear_bottom = (LinearLayout) findViewById(R.id.linear_bottom);
        text_delete = (TextView) findViewById(R.id.text_delete);
        text_choose_all = (TextView) findViewById(R.id.text_choose_all);
        text_cancel = (TextView) findViewById(R.id.text_cancel);
        play_bottom = (PlayBottomView) findViewById(R.id.play_bottom);
        this.context = this;
        // The list must exist before the adapter is built, because the adapter is given this same
        // instance.
        data = new ArrayList<AudioBookDownload>();
        adapter = new OfflineCacheBookAdapter(context, data);
        swipeMenuListView.setAdapter(adapter);

        book_act_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one menu item, so index 0 in the click listener below is always
                // this delete action.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(UIUtils.dip2px(70, context));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        swipeMenuListView.setMenuCreator(creator);

        // listener item click event
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // A swipe deletes one book without the DAO: the book is put into
                        // DownloadService.param_book under the same key as the intent action, and
                        // the service is started with that action.
                        AudioBookDownload audio = adapter.getItem(position);
                        if (audio != null) {//如果确认了删除则不需要等平台删除结果
                            List<AudioBookDownload> data = new ArrayList<AudioBookDownload>();
                            data.add(audio);
                            DownloadService.param_book.put("action_delete_book", data);
                            Intent intent = new Intent(baseContext, DownloadService.class);
                            intent.setAction("action_delete_book");
                            startService(intent);

                            // The row is removed at once instead of waiting for the service, so
                            // the list no longer shows the book even if the service-side delete
                            // has not finished.
                            adapter.removeItem(position);
                            return true;
                        } else {
                            return false;
                        }
                }
                return false;
            }
        });

        //点击图书查看下载到本地的章节详情
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the chapter detail for this book and waits for its result under
                // code_result; onActivityResult then uses the returned id.
                AudioBookDownload audioBookDownload = adapter.getItem(position);
                Intent download_detail_intent = new Intent(context, MyDownLoadDetailActivity.class);
                download_detail_intent.putExtra("tushu_id", audioBookDownload.getTushu_id());
                download_detail_intent.putExtra("tushu_name", audioBookDownload.getBook_name());
                startActivityForResult(download_detail_intent, code_result);
            }

        });

        // Progress is kept as a percentage from 0 to 100, which matches the progress * total / 100
        // size calculation.
        pb_progressbar_download.setMax(100);

        //全选
        text_choose_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag on every item; the delete button reads the flags later.
                for (AudioBookDownload temp : data) {
                    temp.setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        //删除
        text_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AudioBookDownload> selected_book = new ArrayList<>();
                // For each selected book, the finished chapters are cleared first, then the
                // remaining chapters are queried. The book row is deleted and dropped from the
                // list only when no chapters are left. A selected book that still has chapters
                // stays in the list.
                for (AudioBookDownload temp : data) {
                    if (temp.isSelected()) {
                        AudioChapterDao.getInstence().clearDoneChapterByUser(MyApplication.getPhone(), temp.getTushu_id());
                        List<AudioChapterDownload> list_chapter = AudioChapterDao.getInstence().getBookDowloadList(MyApplication.getPhone(), temp.getTushu_id() + "");
                        if (list_chapter == null || list_chapter.size() == 0) {
                            AudioBookDao.getInstence().deleteAudioBook(temp);
                            selected_book.add(temp);
                        }
                    }
                }
                if (selected_book.size() > 0) {
                    data.removeAll(selected_book);
                }

                text_cancel.setVisibility(View.GONE);
                image_delete.setVisibility(View.VISIBLE);
                // Delete mode is on while this button is visible, so the toggle turns it off and
                // the view state matches the cancel handler.
                adapter.setDeleteModel(!adapter.isDeleteModel());
                linear_bottom.setVisibility(View.GONE);
            }
        });
        //删除开启
        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setDeleteModel(true);
                linear_bottom.setVisibility(View.VISIBLE);
                text_cancel.setVisibility(View.VISIBLE);
                image_delete.setVisibility(View.GONE);
            }
        });
        //删除回退
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.setDeleteModel(false);
                linear_bottom.setVisibility(View.GONE);
                text_cancel.setVisibility(View.GONE);
                image_delete.setVisibility(View.VISIBLE);
            }
        });

        //点击头部，跳到下载列表
        relayout_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CacheDownLoadingActivity.class);
                startActivity(intent);
            }
        });
        downloadReceiver = new DownloadReceiver();
        // 实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        // "com.dalsaza.download" carries progress and completion updates. The two delete actions
        // only trigger a header refresh in DownloadReceiver.
        intentFilter.addAction("com.dalsaza.download");
        intentFilter.addAction("action_delete_threads");
        intentFilter.addAction("action_delete_book");
        SystemUtil.getLocalBroadCastManager().registerReceiver(this.downloadReceiver, intentFilter);
    }

    /**
     * Loads the user's books from AudioBookDao. For each book it counts the finished chapters in
     * AudioChapterDao, stores that count on the book (0 when the query returns null or empty), and
     * writes the book back with addAudioInfo. Returns the DAO list as is, which may be null.
     */
    private List<AudioBookDownload> initOfflineData() {
        List<AudioBookDownload> data = AudioBookDao.getInstence().getAudioBookList(MyApplication.getPhone());
        if (data != null && data.size() > 0) {
            for (AudioBookDownload temp : data) {
                //更新已下载图书的已下载的章节数
                List<AudioChapterDownload> list = AudioChapterDao.getInstence().getDoneListByBook(MyApplication.getPhone(), temp.getTushu_id());
                if (list == null || list.size() == 0) {
                    temp.setDownload_chapter_count(0);
                } else {
                    temp.setDownload_chapter_count(list.size());
                }
                AudioBookDao.getInstence().addAudioInfo(temp);
            }
        }
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data_temp) {
        //从离线章节列表返回
        if (resultCode == RESULT_OK && requestCode == code_result && data_temp != null) {
            int tushu_id = data_temp.getIntExtra("tushu_id", 0);
            //存在离线章节
            if (tushu_id != 0) {
                AudioBookDownload temp_book = null;
                for (AudioBookDownload temp : data) {
                    if (temp.getTushu_id() == tushu_id) {
                        temp_book = temp;
                        break;
                    }
                }
                if (temp_book != null) {//更新数据源
                    data.remove(temp_book);
                    adapter.notifyDataSetChanged();
                    AudioBookDao.getInstence().deleteAudioBook(temp_book);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data_temp);
    }

    private DownloadReceiver downloadReceiver;

    @Override
    protected void onDestroy() {
        // The receiver was registered through the local broadcast manager in onCreate, so it is
        // released through SystemUtil here.
        if (downloadReceiver != null) {
            SystemUtil.unRegisterReciver(downloadReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The header is refreshed first, then the book list is rebuilt from the database. The
        // empty view and the delete icon follow whether any book was loaded.
        initDownLoadData();
        data.clear();
        List<AudioBookDownload> data_temp = initOfflineData();
        if (data_temp != null) {
            data.addAll(data_temp);
        }
        adapter.notifyDataSetChanged();
        if (data == null || data.size() == 0) {
            linear_no_download.setVisibility(View.VISIBLE);
            linear_download_content.setVisibility(View.GONE);
            image_delete.setVisibility(View.GONE);
        } else {
            linear_no_download.setVisibility(View.GONE);
            linear_download_content.setVisibility(View.VISIBLE);
            image_delete.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Builds the header from three sources. Chapter rows in the database that the service task
     * list lacks are resolved through bookServer and appended to that list, so the count includes
     * them. The displayed chapter is the first running thread, else the first waiting thread, else
     * the first database chapter that resolves, with its stored progress and state copied over.
     */
    private void initDownLoadData() {
        List<AudioChapterDownload> dataTemp = AudioChapterDao.getInstence().getDowloadList(MyApplication.getPhone());
        List<BookChaptersBean> dataAddTemp = new ArrayList<>();
        List<BookChaptersBean> dataAddNet = DownloadService.getDownloadTask();
        if (dataTemp != null && dataTemp.size() > 0) {//数据库有，而数据源没有则把数据库的重新添加到数据源
            // When the service list is non-empty, a database chapter is added only if no task
            // matches it on tushu id, auto id and parent id. Chapters that bookServer cannot
            // resolve are skipped.
            if (dataAddNet.size() > 0) {//数据源有,对比添加到数据源的前提是数据源和数据库里不存在
                for (AudioChapterDownload downloadTemp : dataTemp) {
                    boolean isExsit = false;
                    BookChaptersBean tempObject = bookServer.queryChaptersByTushuIdAndAutoId(downloadTemp.getTushu_id(), downloadTemp.getChapter_id());
                    if (tempObject == null) {
                        continue;
                    }
                    for (BookChaptersBean receiverObject : dataAddNet) {
                        if (tempObject.getTushu_id() == receiverObject.getTushu_id()
                                && (receiverObject.getAuto_id() == tempObject.getAuto_id()
                                && receiverObject.getParent_id() == tempObject.getParent_id())) {
                            isExsit = true;
                            break;
                        }
                    }
                    if (!isExsit) {
                        dataAddTemp.add(tempObject);
                    }
                }
            } else {//对比添加，前提是数据源里不存在，数据库的一定不存在
                for (AudioChapterDownload downloadTemp : dataTemp) {
                    BookChaptersBean tempObject = bookServer.queryChaptersByTushuIdAndAutoId(downloadTemp.getTushu_id(), downloadTemp.getChapter_id());
                    if(tempObject != null){
                        dataAddTemp.add(tempObject);
                    }
                }
            }
        }
        if (dataAddTemp.size() > 0) {//重新添加到数据源里
            dataAddNet.addAll(dataAddTemp);
        }
        BookChaptersBean downloadObject = null;
        if (DownloadService.execThreads.size() > 0) {
            downloadObject = DownloadService.execThreads.get(0);
        } else if (DownloadService.waitThreads.size() > 0) {
            downloadObject = DownloadService.waitThreads.get(0);
        } else if (dataTemp != null && dataTemp.size() > 0) {//数据有但是数据源里不存在(是暂停或异常)
            for (AudioChapterDownload audioChapterDownload : dataTemp) {
                if (audioChapterDownload != null) {
                    BookChaptersBean tempObject = bookServer.queryChaptersByTushuIdAndAutoId(audioChapterDownload.getTushu_id(), audioChapterDownload.getChapter_id());
                    if (tempObject != null) {
                        downloadObject = tempObject;
                        downloadObject.setProgress(audioChapterDownload.getDownload_progress());
                        downloadObject.setState(audioChapterDownload.getDownload_state());
                        break;
                    }
                }
            }
        }

        if (downloadObject != null) {
            text_download_count.setText("正在下载(" + dataAddNet.size() + ")");
            pb_progressbar_download.setProgress(downloadObject.getProgress());
            text_download_book_name.setText(downloadObject.getTitle());

            // The size string is split into its last character as the unit and the rest as a
            // number. For example, "12.50M" at progress 40 gives a total of 12.50 and a downloaded
            // size of 40 * 12.50 / 100 = 5.00, shown as "5.00M/12.50M". An empty string shows 0.00
            // on both sides with no unit.
            String end_str = "";
            String audio_size_fmt = downloadObject.getAudio_size_fmt();
            if (!TextUtils.isEmpty(audio_size_fmt)) {
                end_str = downloadObject.getAudio_size_fmt().substring(audio_size_fmt.length() - 1);
            }
            double total = TextUtils.isEmpty(audio_size_fmt) ? 0 : Double.valueOf(audio_size_fmt.replace(end_str, ""));
            double shu = downloadObject.getProgress() * total / 100;
            String total_str = String.format("%.2f", total);
            String shu_str = String.format("%.2f", shu);
            text_download_book_size.setText(shu_str + end_str + "/" + total_str + end_str);

            relayout_top.setVisibility(View.VISIBLE);
        } else {
            relayout_top.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the header only when the broadcast has a chapter object and the service reports at
     * least one task. Otherwise the header is hidden. The two delete actions recompute the whole
     * header through initDownLoadData.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSuccess = false;
            if (intent != null) {
                if (intent.getAction().equals("com.dalsaza.download")) {
                    BookChaptersBean downloadObject = (BookChaptersBean) intent.getSerializableExtra("data");
                    int downloadCount = DownloadService.getDownloadTask().size();
                    if (downloadObject != null && adapter != null && downloadCount > 0 && relayout_top != null) {
                        // Once the outer checks pass, the header stays visible whatever the state.
                        // State 1 refreshes the progress text, and state 3 also reloads the book
                        // list.
                        isSuccess = true;
                        // 1: 下载中
                        if (downloadObject.getState() == 1) {
                            text_download_count.setText("正在下载(" + downloadCount + ")");
                            pb_progressbar_download.setProgress(downloadObject.getProgress());
                            text_download_book_name.setText(downloadObject.getTitle());

                            String end_str = "";
                            String audio_size_fmt = downloadObject.getAudio_size_fmt();
                            if (!TextUtils.isEmpty(audio_size_fmt)) {
                                end_str = downloadObject.getAudio_size_fmt().substring(audio_size_fmt.length() - 1);
                            }
                            double total = TextUtils.isEmpty(audio_size_fmt) ? 0 : Double.valueOf(audio_size_fmt.replace(end_str, ""));
                            double shu = downloadObject.getProgress() * total / 100;
                            String total_str = String.format("%.2f", total);
                            String shu_str = String.format("%.2f", shu);
                            text_download_book_size.setText(shu_str + end_str + "/" + total_str + end_str);
                            isSuccess = true;
                        } else {
                            // 3: 下载完成
                            if (downloadObject.getState() == 3) {
                                if (downloadCount == 0) {
                                    isSuccess = false;
                                }
                                // A finished chapter can add or change a book, so the list is
                                // reloaded from AudioBookDao. A null result leaves the current
                                // list untouched.
                                List<AudioBookDownload> data_temp = AudioBookDao.getInstence().getAudioBookList(MyApplication.getPhone());
                                if (data_temp != null) {
                                    data.clear();
                                    data.addAll(data_temp);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    if (isSuccess) {
                        relayout_top.setVisibility(View.VISIBLE);
                    } else {
                        relayout_top.setVisibility(View.GONE);
                    }
                } else {
                    if ("action_delete_threads".equals(intent.getAction()) || "action_delete_book".equals(intent.getAction())) {
                        initDownLoadData();
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // The player bar is released before finishing, because the activity can close through the
        // back arrow as well as by other routes.
        if (play_bottom != null) {
            play_bottom.onDestory();
        }
        super.finish();
    }
}
