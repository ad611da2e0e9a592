/*
 * Binds a list of LrcInfo subtitle lines to rows that show English and Chinese text and a score
 * badge. The one selected row also gets controls to play that line's slice of the book audio,
 * record the user reading it, send the recording for scoring and replay it. A single MediaPlayer
 * serves both the book slice and the user's recording, and playState records which one it is on.
 * Sentence playback is followed by a polling loop: startTimeNotice posts TimeNoticeRunnable, which
 * messages PlaySeekNoticeHandler, which updates the progress bar, reports the position through
 * BookAudioPlaySeek and reposts itself until the slice end. current_viewHolder and currentLrcInfo
 * mark the selected row, and scores are also written into the static BookPlayerActivity.score_list
 * so they outlive view recycling.
 */
package com.dalsaza.project.adapter;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BaseActivity;
import com.dalsaza.project.activity.BookPlayerActivity;
import com.dalsaza.project.entity.LrcInfo;
import com.dalsaza.project.entity.OralEvaluationData;
import com.dalsaza.project.util.StringUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.audioplay.BookAudioPlaySeek;
import com.dalsaza.project.util.audioplay.BookPlayParam;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.FormFile;
import com.lansalix.recognition.tasks.JSRecognizerTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍播放界面的adapter
 *
 */
public class OralEvaluationAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read colors, show toasts and drive the loading indicator through
     * showLoading and dismissLoading.
     */
    private BaseActivity context;
    private LayoutInflater layoutInflater;
    /**
     * 数据源
     */
    private List<LrcInfo> data_source;

    /**
     * Created in the constructor only when the play param has a non-empty local path; the replay
     * listener creates one if it is still null.
     */
    private MediaPlayer mediaPlayer;
    private PlaySeekNoticeHandler playSeekNoticeHandler;
    private TimeNoticeRunnable timeNoticeRunnable;
    /**
     * Millisecond bounds of the current sentence slice in the book audio, set by the play listener
     * and read by the polling handler.
     */
    private long start, end;
    private final int PLAY_NONE = 0;
    private final int PLAY_SENTENCE = 1;
    private final int PLAY_RECORDER = 2;
    /**
     * PLAY_SENTENCE while a book slice plays, PLAY_RECORDER while the user's recording plays,
     * PLAY_NONE otherwise; initScoreView reads it to pick the icons of a newly selected row.
     */
    private int playState = PLAY_NONE;
    /**
     * Created on the first record tap and reused after that; its isRecording flag decides whether
     * a tap starts or stops it, and its save file is what getScore uploads.
     */
    private JSRecognizerTask recThread;

    /**
     * Holder of the selected row; sentence playback drives this holder's progress bar, and score
     * results are written into it.
     */
    private ViewHolder current_viewHolder;
    /**
     * getView compares each bound line's time with this one's to re-expand the selected row after
     * views are recycled.
     */
    private LrcInfo currentLrcInfo;
    /**
     * 同步状态接口回调
     */
    private BookAudioPlaySeek bookAudioPlaySeek;

    /**
     * 参数
     */
    private BookPlayParam bookPlayerParam;

    /**
     * Optional listener; the polling handler checks it for null before reporting positions.
     */
    public void setBookAudioPlaySeek(BookAudioPlaySeek bookAudioPlaySeek) {
        this.bookAudioPlaySeek = bookAudioPlaySeek;
    }

    /**
     * 时间同步线程
     */
    class TimeNoticeRunnable implements Runnable {

        @Override
        public void run() {
            // Does no work itself; message 0 makes the handler run the tick on the looper of the
            // thread that built it.
            playSeekNoticeHandler.sendEmptyMessage(0);
        }

    }

    /**
     * 时间同步handler
     */
    class PlaySeekNoticeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A tick only acts while the player is playing. If playback has stopped during a
            // sentence, the else branch resets the row instead, and because neither path reposts
            // in that case, the loop ends.
            if (mediaPlayer.isPlaying()) {
                switch (msg.what) {
                    case 0:
                        int position = mediaPlayer.getCurrentPosition();
                        // Slice end reached: pause rather than stop, so the prepared source stays
                        // loaded, then reset the row and end the loop.
                        if (position >= end) {
                            mediaPlayer.pause();
                            if (current_viewHolder != null) {
                                current_viewHolder.pb_progressbar.setProgress(0);
                                current_viewHolder.pb_progressbar.setVisibility(View.INVISIBLE);
                                current_viewHolder.play.setImageResource(R.mipmap.icon_play);
                            }
                            cancelTimeNotice();
                            playState = PLAY_NONE;
                        } else {
                            // Progress is measured from the slice start; with start 11500 and
                            // position 11800 the bar shows 300 of a max of end minus start.
                            long time = position - start;
                            // Schedules the next tick 10 ms later, which is what keeps the loop
                            // running while the slice plays.
                            startTimeNotice();
                            if (current_viewHolder != null) {
                                current_viewHolder.pb_progressbar.setProgress((int) time);
                            }
                            if (bookAudioPlaySeek != null) {
                                // Only the position is reported; -1 fills the other two arguments.
                                bookAudioPlaySeek.noticePlaySeek(-1, position, -1);
                            }
                        }
                        break;
                }
            } else if (playState == PLAY_SENTENCE) {
                if (current_viewHolder != null) {
                    current_viewHolder.pb_progressbar.setProgress(0);
                    current_viewHolder.pb_progressbar.setVisibility(View.INVISIBLE);
                    current_viewHolder.play.setImageResource(R.mipmap.icon_play);
                }
                playState = PLAY_NONE;
            }

            super.handleMessage(msg);
        }
    }

    public OralEvaluationAdapter(BaseActivity context,
                                 List<LrcInfo> data_source, BookPlayParam bookPlayParam) {
        layoutInflater = LayoutInflater.from(context);
        this.data_source = data_source;
        this.context = context;
        this.bookPlayerParam = bookPlayParam;
        // Audio is loaded only when the path is non-empty and its file exists. The player then
        // uses the same path with ".en5" removed, and that file must exist too.
        if (bookPlayParam != null && !TextUtils.isEmpty(bookPlayParam.getLocalpath())) {
            try {

                mediaPlayer = new MediaPlayer();
                File file = new File(bookPlayParam.getLocalpath());
                if (file.exists()) {
                    String path = bookPlayParam.getLocalpath().replace(".en5", "");
                    File file_mp3 = new File(path);
                    if (file_mp3.exists()) {
                        // The polling runnable and handler are created only on this path, where
                        // both audio files were found.
                        timeNoticeRunnable = new TimeNoticeRunnable();
                        playSeekNoticeHandler = new PlaySeekNoticeHandler();
                        mediaPlayer.setDataSource(path);
                        // prepare blocks until the source is ready; an IOException is only logged
                        // and leaves the player unprepared.
                        mediaPlayer.prepare();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The player must be started before the first tick, because each tick does nothing unless
     * isPlaying is true.
     */
    private void startPlay() {
        mediaPlayer.start();
        startTimeNotice();
    }

    @Override
    public int getCount() {
        return data_source == null ? 0 : data_source.size();
    }

    @Override
    public LrcInfo getItem(int position) {
        // Returns null when there is no list.
        return data_source == null ? null : data_source.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final LrcInfo lrcInfo = data_source.get(position);
        // A saved score and recording path, keyed by row position, override the item's own fields,
        // so results from getScore reappear when the row is rebound.
        if (BookPlayerActivity.score_list.containsKey(position)) {
            OralEvaluationData oralEvaluationData = BookPlayerActivity.score_list.get(position);
            lrcInfo.setScore(oralEvaluationData.getScore_oralevaluation());
            lrcInfo.setRecorder_path(oralEvaluationData.getRecorder_path());
        }
        // A new row inflates the layout and caches its views in a holder. A recycled row is reset
        // to the collapsed gray state with a hidden progress bar, so a previous row's selection
        // does not carry over.
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.item_book_oral_evaluation, null, false);
            viewHolder = new ViewHolder();
            viewHolder.text_english_content = convertView
                    .findViewById(R.id.text_english_content);
            viewHolder.text_chinese_content = convertView
                    .findViewById(R.id.text_chinese_content);
            viewHolder.text_score = convertView.findViewById(R.id.text_score);
            viewHolder.recording = convertView.findViewById(R.id.image_recording);
            viewHolder.play = convertView.findViewById(R.id.image_play);
            viewHolder.replay = convertView.findViewById(R.id.image_replay);
            viewHolder.pb_progressbar = convertView.findViewById(R.id.pb_progressbar);
            viewHolder.linear_recorder_area = convertView.findViewById(R.id.linear_recorder_area);
            viewHolder.relayout_root = convertView.findViewById(R.id.relayout_root);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.linear_recorder_area.setVisibility(View.GONE);
            viewHolder.relayout_root.setBackgroundColor(context.getResources().getColor(R.color.item_gray));
            viewHolder.pb_progressbar.setVisibility(View.INVISIBLE);
        }

        // When the index is not -1, the English text is cut there. For a 10-character string with
        // index 6, characters 0 to 5 become English and 6 to 9 replace the Chinese line.
        int start_postion = StringUtil.getFirstChineseIndex(lrcInfo.getLrcStr_en());
        String chinese_content = lrcInfo.getLrcStr_cn() == null ? "" : lrcInfo.getLrcStr_cn();
        String english_content = "";
        if (start_postion != -1) {
            english_content = lrcInfo.getLrcStr_en().substring(0, start_postion);
            chinese_content = lrcInfo.getLrcStr_en().substring(start_postion,
                    lrcInfo.getLrcStr_en().length());
        } else {
            english_content = lrcInfo.getLrcStr_en();
        }
        viewHolder.text_english_content.setText(english_content);
        if (!TextUtils.isEmpty(chinese_content)) {
            viewHolder.text_chinese_content.setText(chinese_content);
            viewHolder.text_chinese_content.setVisibility(View.VISIBLE);
        } else {
            viewHolder.text_chinese_content.setVisibility(View.GONE);
        }
        // Both parts are stored back into the item, so later bindings start from the already split
        // strings.
        lrcInfo.setLrcStr_cn(chinese_content);
        lrcInfo.setLrcStr_en(english_content);
        Log.e("test", "chineseContent is " + chinese_content);
        Log.e("test", "englishContent is " + english_content);

        viewHolder.lrcInfo = lrcInfo;
        // A score of -1 means no score yet. Scored rows get a gray badge here, and initScoreView
        // recolors the badge of the selected row.
        if (lrcInfo.getScore() != -1) {
            viewHolder.text_score.setText("" + lrcInfo.getScore());
            viewHolder.text_score.setVisibility(View.VISIBLE);
            viewHolder.text_score.setBackgroundResource(R.drawable.score_gray_bg);
            viewHolder.text_score.setTextColor(context.getResources().getColor(R.color.text_gray));
        } else {
            viewHolder.text_score.setVisibility(View.GONE);
        }
        // Replay is enabled only when a recording path is set and its file exists on disk.
        if (!TextUtils.isEmpty(lrcInfo.getRecorder_path()) && new File(lrcInfo.getRecorder_path()).exists()) {
            viewHolder.replay.setClickable(true);
            viewHolder.replay.setImageResource(R.mipmap.icon_replay);
        } else {
            viewHolder.replay.setClickable(false);
            viewHolder.replay.setImageResource(R.mipmap.icon_replay_pause);
        }

        // A row expands when its time matches the selected line. Before any selection, row 0 is
        // treated as selected.
        if ((currentLrcInfo != null && lrcInfo.getTime() == currentLrcInfo.getTime()) || (position == 0 && currentLrcInfo == null)) {
            initScoreView(position, viewHolder, lrcInfo);
            viewHolder.linear_recorder_area.setVisibility(View.VISIBLE);
            viewHolder.relayout_root.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // A fresh listener is attached on every bind, capturing this holder, line and position.
        convertView.setOnClickListener(new ItemOnCLick(viewHolder, lrcInfo, position));
        viewHolder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The play button toggles: it starts the slice when the player is idle and stops
                // whatever is playing otherwise.
                if (!mediaPlayer.isPlaying()) {
                    // The source is reloaded each time because the shared player may still hold
                    // the user's recording from a replay.
                    mediaPlayer.reset();
                    File file = new File(bookPlayerParam.getLocalpath());
                    if (file.exists()) {
                        String path = bookPlayerParam.getLocalpath().replace(".en5", "");
                        Log.e("test", "mp3 path is " + path);
                        File file_mp3 = new File(path);
                        if (file_mp3.exists()) {
                            try {
                                mediaPlayer.setDataSource(path);
                                mediaPlayer.prepare();
                                // The slice opens 500 ms before this line's time and ends 500 ms
                                // before the next line's. For times 12000 and 15000 that gives
                                // start 11500 and end 14500, and the last line runs to the end of
                                // the audio.
                                start = data_source.get(position).getTime() - 500;
                                if (position < data_source.size() - 1) {
                                    end = data_source.get(position + 1).getTime() - 500;
                                } else {
                                    end = mediaPlayer.getDuration();
                                }
                                long time = end - start;
                                // The progress bar max is the slice length, 3000 in the example
                                // above; the bar belongs to the selected row's holder.
                                current_viewHolder.pb_progressbar.setMax((int) time);
                                // The player seeks to the slice start before starting, so playback
                                // opens at the line.
                                mediaPlayer.seekTo((int) start);
                                startPlay();
                                ((ImageView) view).setImageResource(R.mipmap.icon_pause);
                                current_viewHolder.pb_progressbar.setVisibility(View.VISIBLE);
                                playState = PLAY_SENTENCE;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // The stop branch also resets the player, so the next play tap must load the
                    // source again.
                    mediaPlayer.pause();
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    if (current_viewHolder != null) {
                        current_viewHolder.pb_progressbar.setProgress(0);
                        current_viewHolder.pb_progressbar.setVisibility(View.INVISIBLE);
                    }
                    ((ImageView) view).setImageResource(R.mipmap.icon_play);
                    current_viewHolder.pb_progressbar.setVisibility(View.INVISIBLE);
                    playState = PLAY_NONE;
                }
            }
        });

        viewHolder.replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Without an existing recording the tap only clears the play state.
                if (TextUtils.isEmpty(lrcInfo.getRecorder_path()) || !new File(lrcInfo.getRecorder_path()).exists()) {
                    playState = PLAY_NONE;
                    return;
                }
                // Toggles: a tap while anything is playing stops and resets the player; otherwise
                // it loads and plays the recording.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    playState = PLAY_NONE;
                } else {
                    if (mediaPlayer == null)
                        mediaPlayer = new MediaPlayer();
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(lrcInfo.getRecorder_path());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                ((ImageView) view).setImageResource(R.mipmap.icon_replay);
                                // The listener removes itself so it does not fire when later
                                // playback of a book slice completes.
                                mp.setOnCompletionListener(null);
                                playState = PLAY_NONE;
                            }
                        });
                    } catch (IOException e) {
                        // On a load failure the player is stopped and reset, and the icon and
                        // state are left as idle.
                        e.printStackTrace();
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        playState = PLAY_NONE;
                        return;
                    }
                    ((ImageView) view).setImageResource(R.mipmap.icon_replay_pause);
                    playState = PLAY_RECORDER;
                }

            }
        });

        viewHolder.recording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task is built once and reused for all rows.
                if (recThread == null) {
                    recThread = new JSRecognizerTask();
                }
                if (!recThread.isRecording) {
                    recThread.start();
                    current_viewHolder.recording.setImageResource(R.mipmap.icon_recording);
                } else {
                    // Stopping the recording triggers scoring against this line's English text,
                    // with the saved result keyed by this row position.
                    recThread.stop();
                    current_viewHolder.recording.setImageResource(R.mipmap.icon_pre_recorder);
                    getScore(lrcInfo.getLrcStr_en(), position);
                }
            }
        });

        return convertView;
    }

    /**
     * 显示评分控件
     */
    private void initScoreView(int position, ViewHolder viewHolder, final LrcInfo lrcInfo) {
        // The previously selected row is collapsed back to its gray style with the progress
        // cleared. Its badge keeps its text when the score is above 0 and is hidden otherwise.
        if (current_viewHolder != null) {
            current_viewHolder.relayout_root.setBackgroundColor(context.getResources().getColor(R.color.item_gray));
            current_viewHolder.pb_progressbar.setProgress(0);
            current_viewHolder.pb_progressbar.setVisibility(View.INVISIBLE);
            if (current_viewHolder.lrcInfo != null) {
                if (current_viewHolder.lrcInfo.getScore() > 0) {
                    current_viewHolder.text_score.setText("" + current_viewHolder.lrcInfo.getScore());
                } else {
                    current_viewHolder.text_score.setVisibility(View.GONE);
                }
            }
            if (current_viewHolder.linear_recorder_area != null && current_viewHolder.linear_recorder_area.getVisibility() == View.VISIBLE) {
                current_viewHolder.linear_recorder_area.setVisibility(View.GONE);
            }
            if (current_viewHolder.lrcInfo.getScore() != -1) {
                current_viewHolder.text_score.setBackgroundResource(R.drawable.score_gray_bg);
                current_viewHolder.text_score.setTextColor(context.getResources().getColor(R.color.text_gray));
            }
        }

        // The new row's icons follow what the shared player is doing, so moving the selection
        // while audio plays keeps the buttons consistent.
        if (playState == PLAY_SENTENCE) {
            viewHolder.pb_progressbar.setVisibility(View.VISIBLE);
            viewHolder.play.setImageResource(R.mipmap.icon_pause);
            viewHolder.replay.setImageResource(R.mipmap.icon_replay_pause);
        } else if (playState == PLAY_RECORDER) {
            viewHolder.pb_progressbar.setVisibility(View.INVISIBLE);
            viewHolder.play.setImageResource(R.mipmap.icon_play);
            viewHolder.replay.setImageResource(R.mipmap.icon_replay);
        }

        viewHolder.relayout_root.setBackgroundColor(context.getResources().getColor(R.color.white));
        viewHolder.linear_recorder_area.setVisibility(View.VISIBLE);
        // A scored line gets the colored badge from setGrade instead of the gray one used for
        // unselected rows.
        if (viewHolder.lrcInfo.getScore() != -1) {
            viewHolder.text_score.setTextColor(context.getResources().getColor(R.color.white));
            setGrade(viewHolder.lrcInfo.getScore(), viewHolder.text_score, viewHolder.lrcInfo);
        }
        // Recording the new selection here is what lets getView re-expand this line and lets
        // getScore and playback target it.
        current_viewHolder = viewHolder;
        currentLrcInfo = lrcInfo;
    }

    /**
     * 取消时间同步
     */
    public void cancelTimeNotice() {
        // Removes any pending tick, which ends the polling loop.
        playSeekNoticeHandler.removeCallbacks(timeNoticeRunnable);
    }

    /**
     * 开始时间同步
     */
    public void startTimeNotice() {
        // Schedules one tick 10 ms from now; each tick reposts itself only while the slice is
        // still playing.
        playSeekNoticeHandler.postDelayed(timeNoticeRunnable, 10);
    }

    /**
     * 录音评分接口
     */
    public void getScore(String original_content, final int position) {
        Log.e("test", "before match value is " + original_content);

        // Nothing is sent without text to compare against and an existing recorded file.
        if (TextUtils.isEmpty(original_content)
                || recThread == null
                || recThread.getSaveFile() == null
                || !recThread.getSaveFile().exists()) {
            return;
        }
        // The loading indicator is dismissed in both the success and the failure callbacks.
        context.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("original_content", original_content);
        FormFile formFile;
        // The recording is sent as the form file "audio_file", alongside the "original_content"
        // text.
        formFile = new FormFile(recThread.getSaveFile(), "audio_file");
        AsyncHttp.getInstance(context).get(URLS.SPEEK_SCORE, null, map, formFile, null, new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object t) {
                context.dismissLoading();
                if (t != null && !TextUtils.isEmpty(t.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(t.toString());
                        JSONObject header = jsonObject.getJSONObject("header");
                        int code = header.optInt("code");
                        String msg = header.optString("msg");
                        // The response is JSON with a header whose code 0 means success, and a
                        // data object holding an integer score.
                        if (code == 0) {
                            if (!TextUtils.isEmpty(jsonObject.optString("data"))) {
                                int score = jsonObject.getJSONObject("data").optInt("score");
                                // Results are written to the selected row's holder at response
                                // time. The score_list entry uses the position captured when
                                // recording stopped.
                                current_viewHolder.lrcInfo.setRecorder_path(recThread.getSaveFile().getPath());
                                OralEvaluationData oralEvaluationData = new OralEvaluationData();
                                oralEvaluationData.setRecorder_path(recThread.getSaveFile().getPath());
                                oralEvaluationData.setScore_oralevaluation(score);
                                BookPlayerActivity.score_list.put(position, oralEvaluationData);
                                setGrade(score, current_viewHolder.text_score, current_viewHolder.lrcInfo);
                                current_viewHolder.replay.setClickable(true);
                                current_viewHolder.replay.setImageResource(R.mipmap.icon_replay);
                            }
                        } else {
                            // On a non-zero code the server's header msg is shown as a toast.
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("test", "responseStr is " + t);
            }

            @Override
            public void onFailer(List<String> cookies, String strMsg) {
                context.dismissLoading();
            }
        });
    }

    /**
     * Row click handler that moves the selection to this row unless audio is playing.
     */
    class ItemOnCLick implements View.OnClickListener {

        ViewHolder viewHolder;
        LrcInfo lrcInfo;
        int position;

        public ItemOnCLick(ViewHolder viewHolder, LrcInfo lrcInfo, int position) {
            this.viewHolder = viewHolder;
            this.lrcInfo = lrcInfo;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The selection cannot change while the shared player is busy; a toast is shown and
            // the click is ignored.
            if (mediaPlayer.isPlaying()) {
                Toast.makeText(context, "正在播放中...", Toast.LENGTH_SHORT).show();
                return;
            } else {
                initScoreView(position, viewHolder, lrcInfo);
            }
        }
    }

    /**
     * Colors the badge by score: below 40 is red, 40 to 69 is yellow and 70 or more is green, so
     * 55 shows yellow. It also stores the score back into the line.
     */
    private void setGrade(int result, TextView grade_score_info, LrcInfo sentence) {
        grade_score_info.setText("" + result);
        grade_score_info.setVisibility(View.VISIBLE);
        grade_score_info.setTextColor(context.getResources().getColor(R.color.white));
        if (result < 40) {
            grade_score_info.setBackgroundResource(R.drawable.score_red_bg);
        } else if (result >= 40 && result < 70) {
            grade_score_info.setBackgroundResource(R.drawable.score_yellow_bg);
        } else if (result >= 70) {
            grade_score_info.setBackgroundResource(R.drawable.score_green_bg);
        }
        sentence.setScore(result);
    }

    /**
     * Caches a row's views plus the line currently bound to it, which initScoreView reads when the
     * row is deselected.
     */
    class ViewHolder {

        TextView text_english_content;
        TextView text_chinese_content;
        TextView text_score;
        ProgressBar pb_progressbar;
        ImageView recording;
        ImageView play;
        ImageView replay;
        LinearLayout linear_recorder_area;
        LinearLayout relayout_root;
        LrcInfo lrcInfo;
    }
}
