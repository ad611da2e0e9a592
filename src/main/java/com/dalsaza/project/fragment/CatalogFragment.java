/*
 * Shows a book's chapter catalog as an expandable list, keeps each chapter's download and playback
 * state current, and runs the buy and download-all actions. initData loads the book by the
 * "book_id" argument, merges each sub-chapter's stored download state, progress and play position
 * into it, then calls setData to build CatalogAdapter and expand every group. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, takes download-service and
 * player actions, updates chapters in place and recounts states through refreshDownloadCount.
 * Buying starts in noSubscribe and ends in confirmFormOrder or onActivityResult; each success path
 * marks the book bought, saves it and resets the button label. initView must bind the views before
 * setData runs.
 */
package com.dalsaza.project.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.activity.BookPayActivity;
import com.dalsaza.project.activity.BookPlayerActivity;
import com.dalsaza.project.activity.CacheDownLoadingActivity;
import com.dalsaza.project.adapter.CatalogAdapter;
import com.dalsaza.project.db.AudioChapterDao;
import com.dalsaza.project.db.BookInfoDao;
import com.dalsaza.project.db.BookPlaySeekDao;
import com.dalsaza.project.db.server.BookServer;
import com.dalsaza.project.entity.AdInfo;
import com.dalsaza.project.entity.AudioChapterDownload;
import com.dalsaza.project.entity.BookBean;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.entity.BookPlaySeekInfo;
import com.dalsaza.project.entity.BuyBookBean;
import com.dalsaza.project.entity.DownloadData;
import com.dalsaza.project.service.DownloadService;
import com.dalsaza.project.util.NetworkUtil;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.view.AdView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍目录
 */
public class CatalogFragment extends NewBaseFragment {
    private static final int CANCEL_LOAD = 1;
    private CatalogAdapter adapter;
    private ExpandableListView catalog_View;
    /**
     * Set only in initData from the local book store; the no-argument downAll, the click handlers
     * and the purchase callbacks all work on this instance.
     */
    private BookBean bookBean;
    private TextView text_download_all, text_download_count;
    /**
     * Kept so onDestroy can unregister the same receiver instance that onCreate registered.
     */
    private DownloadReceiver downloadReceiver;
    private RelativeLayout relayout_down_subcribe, relayout_show_cache;
    /**
     * Two-level chapter list: top-level groups whose getSub_data holds the playable chapters.
     * setData hands this same list instance to CatalogAdapter, so the receiver can change its
     * entries and then call notifyDataSetChanged to redraw them.
     */
    List<BookChaptersBean> chapter_list = new ArrayList<>();
    /**
     * Read both in initView, which creates adView_book, and in setData, which loads it, so it must
     * be set before initView runs for the ad to appear.
     */
    private boolean isRequestAd = false;
    BookInfoBean info = new BookInfoBean();
    /**
     * Category id read from the arguments in onCreate, -1 when absent; passed to the adapter and
     * to the ad request.
     */
    private int cate_id = -1;
    private LinearLayout linear_download_area;
    /**
     * -1 means no book was given; refreshDownloadCount then only hides the count badge.
     */
    private int book_id = -1;
    /**
     * From the "isPay" argument; decides whether the download area is shown and its click handlers
     * are attached in initData.
     */
    private boolean isPay = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is handed to the base class here; the views inside it are looked up later
        // in initView.
        setContentResource(R.layout.catalog_fragment);
        Bundle bundle = getArguments();
        if (bundle != null) {
            cate_id = bundle.getInt("cate_id", -1);
        }
        downloadReceiver = new DownloadReceiver();
        // One filter carries both download-service actions and player actions. They are registered
        // on the local broadcast manager, so only broadcasts sent inside the app process reach the
        // receiver.
        IntentFilter intentFilter = new IntentFilter("com.dalsaza.download");
        intentFilter.addAction("action_delete_all_thread");
        intentFilter.addAction("action_delete_book");
        intentFilter.addAction("action_delete_threads");
        intentFilter.addAction("action_init_download_list");
        intentFilter.addAction("action_refresh_thread");

        intentFilter.addAction("current_play_book");
        intentFilter.addAction("current_pause_book");
        intentFilter.addAction("current_complete_book");
        // Registered in onCreate rather than onResume, so download and play updates still arrive
        // while the fragment is paused; onDestroy undoes it.
        SystemUtil.getLocalBroadCastManager().registerReceiver(downloadReceiver, intentFilter);

    }


    /**
     * Only takes effect if called before initView, because that is where adView_book is created.
     */
    public void setRequestAd(boolean requestAd) {
        isRequestAd = requestAd;
    }

    /**
     * Before setData creates the adapter, the call is dropped and isNight reports false.
     */
    public void setNightModel(boolean isNight) {
        if (adapter != null) {
            adapter.setNight(isNight);
        }
    }

    public boolean isNight() {
        return adapter != null ? adapter.isNight() : false;
    }

    /**
     * Needs setData to have run first, since it dereferences adapter with no null check.
     */
    public void setInfoData(BookInfoBean bookInfoBean) {
        info = bookInfoBean;
        adapter.setInfoData(info);
    }

    /**
     * initView also assigns this field from the fragment's own layout, so whichever call runs last
     * decides which layout initData wires up.
     */
    public void setDownLoadAll(RelativeLayout relayout_down_subcribe) {
        this.relayout_down_subcribe = relayout_down_subcribe;
    }

    public void setData(List<BookChaptersBean> chapter_list, BookInfoBean info) {
        // Uses getActivity(), so the fragment must be attached when this is called.
        setData(getActivity(), chapter_list, info);
    }

    public void setData(Activity activity, BookBean bookBean) {
        setData(activity, bookBean.getChapter_list(), bookBean.getInfo());
    }

    /**
     * Builds a new CatalogAdapter on every call and expands every group, so sub-chapters show
     * without tapping. For example, three groups expand indices 0, 1 and 2. catalog_View and
     * text_download_all must already be bound by initView.
     */
    public void setData(Activity activity, List<BookChaptersBean> chapter_list, BookInfoBean info) {
        this.chapter_list = chapter_list;
        this.info = info;
        adapter = new CatalogAdapter(activity, chapter_list, info);
        adapter.setCate_id(cate_id);
        catalog_View.setAdapter(adapter);
        if (adapter != null && chapter_list != null) {
            if (chapter_list.size() > 0) {
                for (int i = 0; i < chapter_list.size(); i++) {
                    catalog_View.expandGroup(i);
                }
            }
        }
        // is_buyed 0 shows the buy label ("购买"); any other value shows the one-tap download label.
        // info must be non-null here.
        if (info.getIs_buyed() == 0) {
            text_download_all.setText("购买");
        } else {
            text_download_all.setText("一键下载");
        }
        if (isRequestAd) {
            // adView_book exists only if isRequestAd was already true when initView ran.
            adView_book.initData(5, cate_id, info.getAuthor_id(), info.getAuto_id(), false);
        }
    }

    public List<BookChaptersBean> getChapterData() {
        // Returns null until setData has created the adapter.
        return adapter != null ? adapter.getDataSource() : null;
    }

    public void downAll() {
        // Does nothing when initData didn't load a book, for example when "book_id" was -1.
        if (bookBean != null) {
            downAll(bookBean);
        }
    }

    /**
     * 全部下载
     */
    public void downAll(BookBean bookBean) {
        // Queues every sub-chapter still in state 0, taking states from the adapter's data source,
        // which holds the states merged in initData and later broadcast updates. For example,
        // groups with sub-chapter states [0,3] and [0,1] queue two DownloadData items. When
        // nothing is in state 0, the service isn't started.
        if (bookBean != null) {
            List<DownloadData> list = new ArrayList<>();
            BookInfoBean book = bookBean.getInfo();
            if (book != null) {
                List<BookChaptersBean> chapter = adapter.getDataSource();
                if (chapter != null && chapter.size() > 0) {
                    for (BookChaptersBean fuBookChapterBean : chapter) {
                        List<BookChaptersBean> zhandians = fuBookChapterBean
                                .getSub_data();
                        if (zhandians != null && zhandians.size() > 0) {
                            for (int i = 0; i < zhandians.size(); i++) {
                                BookChaptersBean zhedian = zhandians.get(i);
                                Log.e("test", "sub  title is" + zhedian.getTitle() + " state is " + zhedian.getState());
                                if (zhedian.getState() == 0) {
                                    DownloadData downloadData = new DownloadData(book, zhedian);
                                    list.add(downloadData);
                                }
                            }
                        }
                    }
                }
            }
            if (list.size() > 0) {
                // The items go to the service through this static list rather than through the
                // intent; the intent only carries the action that tells the service to read it.
                DownloadService.initThreads.addAll(list);
                Intent intent = new Intent(activity, DownloadService.class);
                intent.setAction("action_init_download_list");
                activity.startService(intent);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // These page-start and page-end analytics calls are paired across onResume and onPause.
        MobclickAgent.onPageStart("CatalogFragment");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CatalogFragment");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in onCreate before the base class tears down.
        SystemUtil.unRegisterReciver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @SuppressLint("InflateParams")
    private void showDialog(final Activity activity, String msg, final int flag) {
        View dialogView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_delete_confire, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        TextView w_message = (TextView) dialogView
                .findViewById(R.id.w_confirm_message);
        TextView w_delete_ok = (TextView) dialogView
                .findViewById(R.id.w_delete_ok);
        TextView w_delete_cancel = (TextView) dialogView
                .findViewById(R.id.w_delete_cancel);
        w_message.setText(msg);
        w_delete_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        w_delete_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (flag == 1) {
                    downAll();
                    // Passing false keeps the button clickable while the label shows the
                    // downloading text.
                    setDownState(false, "正在下载");
                    if (activity != null) {
                        ((BookPlayerActivity) activity).showNotify();
                    }
                }

            }
        });
        dialog.show();

    }

    @Override
    void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            book_id = bundle.getInt("book_id", -1);
            isPay = bundle.getBoolean("isPay", false);
            if (book_id != -1) {
                bookBean = BookServer.getInstance().queryBookByTushuId(book_id);
                // chapter_size counts every sub-chapter and done_size those in state 3; together
                // they decide whether the button shows as fully downloaded.
                int chapter_size = 0;
                int done_size = 0;
                if (bookBean != null) {
                    if (bookBean.getChapter_list() != null && bookBean.getChapter_list().size() > 0) {
                        for (BookChaptersBean fu : bookBean.getChapter_list()) {
                            if (fu != null) {
                                if (fu.getSub_data() != null && fu.getSub_data().size() > 0) {
                                    for (BookChaptersBean zhedian : fu.getSub_data()) {
                                        chapter_size++;
                                        // The record is looked up by book, the user from
                                        // MyApplication.getPhone(), the parent group and the
                                        // chapter id. When a record is found, its state and
                                        // progress overwrite the values on the chapter.
                                        AudioChapterDownload audioChapterDownload = AudioChapterDao.getInstence().getAudioChapter(book_id, MyApplication.getPhone(), zhedian.getParent_id(), zhedian.getAuto_id());
                                        if (audioChapterDownload != null) {
                                            zhedian.setState(audioChapterDownload.getDownload_state());
                                            zhedian.setProgress(audioChapterDownload.getDownload_progress());
                                            // State 3 is the same value refreshDownloadCount
                                            // counts as done.
                                            if (audioChapterDownload.getDownload_state() == 3) {
                                                done_size++;
                                            }
                                        }
                                        // Restores the saved play position, keyed by book, user
                                        // and chapter id.
                                        BookPlaySeekInfo playSeekInfo = BookPlaySeekDao.getInstence().getBookPlaySeekInfo(book_id, MyApplication.getPhone(), zhedian.getAuto_id());
                                        if (playSeekInfo != null) {
                                            zhedian.setPlaySeekPercent(playSeekInfo.getPercent());
                                        }
                                    }
                                }

                            }
                        }
                    }
                    // Called after the merge so the adapter starts with the stored states.
                    setData(getActivity(), bookBean);
                    // For example, 10 sub-chapters all in state 3 disable the button and gray it
                    // out. The chapter_size > 0 check stops a book with no chapters from passing
                    // as 0 == 0.
                    if (relayout_down_subcribe != null && chapter_size > 0 && chapter_size == done_size) {
                        // Looks up the same id that initView bound as text_download_all, but
                        // inside the layout currently held in relayout_down_subcribe.
                        TextView book_act_tv_subscribe = (TextView) relayout_down_subcribe.findViewById(R.id.book_act_tv_subscribe);
                        book_act_tv_subscribe.setText("已下载");
                        book_act_tv_subscribe.setEnabled(false);
                        book_act_tv_subscribe.setTextColor(getResources().getColor(R.color.gray));
                    }

                    if (isPay) {
                        linear_download_area.setVisibility(View.VISIBLE);
                        relayout_down_subcribe.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A bought book downloads; an unbought one goes to the purchase
                                // flow in noSubscribe.
                                if (bookBean.getInfo().getIs_buyed() != 0) {
                                    if (bookBean != null) {
                                        // 2 = WIFI
                                        if (2 != NetworkUtil.getNetworkType()) {
                                            // Any network type other than 2 goes through the
                                            // confirmation dialog. flag 1 makes its OK button run
                                            // the same steps as the branch below.
                                            showDialog(activity, "非WIFI网络下.可能产生流量费用,\n请确认是否下载?",
                                                    1);
                                        } else {
                                            downAll();
                                            setDownState(false, "正在下载");
                                            if (activity != null) {
                                                ((BookPlayerActivity) activity).showNotify();
                                            }
                                        }

                                    }
                                } else {
                                    // 购买
                                    noSubscribe();
                                }
                            }
                        });

                        // Opens the screen listing cached and in-progress downloads.
                        relayout_show_cache.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, CacheDownLoadingActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        // When "isPay" is false, the download area is hidden and no click handlers
                        // are attached.
                        linear_download_area.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * Stays null unless isRequestAd was true when initView ran.
     */
    private AdView adView_book;

    @Override
    void initView(View view, @Nullable Bundle savedInstanceState) {
        // Binds the views that setData, setDownState and refreshDownloadCount write to; this must
        // run before any of them.
        catalog_View = (ExpandableListView) view.findViewById(R.id.catalog_fragment_expand);
        text_download_all = (TextView) view.findViewById(R.id.book_act_tv_subscribe);//下载全部
        relayout_down_subcribe = (RelativeLayout) view.findViewById(R.id.relayout_down_subcribe);
        relayout_show_cache = (RelativeLayout) view.findViewById(R.id.relayout_show_cache);
        text_download_count = (TextView) view.findViewById(R.id.text_download_count);
        linear_download_area = (LinearLayout) view.findViewById(R.id.linear_download_area);
        if (isRequestAd) {
            adView_book = new AdView(activity);
            // The ad is added as a list header only after a non-null result arrives, so no empty
            // header is shown when there is no ad.
            adView_book.setHttpResult(new AdView.HttpResult() {
                @Override
                public void setResult(AdInfo adInfo) {
                    if (adInfo != null) {
                        catalog_View.addHeaderView(adView_book);
                    }
                }
            });
        }
    }

    /**
     * Filled from the order responses. noSubscribe compares js_money with price to pick the
     * card-balance dialog or BookPayActivity, and cash and js_money are passed on to the payment
     * screen.
     */
    private float cash, js_money, price;
    /**
     * Order number from the buy response, sent back unchanged in the confirm request.
     */
    private String js_order_number = "";


    /**
     * isOver true makes the button unclickable and gray; false makes it clickable and dark. An
     * empty text falls back to the downloaded or one-tap label of that branch. For example,
     * setDownState(true, null) shows "已下载".
     */
    private void setDownState(boolean isOver, String state_text) {
        if (isOver) {
            relayout_down_subcribe.setClickable(false);
            text_download_all.setTextColor(getResources().getColor(R.color.gray));
            if (!TextUtils.isEmpty(state_text)) {
                text_download_all.setText(state_text);
            } else {
                text_download_all.setText("已下载");
            }
        } else {
            relayout_down_subcribe.setClickable(true);
            text_download_all.setTextColor(getResources().getColor(R.color.black_drak_new));
            if (!TextUtils.isEmpty(state_text)) {
                text_download_all.setText(state_text);
            } else {
                text_download_all.setText("一键下载");
            }
        }

    }

    /**
     * Shows the amount to pay from the card balance in a fixed 320x200 dp dialog. Confirming
     * closes the dialog and sends the order for confirmation.
     */
    private void showCardDialog(float count, final String js_order_num) {
        final Dialog dialog = new Dialog(activity, R.style.MyDialogStyle);
        View dialog_view = LayoutInflater.from(activity).inflate(R.layout.dialog_card_pay, null);
        TextView txt_pay_card_count = (TextView) dialog_view.findViewById(R.id.txt_pay_card_count);
        Button btn_cancel = (Button) dialog_view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_sure = (Button) dialog_view.findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmFormOrder(js_order_num);
            }
        });
        txt_pay_card_count.setText("使用余额支付" + count + "精华卡");
        dialog.setContentView(dialog_view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dp sizes are converted to pixels for this screen's density before they are applied
        // to the window.
        lp.width = UIUtils.dip2px(320, activity);
        lp.height = UIUtils.dip2px(200, activity);
        dialogWindow.setAttributes(lp);

        dialog.show();
    }


    /**
     * An empty order number does nothing, not even the loading indicator. A confirmed payment
     * needs header code 0 and pay_result 1. A non-zero code shows the server message, code 0 with
     * any other pay_result changes nothing, and JSON errors are only printed.
     */
    private void confirmFormOrder(String js_order_num) {
        if (!TextUtils.isEmpty(js_order_num)) {
            showLoading();
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("js_order_num", js_order_num);
            AsyncHttp.getInstance(activity).get(URLS.CONFIRM_ORDER, null, paramMap, null, new AsyncHttpResponseClazz() {
                @Override
                public void onSuccess(List<String> cookies, Object data) {
                    // The loading indicator is dismissed first on both callbacks, so it closes
                    // whatever the response holds.
                    dismissLoading();
                    if (data != null && !TextUtils.isEmpty(data.toString())) {
                        try {
                            JSONObject object = new JSONObject(data.toString());
                            JSONObject header = object.getJSONObject("header");
                            int code = header.optInt("code");
                            if (code == 0) {
                                int pay_result = object.optInt("pay_result");
                                if (1 == pay_result) {
                                    js_order_number = object.optString("js_order_num");
                                    price = (float) object.optDouble("price");
                                    js_money = (float) object.optDouble("js_money");
                                    cash = (float) object.optDouble("cash");
                                    // Same success steps as the free path and onActivityResult:
                                    // broadcast the subscription, save is_buyed 1 locally, and
                                    // restore the clickable one-tap download label.
                                    SystemUtil.sendSubcribeBookSuccessBroadCast(activity);
                                    bookBean.getInfo().setIs_buyed(1);
                                    BookInfoDao dao = new BookInfoDao();
                                    dao.updateBookInfo(bookBean.getInfo());
                                    text_download_all.setText("一键下载");
                                    text_download_all.setTextColor(getResources().getColor(R.color.black_drak_new));
                                    relayout_down_subcribe.setClickable(true);
                                }

                            } else {
                                Toast.makeText(activity, header.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailer(List<String> cookies, String errorMsg) {
                    dismissLoading();
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * 未订阅，购买书籍
     */
    private void noSubscribe() {
        // Sends the book id to the buy endpoint, then picks a route from the response. An order
        // number leads to the card dialog or the payment screen; no order number with a price of 0
        // means a free book, which is marked bought right away.
        showLoading();
        Map<String, String> entityMap = new HashMap<>();
        entityMap.put("tushu_id", "" + book_id);
        AsyncHttp.getInstance(activity).get(URLS.BUY_BOOK, null, entityMap, null, new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                dismissLoading();
                String msg = "";
                // Drives the failure toast at the end; any response with header code 0 sets it, so
                // toasts appear only for non-zero codes, empty data or unparseable JSON.
                boolean isSubcribe = false;
                if (data != null && !TextUtils.isEmpty(data.toString())) {
                    try {
                        JSONObject object = new JSONObject(data.toString());
                        JSONObject header = object.getJSONObject("header");
                        msg = header.optString("msg");
                        int code = header.optInt("code");

                        if (code == 0) {
                            isSubcribe = true;
                            js_order_number = object.optString("js_order_num");
                            if (!TextUtils.isEmpty(js_order_number)) {
                                cash = (float) object.optDouble("cash");
                                js_money = (float) object.optDouble("js_money");
                                price = (float) object.optDouble("price");
                                // For example, js_money 5 against price 3 opens the card dialog;
                                // js_money 2 against price 3 opens the payment screen.
                                if (js_money >= price) {
                                    //显示精华卡支付对话框
                                    showCardDialog(price, js_order_number);
                                } else {
                                    BuyBookBean buy = new BuyBookBean();
                                    buy.setJs_order_num(js_order_number);
                                    buy.setCash(cash);
                                    buy.setJs_money(js_money);
                                    // price is passed as a string, while cash and js_money stay
                                    // floats.
                                    buy.setPrice("" + price);
                                    buy.setBook_id(bookBean.getInfo().getAuto_id());
                                    Intent i = new Intent(activity, BookPayActivity.class);
                                    i.putExtra("BuyBookBean", buy);
                                    // Started on the host activity rather than on the fragment, so
                                    // onActivityResult here sees the result only if the activity
                                    // passes it on.
                                    activity.startActivityForResult(i, RESULT_FROM_BOOKPAYACTIVITY);
                                }
                            } else if (price == 0) {
                                //免费
                                isSubcribe = true;
                                SystemUtil.sendSubcribeBookSuccessBroadCast(activity);
                                bookBean.getInfo().setIs_buyed(1);
                                BookInfoDao dao = new BookInfoDao();
                                dao.updateBookInfo(bookBean.getInfo());
                                text_download_all.setText("一键下载");
                                text_download_all.setTextColor(getResources().getColor(R.color.black_drak_new));
                                relayout_down_subcribe.setClickable(true);
                                MobclickAgent.onEvent(activity, "book_pay_complete");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Prefers the server message from the header and falls back to a generic failure
                // text when it is empty.
                if (!isSubcribe) {
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "订阅失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                // A network failure only closes the loading indicator; no message is shown.
                dismissLoading();
            }
        });
    }

    /**
     * 刷新下载数字，按钮状态
     */
    private void refreshDownloadCount() {
        // Only bought books are counted. State 0 means not downloaded, 1 or 2 means downloading
        // and 3 means done; any other state adds to chapter_size alone. Any state 0 chapter
        // restores the clickable label. Otherwise, any downloading chapter shows the downloading
        // label unclickable, and all done shows the downloaded label.
        if (book_id != -1) {
            if (bookBean != null && bookBean.getInfo() != null) {
                if (bookBean.getInfo().getIs_buyed() == 1) {
                    int initCount = 0;
                    int donwload_count = 0;
                    int chapter_size = 0;
                    int done_size = 0;
                    List<BookChaptersBean> chapter_list = getChapterData();
                    if (chapter_list != null) {
                        for (BookChaptersBean fuBookChapterBean : chapter_list) {
                            if (fuBookChapterBean.getSub_data() != null && fuBookChapterBean.getSub_data().size() > 0) {
                                for (BookChaptersBean bookChaptersBean : fuBookChapterBean.getSub_data()) {
                                    chapter_size++;
                                    if (bookChaptersBean.getState() == 0) {
                                        initCount++;
                                    } else if (bookChaptersBean.getState() == 1 || bookChaptersBean.getState() == 2) {
                                        donwload_count++;
                                    } else if (bookChaptersBean.getState() == 3) {
                                        done_size++;
                                    }
                                }
                            }
                        }
                        // For example, states [3,3,1] give initCount 0 and donwload_count 1, so
                        // the label reads downloading and the badge shows 1. States [3,4] match no
                        // branch and leave the label unchanged.
                        if (initCount > 0) {
                            //有未下载的
                            if (bookBean.getInfo().getIs_buyed() == 1) {
                                setDownState(false, null);
                            } else {
                                setDownState(false, "购买");
                            }

                        } else {
                            if (donwload_count > 0) {
                                setDownState(true, "正在下载");
                            } else {
                                if (initCount == donwload_count && donwload_count == 0 && chapter_size == done_size) {
                                    //已下载完成
                                    setDownState(true, "已下载");
                                }
                            }
                        }
                        // The badge counts only chapters in state 1 or 2.
                        if (donwload_count > 0) {//正在下载
                            text_download_count.setText("" + donwload_count);
                            text_download_count.setVisibility(View.VISIBLE);
                        } else {
                            text_download_count.setVisibility(View.GONE);
                        }
                    }
                } else {
                    //未购买
                    text_download_count.setVisibility(View.GONE);
                    // An unbought book always gets the clickable buy label, whatever its chapter
                    // states.
                    text_download_all.setText("购买");
                    relayout_down_subcribe.setClickable(true);
                    text_download_all.setTextColor(getResources().getColor(R.color.black_drak_new));
                }
            }
        } else {
            // With no book id, only the badge is touched.
            text_download_count.setVisibility(View.GONE);
        }

    }

    /**
     * Updates the catalog from download-service and player broadcasts. Every action is ignored
     * until setData has created the adapter.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // -1 means the broadcast carried no chapter id.
                int auto_id = intent.getIntExtra("auto_id", -1);
                if (!TextUtils.isEmpty(action)) {
                    if (null != adapter) {
                        boolean isNeedRefresh = isNeedRefresh(action);
                        if (isNeedRefresh) {
                            // The five download-list actions only trigger a recount; the chapters
                            // themselves aren't changed here.
                            refreshDownloadCount();
                        } else if (action.equals("com.dalsaza.download")) {
                            BookChaptersBean bookChaptersBean = (BookChaptersBean) intent
                                    .getSerializableExtra("data");
                            if (bookChaptersBean != null) {
                                // States 1 through 4 trigger a recount. Any other state only
                                // updates that chapter's row in the adapter.
                                switch (bookChaptersBean.getState()) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        refreshDownloadCount();
                                        break;
                                }
                                if (null != adapter) {
                                    adapter.updateAudioBean(bookChaptersBean);
                                }
                            }
                        } else if (action.equals("current_play_book")) {
                            //当前播放书籍的auto_id
                            double percent = intent.getDoubleExtra("percent", -1);
                            // Skipped when that chapter is already marked playing. Otherwise the
                            // matching chapter is marked playing and every other chapter is
                            // cleared. For example, with 17 playing and auto_id 42 arriving, 42
                            // becomes true and 17 false. A percent of -1 means none was sent, so
                            // the stored position is kept.
                            if (auto_id != -1 && adapter.getPlaying_auto_id() != auto_id) {
                                for (BookChaptersBean fuBookChapterBean : chapter_list) {
                                    if (fuBookChapterBean.getSub_data() != null && fuBookChapterBean.getSub_data().size() > 0) {
                                        for (BookChaptersBean bookChaptersBeanChild : fuBookChapterBean.getSub_data()) {
                                            if (bookChaptersBeanChild.getAuto_id() == auto_id) {
                                                bookChaptersBeanChild.setPlaying(true);
                                                if (percent != -1) {
                                                    bookChaptersBeanChild.setPlaySeekPercent(percent);
                                                }
                                                adapter.setPlaying_auto_id(auto_id);
                                            } else {
                                                bookChaptersBeanChild.setPlaying(false);
                                            }
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else if (action.equals("current_pause_book") || action.equals("current_complete_book")) {
                            //当前暂停播放书籍的auto_id
                            if (adapter.getPlaying_auto_id() != -1) {
                                adapter.setPlaying_auto_id(-1);
                                for (BookChaptersBean fuBookChapterBean : chapter_list) {
                                    if (fuBookChapterBean.getSub_data() != null && fuBookChapterBean.getSub_data().size() > 0) {
                                        for (BookChaptersBean bookChaptersBeanChild : fuBookChapterBean.getSub_data()) {
                                            bookChaptersBeanChild.setPlaying(false);
                                            if (auto_id == bookChaptersBeanChild.getAuto_id()) {
                                                BookPlaySeekInfo playSeekInfo = BookPlaySeekDao.getInstence().getBookPlaySeekInfo(bookChaptersBeanChild.getTushu_id(), MyApplication.getPhone(), bookChaptersBeanChild.getAuto_id());
                                                if (playSeekInfo != null) {
                                                    bookChaptersBeanChild.setPlaySeekPercent(playSeekInfo.getPercent());
                                                }
                                            }

                                        }

                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }

                }
            }
        }
    }


    /**
     * Returns true only for the five download-list actions registered in onCreate; the play
     * actions and "com.dalsaza.download" return false.
     */
    private boolean isNeedRefresh(String action) {
        boolean resultVaule = false;
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("action_delete_all_thread")
                    || "action_delete_book".equals(action)
                    || "action_delete_threads".equals(action)
                    || "action_init_download_list".equals(action)
                    || "action_refresh_thread".equals(action)) {
                resultVaule = true;
            }
        }
        return resultVaule;
    }


    /**
     * Request code that noSubscribe uses to start BookPayActivity; both it and PAY_RESULT_OK must
     * match before the result is treated as a purchase.
     */
    public static final int RESULT_FROM_BOOKPAYACTIVITY = 400;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Repeats the success steps of the other purchase routes. The null checks cover a result
        // that arrives before initData or initView have set the fields.
        if (resultCode == BookPayActivity.PAY_RESULT_OK && requestCode == RESULT_FROM_BOOKPAYACTIVITY) {
            SystemUtil.sendSubcribeBookSuccessBroadCast(activity);
            if (bookBean != null && bookBean.getInfo() != null) {
                bookBean.getInfo().setIs_buyed(1);
                BookInfoDao dao = new BookInfoDao();
                dao.updateBookInfo(bookBean.getInfo());

            }
            if (text_download_all != null) {
                text_download_all.setText("一键下载");
                text_download_all.setTextColor(getResources().getColor(R.color.black_drak_new));
                relayout_down_subcribe.setClickable(true);
            }
            if (activity != null) {
                MobclickAgent.onEvent(activity, "book_pay_complete");
            }

        }
        // Always forwarded to the base class, whether or not the result was a purchase.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
