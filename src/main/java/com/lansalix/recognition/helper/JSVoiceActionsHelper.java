/*
 * Drives a speaking-practice screen by answering the VoiceActionsWidget's play, change, record and
 * replay callbacks. It uses one shared MediaPlayer for reference audio, a JSRecognizerTask for
 * recording and a JSAudioPlayThread for replaying the recording. Missing reference audio, with its
 * lm and dic files, is downloaded into basePath, and playback starts when the audio arrives. A
 * finished recording is uploaded with the phrase text for scoring and the score goes to the
 * widget; splitResults and showCompareResult instead grade a recognised hypothesis locally and
 * color the phrase. A model must be set (setCurPosition) before play so basePath exists, and reset
 * releases the player until initActionWidget creates another.
 */
package com.lansalix.recognition.helper;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BaseActivity;
import com.dalsaza.project.entity.AudioInfo;
import com.dalsaza.project.util.DownLoad;
import com.dalsaza.project.util.FileUtil;
import com.dalsaza.project.util.Storage;
import com.dalsaza.project.util.StringUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.FormFile;
import com.lansalix.recognition.interfaces.IVoiceActionListener;
import com.lansalix.recognition.tasks.JSAudioPlayThread;
import com.lansalix.recognition.tasks.JSRecognizerTask;
import com.lansalix.recognition.widget.VoiceActionsWidget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class JSVoiceActionsHelper implements IVoiceActionListener {

    private BaseActivity mActivity = null;
    private FragmentManager fManager;
    /**
     * base path to dictionary , lm files
     */
    private String basePath = null;

    VoiceActionsWidget mActionWidget;
    PlayHandler mPlayHandler;

    private MediaPlayer mPlayer;
    /**
     * Remembers, per player, the path it was last prepared with; an empty entry means no prepared
     * source, which setMediaPlaySource and play both test. change and the error listener remove
     * the entry so a new source can load.
     */
    private HashMap<MediaPlayer, String> mediaPlayValue;

    /**
     * True from the end of a recording until the score request answers; while true, a replay tap
     * only clears the flag and stops any replay thread instead of starting one.
     */
    private boolean isComparing = false;
    /**
     * Bound to the looper of the thread that builds the helper, so messages posted by
     * RecordProgressTimerTask from the Timer thread are handled there.
     */
    Handler mRecordHandler = new Handler();

    /**
     * Kept after a recording stops, not nulled, so getScore and replay can still read its save
     * file; a new recording replaces it.
     */
    private JSRecognizerTask recThread;
    private JSAudioPlayThread playThread = null;

    File DEFAULT_DOWNLOAD_POSITION = new File(Storage.getAppWorkspace(),
            "download_speech");

    private Timer recordProgressTimer = null;

    private ArrayList<AudioInfo> am_list;

    /**
     * Builds the widget, handler, map and player at once, so every other method can assume
     * mActionWidget, mPlayHandler and mediaPlayValue exist.
     */
    public JSVoiceActionsHelper(BaseActivity context, FragmentManager manager,
                                ArrayList<AudioInfo> am_list) {
        this.mActivity = context;
        this.fManager = manager;
        this.am_list = am_list;
        initActionWidget();
    }

    public void initActionWidget() {
        mediaPlayValue = new HashMap<MediaPlayer, String>();
        mPlayHandler = new PlayHandler();
        mActionWidget = new VoiceActionsWidget(mActivity, fManager, am_list);
        mActionWidget.setVoiceActionListener(this);
        // The player is created only when none exists; on a later call the existing one is reset,
        // dropping its prepared source.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnErrorListener(new OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mPlayer.reset();
                    mediaPlayValue.remove(mp);
                    // Returning false makes MediaPlayer go on to call the completion listener, so
                    // the widget is reset after an error just as after a normal end.
                    return false;
                }
            });
        } else {
            mPlayer.reset();
        }
        // Set on both branches; completePlayListener is a field initializer, so it is already
        // assigned when the constructor body calls this method.
        mPlayer.setOnCompletionListener(completePlayListener);
    }

    OnCompletionListener completePlayListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stops the 100 ms progress loop before the widget is reset to its idle state.
            stopSongProgress();
            mActionWidget.resetAllWidget();
            mActionWidget.playEnd();
        }
    };

    public void setCurPosition(int position) {
        mActionWidget.setCurPosition(position);
        // position must index the widget's current model list, or get throws.
        setCurAudioModel(getAudioModels().get(position));
    }

    private void setCurAudioModel(AudioInfo actionModel) {
        mActionWidget.setCurAudioModel(actionModel);

        // basePath is assigned only here, so play and loadAudio depend on a model having been set
        // first.
        basePath = FileUtil.LOCAL_SPEECH_PATH + File.separator;
        String localVoicePath = basePath
                + StringUtil.extractFilename(actionModel.getAudioFile());
        setMediaPlaySource(localVoicePath, mPlayer);
    }

    private AudioInfo getCurAudioModel() {
        return mActionWidget.getCurAudioModel();
    }

    public void setAudioModels(List<AudioInfo> mList) {
        mActionWidget.setCurModelList(mList);
    }

    public List<AudioInfo> getAudioModels() {
        return mActionWidget.getCurModelList();
    }

    public void showAt(RelativeLayout container) {
        mActionWidget.showAt(container);
    }

    public void setMediaPlaySource(String sourcePath, MediaPlayer player) {
        // Loads only when no path is recorded for this player, so a prepared source is never
        // replaced here; callers clear the map entry first, as change does, to switch files. A
        // missing file leaves the entry empty, which play reads as not loaded.
        if (TextUtils.isEmpty(mediaPlayValue.get(player))) {
            File file = new File(sourcePath);
            if (file.exists()) {
                try {
                    if (player != null && player.isPlaying()) {
                        player.stop();
                    }
                    player.reset();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(sourcePath);
                    // prepare is synchronous, so start can follow right away; the path is cached
                    // only after every step succeeds, and any exception leaves it uncached.
                    player.prepare();
                    mediaPlayValue.put(player, sourcePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void play(AudioInfo task) {
        // A tap while playing pauses; the prepared source and its cache entry stay, so the next
        // tap resumes from the same point.
        if (mPlayer.isPlaying()) {
            stopSongProgress();
            mPlayer.pause();
            mActionWidget.setPlayToEnd();
        } else {
            String localVoicePath = basePath
                    + StringUtil.extractFilename(task.getAudioFile());

            String cachePath = mediaPlayValue.get(mPlayer);
            // Resume case: the cached path equals the task's local path, so the prepared source
            // simply restarts. If a different path is cached, no branch runs and the tap has no
            // effect.
            if (!TextUtils.isEmpty(cachePath)
                    && !TextUtils.isEmpty(localVoicePath)
                    && cachePath.equals(localVoicePath) && !mPlayer.isPlaying()) {
                mPlayer.start();
                mActionWidget.setPlayToStart();
                triggerSongProgress();
            } else if (TextUtils.isEmpty(cachePath)
                    && !TextUtils.isEmpty(localVoicePath)) {
                try {
                    File file = new File(localVoicePath);
                    if (file.exists()) {
                        // setCurAudioModel prepares the file through setMediaPlaySource before
                        // start is called.
                        setCurAudioModel(task);
                        mPlayer.start();
                        mActionWidget.setPlayToStart();
                        triggerSongProgress();

                        // After starting, the next item is downloaded without autoplay; with 3
                        // models, index 0 prefetches index 1, while index 2, the last, prefetches
                        // nothing.
                        int currentAudioIndex = getAudioModels().indexOf(task);
                        if (currentAudioIndex < (getAudioModels().size() - 1)) {
                            int nextIndex = currentAudioIndex + 1;
                            loadAudio(getAudioModels().get(nextIndex), false);
                        }
                    } else {
                        loadAudio(task, true);
                        Toast.makeText(mActivity,
                                R.string.loading_speech,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.isEmpty(cachePath)
                    && TextUtils.isEmpty(localVoicePath)) {
                loadAudio(task, true);
                Toast.makeText(mActivity,
                        R.string.loading_speech, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void change(AudioInfo task) {
        // Clears the player and its cache entry, signals any replay thread and stops any
        // recording, so the next source loads from scratch.
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        mPlayer.reset();
        mediaPlayValue.remove(mPlayer);

        if (playThread != null) {
            playThread.playing = false;
        }
        if (recThread != null) {
            recThread.stop();
            recThread = null;
            stopRecordProgress();
        }
        isComparing = false;
        resetPlayProgress();

        // indexOf gives the first equal entry; index 0 shows the first toast and the last index
        // the last toast, and a one-item list shows only the last toast because that test runs
        // first. The same task is then loaded as the current model.
        int currentAudioIndex = getAudioModels().indexOf(task);
        if (currentAudioIndex == (getAudioModels().size() - 1)) {
            Toast.makeText(mActivity,
                    R.string.already_the_last,
                    Toast.LENGTH_SHORT).show();
        } else if (currentAudioIndex <= 0) {
            Toast.makeText(mActivity,
                    R.string.already_the_first,
                    Toast.LENGTH_SHORT).show();
        }
        setCurAudioModel(getAudioModels().get(currentAudioIndex));
    }

    @Override
    public void record(AudioInfo task) {
        // Toggle: a tap while recording ends it and sends it for scoring; otherwise any old
        // recognizer is stopped and a fresh one starts.
        if (recThread != null && recThread.isRecording) {
            endRecord();
            // Set before getScore, which clears it only when a request is sent and answered; if
            // getScore's checks fail, the flag stays set until the next replay tap.
            isComparing = true;
            getScore(mActionWidget.getCurAudioModel().getPhraseEN());
        } else {
            if (recThread != null) {
                recThread.stop();
                recThread = null;
            }

            recThread = new JSRecognizerTask();
            recThread.start();
            mActionWidget.setRecordToStart();
        }
    }

    public void getScore(String original_content) {
        // Sends nothing unless the phrase is non-empty and the recognizer's save file exists.
        if (!TextUtils.isEmpty(original_content) && recThread != null
                && recThread.getSaveFile() != null
                && recThread.getSaveFile().exists()) {
            mActivity.showLoading();
            Map<String, String> params = new HashMap<String, String>();
            params.put("original_content", original_content);
            // The recording goes as a form file named audio_file, with the phrase in the
            // original_content parameter.
            AsyncHttp.getInstance(mActivity).get(URLS.SPEEK_SCORE, null,
                    params, new FormFile(recThread.getSaveFile(), "audio_file"),
                    null, new AsyncHttpResponseClazz() {

                        @Override
                        public void onSuccess(List<String> cookies,
                                              Object responseStr) {
                            mActivity.dismissLoading();
                            if (responseStr != null && !TextUtils.isEmpty(responseStr.toString())) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseStr.toString());
                                    // Expects a header with code and msg: code 0 passes
                                    // data.score, when data is present, to the widget, and any
                                    // other code shows msg. A missing header throws JSONException,
                                    // which is only printed.
                                    JSONObject head = jsonObject.getJSONObject("header");
                                    int code = head.optInt("code");
                                    String msg = head.optString("msg");
                                    if (code == 0) {
                                        if (!TextUtils.isEmpty(jsonObject.optString("data"))) {
                                            int score = jsonObject.getJSONObject("data").optInt("score");
                                            mActionWidget.setGrade(score);
                                        }

                                    } else {
                                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            Log.e("test", "responseStr is " + responseStr);
                            // Cleared after any answer, parsed or not, so replay works again.
                            isComparing = false;
                        }

                        @Override
                        public void onFailer(List<String> cookies,
                                             String errorMsg) {
                            mActivity.dismissLoading();
                            isComparing = false;
                        }
                    });
        }
    }

    @Override
    public void replay(AudioInfo task) {
        Log.e("test", "replay isComparing value is " + isComparing);
        // Normal case: replay the saved recording on a JSAudioPlayThread that reports its progress
        // to mPlayHandler.
        if (!isComparing) {
            if (recThread == null || recThread.getSaveFile() == null
                    || !recThread.getSaveFile().exists()) {
                Toast.makeText(mActivity,
                        R.string.record_file_not_exist, Toast.LENGTH_SHORT)
                        .show();
            } else {
                mActionWidget.setReplayToStart();
                try {
                    playThread = new JSAudioPlayThread(recThread.getSaveFile().getPath(),
                            mPlayHandler);
                    // playing is the stop signal for the replay thread; change, reset and a
                    // cancelling tap set it to false.
                    playThread.playing = true;
                    playThread.startReplay();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            // A tap during scoring only clears isComparing and stops a running replay; it does not
            // start one.
            isComparing = false;
            if (playThread == null) {
                return;
            }
            playThread.playing = false;
        }
    }

    /**
     * Tears down player, timer and threads; mPlayer is released and nulled, so the null checks in
     * the progress methods and handler skip their work afterwards.
     */
    public void reset() {
        stopSongProgress();
        stopRecordProgress();

        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }

        if (recThread != null) {
            recThread.stop();
            recThread = null;
        }
        if (playThread != null) {
            playThread.playing = false;
        }
    }

    public void triggerSongProgress() {
        // Always update progress to main UI thread
        if (mPlayer != null) {
            // isLooping makes PlayHandler repost message 1 every 100 ms, refreshing the widget's
            // progress while the player plays.
            mPlayHandler.setLooping(true);
            mPlayHandler.sendEmptyMessage(1);
        }
    }

    public void stopSongProgress() {
        if (mPlayer != null) {
            // This last message 1 updates once and does not repost; a delayed message already
            // queued also sees isLooping false and ends the loop.
            mPlayHandler.setLooping(false);
            mPlayHandler.sendEmptyMessage(1);
        }
    }

    public void triggerRecordProgress() {
        if (recordProgressTimer != null) {
            recordProgressTimer.cancel();
        }
        // Any earlier timer is cancelled first so only one runs; the new one fires after 100 ms,
        // then every 500 ms, on the Timer's own thread.
        recordProgressTimer = new Timer();
        recordProgressTimer.scheduleAtFixedRate(
                new RecordProgressTimerTask(), 100, 500);
    }

    public void stopRecordProgress() {
        if (recordProgressTimer != null) {
            recordProgressTimer.cancel();
        }
        recordProgressTimer = null;
    }

    public void resetPlayProgress() {
        stopSongProgress();
        mActionWidget.resetPlayProgress();
    }

    class RecordProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            Message mes = mRecordHandler.obtainMessage();
            mes.what = 1;
            mes.obj = "录音中...";
            mRecordHandler.sendMessage(mes);

        }

    }

    class PlayHandler extends Handler {
        /**
         * Read by the case 1 loop and written through setLooping by triggerSongProgress and
         * stopSongProgress.
         */
        boolean isLooping = false;

        public void setLooping(boolean isLooping) {
            this.isLooping = isLooping;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 marks the replay as ended and then falls through into case 1's
                // progress update.
                case 0:
                    mActionWidget.setReplayToEnd();
                case 1:
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mActionWidget.startShowProgress(
                                mPlayer.getCurrentPosition(),
                                mPlayer.getDuration());
                    }
                    if (isLooping) {
                        this.sendEmptyMessageDelayed(1, 100);
                    }
                    break;
                // Message 2 carries position and duration in arg1 and arg2; message 3 carries
                // replay progress as a number in obj.
                case 2:
                    mActionWidget.startShowProgress(msg.arg1, msg.arg2);
                    break;
                case 3:
                    if (mPlayer != null) {
                        if (msg != null && msg.obj != null) {
                            mActionWidget.startShowRePlayProgress(Integer
                                    .parseInt(msg.obj.toString()));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops the timer and recognizer but keeps recThread, which getScore reads next; the widget
     * update goes through runOnUiThread so any thread may call this.
     */
    public void endRecord() {
        stopRecordProgress();
        if (recThread != null) {
            recThread.stop();
        }
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mActionWidget.setRecordToEnd();
            }
        });
    }

    /**
     * Counts, case-sensitively, each hypothesis token equal to a reference word, once per matching
     * word: for hyp "i like it" and words {"i","like","apples"} the grade is 2. The count reaches
     * the widget on the UI thread after showCompareResult colors the phrase.
     */
    public void splitResults(String hyp) {
        System.out.println("hyp======" + hyp);
        ArrayList<String> set = new ArrayList<String>();
        String[] words = getCurAudioModel().WordsList();
        String[] hypWords = hyp.split(" ");
        if (hypWords != null) {
            for (int i = 0; i < hypWords.length; i++) {
                set.add(hypWords[i]);
            }
        }
        int currentWords = 0;
        for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
            String str = it.next();
            for (int i = 0; i < words.length; i++) {
                if (str.equals(words[i])) {
                    currentWords++;
                }
            }
        }
        showCompareResult(set);
        final int currentWords2 = currentWords;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mActionWidget.setGrade(currentWords2);
            }
        });
    }

    @SuppressWarnings("unused")
    public void showCompareResult(ArrayList<String> set) {
        // The whole phrase starts green; reference words left unmatched by recognised tokens are
        // later painted red over it.
        final String words = getCurAudioModel().getPhraseEN();
        // Lowercased and with punctuation swapped char for char, so an index into words_tmp is
        // also an index into the original phrase.
        String words_tmp = replaceNonCharacterWithSpace(words.toLowerCase());
        String[] ref_Words = words_tmp.split(" ");

        Iterator<String> iterator = set.iterator();

        final SpannableStringBuilder coloredPhraseEN = new SpannableStringBuilder(
                words);
        coloredPhraseEN.setSpan(new ForegroundColorSpan(Color.GREEN), 0, words.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        List<String> not_recog_words = new ArrayList<String>(
                Arrays.asList(ref_Words));
        for (String single_word : set) {
            for (String ref_single_word : ref_Words) {
                if (single_word.equalsIgnoreCase(ref_single_word)) {

                    // remove drops the first occurrence. Each recognised token clears only one
                    // reference occurrence.
                    not_recog_words.remove(ref_single_word);
                    break;
                }
            }
        }

        StringBuilder notRecognizedText = new StringBuilder();
        for (String word : not_recog_words) {
            notRecognizedText.append(word + " ");
        }

        // Second pass for leftovers holding characters outside a-z: a reference "don't" is cleared
        // by a recognised "dont". j-- keeps the loop on the item that shifted into the removed
        // slot.
        for (int j = 0; j < not_recog_words.size(); j++) {
            String not_recog_string = not_recog_words.get(j);
            if (hasNonCharacter(not_recog_string)) {
                String lettersOnly = removeNonCharacter(not_recog_string);
                labelex:
                for (String result : set) {
                    if (result.equalsIgnoreCase(lettersOnly)) {
                        not_recog_words.remove(not_recog_string);
                        j--;
                        break labelex;
                    }
                }
            }
        }

        for (int i = 0; i < not_recog_words.size(); i++) {
            String not_recog_string = not_recog_words.get(i);
            // Searches for the whole word, first occurrence only; the phrase's end counts as a
            // space, so a last word with no trailing punctuation is found too.
            int start = (" " + words_tmp + " ").indexOf(" " + not_recog_string.toLowerCase() + " ");
            // For "Nice to meet you." with recognised {"nice","you"}, leftovers are "to" and
            // "meet"; " to " is found at 5 in the padded text, where the pad and leading space
            // cancel, so characters 5 to 6 of the phrase turn red.
            int end = start + not_recog_string.length();
            if (start > -1) {
                coloredPhraseEN.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        // Posted with runOnUiThread so the widget is updated on the UI thread whatever thread
        // calls this.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActionWidget.setEnglishText(coloredPhraseEN);
            }
        });
    }

    /**
     * Only , ? ! and . are replaced; the length never changes, which keeps showCompareResult's
     * span offsets aligned.
     */
    public String replaceNonCharacterWithSpace(String orgstr) {
        char[] newchar = orgstr.toCharArray();
        int count = newchar.length;
        for (int i = 0; i < count; i++) {
            if (newchar[i] == ',' || newchar[i] == '?' || newchar[i] == '!'
                    || newchar[i] == '.') {
                newchar[i] = ' ';
            }
        }
        return String.valueOf(newchar);
    }

    /**
     * Codes 97 to 122 are 'a' to 'z'; anything else, uppercase letters, digits and apostrophes
     * included, counts as non-character. An empty string returns false.
     */
    public boolean hasNonCharacter(String orig) {
        boolean found = false;
        char[] chars = orig.toCharArray();
        for (char c : chars) {
            if (c <= 96 || c >= 123) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Keeps only 'a' to 'z', so uppercase letters are dropped too: "Don't" becomes "ont".
     */
    public String removeNonCharacter(String orig) {
        char[] chars = orig.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > 96 && c < 123) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Starts three independent downloads into basePath: the audio, then the lm and dic files,
     * whose progress is ignored. Only the audio's DONE state acts: it hides the loading indicator
     * and, when canPlay is true and the player still exists, calls play again.
     */
    private void loadAudio(final AudioInfo audioInfo, final boolean canPlay) {
        new DownLoad(audioInfo.getAudioFile(), basePath,
                new DownLoad.OnDownloadFileListener() {
                    @Override
                    public void onloadState(int state, int progress) {
                        switch (state) {
                            // download finished
                            case DownLoad.DONE:
                                mActivity.dismissLoading();
                                if (canPlay && mPlayer != null) {
                                    play(audioInfo);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).download();

        new DownLoad(audioInfo.getLmFile(), basePath,
                new DownLoad.OnDownloadFileListener() {
                    @Override
                    public void onloadState(int state, int progress) {
                    }
                }).download();
        new DownLoad(audioInfo.getDicFile(), basePath,
                new DownLoad.OnDownloadFileListener() {
                    @Override
                    public void onloadState(int state, int progress) {
                    }
                }).download();

    }
}
