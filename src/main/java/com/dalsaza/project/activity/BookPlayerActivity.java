/*
 * Runs the audiobook chapter player screen. It hands chapter files to the shared
 * BookAudioPlayManager singleton and mirrors that manager's play, pause, stop, completion and seek
 * callbacks on the controls. It also hosts a two-page pager holding the chapter catalog and the
 * BookLrcFragment reader. A chapter plays through setMedia, which needs the local file and its
 * path without ".en5" to exist. If they are missing, setMedia queues a download in DownloadService
 * and waits for a local broadcast that calls it again. Side panels cycle the sleep timer, font
 * size, translation mode, loop mode and day/night theme, and the wake lock, manager listeners and
 * receivers taken by the screen are released in onDestroy.
 */
package com.dalsaza.project.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.adapter.BookReadAdapter;
import com.dalsaza.project.db.BookChapterDao;
import com.dalsaza.project.db.BookInfoDao;
import com.dalsaza.project.db.server.BookServer;
import com.dalsaza.project.entity.BookBean;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.entity.DownloadData;
import com.dalsaza.project.entity.HeadBean;
import com.dalsaza.project.entity.OralEvaluationData;
import com.dalsaza.project.fragment.BookLrcFragment;
import com.dalsaza.project.fragment.CatalogFragment;
import com.dalsaza.project.fragment.NewBaseFragment;
import com.dalsaza.project.service.DownloadService;
import com.dalsaza.project.util.ShareUtils;
import com.dalsaza.project.util.StringUtil;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.audioplay.BookAudioControll;
import com.dalsaza.project.util.audioplay.BookAudioPlayManager;
import com.dalsaza.project.util.audioplay.BookAudioPlaySeek;
import com.dalsaza.project.util.audioplay.BookPlayParam;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.businesslogic.AudioBookRequest;
import com.dalsaza.project.util.net.businesslogic.RewardSystemRequest;
import com.dalsaza.project.util.net.businesslogic.SystemRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BookAudioControll and BookAudioPlaySeek so BookAudioPlayManager can call back into
 * the screen. Registration happens in initData and removal in onDestroy, so the manager holds this
 * activity only while it is alive.
 */
public class BookPlayerActivity extends BaseActivity implements OnClickListener, BookAudioControll, BookAudioPlaySeek {

    public static final String KEY_LOCALPATH = "localPath";
    /**
     * Static map shared by every instance of this screen. It is cleared in finish(), so its
     * contents last only for one visit to the player.
     */
    public static HashMap<Integer, OralEvaluationData> score_list = new HashMap<>();
    private ImageView w_back;
    private ImageView w_play, w_previer, w_next, image_book_chapter, image_book_read, image_more, book_header_share;
    private TextView w_total_time, w_current_time;
    private ViewPager viewpager_content;
    private RelativeLayout relayout_root;

    private CatalogFragment catalogFragment;
    private BookLrcFragment bookLrcFragment;
    private ArrayList<NewBaseFragment> fragmentArrayList;
    private ImageView image_zihao, image_day_model, image_language_change, image_gendu, image_jiucuo, image_xunhuan_model, image_dingshi, image_circle_chapter, image_circle_read;
    private LinearLayout linear_day_model, linear_xunhuan, linear_change_yingwen, linear_jiucuo, linear_gendu, linear_more, linear_dingshi, linear_accessibility, linear_zihao;
    private TextView text_zihao, text_more, text_gendu, text_xunhuan_model, text_day_model, text_jiucuo, text_wenzi_change, text_dingshi;
    private BookReadAdapter bookReadAdapter;
    /**
     * Request code compared in onActivityResult to recognise a chapter chosen on another screen
     * and returned as a BookPlayParam extra.
     */
    private final int start_order_list = 6748;
    private int currentIndex = -1;

    private BookInfoBean bookInfoBean;
    private SeekBar w_seek;
    private boolean isTouchScroll = false;

    private BookPlayParam bookPlayerParam;

    /**
     * Mirrors whether the manager reports playback. start() sets it true; pause(), stop(),
     * completion() and playStop() set it false. The notification play icon and the notification
     * button receiver read it.
     */
    public boolean isPlay = false;

    public ButtonBroadcastReceiver bReceiver;
    public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
    public static final String INTENT_BUTTONID_TAG = "ButtonId";
    public static final int BUTTON_PALY_ID = 2;
    /**
     * Notification id used both to post the custom notification and to cancel it in playStop and
     * onDestroy.
     */
    private int notifyId = 101;
    /**
     * Cover image taken from the image memory cache in initDataPlay and shown in the notification.
     * When it is null, the launcher icon is used instead.
     */
    private Bitmap bitmap;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Created in initData and used only to post the delayed hide of the top banner after the show
     * animation ends.
     */
    private Handler handler;
    /**
     * Static flag that is true from the end of onCreate until onDestroy, letting other code see
     * whether a player screen is alive.
     */
    public static boolean isAction = false;
    /**
     * Read from the launch intent and true by default. When false, chapter data is fetched from
     * the network before anything plays.
     */
    private boolean isCacheDatabase;
    private ImageView image_tishi_book;
    /**
     * Number of share rewards left as reported by the server, or -1 when unknown after a failure.
     * It is passed to ShareUtils.showShare, and a value above 0 shows the hint image.
     */
    private int shareRewardNum = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initView looks up views. initData must run before
        // addListener because the listeners read fragments and fields that initData and setMedia
        // create.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_player);
        initView();
        initData();
        addListener();
        isAction = true;
    }

    @Override
    protected void onResume() {
        // Reloads bookInfoBean from BookInfoDao each time the screen comes back to the foreground,
        // keyed by the bean's own auto id. The share button and the next button then work with the
        // stored record rather than the one loaded at start.
        if (bookInfoBean != null) {
            bookInfoBean = new BookInfoDao().queryBoookByTushuId(bookInfoBean.getAuto_id());
        }
        super.onResume();
        MobclickAgent.onPageStart("BookPlayerActivity"); //手动统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BookPlayerActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * The four dingshi arrays are parallel, with eight entries each. Index i pairs a timer value
     * with its day icon, night icon and notice text, and index 0 is the cancel entry whose value
     * is -1.
     */
    private int[] dingshi_resource = new int[]{R.mipmap.icon_dingshi_default, R.mipmap.icon_dingshi_zhangjie, R.mipmap.icon_dingshi_10, R.mipmap.icon_dingshi_15, R.mipmap.icon_dingshi_20, R.mipmap.icon_dingshi_30, R.mipmap.icon_dingshi_60, R.mipmap.icon_dingshi_90};
    private int[] dingshi_resource_eve = new int[]{R.mipmap.icon_dingshi_default_eve, R.mipmap.icon_dingshi_zhangjie, R.mipmap.icon_dingshi_10, R.mipmap.icon_dingshi_15, R.mipmap.icon_dingshi_20, R.mipmap.icon_dingshi_30, R.mipmap.icon_dingshi_60, R.mipmap.icon_dingshi_90};
    private int current_dingshi;
    private String[] dingshi_notice_contents = new String[]{"取消定时播放", "本章结束后停播", "十分钟后停播", "十五分钟后停播", "二十分钟后停播", "三十分钟后停播", "一小时后停播", "一个半小时后停播"};
    /**
     * Timer values for indexes 2 to 7 are durations in milliseconds; for example 10 * 60 * 1000 =
     * 600000 for ten minutes. These values are stored in the manager through setTiming_model and
     * matched against getTiming_model.
     */
    private int[] dingshi_values = new int[]{-1, -1653, 10 * 60 * 1000, 15 * 60 * 1000, 20 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 90 * 60 * 1000};

    private View view_top_animation;

    private void initView() {
        view_top_animation = findViewById(R.id.view_top_animation);
        text_gendu = (TextView) findViewById(R.id.text_gendu);
        text_zihao = (TextView) findViewById(R.id.text_zihao);
        text_day_model = (TextView) findViewById(R.id.text_day_model);
        text_wenzi_change = (TextView) findViewById(R.id.text_wenzi_change);
        text_jiucuo = (TextView) findViewById(R.id.text_jiucuo);
        text_xunhuan_model = (TextView) findViewById(R.id.text_xunhuan_model);
        image_gendu = (ImageView) findViewById(R.id.image_gendu);
        image_jiucuo = (ImageView) findViewById(R.id.image_jiucuo);
        image_day_model = (ImageView) findViewById(R.id.image_day_model);
        relayout_root = (RelativeLayout) findViewById(R.id.relayout_root);
        linear_day_model = (LinearLayout) findViewById(R.id.linear_day_model);
        image_circle_chapter = (ImageView) findViewById(R.id.image_circle_chapter);
        image_circle_read = (ImageView) findViewById(R.id.image_circle_read);
        image_zihao = (ImageView) findViewById(R.id.image_zihao);
        linear_zihao = (LinearLayout) findViewById(R.id.linear_zihao);
        linear_jiucuo = (LinearLayout) findViewById(R.id.linear_jiucuo);
        image_xunhuan_model = (ImageView) findViewById(R.id.image_xunhuan_model);
        image_language_change = (ImageView) findViewById(R.id.image_language_change);
        linear_xunhuan = (LinearLayout) findViewById(R.id.linear_xunhuan);
        linear_change_yingwen = (LinearLayout) findViewById(R.id.linear_change_yingwen);
        image_book_chapter = (ImageView) findViewById(R.id.image_book_chapter);
        image_book_read = (ImageView) findViewById(R.id.image_book_read);
        viewpager_content = (ViewPager) findViewById(R.id.viewpager_content);
        linear_accessibility = (LinearLayout) findViewById(R.id.linear_accessibility);
        image_more = (ImageView) findViewById(R.id.image_more);
        linear_more = (LinearLayout) findViewById(R.id.linear_more);
        text_more = (TextView) findViewById(R.id.text_more);
        linear_gendu = (LinearLayout) findViewById(R.id.linear_gendu);
        linear_dingshi = (LinearLayout) findViewById(R.id.linear_dingshi);
        image_dingshi = (ImageView) findViewById(R.id.image_dingshi);
        image_tishi_book = (ImageView) findViewById(R.id.image_tishi_book);
        book_header_share = (ImageView) findViewById(R.id.book_header_share);
        text_dingshi = (TextView) findViewById(R.id.text_dingshi);
        w_back = (ImageView) findViewById(R.id.w_back);
        w_play = (ImageView) findViewById(R.id.w_play);
        w_previer = (ImageView) findViewById(R.id.w_previer);
        w_next = (ImageView) findViewById(R.id.w_next);
        w_total_time = (TextView) findViewById(R.id.w_total_time);
        w_current_time = (TextView) findViewById(R.id.w_current_time);
        w_seek = (SeekBar) findViewById(R.id.w_seek);
        // The extra settings panel starts hidden; the linear_more click handler toggles it.
        linear_accessibility.setVisibility(View.GONE);
    }

    private void initData() {
        // Registers this screen for play-state callbacks and seek ticks from the singleton player.
        // Both registrations must be undone in onDestroy, otherwise the manager keeps calling a
        // destroyed activity.
        BookAudioPlayManager.getInstance().addBookAudioControll(this);
        BookAudioPlayManager.getInstance().addPlaySeekListener(this);
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A dim-screen wake lock keeps the screen from turning fully off while the player is open.
        // It is acquired here and released only in onDestroy.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
        Intent intent = getIntent();
        if (intent != null) {
            bookPlayerParam = (BookPlayParam) intent.getSerializableExtra("BookPlayParam");
            isCacheDatabase = intent.getBooleanExtra("isCacheDatabase", true);
            // With the cached database, the chapter plays at once. Otherwise a loading view is
            // shown and getChaptertData fetches the book's chapters, and
            // BookChapterAsyncHttpResponse stores them and then calls initDataPlay.
            if (isCacheDatabase) {
                initDataPlay(bookPlayerParam);
            } else {
                //从数据库获取章节内容，刷新，再播放
                if (!isCacheDatabase && bookPlayerParam != null) {
                    showLoading();
                    AudioBookRequest audioBookRequest = new AudioBookRequest(baseContext);
                    audioBookRequest.getChaptertData(bookPlayerParam.getTushu_id() + "", new BookChapterAsyncHttpResponse());
                }
            }
        }

        handler = new Handler();
        // Slides the top banner from its own position up by its full height (0 to -1 of its own
        // size). Together with fillAfter, it leaves the banner out of view.
        mHideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1f);// RELATIVE_TO_SELF 1.f 自身

        // Slides the banner down from -1 of its own height to its resting place, the reverse of
        // the hide animation.
        mShowAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1.f, TranslateAnimation.RELATIVE_TO_SELF, 0);// RELATIVE_TO_SELF 0.f 自身

        mShowAnimation.setDuration(700);
        mShowAnimation.setFillAfter(true);
        mShowAnimation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // When the slide-in ends, the banner stays visible for 3000 ms before the hide
            // animation starts. The whole cycle takes 700 + 3000 + 700 ms.
            public void onAnimationEnd(Animation animation) {

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        view_top_animation.startAnimation(mHideAnimation);

                    }
                }, 3000);

            }
        });
        mHideAnimation.setDuration(700);
        mHideAnimation.setFillAfter(true);
        mHideAnimation.setAnimationListener(new AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Once the banner has slid out it is set to GONE, so it takes no layout space
                // until showNotify makes it visible again.
                view_top_animation.setVisibility(View.GONE);
            }
        });
        //定时播放
        current_dingshi = BookAudioPlayManager.getInstance().getTiming_model();
        Log.e("dingshi", "dingshi_model is " + current_dingshi);
        // Picks the day icon for the manager's current timer value. If no entry in dingshi_values
        // matches, the icon from the layout stays in place.
        for (int i = 0; i < dingshi_values.length; i++) {
            int dingshi_value = dingshi_values[i];
            if (current_dingshi == dingshi_value) {
                image_dingshi.setImageResource(dingshi_resource[i]);
                break;
            }
        }


        //播放模式
        int model = BookAudioPlayManager.getInstance().getPlay_model();
        // Any play model other than PLAY_MODLE_ALL or PLAY_MODLE_DANQU leaves the icon and text from
        // the layout unchanged.
        switch (model) {
            case BookAudioPlayManager.PLAY_MODLE_ALL:
                //设置当前为列表循环
                image_xunhuan_model.setImageResource(R.mipmap.bofang_quanbuxunhuan);
                text_xunhuan_model.setText("全部循环");
                break;
            case BookAudioPlayManager.PLAY_MODLE_DANQU:
                //设置当前为单曲循环
                image_xunhuan_model.setImageResource(R.mipmap.bofang_danquxunhuan);
                text_xunhuan_model.setText("单曲循环");
                break;
        }


        //通知栏广播


        initButtonReceiver();

        //分享
        book_header_share.setOnClickListener(this);
        // Asks the server how many share rewards are left, so the hint image and shareRewardNum
        // are set before the user can share.
        getRewardTimes();

    }

    /**
     * Shows the share-result dialog. A reward above 0 shows the amount with the reward header
     * image. Exactly 0 shows the daily-limit message with the completed image. A negative value
     * leaves the text empty and the image from the layout.
     */
    private void showReward(double reward) {
        View view = LayoutInflater.from(baseContext).inflate(R.layout.dialog_share_reward, null);
        final Dialog dialog = new Dialog(baseContext, R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        ImageView image_share_top_bg = (ImageView) view.findViewById(R.id.image_share_top_bg);
        TextView text_reward = (TextView) view.findViewById(R.id.text_reward);
        TextView text_close = (TextView) view.findViewById(R.id.text_close);
        text_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        String reward_str = "";
        if (reward > 0) {
            // Html.fromHtml renders the line break and the coloured font span, so the amount
            // appears in orange on a second line. For example, a reward of 2.0 shows "2.0精华卡" in
            // that colour.
            reward_str = "恭喜您获得<br />系统赠送您的<font color='#FF6A22'>" + reward + "精华卡</font>";
            image_share_top_bg.setImageResource(R.mipmap.icon_share_top);
        } else if (reward == 0) {
            reward_str = "今日分享奖励已达上限<br />每天24点重置分享奖励";
            image_share_top_bg.setImageResource(R.mipmap.icon_share_top_complete);
        }
        text_reward.setText(Html.fromHtml(reward_str));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixes the dialog at 270 by 360 dp, converted to pixels for the device density.
        lp.width = UIUtils.dip2px(270, baseContext);
        lp.height = UIUtils.dip2px(360, baseContext);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Claims the reward after a successful share by a logged-in user, then refreshes the remaining
     * count and shows the reward dialog.
     */
    private void getShareReward() {
        RewardSystemRequest rewardSystemRequest = new RewardSystemRequest(baseContext);
        rewardSystemRequest.getShareReward(new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                // A null or empty body is ignored without any message, and a malformed body is
                // only logged through the catch below.
                if (data != null && !TextUtils.isEmpty(data.toString())) {

                    try {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        JSONObject head = jsonObject.getJSONObject("header");
                        int code = head.optInt("code");
                        String msg = head.optString("msg");
                        // Header code 0 means success; any other code shows the server's message
                        // when one is given.
                        if (code == 0) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            // The server's remaining count replaces shareRewardNum, so the next
                            // share reports the updated number.
                            shareRewardNum = dataJson.optInt("num");
                            float reward = (float) dataJson.optDouble("reward");
                            if (shareRewardNum > 0) {
                                image_tishi_book.setVisibility(View.VISIBLE);
                            } else {
                                image_tishi_book.setVisibility(View.GONE);
                            }
                            // The reward is passed as a float widened to double. A reward of 0
                            // from the server therefore shows the daily-limit message.
                            showReward(reward);

                        } else {
                            if (!TextUtils.isEmpty(msg)) {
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

    //获取分享奖励的次数
    private void getRewardTimes() {
        RewardSystemRequest rewardSystemRequest = new RewardSystemRequest(baseContext);
        rewardSystemRequest.getShareRewardTimes(new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                if (data != null && !TextUtils.isEmpty(data.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        JSONObject head = jsonObject.getJSONObject("header");
                        int code = head.optInt("code");
                        String msg = head.optString("msg");
                        // On success the hint image tracks the count: visible while rewards remain
                        // (num > 0), hidden at 0.
                        if (code == 0) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            shareRewardNum = dataJson.optInt("num");
                            if (shareRewardNum > 0) {
                                image_tishi_book.setVisibility(View.VISIBLE);
                            } else {
                                image_tishi_book.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-zero code resets the count to -1 only when a message is
                            // present. An error with an empty message leaves the previous value
                            // unchanged.
                            if (!TextUtils.isEmpty(msg)) {
                                showToast(msg);
                                shareRewardNum = -1;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        shareRewardNum = -1;
                    }
                }
                Log.e("test", "getShareRewardTimes data is " + data);
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                shareRewardNum = -1;
            }
        });
    }

    /**
     * Does nothing for a null parameter or a book id of -1. Otherwise it loads the book record,
     * fetches the cover bitmap from the memory cache if a cover URL exists, and starts playback
     * through setMedia with autoplay on.
     */
    private void initDataPlay(BookPlayParam bookPlayerParam) {
        if (bookPlayerParam != null && bookPlayerParam.getTushu_id() != -1) {
            bookInfoBean = new BookInfoDao().queryBoookByTushuId(bookPlayerParam.getTushu_id());
            if (!TextUtils.isEmpty(bookPlayerParam.getCoverUrl())) {
                bitmap = new ImageLoad().getBitmapFromMemaryCache(bookPlayerParam.getCoverUrl());
            }
            Log.e("test", "setMedia action  in 643");
            setMedia(bookPlayerParam, true);
        }
    }

    private void addListener() {

        w_back.setOnClickListener(this);
        w_play.setOnClickListener(this);
        w_previer.setOnClickListener(this);
        w_next.setOnClickListener(this);
        w_seek.setOnSeekBarChangeListener(new MSeekbar());

        linear_gendu.setOnClickListener(this);
        linear_more.setOnClickListener(this);
        linear_change_yingwen.setOnClickListener(this);
        linear_xunhuan.setOnClickListener(this);
        linear_jiucuo.setOnClickListener(this);
        linear_zihao.setOnClickListener(this);
        linear_day_model.setOnClickListener(this);
        // Advances the sleep timer to the next entry of dingshi_values and wraps from the last
        // entry back to cancel. For example, the ten-minute entry at index 2 moves to index 3,
        // stores 900000 in the manager and shows "十五分钟后停播". The click is ignored while the timer
        // value is 0 or before the reader fragment exists.
        linear_dingshi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current_dingshi == 0 || bookLrcFragment == null) {
                    return;
                }
                int resource_vale = 0;
                String notice_content = "";
                for (int i = 0; i < dingshi_values.length; i++) {
                    int dingshi_value = dingshi_values[i];
                    if (current_dingshi == dingshi_value) {
                        // The last index is 7 (length 8 minus 1). Any smaller index steps forward,
                        // and index 7 wraps to index 0, the cancel entry with value -1.
                        if (i < dingshi_resource.length - 1) {
                            if (bookLrcFragment.isNightModel()) {
                                resource_vale = dingshi_resource_eve[i + 1];
                            } else {
                                resource_vale = dingshi_resource[i + 1];
                            }
                            current_dingshi = dingshi_values[i + 1];
                            notice_content = dingshi_notice_contents[i + 1];
                        } else {
                            if (bookLrcFragment.isNightModel()) {
                                resource_vale = dingshi_resource_eve[0];
                            } else {
                                resource_vale = dingshi_resource[0];
                            }
                            current_dingshi = dingshi_values[0];
                            notice_content = dingshi_notice_contents[0];
                        }
                        BookAudioPlayManager.getInstance().setTiming_model(current_dingshi);
                        break;
                    }
                }
                // If the current value matched no entry, resource_vale stays 0 and notice_content
                // stays empty, so showNoticeDialog shows nothing.
                image_dingshi.setImageResource(resource_vale);
                showNoticeDialog(notice_content);
            }
        });
    }

    /**
     * Makes the top banner visible and starts the slide-in. The listeners set in initData then
     * hide it again after a three-second pause.
     */
    public void showNotify() {
        view_top_animation.setVisibility(View.VISIBLE);
        view_top_animation.startAnimation(mShowAnimation);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // start_order_list brings back the chapter the user chose (RESULT_OK). Request code 400
        // belongs to the catalog fragment and is passed on to it with the pay screen's own code.
        if (RESULT_OK == resultCode || requestCode == 400) {
            if (requestCode == start_order_list) {
                if (data != null) {
                    BookPlayParam bookPlayParamTemp = (BookPlayParam) data.getSerializableExtra("BookPlayParam");
                    if (bookPlayParamTemp != null) {
                        // setMedia already stores the new parameter in bookPlayerParam. The
                        // assignment after it keeps the field in step even when initDataPlay skips
                        // a parameter whose book id is -1.
                        initDataPlay(bookPlayParamTemp);
                        bookPlayerParam = bookPlayParamTemp;
                    }
                }
            } else if (requestCode == 400) {
                catalogFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Always passes the result to the base class, including the cases handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acquired in initData and released in onDestroy; see the wake-lock notes there.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Receiver for download progress of the chapter being waited on. At most one is registered at
     * a time, since setMedia unregisters the old one before it registers a new one.
     */
    private DownloadReceiver downloadReceiver;

    /**
     * Returns true only when the chapter is playable from local storage. That requires a non-empty
     * local path to an existing file, non-empty lrc and audio time, and an existing file at the
     * same path with ".en5" removed. On true, it prepares the manager, sets up or updates the
     * pager and the seek bar, and starts playback if the isPlay argument is set. On false, it
     * stops playback and may start a download. The isPlay parameter shadows the field of the same
     * name.
     */
    private boolean setMedia(BookPlayParam bookPlayParam, boolean isPlay) {
        boolean returnValue = false;
        if (bookPlayParam != null) {
            // A non-null parameter becomes the current chapter; the rest of the method and the
            // download receiver read bookPlayerParam.
            this.bookPlayerParam = bookPlayParam;
        }
        Log.e("test", "title is " + bookPlayerParam.getSub_title());

        if (!TextUtils.isEmpty(bookPlayParam.getLocalpath())) {
            File sourceFile = new File(bookPlayParam.getLocalpath());
            returnValue = sourceFile.exists();

            if (returnValue && !TextUtils.isEmpty(bookPlayParam.getLrc()) && !TextUtils.isEmpty(bookPlayParam.getAudio_time())) {
                //MP3本地文件
                File mp3File = new File(bookPlayParam.getLocalpath().replace(".en5", ""));
                returnValue = mp3File.exists();
                if (returnValue) {
                    // The manager must be prepared before getDuration and getCurrentPlayPosition
                    // are read below, since the seek bar range comes from the chapter just
                    // prepared.
                    BookAudioPlayManager.getInstance().prepareAudioBook(bookPlayParam, baseContext);
                    w_total_time.setText(bookPlayParam.getAudio_time());
                    w_current_time.setText("00:00");
                    // The fragments and pager are built only on the first playable chapter. Later
                    // chapters only hand the new parameter to the existing reader fragment, so the
                    // catalog keeps its state.
                    if (bookReadAdapter == null) {
                        bookLrcFragment = new BookLrcFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("BookPlayParam", bookPlayParam);
                        bookLrcFragment.setArguments(bundle);

                        Bundle bundle_catalog = new Bundle();
                        bundle_catalog.putInt("book_id", bookPlayParam.getTushu_id());
                        // The catalog fragment receives the book id and a paid flag.
                        // setRequestAd(true) is applied before it is attached to the pager.
                        bundle_catalog.putBoolean("isPay", true);
                        catalogFragment = new CatalogFragment();
                        catalogFragment.setRequestAd(true);
                        catalogFragment.setArguments(bundle_catalog);
                        fragmentArrayList = new ArrayList<>();
                        // Page order matters: the catalog is page 0 and the reader is page 1,
                        // matching the positions checked in onPageSelected and the
                        // setCurrentItem(1) call below.
                        fragmentArrayList.add(catalogFragment);
                        fragmentArrayList.add(bookLrcFragment);
                        bookReadAdapter = new BookReadAdapter(getSupportFragmentManager(), fragmentArrayList);
                        viewpager_content.setAdapter(bookReadAdapter);
                        viewpager_content.setOnPageChangeListener(new OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                if (position == 0) {
                                    //章节列表
                                    image_book_chapter.setImageResource(R.mipmap.icon_tab_list_select);
                                    image_book_read.setImageResource(R.mipmap.icon_play_tab);
                                    image_circle_chapter.setImageResource(R.mipmap.icon_circle_select);
                                    image_circle_read.setImageResource(R.mipmap.icon_circle);
                                } else if (position == 1) {
                                    //阅读列表
                                    image_circle_read.setImageResource(R.mipmap.icon_circle_select);
                                    image_circle_chapter.setImageResource(R.mipmap.icon_circle);
                                    image_book_chapter.setImageResource(R.mipmap.icon_tab_list);
                                    image_book_read.setImageResource(R.mipmap.icon_play_tab_select);
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        // Opens on the reader page. The tab and dot icons are set by the listener,
                        // which was attached before this call.
                        viewpager_content.setCurrentItem(1);

                    } else {
                        //更新
                        bookLrcFragment.setBookPlayParam(bookPlayParam);
                    }
                    w_play.setEnabled(true);

                    // The seek bar uses the manager's duration as its maximum, so noticePlaySeek
                    // can pass play times straight to setProgress.
                    w_seek.setMax(BookAudioPlayManager.getInstance().getDuration());
                    // A position equal to the duration means the chapter had played to its end, so
                    // the bar restarts at 0 instead of showing a full bar.
                    if (BookAudioPlayManager.getInstance().getDuration() == BookAudioPlayManager.getInstance().getCurrentPlayPosition()) {
                        w_seek.setProgress(0);
                    } else {
                        w_seek.setProgress(BookAudioPlayManager.getInstance().getCurrentPlayPosition());
                    }
                    if (isPlay) {
                        BookAudioPlayManager.getInstance().start();
                    }
                }
            }
        }
        // The failure path stops whatever is playing. It then needs a remote audio URL, a chapter
        // row and a book row before it can build the DownloadData for this chapter. If any of them
        // is missing, the screen stays stopped with no message.
        if (!returnValue) {
            BookAudioPlayManager.getInstance().stop();
            if (!TextUtils.isEmpty(bookPlayerParam.getAudio_url())) {
                BookChapterDao bookChapterDao = new BookChapterDao();
                BookChaptersBean chaptersBean = bookChapterDao.getChapter(bookPlayerParam.getTushu_id(), bookPlayerParam.getAuto_id());
                if (chaptersBean != null) {
                    BookInfoDao bookInfoDao = new BookInfoDao();
                    BookInfoBean infoBean = bookInfoDao.queryBoookByTushuId(chaptersBean.getTushu_id());
                    if (infoBean != null) {
                        DownloadData downloadData = new DownloadData(infoBean, chaptersBean); //相应的下载类
                        if (downloadData != null) {
                            showLoading();
                            // A new receiver replaces the previous one on every failed call. It
                            // unregisters itself after it sees state 3 for the chapter it is
                            // waiting on, or when the screen is destroyed.
                            if (downloadReceiver != null) {
                                SystemUtil.getLocalBroadCastManager().unregisterReceiver(downloadReceiver);
                            }
                            downloadReceiver = new DownloadReceiver();
                            IntentFilter intentFilter = new IntentFilter("com.dalsaza.download");
                            SystemUtil.getLocalBroadCastManager().registerReceiver(downloadReceiver, intentFilter);
                            // Queues the chapter in DownloadService's static list, then starts the
                            // service with the init action. The receiver registered above listens
                            // for its progress broadcasts.
                            DownloadService.initThreads.add(downloadData);
                            Intent intent = new Intent(baseContext, DownloadService.class);
                            intent.setAction("action_init_download_list");
                            baseContext.startService(intent);
                        }
                    }
                }
            }
        }
        return returnValue;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.w_back:
                finish();
                break;
            case R.id.linear_more:
                // The panel, font, translation, loop and read-along buttons all need the reader
                // fragment, which exists only after the first playable chapter, so they do nothing
                // before then.
                if (bookLrcFragment == null) break;
                // Toggles the extra settings panel and picks the more-button icon for the current
                // theme. The selected icon is used while the panel is open.
                if (linear_accessibility.getVisibility() == View.GONE) {
                    //显示更多
                    linear_accessibility.setVisibility(View.VISIBLE);
                    text_more.setTextColor(getResources().getColor(R.color.text1));
                    if (bookLrcFragment.isNightModel()) {
                        image_more.setImageResource(R.mipmap.icon_more_select_eve);
                    } else {
                        image_more.setImageResource(R.mipmap.icon_more_select);
                    }
                } else {
                    linear_accessibility.setVisibility(View.GONE);
                    text_more.setTextColor(getResources().getColor(R.color.black_drak_new));

                    image_more.setImageResource(R.mipmap.icon_more);
                    if (bookLrcFragment.isNightModel()) {
                        image_more.setImageResource(R.mipmap.icon_more_eve);
                    } else {
                        image_more.setImageResource(R.mipmap.icon_more);
                    }
                }
                break;
            case R.id.book_header_share:
                //分享
                if (bookInfoBean != null) {
                    // Shares the book's title, cover and description, and passes shareRewardNum so
                    // the share sheet can reflect remaining rewards. The book's auto id is parsed
                    // with Integer.valueOf.
                    ShareUtils.showShare(baseContext, bookInfoBean.getTitle(), bookInfoBean.getTushu_cover(), bookInfoBean.getTushu_desc(), shareRewardNum, Integer.valueOf(bookInfoBean.getAuto_id()), new CustomShareListener(this));
                }
                MobclickAgent.onEvent(baseContext, "book_share_onclick");
                break;
            case R.id.linear_day_model:
                setNightModel();
                break;
            case R.id.linear_gendu:
                //跟读内容
                if (bookLrcFragment == null) break;
                // Read-along is offered only when the reader reports the lyric format. It opens
                // OralEvaluationActivity with the current chapter and pauses playback, so the two
                // screens don't play at the same time.
                if (bookPlayerParam != null && bookLrcFragment.isLrcForm()) {
                    Intent intent = new Intent(baseContext, OralEvaluationActivity.class);
                    intent.putExtra("BookPlayParam", bookPlayerParam);
                    startActivity(intent);
                    //暂停
                    if (BookAudioPlayManager.getInstance().isPlaying()) {
                        BookAudioPlayManager.getInstance().pause();
                    }
                } else {
                    showToast("当前格式不支持！");
                }
                break;
            case R.id.linear_zihao:
                if (bookLrcFragment == null) break;
                // Cycles the text size 11 → 13 → 16 → 11 and shows the icon for the new size. For
                // example, at 13 the large icon appears and the size becomes 16. Any size outside
                // these three is left unchanged.
                switch (bookLrcFragment.getCurrentTextSize()) {
                    case 11:
                        if (bookLrcFragment.isNightModel()) {
                            image_zihao.setImageResource(R.mipmap.icon_font_middle_eve);
                        } else {
                            image_zihao.setImageResource(R.mipmap.icon_font_middle);
                        }
                        bookLrcFragment.setTextSize(13);
                        break;
                    case 13:
                        if (bookLrcFragment.isNightModel()) {
                            image_zihao.setImageResource(R.mipmap.icon_font_large_eve);
                        } else {
                            image_zihao.setImageResource(R.mipmap.icon_font_large);
                        }
                        bookLrcFragment.setTextSize(16);
                        break;
                    case 16:
                        if (bookLrcFragment.isNightModel()) {
                            image_zihao.setImageResource(R.mipmap.icon_font_small_eve);
                        } else {
                            image_zihao.setImageResource(R.mipmap.icon_font_small);
                        }
                        bookLrcFragment.setTextSize(11);
                        break;
                }

                break;
            case R.id.linear_change_yingwen:
                if (bookLrcFragment == null) break;
                //翻译
                int languageModel = bookLrcFragment.getCurrentLanguageModel();
                switch (languageModel) {
                    case 0:
                        bookLrcFragment.setLanguageModel(1);
                        if (bookLrcFragment.isNightModel()) {
                            image_language_change.setImageResource(R.mipmap.icon_fanyi_zhongwen_eve);
                        } else {
                            image_language_change.setImageResource(R.mipmap.icon_fanyi_zhongwen);
                        }
                        break;
                    case 1:
                        bookLrcFragment.setLanguageModel(2);
                        if (bookLrcFragment.isNightModel()) {
                            image_language_change.setImageResource(R.mipmap.icon_fanyi_yingwen_eve);
                        } else {
                            image_language_change.setImageResource(R.mipmap.icon_fanyi_yingwen);
                        }
                        break;
                    case 2:
                        bookLrcFragment.setLanguageModel(0);
                        if (bookLrcFragment.isNightModel()) {
                            image_language_change.setImageResource(R.mipmap.icon_fanyi_default_eve);
                        } else {
                            image_language_change.setImageResource(R.mipmap.icon_fanyi_default);
                        }
                        break;
                }
                break;
            case R.id.linear_jiucuo:
                feedBackDialog();
                break;
            case R.id.linear_xunhuan:
                if (bookLrcFragment == null) break;
                //播放模式
                int model = BookAudioPlayManager.getInstance().changePlayModel();
                switch (model) {
                    case BookAudioPlayManager.PLAY_MODLE_ALL:
                        //设置当前为列表循环
                        if (bookLrcFragment.isNightModel()) {
                            image_xunhuan_model.setImageResource(R.mipmap.bofang_quanbuxunhuan_eve);
                        } else {
                            image_xunhuan_model.setImageResource(R.mipmap.bofang_quanbuxunhuan);
                        }
                        text_xunhuan_model.setText("全部循环");
                        break;
                    case BookAudioPlayManager.PLAY_MODLE_DANQU:
                        //设置当前为单曲循环
                        if (bookLrcFragment.isNightModel()) {
                            image_xunhuan_model.setImageResource(R.mipmap.bofang_danquxunhuan_eve);
                        } else {
                            image_xunhuan_model.setImageResource(R.mipmap.bofang_danquxunhuan);
                        }
                        text_xunhuan_model.setText("单曲循环");
                        break;
                }
                break;
            case R.id.w_play:
                // The play button asks the manager for its real state rather than reading isPlay.
                // The manager then calls start() or pause() on this screen to update the icon.
                if (!BookAudioPlayManager.getInstance().isPlaying()) {
                    BookAudioPlayManager.getInstance().start();
                } else {
                    BookAudioPlayManager.getInstance().pause();
                }
                break;
            case R.id.w_previer:
                BookAudioPlayManager.getInstance().previer();
                break;
            case R.id.w_next:
                // Moving to the next chapter needs the book record. The manager answers through
                // next(BookPlayParam), which loads that chapter.
                if (bookInfoBean != null) {
                    BookAudioPlayManager.getInstance().next();
                }
                break;
        }

    }

    /**
     * Shows a short toast-like dialog 160 dp wide and closes it after 2000 ms through a callback
     * posted on its own view. Empty text shows nothing.
     */
    private void showNoticeDialog(String noticeContent) {
        if (!TextUtils.isEmpty(noticeContent)) {
            final Dialog dialog = new Dialog(baseContext, R.style.MyDialogStyle);
            View view = LayoutInflater.from(baseContext).inflate(R.layout.dialog_notice, null);
            TextView text_notice_content = (TextView) view.findViewById(R.id.text_notice_content);
            text_notice_content.setText(noticeContent);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = UIUtils.dip2px(160, baseContext);
            window.setAttributes(wl);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 2000);
        }
    }

    private void feedBackDialog() {
        final Dialog dialog = new Dialog(baseContext, R.style.MyDialogStyle);
        View view = LayoutInflater.from(baseContext).inflate(R.layout.dialog_feed_back, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_account);
        final EditText edit_feed_content = (EditText) view.findViewById(R.id.edit_feed_content);
        Button btnCommit = (Button) view.findViewById(R.id.btnCommit);
        btnCommit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact field must hold something other than spaces. The feedback text is
                // checked without trimming, so text made only of spaces passes.
                if (editText.getText().toString().trim().length() == 0) {
                    showToast("请输入联系方式");
                    return;
                }
                if (edit_feed_content.getText().toString().length() == 0) {
                    showToast("请输入反馈内容");
                    return;
                }

                // Hides the soft keyboard before closing the dialog, using the token of the window
                // that has focus.
                InputMethodManager imm = (InputMethodManager) baseContext.getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                dialog.dismiss();
                showLoading();
                SystemRequest systemRequest = new SystemRequest(baseContext);
                // Sends the feedback text and the contact to the server. The loading view is
                // dismissed on both success and failure, and a code of 0 in the header means the
                // feedback was accepted.
                systemRequest.feedBack(edit_feed_content.getText().toString(), editText.getText().toString(), new AsyncHttpResponseClazz() {
                    @Override
                    public void onSuccess(List<String> cookies, Object responseStr) {
                        dismissLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(responseStr.toString());
                            JSONObject json_head = jsonObject.getJSONObject("header");
                            int code = json_head.optInt("code");
                            String msg = json_head.optString("msg");
                            if (code == 0) {
                                showToast("反馈成功");
                            } else {
                                if (!TextUtils.isEmpty(msg)) {
                                    showToast(msg);
                                } else {
                                    showToast("反馈失败");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailer(List<String> cookies, String errorMsg) {
                        dismissLoading();
                        showToast("反馈失败");
                    }
                });
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The dialog is the screen width minus 80 dp, leaving 40 dp on each side.
        wl.width = UIUtils.getScreenWidth(baseContext) - UIUtils.dip2px(80, baseContext);
        window.setAttributes(wl);
    }

    private TranslateAnimation mShowAnimation;

    private TranslateAnimation mHideAnimation;

    /**
     * Callback from the manager when playback starts. It records the state and shows the pause
     * icon in the current theme; the reader fragment must already exist.
     */
    @Override
    public void start() {
        isPlay = true;
        if (bookLrcFragment.isNightModel()) {
            w_play.setImageResource(R.mipmap.pause_eve);
        } else {
            w_play.setImageResource(R.mipmap.pause);
        }
    }

    /**
     * Callback from the manager when playback pauses. It shows the play icon in the current theme.
     */
    @Override
    public void pause() {
        isPlay = false;
        if (bookLrcFragment.isNightModel()) {
            w_play.setImageResource(R.mipmap.play_eve);
        } else {
            w_play.setImageResource(R.mipmap.play);
        }
    }

    /**
     * Callback from the manager after a request for the next chapter. A null parameter means there
     * is none, so only a toast is shown. Otherwise the chapter becomes current and is played
     * through setMedia.
     */
    @Override
    public void next(BookPlayParam bookPlayParamTemp) {
        if (bookPlayParamTemp == null) {
            showToast("当前为最后章节");
        } else {
            setTitle(bookPlayParamTemp.getSub_title());
            bookPlayerParam = bookPlayParamTemp;
            Log.e("test", "setMedia action  in 1311");
            setMedia(bookPlayParamTemp, true);
        }
    }

    /**
     * Same as next(BookPlayParam) but for the previous chapter: null means the first chapter is
     * already playing.
     */
    @Override
    public void previer(BookPlayParam bookPlayParamTemp) {
        if (bookPlayParamTemp == null) {
            showToast("当前为第一章节");
        } else {
            setTitle(bookPlayParamTemp.getSub_title());
            bookPlayerParam = bookPlayParamTemp;
            Log.e("test", "setMedia action  in 1326");
            setMedia(bookPlayParamTemp, true);
        }
    }

    /**
     * Callback from the manager when playback stops. Unlike start() and pause(), it tolerates a
     * missing reader fragment and then uses the day icons. The timer icon resets only when the
     * manager's timer value is -1, the cancel entry.
     */
    @Override
    public void stop() {
        isPlay = false;
        if (bookLrcFragment != null && bookLrcFragment.isNightModel()) {
            w_play.setImageResource(R.mipmap.play_eve);
            int dingshi_model = BookAudioPlayManager.getInstance().getTiming_model();
            if (dingshi_model == -1) {
                image_dingshi.setImageResource(R.mipmap.icon_dingshi_default_eve);
            }
        } else {
            w_play.setImageResource(R.mipmap.play);
            int dingshi_model = BookAudioPlayManager.getInstance().getTiming_model();
            if (dingshi_model == -1) {
                image_dingshi.setImageResource(R.mipmap.icon_dingshi_default);
            }
        }
    }

    /**
     * Under play model PLAY_MODLE_DANQU (single-chapter loop) playback goes on, so the icons are
     * left alone. In every other mode the play button and the timer icon go back to their idle
     * state.
     */
    @Override
    public void completion() {
        if (BookAudioPlayManager.getInstance().getPlay_model() != BookAudioPlayManager.PLAY_MODLE_DANQU) {
            isPlay = false;
            if (bookLrcFragment.isNightModel()) {
                w_play.setImageResource(R.mipmap.play_eve);
                image_dingshi.setImageResource(R.mipmap.icon_dingshi_default_eve);
            } else {
                w_play.setImageResource(R.mipmap.play);
                image_dingshi.setImageResource(R.mipmap.icon_dingshi_default);
            }
        }
    }

    /**
     * Seek tick from the manager. Ticks for any chapter other than the current one (a different
     * auto id) are ignored. A matching tick moves the reader's highlight, the seek bar and the
     * elapsed-time text to the same time value.
     */
    @Override
    public void noticePlaySeek(int auto_id, int time, double percent) {
        //接收 进度
        if (bookPlayerParam != null && bookPlayerParam.getAuto_id() == auto_id) {
            bookLrcFragment.receiveNoticePlaySeek(time);
            w_seek.setProgress(time);
            w_current_time.setText(StringUtil.formatTime(time));
        }
    }

    /**
     * Full stop: stops the manager and the reader, resets the play icon and seek bar, and removes
     * the notification if the manager was ever created.
     */
    private void playStop() {
        isPlay = false;
        BookAudioPlayManager.getInstance().stop();
        bookLrcFragment.stop();
        w_play.setImageResource(R.mipmap.play);
        w_seek.setProgress(0);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(notifyId);
        }
    }

    /**
     * Seek bar listener. While the thumb is dragged, the manager's periodic time notices are
     * paused so incoming ticks don't move the thumb.
     */
    class MSeekbar implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Saves every progress change to the manager, including changes made by
            // noticePlaySeek, because fromUser is not checked.
            BookAudioPlayManager.getInstance().savePlaySeek(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            BookAudioPlayManager.getInstance().cancelTimeNotice();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release, the manager seeks to the chosen point and the elapsed-time text updates
            // at once. Ticks resume only if playback is running, so a paused player stays still.
            BookAudioPlayManager.getInstance().seekToPosition(w_seek.getProgress());
            w_current_time.setText(StringUtil.formatTime(w_seek.getProgress()));
            BookAudioPlayManager.getInstance().isPlaying();
            if (BookAudioPlayManager.getInstance().isPlaying()) {
                BookAudioPlayManager.getInstance().startTimeNotice();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Releases what initData and setMedia took: the wake lock, the notification button
        // receiver, the notification, the manager registrations and any pending download receiver.
        // Releasing them before super.onDestroy stops callbacks from reaching a destroyed screen.
        mWakeLock.release();
        isAction = false;
        if (bReceiver != null) {
            unregisterReceiver(bReceiver);
        }
        if (mNotificationManager != null) {
            mNotificationManager.cancel(notifyId);
        }
        BookAudioPlayManager.getInstance().removeControll(this);
        BookAudioPlayManager.getInstance().removePlaySeekListener(this);
        if (downloadReceiver != null) {
            SystemUtil.getLocalBroadCastManager().unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    /**
     * Builds the custom player notification with cover, title, chapter name and a play or pause
     * icon based on isPlay. The same notifyId is posted each time, so a new call replaces the
     * shown notification instead of adding one.
     */
    private void showNotifications() {


        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        }
        RemoteViews view_custom = new RemoteViews(getPackageName(), R.layout.notification_view_custom);

        if (bitmap != null) {
            view_custom.setImageViewBitmap(R.id.custom_song_icon, bitmap);
        } else {
            view_custom.setImageViewResource(R.id.custom_song_icon, R.mipmap.ic_launcher);
        }

        view_custom.setTextViewText(R.id.tv_custom_song_singer, bookPlayerParam.getTitle());
        view_custom.setTextViewText(R.id.tv_custom_song_name, bookPlayerParam.getSub_title());
        if (isPlay) {
            view_custom.setImageViewResource(R.id.btn_custom_play, R.mipmap.btn_notification_pause);
        } else {
            view_custom.setImageViewResource(R.id.btn_custom_play, R.mipmap.btn_notification_play);
        }
        Intent buttonIntent = new Intent(ACTION_BUTTON);
        /* 播放/暂停  按钮 */
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID);
        // The play button sends a broadcast with BUTTON_PALY_ID. FLAG_UPDATE_CURRENT with a fixed
        // request code reuses one PendingIntent and refreshes its extras on each build.
        PendingIntent intent_paly = PendingIntent.getBroadcast(this, 2, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view_custom.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);

        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContent(view_custom)
                .setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
                .setTicker("英语口语精华")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
        Notification notify = mBuilder.build();
        // Sets contentView on the built Notification as well as through setContent, so the custom
        // layout is attached to the object that is posted.
        notify.contentView = view_custom;
        mNotificationManager.notify(notifyId, notify);


    }

    /**
     * Wraps an empty activity intent with new-task and clear-top flags into a PendingIntent with
     * request code 1, using the given value as its flags.
     */
    private PendingIntent getDefalutIntent(int flags) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this, 1, intent, flags);
    }

    /**
     * 按钮点击事件对应的BroadcastReceiver
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to ACTION_BUTTON broadcasts carrying the play button id. A missing id
            // defaults to 0 and is ignored.
            if (intent.getAction().equals(ACTION_BUTTON)) {
                //通过传递过来的ID判断按钮
                int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
                if (BUTTON_PALY_ID == buttonId) {
                    // The choice rests on the isPlay field, which the manager's callbacks keep up
                    // to date.
                    boolean startPlaying = false;
                    if (!isPlay) {
                        startPlaying = true;
                    }
                    if (startPlaying) {
                        BookAudioPlayManager.getInstance().start();
                    } else {
                        pause();
                    }
                }
            }
        }
    }

    /* 设置按钮 */
    private void initButtonReceiver() {
        // Registered on the activity context, so the broadcast from the notification reaches this
        // screen only while it is alive. onDestroy unregisters it.
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BUTTON);
        registerReceiver(bReceiver, intentFilter);
    }

    @Override
    public void finish() {
        // Clears the shared static score map whenever the screen is finished, before the base
        // class closes it.
        score_list.clear();
        super.finish();
    }

    /**
     * Flips the reader between day and night and then redraws every themed control from the
     * current state. The timer icon comes from the manager's timer value, the font and translation
     * icons from the reader, and the play icon from whether the manager is playing. Both fragments
     * must exist, because the theme is pushed to the catalog too.
     */
    private void setNightModel() {
        if (bookLrcFragment.isNightModel()) {

            //日间模式
            bookLrcFragment.setNightModel(false);
            catalogFragment.setNightModel(false);
            relayout_root.setBackgroundResource(R.color.white);
            // Finds the day icon whose index matches the manager's timer value. If none matches,
            // the timer icon is left as it was.
            for (int i = 0; i < dingshi_values.length; i++) {
                if (BookAudioPlayManager.getInstance().getTiming_model() == dingshi_values[i]) {
                    image_dingshi.setImageResource(dingshi_resource[i]);
                    break;
                }
            }
            switch (bookLrcFragment.getCurrentTextSize()) {
                case 11:
                    image_zihao.setImageResource(R.mipmap.icon_font_small);
                    break;
                case 13:
                    image_zihao.setImageResource(R.mipmap.icon_font_middle);
                    break;
                case 16:
                    image_zihao.setImageResource(R.mipmap.icon_font_large);
                    break;
            }
            image_day_model.setImageResource(R.mipmap.icon_daymodel);

            image_more.setImageResource(R.mipmap.icon_more);
            int languageModel = bookLrcFragment.getCurrentLanguageModel();
            switch (languageModel) {
                case 0:
                    image_language_change.setImageResource(R.mipmap.icon_fanyi_default);
                    break;
                case 1:
                    image_language_change.setImageResource(R.mipmap.icon_fanyi_zhongwen);
                    break;
                case 2:
                    image_language_change.setImageResource(R.mipmap.icon_fanyi_yingwen);
                    break;
            }

            image_jiucuo.setImageResource(R.mipmap.icon_jiucuo);
            image_gendu.setImageResource(R.mipmap.icon_book_dafen);
            if (BookAudioPlayManager.getInstance().isPlaying()) {
                w_play.setImageResource(R.mipmap.pause);
            } else {
                w_play.setImageResource(R.mipmap.play);
            }
            w_previer.setImageResource(R.mipmap.previer);
            w_next.setImageResource(R.mipmap.next);
            w_back.setImageResource(R.mipmap.back);
            text_zihao.setTextColor(getResources().getColor(R.color.black));
            text_day_model.setTextColor(getResources().getColor(R.color.black));
            text_wenzi_change.setTextColor(getResources().getColor(R.color.black));
            text_jiucuo.setTextColor(getResources().getColor(R.color.black));
            text_xunhuan_model.setTextColor(getResources().getColor(R.color.black));
            text_dingshi.setTextColor(getResources().getColor(R.color.black));
            text_more.setTextColor(getResources().getColor(R.color.black));
            text_gendu.setTextColor(getResources().getColor(R.color.black));
            book_header_share.setImageResource(R.mipmap.btn_share_bg);
        } else {
            //夜间模式
            bookLrcFragment.setNightModel(true);
            catalogFragment.setNightModel(true);
            relayout_root.setBackgroundResource(R.color.black);
            // Same lookup as the day branch, but using the night icon array.
            for (int i = 0; i < dingshi_values.length; i++) {
                if (BookAudioPlayManager.getInstance().getTiming_model() == dingshi_values[i]) {
                    image_dingshi.setImageResource(dingshi_resource_eve[i]);
                    break;
                }
            }
            switch (bookLrcFragment.getCurrentTextSize()) {
                case 11:
                    image_zihao.setImageResource(R.mipmap.icon_font_small_eve);
                    break;
                case 13:
                    image_zihao.setImageResource(R.mipmap.icon_font_middle_eve);
                    break;
                case 16:
                    image_zihao.setImageResource(R.mipmap.icon_font_large_eve);
                    break;
            }
            image_day_model.setImageResource(R.mipmap.icon_daymodel_eve);
            int languageModel = bookLrcFragment.getCurrentLanguageModel();
            switch (languageModel) {
                case 0:
                    image_language_change.setImageResource(R.mipmap.icon_fanyi_default_eve);
                    break;
                case 1:
                    image_language_change.setImageResource(R.mipmap.icon_fanyi_zhongwen_eve);
                    break;
                case 2:
                    image_language_change.setImageResource(R.mipmap.icon_fanyi_yingwen_eve);
                    break;
            }
            image_more.setImageResource(R.mipmap.icon_more_eve);
            image_jiucuo.setImageResource(R.mipmap.icon_jiucuo_eve);
            image_gendu.setImageResource(R.mipmap.icon_book_dafen_eve);
            w_back.setImageResource(R.mipmap.icon_back_while);
            text_zihao.setTextColor(Color.parseColor("#bcbcbc"));
            text_day_model.setTextColor(Color.parseColor("#bcbcbc"));
            text_wenzi_change.setTextColor(Color.parseColor("#bcbcbc"));
            text_jiucuo.setTextColor(Color.parseColor("#bcbcbc"));
            text_xunhuan_model.setTextColor(Color.parseColor("#bcbcbc"));
            text_dingshi.setTextColor(Color.parseColor("#bcbcbc"));
            text_more.setTextColor(Color.parseColor("#bcbcbc"));
            text_gendu.setTextColor(Color.parseColor("#bcbcbc"));
            if (BookAudioPlayManager.getInstance().isPlaying()) {
                w_play.setImageResource(R.mipmap.pause_eve);
            } else {
                w_play.setImageResource(R.mipmap.play_eve);
            }
            w_previer.setImageResource(R.mipmap.previer_eve);
            w_next.setImageResource(R.mipmap.next_eve);
            book_header_share.setImageResource(R.mipmap.btn_share_bg_white);
        }


        //播放模式
        int model = BookAudioPlayManager.getInstance().getPlay_model();
        switch (model) {
            case BookAudioPlayManager.PLAY_MODLE_ALL:
                //设置当前为列表循环
                if (bookLrcFragment.isNightModel()) {
                    image_xunhuan_model.setImageResource(R.mipmap.bofang_quanbuxunhuan_eve);
                } else {
                    image_xunhuan_model.setImageResource(R.mipmap.bofang_quanbuxunhuan);
                }
                text_xunhuan_model.setText("全部循环");
                break;
            case BookAudioPlayManager.PLAY_MODLE_DANQU:
                //设置当前为单曲循环
                if (bookLrcFragment.isNightModel()) {
                    image_xunhuan_model.setImageResource(R.mipmap.bofang_danquxunhuan_eve);
                } else {
                    image_xunhuan_model.setImageResource(R.mipmap.bofang_danquxunhuan);
                }
                text_xunhuan_model.setText("单曲循环");
                break;
        }
    }

    /**
     * Share callback that holds the activity through a WeakReference. Each callback acts only
     * while get() still returns a context.
     */
    private class CustomShareListener implements UMShareListener {
        private WeakReference<Context> mActivity;

        private CustomShareListener(Context activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A successful share is counted as an event. A logged-in user then claims the reward
            // from the server, while a guest gets showReward(0), which shows the daily-limit text.
            if (mActivity.get() != null) {
                MobclickAgent.onEvent(baseContext, "book_share_success");
                if (MyApplication.getLoginState()) {
                    getShareReward();
                } else {
                    showReward(0);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (mActivity.get() != null) {
                Toast.makeText(mActivity.get(), platform + " 分享失败!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (mActivity.get() != null) {
                Toast.makeText(mActivity.get(), platform + " 分享被取消!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Listens on the local broadcast manager for download updates and acts only on broadcasts
     * about the current book and chapter, matched by tushu id and auto id.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("com.dalsaza.download")) {
                BookChaptersBean downloadObject = (BookChaptersBean) intent.getSerializableExtra("data");
                if (bookPlayerParam != null && downloadObject != null) {
                    if (downloadObject.getTushu_id() == bookPlayerParam.getTushu_id() && downloadObject.getAuto_id() == bookPlayerParam.getAuto_id()) {
                        switch (downloadObject.getState()) {
                            case 1: //1 正在下载
                                // State 1 passes the download progress to the loading view as
                                // text.
                                updateLoadProgress(downloadObject.getProgress() + "");
                                break;
                            case 3: //3 下载完成
                                // State 3 closes the loading view, unregisters this receiver and
                                // retries setMedia with autoplay. The retry checks the downloaded
                                // files again and, if they are still missing, registers a new
                                // receiver.
                                dismissLoading();
                                SystemUtil.getLocalBroadCastManager().unregisterReceiver(this);
                                Log.e("test", "setMedia action  in 902");
                                setMedia(bookPlayerParam, true);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the chapter list fetched when the screen is opened without cached data. The response
     * is cast to BookBean.
     */
    class BookChapterAsyncHttpResponse implements AsyncHttpResponseClazz {
        @Override
        public void onSuccess(List<String> cookies, Object data) {
            if (data != null) {
                final BookBean bookBean = (BookBean) data;
                HeadBean header = bookBean.getHeader();
                // Header code 0 stores all returned book and chapter info through BookServer
                // before initDataPlay runs, so the DAO lookups in initDataPlay and setMedia can
                // find the rows. Any other code shows the server message.
                if (header.getCode() == 0) {
                    BookServer.getInstance().addAllBookInfo(bookBean);
                    initDataPlay(bookPlayerParam);
                } else {
                    showToast(header.getMsg());
                }
            }
            // The loading view is dismissed whether or not data arrived.
            dismissLoading();
        }

        @Override
        public void onFailer(List<String> cookies, String errorMsg) {
            // A network failure is only printed and the loading view closed, so nothing plays and
            // no message reaches the user.
            System.out.println("errorMsg------>" + errorMsg);
            dismissLoading();
        }
    }
}
