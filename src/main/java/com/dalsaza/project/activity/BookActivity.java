/*
 * Shows one book's detail screen: its header, a chapter catalog, a buy or download-all button,
 * collect, share with rewards and author subscription. On the first onResume, getChaptertData
 * fetches the book. BookChapterAsyncHttpResponse stores bookBean, info and chapter_list, fills the
 * header through setDataToHeader, checks chapters against local downloads and passes them to
 * CatalogFragment. Local broadcasts reach DownloadReceiver, which recounts chapter states from the
 * fragment and restyles the button. Buying runs through noSubscribe, then either showCardDialog
 * and confirmFormOrder or BookPayActivity, and each success path reloads the book. initFragment
 * must run before initView, because initView hands the download button to catlogFragment.
 */
package com.dalsaza.project.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.db.CollectionInfoDao;
import com.dalsaza.project.db.server.BookServer;
import com.dalsaza.project.dbmodle.CollectDbModel;
import com.dalsaza.project.entity.BookBean;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.entity.BuyBookBean;
import com.dalsaza.project.entity.HeadBean;
import com.dalsaza.project.fragment.CatalogFragment;
import com.dalsaza.project.util.NetworkUtil;
import com.dalsaza.project.util.ShareUtils;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.businesslogic.AudioBookRequest;
import com.dalsaza.project.util.net.businesslogic.RewardSystemRequest;
import com.dalsaza.project.util.net.businesslogic.SubcribeAuthorNet;
import com.dalsaza.project.view.JSPopWindow;
import com.dalsaza.project.view.PlayBottomView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍界面
 */
public class BookActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Support fragment manager set in initFragment and reused by switchContent; ft holds the
     * transaction begun most recently in initFragment or onClick.
     */
    private FragmentManager fm;
    /**
     * Fragment currently shown in the container; switchContent compares against it, so switching
     * to the same fragment again does nothing.
     */
    public Fragment mContent;
    private FragmentTransaction ft;
    private TextView book_title,text_notify_content;//书名
    private TextView book_author;  //作者
    private TextView book_press;   //出版社
    private TextView book_subscribe;  //购买/下载按钮文字
    private TextView book_price;   //价格
    private ImageView book_image;  //封面图片
    private TextView text_introl,text_collection;
    /**
     * Read from the launching intent's "tushu_id" extra; when empty, onResume loads nothing and
     * the download badge stays hidden. The share branch parses it with Integer.valueOf, so it must
     * be numeric there.
     */
    private String tushu_id;  //书籍标识
    /**
     * Top-level chapters from the last successful response; each may hold sub_data entries, which
     * are the items refreshDownloadCount counts.
     */
    private List<BookChaptersBean> chapter_list;  //章节列表
    /**
     * Set only when a response header has code 0, so it is null until the first good load; share,
     * collect and setDataToHeader check for that.
     */
    private BookInfoBean info;  //书籍信息
    /**
     * Whole chapter response; replaced by every non-null response, including those whose header
     * code is not 0.
     */
    private BookBean bookBean;//网络获取书籍的bean

    /**
     * Request code for the login screen; any result for it reloads the book in onActivityResult.
     */
    public static final int START_LOGIN=100;

    /**
     * Request code for the author screen, which returns the author-subscribe flag as
     * "is_subscribe".
     */
    public static final int RESULT_FROM_AUTHOR=200;//跳到作者界面，返回值

    /**
     * Request code for the pay screen; a result code of 200 for it is treated as paid.
     */
    public static final  int RESULT_FROM_BOOKPAYACTIVITY=300;//跳到支付界面，返回值

    /**
     * Share-guide popup, built 700 ms after onCreate, and only when the guide has not been shown
     * before.
     */
    private JSPopWindow jsPopWindow;

    /**
     * Notification banner, also used as text_notify_content: it slides in for 700 ms, stays 3 s,
     * then slides out and is set to GONE.
     */
    private View view_top_animation;
    private TranslateAnimation mShowAnimation,mHideAnimation;
    private static final int CANCEL_LOAD =1;
    private static final int CANCEL_BACK =2;
    /**
     * Created on the main thread in onCreate and used only to delay the banner's hide animation.
     */
    private Handler handler;


    private ImageView image_finish,image_share,image_tishi_book;//返回键、分享、分享提示
    private PlayBottomView play_bottom; //底部是否显示播放器
    /**
     * Registered with the local broadcast manager in onCreate and unregistered in onDestroy, so it
     * only hears broadcasts while this screen exists.
     */
    private DownloadReceiver downloadReceiver;//广播接收者
    /**
     * Catalog fragment created in initFragment; its getChapterData list, with live download
     * states, is what refreshDownloadCount counts.
     */
    private CatalogFragment catlogFragment;
    private RelativeLayout relayout_down_subcribe;//确定下载全部
    private RelativeLayout relayout_download_list;//下载列表
    private RelativeLayout  relayout_collect,relayout_tell,book_activity_topbar,relayout_subcribe_author;
    private RelativeLayout relayout_author;//书籍作者layout
    private ImageView image_author_header,image_book_bg;//作者头像
    private LinearLayout linear_book_top;
    private TextView text_download_count;//当前下载的数据
    private TextView text_sub_author;//订阅作者
    private TextView text_tell_number;
    private View view_tell_line,view_three;


    /**
     * Replaced on every getChaptertData call; later onResume calls use it for compareWithLocal,
     * which depends on the first load having created it.
     */
    private AudioBookRequest audioBookRequest;

    /**
     * Remaining share rewards from the server; -1 means unknown or failed. Values above 0 keep the
     * share hint icon visible, and the value is passed to ShareUtils.
     */
    private int shareRewardNum=-1;//分享可获得的奖励的次数

    private Context context;

    /**
     * Mirrors info.getIs_buyed() in setDataToHeader; false sends a download-all tap into the
     * purchase flow instead of downloading.
     */
    private Boolean isSubscribe=false;//是否订阅


    /**
     * Cash balance from the last order or confirm response, copied into BuyBookBean when the card
     * balance is short.
     */
    private float cash;//余额

    /**
     * Card balance from the order response; noSubscribe compares it with price to choose between
     * the confirm dialog and the pay screen.
     */
    private float js_money;//精华卡余额

    /**
     * Order number from BUY_BOOK; an empty value means no order was created.
     */
    private String js_order_number="";//订单号

    /**
     * Book price from the last order or confirm response; it starts at 0.
     */
    private float price;

    /**
     * True until the first onResume with an id has started the server load; later resumes only
     * re-sync with local downloads.
     */
    private boolean isFirst = true;//是否第一次进来

    /**
     * Read from MyApplication once in onCreate; dismissing the guide popup updates the application
     * flag but not this field.
     */
    private boolean isShowShareGuide=false;//是否显示过分享引导

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_activity);
        // 获取传进来的参数
         tushu_id = getIntent().getStringExtra("tushu_id");
         context=this;
        // Must come before initView, which calls catlogFragment.setDownLoadAll and needs the
        // fragment to exist.
        initFragment();//初始化碎片
        initView(); // 初始化控件
         handler=new Handler();

        // The receiver hears download progress, the delete and refresh actions that isNeedRefresh
        // lists, and the subscribe-success broadcast that marks the book bought.
        downloadReceiver=new DownloadReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.dalsaza.download");//下载数据
        intentFilter.addAction("action_delete_all_thread");//删除所有
        intentFilter.addAction("action_delete_book");//删除一本书
        intentFilter.addAction("action_delete_threads");//删除数据
        intentFilter.addAction("action_init_download_list");//初始化下载列表
        intentFilter.addAction("action_refresh_thread");//刷新数据
        intentFilter.addAction("action_delete_all_thread");//删除所有的数据
        intentFilter.addAction("com.juesheng.subcribebook");//订阅书籍后，发送广播，重新加载界面
        SystemUtil.getLocalBroadCastManager().registerReceiver(downloadReceiver,intentFilter);
        //显示动画
        mHideAnimation=new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        // Show slides the banner from one full own height above (Y -1.0, relative to self) down to
        // its place; hide, built just above, does the reverse.
        mShowAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        // fillAfter keeps the banner at its end position once the animation stops, instead of
        // snapping back.
        mShowAnimation.setDuration(700);
        mShowAnimation.setFillAfter(true);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            // When sliding in finishes, the hide animation starts 3000 ms later, and its own end
            // listener sets the banner to GONE.
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        view_top_animation.startAnimation(mHideAnimation);
                    }
                }, 3000);
            }
            public void onAnimationRepeat(Animation animation) {}
        });
        mHideAnimation.setDuration(700);
        mHideAnimation.setFillAfter(true);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view_top_animation.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Toggles the author subscription: is_subscribe 0 sends a subscribe and 1 sends a cancel.
        // The button is flipped only after header code 0 and data "success" come back, so a failed
        // request leaves it unchanged.
        text_sub_author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubcribeAuthorNet subcribeAuthorNet=new SubcribeAuthorNet(baseContext);
                boolean isCancel=false;
                // Any is_subscribe value other than 0 or 1 leaves isCancel false and sends a
                // subscribe.
                switch (bookBean.getInfo().getIs_subscribe()){
                    case 0:
                        isCancel=false;
                        break;
                    case 1:
                        isCancel=true;
                        break;
                }
                subcribeAuthorNet.actionSubcribe(isCancel, info.getAuthor_id(), new AsyncHttpResponseClazz() {
                    @Override
                    public void onSuccess(List<String> cookies, Object data) {

                        if(data!=null&&!TextUtils.isEmpty(data.toString())){
                            //解析数据
                            try {
                                JSONObject jsonObject=new JSONObject(data.toString());
                                int code = jsonObject.getJSONObject("header").optInt("code");
                                if(code == 0){
                                    String result =jsonObject.optString("data");
                                    if("success".equals(result) ){
                                        // Flips the stored flag and restyles the button the same
                                        // way setDataToHeader and onActivityResult do, so all
                                        // three show the same state.
                                        switch (bookBean.getInfo().getIs_subscribe()){
                                            case 0:
                                                bookBean.getInfo().setIs_subscribe(1);
                                                text_sub_author.setText("已订阅");
                                                text_sub_author.setBackgroundResource(R.drawable.bg_sub_author);
                                                text_sub_author.setTextColor(getResources().getColor(R.color.gray));
                                                break;
                                            case 1:
                                                bookBean.getInfo().setIs_subscribe(0);
                                                text_sub_author.setText("订阅作者");
                                                text_sub_author.setBackgroundResource(R.drawable.bg_no_sub_author);
                                                text_sub_author.setTextColor(getResources().getColor(R.color.black));
                                                break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.e("test","onSuccess data is "+data.toString());

                    }

                    @Override
                    public void onFailer(List<String> cookies, String errorMsg) {
                        Log.e("test","onFailer errorMsg is "+errorMsg);

                    }
                });
            }
        });

        // Decides below whether the share-guide popup is shown on this visit.
        isShowShareGuide=MyApplication.getShowShareGuide();

       // Async; its reply sets shareRewardNum and the hint icon's visibility, possibly after the
       // guide popup has already been shown.
       getRewardTimes();


        // First visit only: after 700 ms a popup is anchored below the hint icon. Dismissing it,
        // by its close text or otherwise, records the guide as shown and keeps the icon only if
        // rewards remain.
        if(!isShowShareGuide){
            image_tishi_book.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jsPopWindow=new JSPopWindow((Activity) baseContext, R.layout.pop_share_guide);
                    jsPopWindow.showAsDropDown(image_tishi_book);
                    jsPopWindow.getContentView().findViewById(R.id.text_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jsPopWindow.dismiss();
                        }
                    });
                    jsPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            MyApplication.setShowShareGuide(true);
                            // Example: shareRewardNum 2 keeps the icon; 0, or -1 when the reward
                            // fetch failed, hides it.
                            if(shareRewardNum>0){//显示tips
                                image_tishi_book.setVisibility(View.VISIBLE);
                            }else{//不显示tips
                                image_tishi_book.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            },700);

            //没显示过才显示
            image_tishi_book.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示分享后的奖品到界面
     * @param count 获得的精华卡数量
     */
    private void showReward(double count){
        // Builds the reward dialog shown after a share, from a getShareReward reply or directly
        // when the user is not logged in.
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_share_reward, null);
        final Dialog dialog=new Dialog(context,R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        ImageView image_share_top_bg=(ImageView) view.findViewById(R.id.image_share_top_bg);
        TextView text_reward=(TextView) view.findViewById(R.id.text_reward);
        TextView text_close=(TextView) view.findViewById(R.id.text_close);
        text_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        String reward_str="";
        // The checks run in this order, so a user who is not logged in always sees the lost-reward
        // text whatever count is. A count below 0, or NaN, matches no branch and leaves the text
        // empty.
        if(!MyApplication.getLoginState()){
            reward_str="由于未登录，<br />您的精华卡被外星人劫走了~";
            image_share_top_bg.setImageResource(R.mipmap.icon_share_top_complete);
        }else if(count>0.0){
            // The double is joined as text, so a count of 2 shows as "2.0精华卡".
            reward_str="恭喜您获得<br />系统赠送您的<font color='#FF6A22'>"+count+"精华卡</font>";
            image_share_top_bg.setImageResource(R.mipmap.icon_share_top);
        }else if(count==0.0){
            reward_str="今日分享奖励已达上限<br />每天24点重置分享奖励";
            image_share_top_bg.setImageResource(R.mipmap.icon_share_top_complete);
        }
        // Html.fromHtml renders the br breaks and the colored font span in the message.
        text_reward.setText(Html.fromHtml(reward_str));

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixed 270 by 360 dp dialog, converted to pixels for the window attributes.
        lp.width = UIUtils.dip2px(270, context);
        lp.height=UIUtils.dip2px(360, context);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * 分享后的奖励
     */
    private void getShareReward(){
        // Called after a successful share by a logged-in user. It reads the remaining reward count
        // and this share's reward, updates the hint icon, then shows the reward dialog. A network
        // failure is silent.
        RewardSystemRequest rewardSystemRequest=new RewardSystemRequest(baseContext);
        rewardSystemRequest.getShareReward(new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                if(data!=null&&!TextUtils.isEmpty(data.toString())){
                    try {
                        JSONObject jsonObject=new JSONObject(data.toString());
                        JSONObject head=jsonObject.getJSONObject("header");
                        int code=head.optInt("code");
                        String msg=head.optString("msg");
                        if(code==0){
                            JSONObject dataJson=jsonObject.getJSONObject("data");
                            shareRewardNum=dataJson.optInt("num");//获取分享获品个数
                            // optDouble gives NaN when "reward" is missing; after the float cast,
                            // showReward matches none of its count branches and shows an empty
                            // message.
                            float reward=(float) dataJson.optDouble("reward");//获取本次奖励的精华卡数量
                            if(shareRewardNum>0){
                                image_tishi_book.setVisibility(View.VISIBLE);
                            }else{
                                image_tishi_book.setVisibility(View.GONE);
                            }
                            showReward(reward);

                        }else{
                            // A non-zero code shows the server's message, if any, and no reward
                            // dialog.
                            if(!TextUtils.isEmpty(msg)){
                                showToast(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {

            }
        });
    }

    /**
     * 获取奖励次数
     */
    private void   getRewardTimes(){
        // Fetches how many share rewards remain, to decide whether the share hint icon stays
        // visible.
        RewardSystemRequest rewardSystemRequest=new RewardSystemRequest(baseContext);
        rewardSystemRequest.getShareRewardTimes(new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                try {
                    if(data!=null&&!TextUtils.isEmpty(data.toString())){
                        JSONObject jsonObject=new JSONObject(data.toString());
                        JSONObject head=jsonObject.getJSONObject("header");
                        int code=head.optInt("code");
                        String msg=head.optString("msg");
                        if(code==0){
                            JSONObject dataJson=jsonObject.getJSONObject("data");
                            shareRewardNum=dataJson.optInt("num");//获取分享获品个数
                            // While the guide has not been shown, the icon stays visible whatever
                            // the count, since the guide popup is anchored to it.
                            if(!isShowShareGuide){
                                image_tishi_book.setVisibility(View.VISIBLE);
                            }else{
                                if(shareRewardNum>0){
                                    image_tishi_book.setVisibility(View.VISIBLE);
                                }else{
                                    image_tishi_book.setVisibility(View.GONE);
                                }
                            }

                        }else{
                            // shareRewardNum is reset to -1 here only when the server also sent a
                            // message; with an empty message it keeps its earlier value.
                            if(!TextUtils.isEmpty(msg)){
                                showToast(msg);
                                shareRewardNum=-1;
                            }
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // A parse error or a request failure both mark the count as unknown.
                    shareRewardNum=-1;
                }
                Log.e("test","getShareRewardTimes data is "+data);
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                shareRewardNum=-1;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the book is fetched from the server. Later resumes re-mark chapters
        // against local downloads and give the fragment the stored lists again, so download
        // changes made while away are shown.
        if(!TextUtils.isEmpty(tushu_id)){
            if(isFirst){ //第一次进来时请求数据
                getChaptertData(tushu_id);
                isFirst = false;
            }else{
                // The returned all-downloaded flag is ignored here; refreshDownloadCount below
                // restyles the button from the chapter states.
                audioBookRequest.compareWithLocal(bookBean);
                if (catlogFragment != null && catlogFragment.getActivity()!=null){//重新设置数据
                    catlogFragment.setData(chapter_list, info);
                }
            }

            // Runs on every resume with an id, before the first load has returned, and counts what
            // the fragment holds at that moment.
            refreshDownloadCount();
        }

        // Page tracking started here is ended in onPause.
        MobclickAgent.onPageStart("BookActivity");
        MobclickAgent.onResume(this);
    }
    /**
     * 刷新当前下载的数量
     */
    private void refreshDownloadCount(){

        // Counts sub-chapter states from the fragment: 0 not started, 1 or 2 downloading, 3 done.
        // Any other state, such as 4, counts only toward chapter_size. Example: states 3,3,1,0,0
        // give initCount 2, donwload_count 1 and done_size 2, so the button reads 一键下载 or 购买 and
        // the badge shows 1.
        if(!TextUtils.isEmpty(tushu_id)){
            int initCount=0;
            int donwload_count=0;
            int chapter_size=0;
            int done_size=0;

            // Reads the fragment's list, which carries live states, not the chapter_list field; a
            // null list leaves the button and badge unchanged.
            List<BookChaptersBean> chapter_list=catlogFragment.getChapterData();
            if(chapter_list!=null){
                for(BookChaptersBean fuBookChapterBean:chapter_list){

                    // Only sub_data entries are counted; top-level chapters without sub_data add
                    // nothing.
                    if(fuBookChapterBean.getSub_data()!=null&&fuBookChapterBean.getSub_data().size()>0){
                        for(BookChaptersBean bookChaptersBean:fuBookChapterBean.getSub_data()){
                            chapter_size+=1;
                            if(bookChaptersBean.getState()==0){
                                initCount+=1;
                            }else if(bookChaptersBean.getState()==1||bookChaptersBean.getState()==2){
                                donwload_count+=1;
                            }else if(bookChaptersBean.getState()==3){
                                done_size+=1;
                            }
                        }
                    }
                }

                // Priority order: any not-started item puts the button back to buy or
                // download-all, which reads info, so info must already be loaded. Otherwise any
                // active download shows 正在下载.
                if(initCount>0){
                    if(info.getIs_buyed()==1){ //已购买的显示一键下载
                        setDownState(false,null);
                    }else{ //未购买的显示购买
                        setDownState(false,"购买");
                    }

                }else if(donwload_count>0){
                    setDownState(true,"正在下载");
                }else if(initCount==donwload_count&&donwload_count==0&&chapter_size==done_size){
                    setDownState(true,"已下载");
                }

                // The badge shows only the number of active downloads and is hidden at 0.
                if(donwload_count>0){
                    text_download_count.setText(""+donwload_count);
                    text_download_count.setVisibility(View.VISIBLE);
                } else{
                    text_download_count.setVisibility(View.GONE);
                }

            }
        }else{
            text_download_count.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page tracking opened in onResume.
        MobclickAgent.onPageEnd("BookActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        SystemUtil.unRegisterReciver(downloadReceiver);
    }

    /**
     * 初始化控件
     */
    private void initView() {

        view_tell_line=findViewById(R.id.view_tell_line);
        relayout_tell=(RelativeLayout) findViewById(R.id.relayout_tell);
        text_tell_number=(TextView) findViewById(R.id.text_tell_number);
        image_tishi_book=(ImageView) findViewById(R.id.image_tishi_book);
        text_sub_author=(TextView) findViewById(R.id.text_sub_author);
        relayout_download_list=(RelativeLayout) findViewById(R.id.relayout_download_list);
        play_bottom=(PlayBottomView) findViewById(R.id.play_bottom);
        view_top_animation=findViewById(R.id.view_top_animation);
        // The banner view is the same object as the notify text, so the layout must declare
        // view_top_animation as a TextView or this cast fails.
        text_notify_content=(TextView) view_top_animation;
        book_activity_topbar=(RelativeLayout) findViewById(R.id.book_activity_topbar);
        view_three=findViewById(R.id.view_three);
        relayout_subcribe_author=(RelativeLayout) findViewById(R.id.relayout_subcribe_author);
        relayout_author=(RelativeLayout) findViewById(R.id.relayout_author);
        image_author_header=(ImageView) findViewById(R.id.image_author_header);
        image_book_bg=(ImageView) findViewById(R.id.image_book_bg);
        linear_book_top=(LinearLayout) findViewById(R.id.linear_book_top);
        relayout_collect=(RelativeLayout)findViewById(R.id.relayout_collect);
        relayout_down_subcribe=(RelativeLayout) findViewById(R.id.relayout_down_subcribe);
        text_download_count=(TextView) findViewById(R.id.text_download_count);
        text_introl=(TextView) findViewById(R.id.text_introl);
        text_collection=(TextView) findViewById(R.id.text_collection);

        book_title=(TextView) findViewById(R.id.book_act_tv_title);
        book_author = (TextView) findViewById(R.id.book_author);
        book_press=(TextView)findViewById(R.id.book_act_tv_press);
        book_subscribe=(TextView)findViewById(R.id.book_act_tv_subscribe);
        book_price=(TextView)findViewById(R.id.book_act_tv_cost);
        book_image=(ImageView)findViewById(R.id.book_act_iv_book);

        image_finish = (ImageView) findViewById(R.id.book_act_header_left);
        image_share=(ImageView)findViewById(R.id.book_act_header_iv_share);

        relayout_down_subcribe.setOnClickListener(this);
        image_finish.setOnClickListener(this);
        image_share.setOnClickListener(this);
        relayout_collect.setOnClickListener(this);

        linear_book_top.setOnClickListener(this);//跳转到介绍页面
        relayout_download_list.setOnClickListener(this);//跳转到下载列表页面
        relayout_author.setOnClickListener(this);//跳转到作者页面
        relayout_tell.setOnClickListener(this);//拨打电话

        // Hands the download-all row to the catalog fragment; catlogFragment must already exist
        // from initFragment.
        catlogFragment.setDownLoadAll(relayout_down_subcribe); //设置下载全部按钮，
    }

    /**
     * An empty or null content is ignored. Otherwise the banner is shown and slid in, and the show
     * animation's listener hides it again 3 s later.
     */
    private void showNotify(String content){
        if(!TextUtils.isEmpty(content)){
            text_notify_content.setText(content);
            view_top_animation.setVisibility(View.VISIBLE);
            view_top_animation.startAnimation(mShowAnimation);
        }
    }


    /**
     * 初始化碎片
     */
    private void initFragment(){
        // Creates the catalog fragment, adds it to the container and records it as mContent, the
        // starting point for switchContent.
        catlogFragment = new CatalogFragment();
        catlogFragment.setRequestAd(true);
        mContent=catlogFragment;
        fm=getSupportFragmentManager();
        ft=fm.beginTransaction();
        ft.add(R.id.activity_frag_listen, catlogFragment).commit();
    }

    @SuppressLint({"NewApi", "Recycle"})
    @Override
    public void onClick(View v) {
        fm=getSupportFragmentManager();
        ft=fm.beginTransaction();

        switch (v.getId()){
            case R.id.book_act_header_left: //返回
                finish();

                break;
            case R.id.book_act_header_iv_share:
                // Shares only once info is loaded, passing the current reward count, which may be
                // -1. The analytics event below fires even when info is null.
                if(info!=null){
                    ShareUtils.showShare(baseContext,info.getTitle(),info.getTushu_cover(),info.getTushu_desc(),shareRewardNum,Integer.valueOf(tushu_id),
                            new CustomShareListener(this));
                }

                MobclickAgent.onEvent(baseContext,"book_share_onclick");
                break;

            case R.id.relayout_down_subcribe://点击下载全部
                /**
                 * 1.查看网络，如果不是wifi，需提示下用户
                 * 2.未购买时先购买
                 */
                if(MyApplication.getLoginState()){
                    if(isSubscribe){
                        // Does nothing until the first load has set bookBean.
                        if(catlogFragment!=null&&bookBean!=null){
                            // Any network type other than 2 first asks for confirmation through
                            // showDialog with flag 1; type 2 downloads at once.
                            if(2!= NetworkUtil.getNetworkType()){
                                showDialog(this,"非WIFI网络下.可能产生流量费用,\n请确认是否下载?",1);
                            }else{
                                // Queues every chapter, marks the button as downloading and
                                // disabled, then shows the banner.
                                catlogFragment.downAll(bookBean);
                                Log.e("test","------------------before setDownState action in 526");
                                setDownState(true,"正在下载");
                                showNotify("已添加至缓存");
                            }
                        }
                    }else{
                        noSubscribe();
                    }
                }else{
                    Intent intent=new Intent(this,LoginActivity.class);
                    startActivityForResult(intent,START_LOGIN);
                }

                // Fires on every tap of the row, whichever branch ran.
                MobclickAgent.onEvent(baseContext,"book_subcribe_onclick");

                break;
            // Toggles the collect state in the local database, keyed by the book's auto_id for the
            // current phone. The label follows the database result. Before info loads, isCollected
            // and addCollectToDb both return false, so a tap shows 收藏失败.
            case R.id.relayout_collect ://收藏
                if(!MyApplication.getLoginState()){
                    startActivity(new Intent(this,LoginActivity.class));
                }else{
                    /*添加收藏*/
                    if(!isCollected(info)){
                        if(addCollectToDb(info)){
                            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                            text_collection.setText("已收藏");
                        }else{
                            Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
                            text_collection.setText("收藏");
                        }

                        MobclickAgent.onEvent(this,"collect_id");
                    }else{ //删除收藏
                        // Deletes the collected row by the book's auto_id; a failed delete keeps
                        // the label at 已收藏.
                        CollectionInfoDao collectionInfoDao = new CollectionInfoDao(this, MyApplication.getPhone(), 1);
                        if((collectionInfoDao.deleteDataById(Integer.valueOf(info.getAuto_id())))){
                            Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                            text_collection.setText("收藏");
                        }else{
                            Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                            text_collection.setText("已收藏");
                        }
                    }

                }

                break;

            // Passes the loaded info to the intro screen; this needs bookBean from a completed
            // load.
            case R.id.linear_book_top://简介
                Intent intentIntro=new Intent(this, BookIntroduceActivity.class);
                intentIntro.putExtra("bookInfoBean",bookBean.getInfo());
                startActivity(intentIntro);

                MobclickAgent.onEvent(baseContext,"book_introl_onclick");
                break;
            case R.id.relayout_author:
                Intent intentAuthor=new Intent(this, BookAuthorIntrolActivity.class);
                intentAuthor.putExtra("author_id",bookBean.getInfo().getAuthor_id());
                // The author screen may change the subscription; onActivityResult reads its
                // "is_subscribe" result.
                startActivityForResult(intentAuthor,RESULT_FROM_AUTHOR);
                break;
            case R.id.relayout_tell:
                // 调用系统的拨号服务实现电话拨打功能
                Intent intent_tell = new Intent(Intent.ACTION_DIAL);
                // Uses the number that setDataToHeader put into text_tell_number. ACTION_DIAL
                // opens the dialer with the number filled in and does not place the call.
                Uri data = Uri.parse("tel:" + text_tell_number.getText());
                intent_tell.setData(data);
                startActivity(intent_tell);
                break;
            case R.id.relayout_download_list:
                Intent intent_download=new Intent(context,CacheDownLoadingActivity.class);
                startActivity(intent_download);
                break;
        }
    }

    /**
     * 未订阅
     */
    private void noSubscribe() {
        // Requests an order for this book. With header code 0 and an order number, a card balance
        // at least equal to the price opens the confirm dialog, else the pay screen. Example:
        // js_money 10 and price 8 open the dialog for 8.0; js_money 5 opens BookPayActivity.
        showLoading();
        Map<String,String> params=new HashMap<>();
        params.put("tushu_id", tushu_id);
        asyncHttp.get(URLS.BUY_BOOK, null, params, null, new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                dismissLoading();

                boolean is_success=false;
                String message="";

                if(data!=null&&!TextUtils.isEmpty(data.toString())){
                    try {
                        JSONObject jsonObject=new JSONObject(data.toString());
                        JSONObject header=jsonObject.getJSONObject("header");
                        message=header.optString("msg");
                        int code=header.optInt("code");
                        if(code==0){
                            // Success is set as soon as the code is 0, whatever the order fields
                            // hold, so the error toast below appears only for a non-zero code or
                            // an empty or unparsable body.
                            is_success=true;
                            js_order_number=jsonObject.optString("js_order_num");
                            if(!TextUtils.isEmpty(js_order_number)){
                                cash=(float) jsonObject.optDouble("cash");
                                js_money=(float) jsonObject.optDouble("js_money");
                                price=(float) jsonObject.optDouble("price");

                                if(js_money>=price){ //精华卡充足
                                    showCardDialog(price,js_order_number);
                                }else{ //精华卡不足需要充值
                                    BuyBookBean buyBookBean=new BuyBookBean();
                                    buyBookBean.setJs_order_num(js_order_number);
                                    buyBookBean.setCash(cash);
                                    buyBookBean.setJs_money(js_money);
                                    buyBookBean.setPrice(""+price);
                                    // auto_id comes from info, so this path needs a loaded book.
                                    buyBookBean.setBook_id(info.getAuto_id());

                                    Intent pay=new Intent(BookActivity.this,BookPayActivity.class);
                                    pay.putExtra("BuyBookBean",buyBookBean);
                                    startActivityForResult(pay, RESULT_FROM_BOOKPAYACTIVITY);
                                }
                            }else if(price==0.0f){
                                is_success=true;
                                SystemUtil.sendSubcribeBookSuccessBroadCast(context);
                                    /*重新加载界面数据*/
                                getChaptertData(tushu_id);
                                MobclickAgent.onEvent(baseContext,"book_pay_complete");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Prefers the server's message and falls back to a generic failure text.
                if(!is_success){
                    if(!TextUtils.isEmpty(message)){
                        showToast(message);
                    }else{
                        showToast("订阅失败，请稍后再试！");
                    }

                }

            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                // A request failure only hides the loader, with no message.
                dismissLoading();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pay screen's result 200 means paid: the book is announced as subscribed and
        // reloaded.
        if(requestCode==RESULT_FROM_BOOKPAYACTIVITY&&resultCode==200){
            showToast("订阅成功");
            SystemUtil.sendSubcribeBookSuccessBroadCast(context);
            /*重新加载界面数据*/
            getChaptertData(tushu_id);
        }else if(requestCode==START_LOGIN){
            getChaptertData(tushu_id);
        }else if(requestCode==RESULT_FROM_AUTHOR&&data!=null){
            // -1 means the author screen sent no value, so the current subscription state is kept.
            int value=data.getIntExtra("is_subscribe",-1);
            if(value!=-1){
                bookBean.getInfo().setIs_subscribe(value);
                switch (bookBean.getInfo().getIs_subscribe()){
                    case 0:
                        text_sub_author.setText("订阅作者");
                        text_sub_author.setBackgroundResource(R.drawable.bg_no_sub_author);
                        text_sub_author.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case 1:
                        text_sub_author.setText("已订阅");
                        text_sub_author.setBackgroundResource(R.drawable.bg_sub_author);
                        text_sub_author.setTextColor(getResources().getColor(R.color.gray));
                        break;
                }
            }
        }

    }

    /**
     * 获取章节列表
     * @param tushu_id 书籍标识
     */
    public void getChaptertData(String tushu_id){
        // Shows the loader, which BookChapterAsyncHttpResponse hides on success and on failure,
        // and replaces audioBookRequest with a new request object.
        showLoading();
        audioBookRequest=new AudioBookRequest(baseContext);
        audioBookRequest.getChaptertData(tushu_id,new BookChapterAsyncHttpResponse());
    }

    /**
     * 设置头部
     *
     * @param info 书籍信息
     */
    public void setDataToHeader(BookInfoBean info) {
        // A null info leaves every header view unchanged.
        if(info!=null){
            book_title.setText(info.getTitle()); //设置书名 
            // The phone row and its divider are shown only when the book has a mobile number.
            if(!TextUtils.isEmpty(info.getMobile())){
                text_tell_number.setText(info.getMobile());
                relayout_tell.setVisibility(View.VISIBLE);
                view_tell_line.setVisibility(View.VISIBLE);
            }else{
                relayout_tell.setVisibility(View.GONE);
                view_tell_line.setVisibility(View.GONE);
            }

            // is_buyed 0 means not bought; any other value is treated as bought and shows
            // download-all.
            if(info.getIs_buyed()==0){
                book_subscribe.setText("购买");
                isSubscribe=false;
            }else{
                book_subscribe.setText("一键下载");
                isSubscribe=true;
            }

            book_price.setText("售价：" + String.valueOf(info.getPrice()) + "精华卡");
            text_introl.setText(info.getTushu_desc());

            if(isCollected(info)){
                text_collection.setText("已收藏");
            }else{
                text_collection.setText("收藏");
            }

            book_image.setScaleType(ImageView.ScaleType.FIT_XY); //设置图片显示全部
            ImageLoad imageLoad = new ImageLoad();
            // Cover decoded at 70 by 95 dp; the blurred background uses the full screen width by
            // 253 dp.
            imageLoad.setImageSize(SystemUtil.dip2px(context, 70f), SystemUtil.dip2px(context, 95f));
            imageLoad.loadImage(context, book_image,
                    info.getTushu_cover());

            image_book_bg.setScaleType(ImageView.ScaleType.FIT_XY); //设置图片显示全部
            ImageLoad imageLoadBg = new ImageLoad();
            imageLoadBg.setImageSize(SystemUtil.SCREEN_WIDTH, SystemUtil.dip2px(context, 253f));
            imageLoadBg.loadImageBlur(context, image_book_bg,
                    info.getTushu_cover());

            // Only an author_id above 0 shows the author row, subscribe row and divider.
            // getAuthor() is then trimmed, so it must not be null.
            if(info.getAuthor_id()>0){
                if(!TextUtils.isEmpty(info.getAuthor_head())){
                    image_author_header.setScaleType(ImageView.ScaleType.FIT_XY); //设置图片显示全部
                    ImageLoad author_header = new ImageLoad();
                    author_header.setImageSize(SystemUtil.dip2px(context, 20f), SystemUtil.dip2px(context, 20f));
                    author_header.loadImage(context, image_author_header,
                            info.getAuthor_head());
                }
                if(!TextUtils.isEmpty(info.getAuthor().trim())){
                    book_author.setText(info.getAuthor());//设置作者
                    book_author.setVisibility(View.VISIBLE);
                }else{
                    book_author.setVisibility(View.GONE);
                }
                relayout_author.setVisibility(View.VISIBLE);
                relayout_subcribe_author.setVisibility(View.VISIBLE);
                view_three.setVisibility(View.VISIBLE);
            }else{
                relayout_author.setVisibility(View.GONE);
                relayout_subcribe_author.setVisibility(View.GONE);
                view_three.setVisibility(View.GONE);
            }
            // Reads the subscribe flag from bookBean rather than the info parameter; both are the
            // same object when called from the chapter response.
            switch (bookBean.getInfo().getIs_subscribe()){
                case 0:
                    text_sub_author.setText("订阅作者");
                    text_sub_author.setBackgroundResource(R.drawable.bg_no_sub_author);
                    text_sub_author.setTextColor(getResources().getColor(R.color.black));
                    break;
                case 1:
                    text_sub_author.setText("已订阅");
                    text_sub_author.setBackgroundResource(R.drawable.bg_sub_author);
                    text_sub_author.setTextColor(getResources().getColor(R.color.gray));
                    break;
            }
        }
    }

    /**
     * 切换碎片
     * @param from 上次的碎片
     * @param to 要显示的碎片
     */
    public void switchContent(Fragment from, Fragment to) {
        // Hides from either way, adding to on its first use and showing it afterwards; fm must
        // already be set by initFragment.
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = fm.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.activity_frag_listen, to)
                        .commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }
    //弹出提示框
    @SuppressLint("InflateParams")
    private void showDialog(final Activity activity, String msg, final int flag) {

        // Confirmation dialog: flag 1 confirms downloading every chapter, and any other flag
        // confirms closing this screen.
        View  view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_confire, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // 获取控件
        TextView w_message = (TextView) view.findViewById(R.id.w_confirm_message);
        TextView w_delete_ok = (TextView) view.findViewById(R.id.w_delete_ok);
        TextView w_delete_cancel = (TextView) view.findViewById(R.id.w_delete_cancel);

        // set message
        w_message.setText(msg);

        w_delete_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View vs) {
                dialog.dismiss();
            }
        });
        w_delete_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(flag==1){
                    // Queues every chapter and shows the banner; the button text is left for the
                    // download broadcasts to update.
                    catlogFragment.downAll(bookBean);
                    showNotify("已添加至缓存");
                }else{
                    finish();
                }

            }
        });

        dialog.show();
    }
    //精华卡支付确认框
    private void showCardDialog(final float cardCount, final String js_order_num){
        // Confirms payment from the card balance; confirming sends the order number to
        // confirmFormOrder, and cancel only closes the dialog.
        final Dialog dialog=new Dialog(this,R.style.MyDialogStyle);
        View view= LayoutInflater.from(this).inflate(R.layout.dialog_card_pay, null);
        TextView txt_pay_card_count=(TextView) view.findViewById(R.id.txt_pay_card_count);
        Button btn_cancel=(Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btn_sure=(Button) view.findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmFormOrder(js_order_num);
            }
        });
        // cardCount is a float joined as text, so a price of 8 reads 使用余额支付8.0精华卡.
        txt_pay_card_count.setText("使用余额支付"+cardCount+"精华卡");
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixed 320 by 200 dp dialog size.
        lp.width = UIUtils.dip2px(320, this);
        lp.height = UIUtils.dip2px(200, this);
        window.setAttributes(lp);
        dialog.show();
    }

    //确认订单
    private void confirmFormOrder(String js_order_num){

        // An empty order number sends no request.
        if(!TextUtils.isEmpty(js_order_num)){
            showLoading();
            HashMap<String,String> params=new HashMap<String,String>();
            params.put("js_order_num", js_order_num);
            asyncHttp.get(URLS.CONFIRM_ORDER,null, params,null, new AsyncHttpResponseClazz() {
                @Override
                public void onSuccess(List<String> cookies, Object data) {
                    dismissLoading();
                    if(data!=null&&!TextUtils.isEmpty(data.toString())){
                        try {
                            JSONObject jsonObject=new JSONObject(data.toString());
                            JSONObject header=jsonObject.getJSONObject("header");
                            int code=header.optInt("code");
                            if(code==0){
                                // Only pay_result 1 counts as paid; it stores the returned
                                // amounts, announces the subscription and reloads. Code 0 with any
                                // other pay_result shows nothing.
                                int pay_result=jsonObject.optInt("pay_result");
                                if(1==pay_result){
                                    js_order_number=jsonObject.optString("js_order_num");
                                    price=(float) jsonObject.optDouble("price");
                                    js_money=(float) jsonObject.optDouble("js_money");
                                    cash=(float) jsonObject.optDouble("cash");

                                    SystemUtil.sendSubcribeBookSuccessBroadCast(context);
                                    getChaptertData(tushu_id);
                                }
                            }else{
                                // A non-zero code shows the server's message; a request failure
                                // shows the error text instead.
                                showToast(header.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailer(List<String> cookies, String errorMsg) {
                    dismissLoading();
                    showToast(errorMsg);
                }
            });
        }
    }



    //判断是否收藏了该书
    private boolean isCollected(BookInfoBean info){
        // Uses the DAO for the current phone and type 1, the type addCollectToDb writes. Any
        // stored row for the book's auto_id means collected, and a null info gives false.
        boolean flag = false;

        if(info!=null){
            CollectionInfoDao collectionInfoDao = new CollectionInfoDao(this, MyApplication.getPhone(), 1);
            List<CollectDbModel> data =collectionInfoDao.getDataById(Integer.valueOf(info.getAuto_id()));
            if(data!=null&&data.size()>0){
                flag=true;
            }
        }

        return flag;
    }


    //把该书添加到收藏的数据库里去
    private boolean addCollectToDb(BookInfoBean info){
        // Builds a type-1 collect row from the book info and the current user, and returns the
        // DAO's insert result; a null info returns false without touching the database.
        boolean insertData=false;
        if(info!=null){
            CollectionInfoDao collectionInfoDao = new CollectionInfoDao(this, MyApplication.getPhone(), 1);
            String phone_num = MyApplication.getPhone();
            CollectDbModel model=new CollectDbModel();
            model.dataId=Integer.valueOf(info.getAuto_id());
            model.ownerNumber=phone_num;
            model.data_type=1;
            model.Title=info.getTitle();
            model.Content=info.getTushu_desc();
            model.ImageUrl=info.getTushu_cover();
            model.UserName=MyApplication.getNick_name();
            insertData= collectionInfoDao.insertData(model);

        }

        return  insertData;
    }

    /**
     * 是否需要刷新界面
     * @param action 广播
     * @return 返回是否需要刷新界面
     */
    private boolean isNeedRefresh(String action){
        // Lists the five delete and refresh actions that only need the download count recounted.
        // Progress and subscribe broadcasts are not in the list; onReceive handles them itself.
        boolean returnValue=false;

        if(!TextUtils.isEmpty(action)){
            if((action.equals("action_delete_all_thread")
                    ||"action_delete_book".equals(action)
                    ||"action_delete_threads".equals(action)
                    ||"action_init_download_list".equals(action)
                    ||"action_refresh_thread".equals(action))
                    ){
                returnValue=true;
            }
        }
        return  returnValue;
    }



    /**
     * Handles the chapter response; data is cast to BookBean, so the request must deliver an
     * already parsed BookBean.
     */
    class BookChapterAsyncHttpResponse implements AsyncHttpResponseClazz {
        @Override
        public void onSuccess(List<String> cookies, Object data) {
            if (data != null){
                // Stored before the header check, so an error response still replaces bookBean,
                // while info and chapter_list keep their earlier values.
                bookBean=(BookBean) data;
                HeadBean header=bookBean.getHeader();
                if(header.getCode()==0){
                    info=bookBean.getInfo(); //获取书籍信息
                    // Caches the response in BookServer.
                    BookServer.getInstance().addAllBookInfo(bookBean); //缓存书籍数据
                    chapter_list = bookBean.getChapter_list(); //获取章节列表
                    // The header runs first and sets the button from is_buyed; an all-downloaded
                    // result below then overrides it to 已下载 and disables it.
                    setDataToHeader(info); //设置header ,

                    boolean allDownloaded=audioBookRequest.compareWithLocal(bookBean);
                    if(allDownloaded){//全部下载完成的
                        setDownState(true,null);
                    }

                    // The fragment gets data only while it is attached to an activity.
                    if (catlogFragment != null && catlogFragment.getActivity()!=null){//重新设置数据
                        catlogFragment.setData(chapter_list, info);
                    }
                }else{
                    showToast(header.getMsg());
                }

            }

            // The loader is dismissed whether or not data arrived.
            dismissLoading();//取消显示对话框
        }

        @Override
        public void onFailer(List<String> cookies, String errorMsg) {
            System.out.println("errorMsg------>" + errorMsg);
            dismissLoading();//取消显示对话框
        }
    }

    /**
     *
     * 实现分享回调接口
     *
     */
    private class CustomShareListener implements UMShareListener {

        /**
         * Held weakly so the listener does not keep the activity alive; each callback does nothing
         * once it has been collected.
         */
        private WeakReference<Context> mActivity;

        private CustomShareListener(Context activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (mActivity.get() != null) {
                MobclickAgent.onEvent(baseContext, "book_share_success");
                //请求分享后获取分享奖励
                if(MyApplication.getLoginState()){
                    getShareReward();
                }else{
                    showReward(0.0);
                }


                // The platform enum's name is shown in the toast text.
                Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (mActivity.get() != null) {
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (mActivity.get() != null) {
                Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void finish() {
        // Releases the bottom player before the activity finishes, for every caller of finish,
        // such as the back icon and showDialog.
        if(play_bottom!=null){
            play_bottom.onDestory();
        }
        super.finish();
    }

    //设置全部下载按钮的状态
    private void setDownState(boolean isOver,String value){
        // true disables the row and greys the text, defaulting to 已下载; false enables it in the
        // dark color, defaulting to 一键下载. Example: setDownState(false, "购买") shows an enabled 购买.
        if(isOver){
            relayout_down_subcribe.setClickable(false);
            book_subscribe.setTextColor(getResources().getColor(R.color.gray));
            if(!TextUtils.isEmpty(value)){
                book_subscribe.setText(value);
            }else{
                book_subscribe.setText("已下载");
            }

        }else{
            relayout_down_subcribe.setClickable(true);
            book_subscribe.setTextColor(getResources().getColor(R.color.black_drak_new));
            if(!TextUtils.isEmpty(value)){
                book_subscribe.setText(value);
            }else{
                book_subscribe.setText("一键下载");
            }

        }
    }

    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Routes each broadcast: the listed delete and refresh actions recount, progress
            // reports recount on states 1 to 4, and the subscribe broadcast marks the book bought.
            if (intent != null) {

                String action = intent.getAction();
                boolean isNeedRefresh=isNeedRefresh(action);
                if(isNeedRefresh){
                    refreshDownloadCount();
                }else if (action.equals("com.dalsaza.download")){
                    BookChaptersBean downloadObject = (BookChaptersBean) intent.getSerializableExtra("data");
                    if(downloadObject!=null){
                        // State 0 and any state outside 1 to 4 leave the count alone.
                        switch (downloadObject.getState()){
                            // 下载状态变化时刷新下载数量
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                refreshDownloadCount();
                                break;
                        }
                    }
                }else if(action.equals("com.juesheng.subcribebook")){//订阅书籍后，发送广播，重新加载界面
                    // Marks the stored info as bought and passes it to the fragment; this needs
                    // bookBean from a completed load.
                    if(bookBean.getInfo().getIs_buyed() == 0){ //订阅支付完成后，标记为已购买
                        bookBean.getInfo().setIs_buyed(1);
                    }
                    catlogFragment.setInfoData(bookBean.getInfo());
                }
            }
        }

    }

}
