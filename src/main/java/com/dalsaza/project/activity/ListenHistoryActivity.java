/*
 * Shows the user's listening history from the server, lets the user delete selected entries and
 * opens the player when an entry is tapped. onCreate binds the views, then initData wires the
 * listeners, attaches an adapter over an empty list, shows a loading indicator and requests the
 * history. A successful response is parsed bucket by bucket into data_list and also written to the
 * local play-record table through BookPlaySeekDao. data_list is the single list that the adapter,
 * the delete and select-all handlers and the item-click handler all read and change.
 * Pull-to-refresh calls onRefresh, which repeats the same request.
 */
package com.dalsaza.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.adapter.AudioHistoryAdapter;
import com.dalsaza.project.db.BookChapterDao;
import com.dalsaza.project.db.BookInfoDao;
import com.dalsaza.project.db.BookPlaySeekDao;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.entity.BookPlaySeekInfo;
import com.dalsaza.project.service.AudioHistoryUploadService;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.audioplay.BookPlayParam;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.view.swipetoloadlayout.OnRefreshListener;
import com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe layout can call onRefresh; load-more is turned off in
 * initData, so refresh is the only gesture that reloads.
 */
public class ListenHistoryActivity extends BaseActivity implements OnRefreshListener {
    private ImageView speeking_iv_tool_back;
    private SwipeToLoadLayout swipe_container;
    private ListView swipe_target;
    /**
     * The same list instance is given to AudioHistoryAdapter in initData; every handler below
     * changes it in place and then relies on the adapter to redraw.
     */
    private List<BookPlaySeekInfo> data_list;
    private AudioHistoryAdapter audioHistoryAdapter;

    private ImageView image_delete;
    private LinearLayout linear_bottom;
    private TextView text_delete;
    private TextView text_choose_all;
    private TextView text_cancel;


    /**
     * Chooses how a response is applied: when 1, the list is replaced and the refresh spinner
     * stops; any other value would append and stop the load-more spinner instead. Only 1 is ever
     * assigned in this class.
     */
    private int servercurrentPage = 1;
    /**
     * JSON keys under "data", read in this fixed order, so the list shows the most recent bucket
     * first. A missing key makes getJSONArray throw, which ends parsing at that bucket.
     */
    private final String[] time_tags = new String[]{"今天", "三天内", "一周内", "更早"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_history);
        initView();
        initData();
    }

    private void initView(){
        speeking_iv_tool_back = (ImageView) findViewById(R.id.speeking_iv_tool_back);
        swipe_container = (SwipeToLoadLayout) findViewById(R.id.swipe_container);
        swipe_target = (ListView) findViewById(R.id.swipe_target);
        image_delete = (ImageView) findViewById(R.id.image_delete);
        linear_bottom = (LinearLayout) findViewById(R.id.linear_bottom);
        text_delete = (TextView) findViewById(R.id.text_delete);
        text_choose_all = (TextView) findViewById(R.id.text_choose_all);
        text_cancel = (TextView) findViewById(R.id.text_cancel);
    }
    private void initData(){
        // Only pull-to-refresh is enabled, so the layout never asks for a further page.
        swipe_container.setLoadMoreEnabled(false);
        swipe_container.setOnRefreshListener(this);
        speeking_iv_tool_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering delete mode swaps the trash icon for the cancel text and shows the
                // bottom bar with delete and select-all.
                if(audioHistoryAdapter != null){
                    audioHistoryAdapter.setDeleteModel(true);
                    text_cancel.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    linear_bottom.setVisibility(View.VISIBLE);
                }
            }
        });
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioHistoryAdapter.setDeleteModel(false);
                v.setVisibility(View.GONE);
                image_delete.setVisibility(View.VISIBLE);
                linear_bottom.setVisibility(View.GONE);
            }
        });

        // The adapter exists before the first request is sent, so the response callbacks and the
        // click handlers can use it without null checks.
        data_list = new ArrayList<>();
        audioHistoryAdapter = new AudioHistoryAdapter(baseContext,data_list);
        swipe_target.setAdapter(audioHistoryAdapter);

        text_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected record is removed from the local table right away, before the
                // server is told and whether or not that later step runs.
                ArrayList<BookPlaySeekInfo> list = new ArrayList<>();
                for(BookPlaySeekInfo temp : data_list){
                    if(temp.isSelected()){
                        list.add(temp);
                        BookPlaySeekDao.getInstence().deleteBookPlaySeekInfo(temp);
                    }
                }
                // Builds a comma-separated id list for the server. Both branches do the same
                // thing, and only records with auto_id above 0 are included. Example: selected
                // records with audio_history_id 12 and 30, both with a positive auto_id, give
                // "12,30".
                if(list.size() >0){//有选中的记录
                    StringBuffer stringBuffer = new StringBuffer();
                    for(int i=0; i< list.size(); i++){
                        BookPlaySeekInfo temp = list.get(i);
                        if(i<(list.size()-1)){
                            if(temp.getAuto_id() >0) {
                                stringBuffer.append((stringBuffer.length() >0 ? "," : "") + temp.getAudio_history_id());
                            }
                        }else{
                            if(temp.getAuto_id() >0) {
                                stringBuffer.append((stringBuffer.length() >0 ? "," : "") + temp.getAudio_history_id());
                            }
                        }
                    }
                    String value = stringBuffer.toString();
                    // The string is empty when no selected record passed the auto_id check. In
                    // that case no service is started, but the local rows and list entries are
                    // still removed.
                    if(!TextUtils.isEmpty(value)){//服务器的记录
                        // Server deletion is handed to AudioHistoryUploadService through the
                        // "delete_history" action and the "history_ids" extra, so this screen does
                        // not wait for it.
                        Intent intent = new Intent(baseContext, AudioHistoryUploadService.class);
                        intent.setAction("delete_history");
                        intent.putExtra("history_ids", value);
                        startService(intent);
                    }

                    // removeAll matches entries by BookPlaySeekInfo.equals.
                    data_list.removeAll(list);
                }

                // Flips the adapter's delete mode. When delete mode was entered through the trash
                // icon, the flag is true here, so this ends delete mode.
                audioHistoryAdapter.setDeleteModel(!audioHistoryAdapter.isDeleteModel());

                linear_bottom.setVisibility(View.GONE);
                // After the deletion, the trash icon is offered again only if there is still
                // something to delete.
                if(data_list.size() >0){
                    image_delete.setVisibility(View.VISIBLE);
                    text_cancel.setVisibility(View.GONE);
                }else{
                    image_delete.setVisibility(View.GONE);
                    text_cancel.setVisibility(View.GONE);
                }
            }
        });
        text_choose_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flags; the adapter must be told to redraw because the list itself
                // is unchanged.
                for(BookPlaySeekInfo temp : data_list){
                    temp.setSelected(true);
                }
                audioHistoryAdapter.notifyDataSetChanged();
            }
        });
        swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // The position is used directly as an index into data_list, because the list view
              // has no header rows added here.
              BookPlaySeekInfo bookPlaySeekInfo = data_list.get(position);
                Intent intent = new Intent(baseContext, BookPlayerActivity.class);
                boolean isCacheDatabase = false;
                BookChapterDao bookChapterDao = new BookChapterDao();
                // Looks up the tapped chapter in the local chapter cache by book id and chapter
                // auto_id.
                List<BookChaptersBean> list = bookChapterDao.queryChaptersByTushuIdAndAutoId(bookPlaySeekInfo.getTushu_id(), bookPlaySeekInfo.getAuto_id());
                BookPlayParam bookPlayParam = new BookPlayParam();
                // isCacheDatabase becomes true only when both the chapter row and its book row are
                // found. A chapter without a cached book falls back to the fields of the history
                // record.
                if(list != null && list.size() >0){
                    BookChaptersBean bookChaptersBean = list.get(0);
                    BookInfoDao bookInfoDao = new BookInfoDao();
                    BookInfoBean bookInfoBean = bookInfoDao.queryBoookByTushuId(bookChaptersBean.getTushu_id());
                    if(bookInfoBean != null){
                        isCacheDatabase = true;
                        String bookName = bookInfoBean.getTitle();
                        bookPlayParam.setLrc(bookChaptersBean.getAudio_lrc());
                        bookPlayParam.setTitle(bookName);
                        bookPlayParam.setSub_title(bookChaptersBean.getTitle());
                        bookPlayParam.setCoverUrl(bookInfoBean.getTushu_cover());
                        bookPlayParam.setTushu_id(bookChaptersBean.getTushu_id());
                        bookPlayParam.setAuto_id(bookChaptersBean.getAuto_id());
                        bookPlayParam.setAudio_time(bookChaptersBean.getAudio_time_slot_fmt());
                        bookPlayParam.setLocalpath(bookChaptersBean.getLocalPath());
                        bookPlayParam.setAudio_url(bookChaptersBean.getAudio_path_android());

                    }
                }
                // Fallback: the player gets the values that came with the server history record,
                // including its remote audio URL and stored local path.
                if(!isCacheDatabase){
                    bookPlayParam.setLrc(bookPlaySeekInfo.getLrc());
                    bookPlayParam.setTitle(bookPlaySeekInfo.getBook_name());
                    bookPlayParam.setSub_title(bookPlaySeekInfo.getChapter_title());
                    bookPlayParam.setCoverUrl(bookPlaySeekInfo.getBook_cover());
                    bookPlayParam.setTushu_id(bookPlaySeekInfo.getTushu_id());
                    bookPlayParam.setAuto_id(bookPlaySeekInfo.getAuto_id());
                    bookPlayParam.setAudio_time(bookPlaySeekInfo.getAudio_time_slot_fmt());
                    bookPlayParam.setLocalpath(bookPlaySeekInfo.getLocalPath());
                    bookPlayParam.setAudio_url(bookPlaySeekInfo.getAudio_url());
                }
                // Tells BookPlayerActivity which source filled the parameters.
                intent.putExtra("isCacheDatabase",isCacheDatabase);
                intent.putExtra("BookPlayParam",bookPlayParam);
                ListenHistoryActivity.this.startActivity(intent);
            }
        });
        // Both response callbacks call dismissLoading, so the indicator is cleared on success and
        // on failure.
        showLoading();
        getHistoryFromServer();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    //获取播放纪录
    private void getHistoryFromServer() {
        // The request carries no page or other parameters, so servercurrentPage only affects how
        // the result is applied locally.
        Map<String,String > params = new HashMap<>();
        asyncHttp.get(URLS.GET_HISTORY, null, params, null, new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                dismissLoading();
                boolean isSuccess =false;
                ArrayList<BookPlaySeekInfo> seekInfoArrayList_temp = null;
                if (data != null) {
                    try {
                        // Expected shape: a "header" object with "code" and "msg", and a "data"
                        // object holding one array per time bucket. Code 0 means success; any
                        // other code shows msg as a toast and leaves the list unchanged.
                        JSONObject jsonObject = new JSONObject(data.toString());
                        JSONObject header = jsonObject.getJSONObject("header");
                        int code = header.optInt("code");
                        String msg = header.optString("msg");
                        if(code == 0){
                            seekInfoArrayList_temp = new ArrayList<>();
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            // Set before the buckets are read, so if a later bucket key is missing
                            // and parsing throws, the records gathered so far still replace the
                            // list.
                            isSuccess = true;
                            for(int i=0; i< time_tags.length; i++){
                                JSONArray array = dataJson.getJSONArray(time_tags[i]);
                                for(int j=0; j< array.length(); j++){
                                    JSONObject json_record = array.getJSONObject(j);
                                    BookPlaySeekInfo bookPlaySeekInfo = new BookPlaySeekInfo();
                                    bookPlaySeekInfo.setBook_cover(json_record.optString("tushu_cover"));
                                    bookPlaySeekInfo.setAudio_file_size(json_record.optString("audio_size_fmt"));
                                    bookPlaySeekInfo.setTushu_id(json_record.optInt("tushu_id"));
                                    bookPlaySeekInfo.setAuto_id(json_record.optInt("auto_id"));
                                    bookPlaySeekInfo.setLrc(json_record.optString("audio_lrc"));
                                    bookPlaySeekInfo.setItem(json_record.optString("item"));
                                    String[] chapter = json_record.optString("title").split(" ");
                                    bookPlaySeekInfo.setChapter_title(json_record.optString("title"));
                                    bookPlaySeekInfo.setBook_name(json_record.optString("book_title"));
                                    bookPlaySeekInfo.setAudio_url(json_record.optString("audio_path_android"));
                                    // Each record is tagged with the phone returned by
                                    // MyApplication.getPhone, tying the stored row to that
                                    // account.
                                    bookPlaySeekInfo.setOwner_phone(MyApplication.getPhone());
                                    bookPlaySeekInfo.setPercent(json_record.optDouble("percent"));
                                    bookPlaySeekInfo.setAudio_time_slot_fmt(json_record.optString("audio_time_slot_fmt"));
                                    bookPlaySeekInfo.setAudio_history_id(json_record.optInt("audio_history_id"));
                                    seekInfoArrayList_temp.add(bookPlaySeekInfo);
                                    // Each record is saved locally as soon as it is parsed, so
                                    // rows from earlier buckets are kept even if a later bucket
                                    // fails to parse.
                                    BookPlaySeekDao.getInstence().addBookPlaySeek(bookPlaySeekInfo);
                                }
                            }

                        }else{
                            Toast.makeText(baseContext,msg,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The spinner is stopped whatever the outcome, including when data is null or the
                // JSON is malformed.
                if(servercurrentPage ==1){
                    swipe_container.setRefreshing(false);
                }else{
                    swipe_container.setLoadingMore(false);
                }
                // The list changes only on a code-0 response; a null body, a parse failure before
                // isSuccess is set or an error code keeps the entries already shown.
                if(isSuccess){
                    if(servercurrentPage ==1){
                        data_list.clear();
                    }
                    if(seekInfoArrayList_temp !=null) {
                        data_list.addAll(seekInfoArrayList_temp);
                    }
                    audioHistoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                dismissLoading();
                // A network failure only stops the spinners and leaves the current list in place.
                if(servercurrentPage ==1){
                    swipe_container.setRefreshing(false);
                }else{
                    swipe_container.setLoadingMore(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting to the first page makes the next response replace the list rather than append
        // to it.
        servercurrentPage = 1;
        getHistoryFromServer();
    }

}
