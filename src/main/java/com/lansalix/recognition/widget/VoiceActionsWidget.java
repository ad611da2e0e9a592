/*
 * A LinearLayout for a speaking-practice screen. It inflates a layout with play, replay and record
 * buttons, a seek bar, a replay progress bar and a ViewPager with one sentence page per AudioInfo.
 * Button clicks pass the current AudioInfo to the IVoiceActionListener. Outside code then calls
 * the state methods (setPlayToStart, setRecordToEnd and the others) to switch icons, enabled flags
 * and labels as playback, recording and replay go on. Swiping to a page resets the buttons,
 * reports that page's AudioInfo through change() and updates curPosition. The listener must be set
 * before any click or page change, because both call it directly.
 */
package com.lansalix.recognition.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.SpeekingActivity;
import com.dalsaza.project.adapter.LyricAdapter;
import com.dalsaza.project.entity.AudioInfo;
import com.dalsaza.project.util.audioplay.BookAudioPlayManager;
import com.lansalix.recognition.interfaces.IVoiceActionListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VoiceActionsWidget extends LinearLayout implements View.OnClickListener {
    private Activity mActivity = null;
    private View mContentView = null;
    private ImageView mPlay = null;
    private ImageView mReplay = null;
    private ImageView mRecord = null;
    private TextView Lyric_progress = null;
    private SeekBar mProgressBar = null;
    private TextView lyric_totle = null;
    private ViewPager Lyric_pager;
    private LyricAdapter lyricAdapter;
    private FragmentManager fManager;
    private ProgressBar pb_progressbar;
    private TextView grade_score_info;
    private ImageView iv_back;
    private TextView text_recorder;
    private TextView text_re_play;
    private TextView text_play;
    // 当前显示的句子位置
    private int curPosition;
    /**
     * The AudioInfo handed to the listener on each record, play and replay click. Only
     * setCurAudioModel and setCurPosition change it; onPageSelected does not.
     */
    private AudioInfo mCurActionModel;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private List<AudioInfo> mCurModelList;
    /**
     * Sentence page views built by initLyricsData, one per entry of audios and in the same order,
     * so a pager position is also an index into audios.
     */
    private List<View> lyrics;
    /**
     * The constructor's list, held by reference; every page position and curPosition index into
     * it.
     */
    private List<AudioInfo> audios;

    /**
     * action model listener.
     */
    public IVoiceActionListener mActionListener;

    /**
     * The order matters: initActionWidget inflates mContentView, where initLyricPager later finds
     * the pager, and initLyricsData must fill lyrics before initLyricPager builds the adapter from
     * it.
     */
    public VoiceActionsWidget(Activity context, FragmentManager fragmentManager, ArrayList<AudioInfo> am_list) {
        super(context);
        mActivity = context;
        fManager = fragmentManager;
        audios = am_list;

        //初始化动作控制窗口
        initActionWidget();
        //初始化歌词 数据源
        initLyricsData();
        //初始化歌词 界面
        initLyricPager();
    }

    public void initActionWidget() {
        // Inflated with no parent, then attached to this widget by the addView below.
        mContentView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.speeking_practice, null);

        pb_progressbar = (ProgressBar) mContentView.findViewById(R.id.pb_progressbar);
        text_recorder = (TextView) mContentView.findViewById(R.id.text_recorder);
        text_re_play = (TextView) mContentView.findViewById(R.id.text_re_play);
        text_play = (TextView) mContentView.findViewById(R.id.text_play);

        iv_back = (ImageView) mContentView.findViewById(R.id.speeking_iv_tool_back);

        Lyric_progress = (TextView) mContentView.findViewById(R.id.tv_Lyric_progress);
        mPlay = (ImageView) mContentView.findViewById(R.id.play);
        mReplay = (ImageView) mContentView.findViewById(R.id.replay);
        mRecord = (ImageView) mContentView.findViewById(R.id.recrod);
        mProgressBar = (SeekBar) mContentView.findViewById(R.id.play_progressBar);
        lyric_totle = (TextView) mContentView.findViewById(R.id.play_total_time);
        grade_score_info = (TextView) mContentView.findViewById(R.id.grade_score_info);

        addView(mContentView);

        mPlay.setOnClickListener(this);
        mReplay.setOnClickListener(this);
        mRecord.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // Replay starts disabled; only setRecordToEnd and setReplayToEnd enable it again.
        mReplay.setEnabled(false);
        mReplay.setImageResource(R.mipmap.icon_replay_pause);

        // Fixes the replay bar's range at 0–100, so values passed to startShowRePlayProgress are
        // read as a share of 100.
        pb_progressbar.setMax(100);
    }

    //初始化歌词界面
    public void initLyricPager() {
        Lyric_pager = (ViewPager) mContentView.findViewById(R.id.speeking_practice_pager);
        //适配器
        lyricAdapter = new LyricAdapter(lyrics, audios);

        Lyric_pager.setAdapter(lyricAdapter);

        //设置页面滑动时的监听事件
        Lyric_pager.setOnPageChangeListener(listener);
    }

    /**
     * Kept as a field so setEnglishText can detach it and attach it again around its own page
     * jump.
     */
    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            //每次切换值都设为未开始录音
            resetAllWidget();
            // Runs on every page selection, whether from a swipe or from setCurPosition changing
            // the page.
            mActionListener.change(audios.get(position));
            curPosition = position;

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // 当前页面，及 你点击滑动的页面
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // 0 - 图页没有滑动；1 - 图页滑动中；2 - 图页滑动后固定了，显示哪个界面就是哪个
            grade_score_info.setVisibility(GONE);
        }
    };

    /**
     * An empty audios list gives no views and so a pager with no pages.
     */
    public void initLyricsData() {
        //定义一个集合，存放View
        lyrics = new ArrayList<>();

        for (int i = 0; i < audios.size(); i++) {
            AudioInfo audioInfo = audios.get(i);
            //准备填充数据
            View childView = View.inflate(mActivity, R.layout.lyrics_fragment, null);
            //初始化ChildView中的控件
            final TextView lyric_title = (TextView) childView.findViewById(R.id.lyrics_title);
            TextView lyric_content_e = (TextView) childView.findViewById(R.id.lyrics_content_e);
            TextView lyric_content_z = (TextView) childView.findViewById(R.id.lyrics_content_z);
            //填充数据
            lyric_title.setText(SpeekingActivity.mTitle);
            lyric_content_e.setText(audioInfo.getPhraseEN());
            lyric_content_z.setText(audioInfo.getPhraseCN());

            lyrics.add(childView);
        }
    }

    @Override
    public void onClick(View v) {
        // Logs every click at error level, including clicks that match no case.
        Log.e("test", VoiceActionsWidget.class.getName() + " action in onClick");
        switch (v.getId()) {
            case R.id.speeking_iv_tool_back:
                mActivity.finish();
                break;
            case R.id.recrod:
                //使用监听接口
                mActionListener.record(mCurActionModel);
                //umeng统计数据
                MobclickAgent.onEvent(mActivity, "speek_recoder");
                break;
            case R.id.play:
                //停止其他正在播放的音频
                if (BookAudioPlayManager.getInstance().isPlaying()) {
                    BookAudioPlayManager.getInstance().stop();
                }
                mActionListener.play(mCurActionModel);
                MobclickAgent.onEvent(mActivity, "speek_play");
                break;
            case R.id.replay:
                Log.e("test", VoiceActionsWidget.class.getName() + " action view id is replay");
                mActionListener.replay(mCurActionModel);
                //umeng统计数据
                MobclickAgent.onEvent(mActivity, "speek_recoder_replay");
                break;
            default:
                break;
        }
    }

    /**
     * The position must be a valid index into audios, otherwise audios.get throws. If the page
     * really changes, the attached listener's onPageSelected runs, which resets the buttons and
     * calls change().
     */
    public void setCurPosition(int position) {
        curPosition = position;
        setCurAudioModel(audios.get(curPosition));
        Lyric_pager.setCurrentItem(position);
    }

    public int getCurPosition() {
        return curPosition;
    }

    public void setCurAudioModel(AudioInfo actionModel) {
        mCurActionModel = actionModel;
    }

    public AudioInfo getCurAudioModel() {
        return mCurActionModel;
    }

    public void setCurModelList(List<AudioInfo> mList) {
        mCurModelList = mList;
    }

    public List<AudioInfo> getCurModelList() {
        return mCurModelList;
    }

    public void setVoiceActionListener(IVoiceActionListener listener) {
        mActionListener = listener;
    }

    public void showAt(RelativeLayout container) {
        container.addView(this);
    }


    //开始显示播放进度
    public void startShowProgress(int songProgress, int totle) {
        int minutes;
        int seconds;
        String totletime;
        String play_duration;
        //显示时间总长度
        minutes = (int) Math.floor(totle / 1000 / 60);
        seconds = (int) Math.floor(totle / 1000 % 60);
        // Seconds of 0–9 get a leading zero; minutes are never padded.
        if (seconds > 9) {
            totletime = String.valueOf(minutes) + ":" + String.valueOf(seconds);
        } else {
            totletime = String.valueOf(minutes) + ":0" + String.valueOf(seconds);
        }
        lyric_totle.setText(totletime);
        //显示正在播放的 当前时间
        minutes = (int) Math.floor(songProgress / 1000 / 60);
        seconds = (int) Math.floor(songProgress / 1000 % 60);
        if (seconds > 9) {
            play_duration = String.valueOf(minutes) + ":" + String.valueOf(seconds);
        } else {
            play_duration = String.valueOf(minutes) + ":0" + String.valueOf(seconds);
        }
        Lyric_progress.setText(play_duration);
        // Progress and max are both in milliseconds. The new max is set first, so progress is
        // limited by the current total.
        mProgressBar.setMax(totle);
        mProgressBar.setProgress(songProgress);
    }

    //显示回放的进度条
    public void startShowRePlayProgress(int songProgress) {
        // The progress is set before the max. The max is already 100 from initActionWidget, so
        // values above 100 are clamped.
        pb_progressbar.setProgress(songProgress);
        pb_progressbar.setMax(100);
        // The time labels are hidden while replay runs; setReplayToEnd makes them visible again.
        Lyric_progress.setVisibility(INVISIBLE);
        lyric_totle.setVisibility(INVISIBLE);
    }


    // 恢复播放时间到0
    public void resetPlayProgress() {
        // Unlike playEnd, this also clears the total-time label.
        Lyric_progress.setText("00:00");
        mProgressBar.setProgress(0);
        lyric_totle.setText("00:00");
    }

    //播放结束
    public void playEnd() {
        // The total-time label keeps its last value.
        Lyric_progress.setText("00:00");
        mProgressBar.setProgress(0);
    }

    /**
     * During playback only the play button stays enabled, showing the pause icon and the label
     * "暂停". Record and replay are disabled.
     */
    public void setPlayToStart() {
        // 开始播放处理
        mPlay.setImageResource(R.mipmap.icon_pause);
        mPlay.setEnabled(true);
        mReplay.setImageResource(R.mipmap.icon_replay_pause);
        mReplay.setEnabled(false);
        mRecord.setImageResource(R.mipmap.icon_recorder_unable);
        mRecord.setEnabled(false);
        text_re_play.setTextColor(getResources().getColor(R.color.gray));
        text_play.setTextColor(getResources().getColor(R.color.new_orange));
        text_play.setText("暂停");
        text_recorder.setText("点击录音");
        text_recorder.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * After playback, play and record are enabled and replay is disabled, even if a recording was
     * made earlier.
     */
    public void setPlayToEnd() {
        mPlay.setImageResource(R.mipmap.icon_play);
        mPlay.setEnabled(true);
        mRecord.setImageResource(R.mipmap.icon_pre_recorder);
        mRecord.setEnabled(true);
        mReplay.setImageResource(R.mipmap.icon_replay_pause);
        mReplay.setEnabled(false);
        text_recorder.setText("点击录音");
        text_recorder.setTextColor(getResources().getColor(R.color.new_orange));
        text_re_play.setTextColor(getResources().getColor(R.color.gray));
        text_play.setTextColor(getResources().getColor(R.color.new_orange));
        text_play.setText("播放");
    }

    /**
     * Only the record button stays enabled, so a second tap still reaches listener.record.
     */
    public void setRecordToStart() {
        //点击录音按钮开始录音的UI处理
        mRecord.setImageResource(R.mipmap.icon_recording);
        mRecord.setEnabled(true);
        mPlay.setImageResource(R.mipmap.icon_play_pause);
        mPlay.setEnabled(false);
        mReplay.setImageResource(R.mipmap.icon_replay_pause);
        mReplay.setEnabled(false);
        text_recorder.setText("录音暂停");
        text_recorder.setTextColor(getResources().getColor(R.color.gray));
        text_re_play.setTextColor(getResources().getColor(R.color.gray));
        text_play.setTextColor(getResources().getColor(R.color.gray));
        text_play.setText("播放");
    }

    /**
     * After recording, all three buttons are enabled and replay switches to its active icon.
     */
    public void setRecordToEnd() {
        //录音结束的UI处理
        mRecord.setImageResource(R.mipmap.icon_pre_recorder);
        mRecord.setEnabled(true);
        mPlay.setImageResource(R.mipmap.icon_play);
        mPlay.setEnabled(true);
        mReplay.setImageResource(R.mipmap.icon_replay);
        mReplay.setEnabled(true);
        text_recorder.setText("点击录音");
        text_recorder.setTextColor(getResources().getColor(R.color.new_orange));
        text_re_play.setTextColor(getResources().getColor(R.color.new_orange));
        text_play.setTextColor(getResources().getColor(R.color.new_orange));
        text_play.setText("播放");
    }

    /**
     * All three buttons are disabled, so only the back button works until setReplayToEnd runs.
     */
    public void setReplayToStart() {
        //点击回放按钮开始回放的UI处理
        mReplay.setImageResource(R.mipmap.icon_replay_pause);
        mReplay.setEnabled(false);
        mPlay.setImageResource(R.mipmap.icon_play_pause);
        mPlay.setEnabled(false);
        mRecord.setImageResource(R.mipmap.icon_recorder_unable);
        mRecord.setEnabled(false);
        text_recorder.setText("点击录音");
        text_recorder.setTextColor(getResources().getColor(R.color.gray));
        text_re_play.setTextColor(getResources().getColor(R.color.gray));
        text_play.setTextColor(getResources().getColor(R.color.gray));
        text_play.setText("播放");

        pb_progressbar.setVisibility(VISIBLE);
    }

    /**
     * Enables all three buttons again and undoes what setReplayToStart and startShowRePlayProgress
     * changed on screen.
     */
    public void setReplayToEnd() {
        //回放结束的UI处理
        mReplay.setImageResource(R.mipmap.icon_replay);
        mReplay.setEnabled(true);
        mPlay.setImageResource(R.mipmap.icon_play);
        mPlay.setEnabled(true);
        mRecord.setImageResource(R.mipmap.icon_pre_recorder);
        mRecord.setEnabled(true);
        text_recorder.setText("点击录音");
        text_recorder.setTextColor(getResources().getColor(R.color.new_orange));
        text_re_play.setTextColor(getResources().getColor(R.color.new_orange));
        text_play.setTextColor(getResources().getColor(R.color.new_orange));
        text_play.setText("播放");

        //归零
        pb_progressbar.setProgress(0);
        pb_progressbar.setVisibility(GONE);

        Lyric_progress.setVisibility(VISIBLE);
        lyric_totle.setVisibility(VISIBLE);
    }

    /**
     * The same button state as setPlayToEnd, and it also makes the play button visible.
     */
    public void resetAllWidget() {
        //利用切换页面初始化所有图标状态
        mPlay.setImageResource(R.mipmap.icon_play);
        mPlay.setVisibility(VISIBLE);
        mPlay.setEnabled(true);

        mRecord.setImageResource(R.mipmap.icon_pre_recorder);
        mRecord.setEnabled(true);

        mReplay.setImageResource(R.mipmap.icon_replay_pause);
        mReplay.setEnabled(false);

        text_recorder.setText("点击录音");
        text_recorder.setTextColor(getResources().getColor(R.color.new_orange));
        text_re_play.setTextColor(getResources().getColor(R.color.gray));
        text_play.setTextColor(getResources().getColor(R.color.new_orange));
        text_play.setText("播放");
    }


    /**
     * The score stays visible until the next page scroll state change hides it.
     */
    public void setGrade(int score) {
        grade_score_info.setText("" + score);
        grade_score_info.setVisibility(View.VISIBLE);
        // Each int falls into exactly one band: 39 is red, 40 to 69 are yellow, and 70 or more are
        // green.
        if (score < 40) {
            grade_score_info.setBackgroundResource(R.drawable.score_red_bg);
        } else if (score >= 40 && score < 70) {
            grade_score_info.setBackgroundResource(R.drawable.score_yellow_bg);
        } else if (score >= 70) {
            grade_score_info.setBackgroundResource(R.drawable.score_green_bg);
        }
    }

    /**
     * Puts the coloured English phrase on the page at curPosition, so curPosition must still match
     * the page the score was made for.
     */
    public void setEnglishText(SpannableStringBuilder colerdPhraseEN) {

        // The pager's children are removed and the adapter is attached again, so the pages are
        // rebuilt with the coloured text stored by setComperRes.
        Lyric_pager.removeAllViews();
        lyricAdapter.setComperRes(curPosition, colerdPhraseEN);
        Lyric_pager.setAdapter(lyricAdapter);
        // setAdapter returns the pager to page 0, so this jumps back. The page listener is
        // detached during the jump, so the buttons are not reset and change() is not called.
        Lyric_pager.setOnPageChangeListener(null);
        Lyric_pager.setCurrentItem(curPosition);
        Lyric_pager.setOnPageChangeListener(listener);
    }
}
