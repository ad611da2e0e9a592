/*
 * Drives a listen, record and compare practice screen for a list of AudioInfo items. The
 * VoiceActionsWidget calls back into play, change, record and replay, and this class answers by
 * driving a MediaPlayer, a pocketsphinx RecognizerTask thread and an AudioPlayThread, then pushing
 * state back to the widget. setCurAudioModel must run before playing or recording, because it sets
 * basePath, localVoicePath and localRecordPath, which the later steps read. Missing audio and
 * recognizer files are fetched with DownLoad into basePath, and the next item is prefetched while
 * one plays. Recognition output is split into words, counted against the item's word list and used
 * to color the English phrase green and red.
 */
package com.lansalix.recognition.helper;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import com.lansalix.recognition.interfaces.IRecognitionListener;
import com.lansalix.recognition.interfaces.IVoiceActionListener;
import com.lansalix.recognition.tasks.AudioPlayThread;
import com.lansalix.recognition.tasks.RecognizerTask;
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

public class VoiceActionsHelper implements IVoiceActionListener,IRecognitionListener {
	VoiceActionsWidget mActionWidget ;
	
	private BaseActivity mActivity = null;
    
	private String basePath = null;
    private String localVoicePath = null;
    private String localRecordPath = null;
    private File mLocalRecordFile = null;
	/**
	 * isRecording and isComparing make record and replay act as toggles: the first call starts,
	 * the next call stops.
	 */
	private boolean isRecording = false;
	private boolean isComparing = false;
	private RecognizerTask recTask;
	private Thread recThread;
	private AudioPlayThread playThread  = null;
	/**
	 * Created once in initActionWidget, then released and set to null by reset; the next
	 * initActionWidget builds a new one.
	 */
	private MediaPlayer mPlayer ;
	
	File DEFAULT_DOWNLOAD_POSITION = new File(Storage.getAppWorkspace(),
			"download_speech");
	private Timer voiceProgressTimer = null;
	private Timer recordProgressTimer = null;
	private FragmentManager fManager;
	private ArrayList<AudioInfo> am_list;
	static{	
		// Loads the native recognizer library once, when the class is first initialized; if it
		// cannot be found, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("pocketsphinx_jni");
	}
	/**
     * 回放完成的监听类，用于完成播放后处理事务
     *
     */
	MediaPlayer.OnCompletionListener completePlayListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Runs when the material finishes and, because the error listener returns false, also
            // after a playback error, so the timer and widget are reset in both cases.
            stopSongProgress();
            mActionWidget.resetAllWidget();
            mActionWidget.playEnd();
        }
    };
    
    /**
     * 进度条的控制
     * 
     */
    Handler mPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 1 comes from VoiceProgressTimerTask every 100 ms; 2 carries position and
            // duration in arg1 and arg2; 3 carries a replay position in obj as text, which
            // Integer.parseInt must be able to read.
            switch (msg.what) {
                case 0:
                    // Case 0 has no break, so after ending the compare playback it falls through
                    // and also refreshes the material progress if the player is playing.
                    isComparing = false;
                    mActionWidget.setReplayToEnd();
                case 1:
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mActionWidget.startShowProgress(mPlayer.getCurrentPosition(), mPlayer.getDuration());
                    }
                    break;
                case 2:
                    mActionWidget.startShowProgress(msg.arg1, msg.arg2);
                    break;
                case 3:
                    if(mPlayer != null  && msg != null && msg.obj != null){
                    	mActionWidget.startShowRePlayProgress(Integer.parseInt(msg.obj.toString()));
                    }
                    break;
            }
        }
    };
	/**
	 * Built with no arguments, so it is bound to the looper of the thread that creates this
	 * helper; RecordProgressTimerTask sends to it from the Timer thread.
	 */
	Handler mRecordHandler = new Handler();

	public VoiceActionsHelper(BaseActivity context,FragmentManager Manager,ArrayList<AudioInfo> am_list) {
		this.mActivity = context;
		this.fManager = Manager;
		this.am_list = am_list;
		initActionWidget();
	}
	
	/**
	 * 初始化操作控件与播放器
	 * 
	 */
	public void initActionWidget(){
		// A new widget is built on each call, while an existing player is kept and only reset, so
		// calling this again after reset restores a usable player.
		mActionWidget = new VoiceActionsWidget(mActivity,fManager,am_list);
		mActionWidget.setVoiceActionListener(this);
		if(mPlayer == null){
		    mPlayer = new MediaPlayer();
		    mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		        @Override
		        public boolean onError(MediaPlayer mp, int what, int extra) {
		            mPlayer.reset();
		            // Returning false after the reset makes MediaPlayer call the completion
		            // listener, which resets the widget.
		            return false;
		        }
		    });
		}else{
		    mPlayer.reset();
		}
		mPlayer.setOnCompletionListener(completePlayListener);
	}
	
	public void setCurPosition(int position){
		mActionWidget.setCurPosition(position);
		// The position indexes the widget's model list, so it must lie from 0 to size minus 1.
		setCurAudioModel((AudioInfo) getAudioModels().get(position));
	}
	
	private void setCurAudioModel(AudioInfo actionModel) {
		mActionWidget.setCurAudioModel(actionModel);
		basePath = FileUtil.LOCAL_SPEECH_PATH+File.separator;
        localVoicePath = basePath+ StringUtil.extractFilename(actionModel.getAudioFile());
        // For an item with ID 7 the recording path is basePath + "7" + FileUtil.Record + ".mp3",
        // while the voice file keeps the file name taken from the audio URL.
        localRecordPath = basePath+actionModel.getID()+FileUtil.Record+".mp3";
        mLocalRecordFile = new File(localRecordPath);
        // The player is prepared only when the voice file already exists locally; otherwise play
        // starts a download.
        setMediaPlaySource(localVoicePath,mPlayer);  //为播放器设置资源
	}
	private AudioInfo getCurAudioModel(){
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
	
	/**
	 * 为播放器设置资源到mediaplay资源集
	 * 
	 * @param sourcePath 文件地址
	 * @param palyer 播放器包装对象
	 */
	public void setMediaPlaySource(String sourcePath,MediaPlayer palyer){
		File file = new File(sourcePath);
		// Nothing happens when the file is missing; any exception is only printed, so callers
		// cannot tell whether prepare succeeded.
		if(file.exists()){
			try{
				palyer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				palyer.setDataSource(sourcePath);
				palyer.prepare();
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(IllegalArgumentException e) {
	            e.printStackTrace();
	        }catch (IllegalStateException e) {
	            e.printStackTrace();
	        }catch (IOException e) {
	            e.printStackTrace();
	        }
		}
	}
	
	@Override
	public void play(AudioInfo task) {
		setCurAudioModel(task);
		// A playing player is paused and its progress timer stopped; otherwise playback starts, or
		// the file is downloaded first.
		if (mPlayer.isPlaying()) {
			stopSongProgress();
			mPlayer.pause();
			mActionWidget.setPlayToEnd();
		} else {
		    if(!new File(localVoicePath).exists()){
	            // canPlay is true, so loadAudio calls play again for this item when its download
	            // listener reports state 2.
	            loadAudio(task, true);
	            Toast.makeText(mActivity, R.string.loading_speech, Toast.LENGTH_SHORT).show();
		    }else{
            	try{
        			File file = new File(localVoicePath);
        			if(file.exists()){
        				mPlayer.start();
        				mActionWidget.setPlayToStart();
        				triggerSongProgress();
        			}
        			
        			// After starting, the next item is fetched in the background with canPlay
        			// false so it is ready when the user moves on; the last item fetches nothing.
        			int currentAudioIndex = getAudioModels().indexOf(task);
                    if (currentAudioIndex < getAudioModels().size() - 1) {
                        int nextIndex = currentAudioIndex + 1;
                        loadAudio(getAudioModels().get(nextIndex), false);
                    }
        		}catch(IllegalStateException e) {
        			e.printStackTrace();
        		}catch (Exception e) {
        		    e.printStackTrace();
        		}
		    }
		}
	}
	
	@Override
	public void change(AudioInfo task) {
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
		// reset returns the player to its idle state, which setDataSource in setCurAudioModel
		// needs before a new source can be loaded.
		mPlayer.reset();
		if(playThread != null){
			playThread.flag = false;
		}
		if (recTask != null) {
			recTask.stop();
			recTask = null;
			recThread = null;
			isRecording = false;
			stopRecordProgress();
		}
		isComparing = false;
		resetPlayProgress();
		// The toasts only inform: with three items, index 2 shows the last notice and index 0 the
		// first notice, and the task's entry is reloaded either way.
		int currentAudioIndex = getAudioModels().indexOf(task);
		if (currentAudioIndex == getAudioModels().size() - 1) {
			Toast.makeText(mActivity, R.string.already_the_last, Toast.LENGTH_SHORT).show();
		} else if (currentAudioIndex <= 0) {
			Toast.makeText(mActivity, R.string.already_the_first, Toast.LENGTH_SHORT).show();
		}
		
		setCurAudioModel(getAudioModels().get(currentAudioIndex));
	}

	@Override
	public void record(AudioInfo task) {
		if (isRecording) {
			// A second press ends recording and then uploads the recorded file with the current
			// phrase for scoring.
			endRecord();
			getScore( mActionWidget.getCurAudioModel().getPhraseEN());
			Log.e("test", "localRecordPath is "+localRecordPath);
		} else {
			// A new recognizer task and thread are built when there is none or the previous thread
			// is still alive; endRecord clears both, so a recording after a stop gets fresh ones.
			if (recThread == null || recThread.isAlive()) {
				recTask = new RecognizerTask(null,null,null);
				recThread = new Thread(recTask);
				recTask.setRecognitionListener(this);
			}
			
			// The language model and dictionary are looked up in basePath; if setXX returns false
			// they are downloaded with the audio and recording does not start.
			if(recTask.setXX(
					basePath+ StringUtil.extractFilename(task.getLmFile()),
					basePath+ StringUtil.extractFilename(task.getDicFile()))){
				triggerRecordProgress();
				mActionWidget.setRecordToStart();
				isRecording = true;
				// The output path is set before start so the recognizer records into this item's
				// recording path.
				recTask.setCurrentRecordFile(localRecordPath);
				recTask.start();
				recThread.start();
			}else{
	            loadAudio(task,true);
	            Toast.makeText(mActivity, R.string.loading_component, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 信息打分
	 * 
	 * @param original_content 原文内容
	 */
	public void getScore(String original_content) {
		// Skips the request when the reference text is empty or no recording exists yet.
		if(TextUtils.isEmpty(original_content) || mLocalRecordFile == null || !mLocalRecordFile.exists()){
			return;
		}
		mActivity.showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("original_content", original_content);
		// Sends the reference text as original_content and the recording as the audio_file form
		// part; the loading indicator is dismissed in both callbacks.
		AsyncHttp.getInstance(mActivity).get(URLS.SPEEK_SCORE, null, params, new FormFile(mLocalRecordFile, "audio_file"), null, new AsyncHttpResponseClazz() {
			@Override
			public void onSuccess(List<String> cookies, Object responseStr) {
				mActivity.dismissLoading();
				Log.e("test", "responseStr is "+responseStr.toString());
			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				mActivity.dismissLoading();
			}
		});
	}
	@Override
	public void replay(AudioInfo task) {
		// The first call plays the user's recording through AudioPlayThread, which reports back
		// through mPlayHandler; the second clears the thread flag and the compare state.
		if(!isComparing){
			if (mLocalRecordFile != null && mLocalRecordFile.exists()) {
				mActionWidget.setReplayToStart();
				try {
					playThread = new AudioPlayThread(localRecordPath, mPlayHandler);
					playThread.flag = true;
					playThread.start();
					isComparing = true;
				} catch(IllegalStateException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else{
			    Toast.makeText(mActivity, R.string.record_file_not_exist, Toast.LENGTH_SHORT).show();
			}
		}else{
			isComparing = false;
			if(playThread != null){
				playThread.flag = false;
			}
		}
	}
	
	public void reset(){
		stopSongProgress();
	    stopRecordProgress();
	    if(mPlayer != null ){
	        if(mPlayer.isPlaying()){
	            mPlayer.stop();
	        }
	        mPlayer.reset();
	        mPlayer.release();
	        // After release the player is null; initActionWidget must run before play, change or
	        // record use it again.
	        mPlayer = null;
	    }
	    
		if(recTask != null){
			recTask.stop();
			recTask = null;
		}
		if(playThread != null){
			playThread.flag = false;
		}
	}
	
	/**
	 * 生成播放材料的进度条
	 */
	public void triggerSongProgress() {
		if (voiceProgressTimer != null) {
			voiceProgressTimer.cancel();
		}
		voiceProgressTimer = new Timer();
		// Ticks start after 100 ms and repeat every 100 ms; cancelling the old Timer first keeps
		// only one ticking.
		voiceProgressTimer.scheduleAtFixedRate(new VoiceProgressTimerTask(), 100, 100);
	}
	
	/**
	 * 停止生成播放进度
	 */
	public void stopSongProgress() {
		if (voiceProgressTimer != null) {
			voiceProgressTimer.cancel();
		}
		voiceProgressTimer = null;
	}
	
	/**
	 * 生成录音进度条
	 */
	public void triggerRecordProgress() {
		if (recordProgressTimer != null) {
			recordProgressTimer.cancel();
		}
		recordProgressTimer = new Timer();
		// Record ticks start after 100 ms and repeat every 500 ms.
		recordProgressTimer.scheduleAtFixedRate(new RecordProgressTimerTask(), 100, 500);
	}
	
	/**
	 * 停止录音进度条
	 */
	public void stopRecordProgress() {
		if (recordProgressTimer != null) {
			recordProgressTimer.cancel();
		}
		recordProgressTimer = null;
	}
	
	class VoiceProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			if (mPlayer != null) {
				// A TimerTask runs on the Timer's own thread, so the widget is reached by posting
				// what 1 to mPlayHandler rather than touched here.
				mPlayHandler.sendEmptyMessage(1);
			}
		}
	}
	
	class RecordProgressTimerTask extends TimerTask{
		@Override
		public void run() {
			Message mes = mRecordHandler.obtainMessage();
			mes.what = 1;
			String recordFlagString = "录音中...";
			mes.obj = recordFlagString;
			mRecordHandler.sendMessage(mes);
		}
	}

	/**
	 * 重置进度条
	 * 
	 */
	public void resetPlayProgress() {
		stopSongProgress();
		mActionWidget.resetPlayProgress();
	}

    @Override
    public void onPartialResults(Bundle b) {
    }

    @Override
    public void onResults(Bundle b) {
        // The hypothesis arrives in the Bundle under hyp and is only logged here.
        String hyp = b.getString("hyp");
        Log.e("test", "hyp is :"+hyp);
    }

    @Override
    public void onError(int err) {
        AudioInfo model = getCurAudioModel();
        String phraseEN = model.getPhraseEN();  
        SpannableStringBuilder colerdPhraseEN = new SpannableStringBuilder(phraseEN);
        colerdPhraseEN.setSpan(new ForegroundColorSpan(Color.RED), 0 ,phraseEN.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mActivity.runOnUiThread(new Runnable() { 
        	public void run() {  
        	}});
    }

    @Override
    public void onVolumeStop() {
        endRecord();
    }
	
    public void endRecord()
    {
    	// Clears the timer, task, thread and flag so the next record call starts fresh; the widget
    	// change goes through runOnUiThread so this can be called from any thread.
    	stopRecordProgress();
		if (recTask != null) {
			recTask.stop();
		}
		recTask = null;
		recThread = null;
		isRecording = false;
		
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	mActionWidget.setRecordToEnd();
        }});
    }
    
    public void splitResults(String hyp){
    	
    	System.out.println("hyp======"+hyp);
    	ArrayList<String> set = new ArrayList<String>();
    	// Each hypothesis word counts once for every equal WordsList entry, case sensitive: hyp "i
    	// am tom" against {"i", "am", "ok"} gives 2, and a word listed twice in WordsList counts
    	// twice.
    	String [] words = getCurAudioModel().WordsList();
    	String [] hypWords = hyp.split(" ");
    	if(hypWords != null){
    		for(int i = 0 ; i < hypWords.length ; i++){
    			set.add(hypWords[i]);
    		}
    	}
    	Iterator<String> it = set.iterator();
    	int currentWords = 0;
    	while (it.hasNext()){
    		String str = it.next();
    		for(int i = 0 ; i < words.length ; i ++){
    			if(str.equals(words[i])){
    				currentWords++;
    			}
    		}
    	}
    	// The hypothesis words then color the phrase, and the count is shown as the grade on the
    	// UI thread.
    	showCompareResult(set);
        final int finalCurrentWords = currentWords;
    	mActivity.runOnUiThread(new Runnable() {  
        	public void run() {  
        		mActionWidget.setGrade(finalCurrentWords);
        	}});
    	
    }
    
    public void showCompareResult(ArrayList<String> set){
    	String words = getCurAudioModel().getPhraseEN();
    	// Punctuation is replaced one char for one char, so offsets in words_tmp line up with the
    	// original phrase that carries the spans.
    	String words_tmp = replaceNonCharacterWithSpace(words.toLowerCase());
        String [] ref_Words = words_tmp.split(" ");
    	
    	Iterator<String> it = set.iterator();
        SpannableStringBuilder coloredPhrase = new SpannableStringBuilder();
        coloredPhrase = new SpannableStringBuilder(words);
        // The whole phrase starts green; words left unmatched below are painted red over it.
        coloredPhrase.setSpan(new ForegroundColorSpan(Color.GREEN), 0 ,words.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Starts as every reference word; each hypothesis word removes the first equal reference
        // word, ignoring case, so a repeated reference word needs a repeated hypothesis word to be
        // cleared.
        ArrayList<String> not_recog_words = new ArrayList<String>(Arrays.asList(ref_Words));
		for (String single_word: set)
		{
			for (String ref_single_word: ref_Words)
			{
				if (single_word.equalsIgnoreCase(ref_single_word))
				{
					not_recog_words.remove(ref_single_word);
					break;
				}
			}
		}
		
		StringBuilder notRecognizedText = new StringBuilder();
		for (String word: not_recog_words)
		{
			notRecognizedText.append(word + " ");
		}
		
		for (int j = 0; j < not_recog_words.size(); j++)
		{
			String not_recog_string = not_recog_words.get(j);
			// Words still holding chars outside a to z, such as an apostrophe, are compared again
			// with those chars stripped, so don't is matched against dont.
			if (hasNonCharacter(not_recog_string))
			{
				//如果该not_recog_string含有标点符号等，则去除后再与识别结果比较
				String lettersOnly = removeNonCharacter(not_recog_string);
				for ( String result: set)
				{
					if (result.equalsIgnoreCase(lettersOnly))
					{
						not_recog_words.remove(not_recog_string);
						// After the removal the next word shifts into slot j, and j-- keeps the
						// loop from skipping it.
						j--;
						break;
					}
				}
			}
		}
		
		for (int i = 0; i < not_recog_words.size(); i++) {
			String not_recog_string = not_recog_words.get(i);
			// Only the first occurrence followed by a space or the end is colored. Example: "Hi, Tom."
			// becomes "hi  tom " and "tom " starts at 4, so chars 4 to 7 turn red.
			int start = (" " + words_tmp + " ").indexOf(" " + not_recog_string.toLowerCase() +" ");
			// Padding both sides makes the match whole-word, and the padded index equals the
			// word's offset in words_tmp, because the leading pad space sits one place before the
			// word.
			int end = start + not_recog_string.length();
			if (start > -1) {
				coloredPhrase.setSpan(new ForegroundColorSpan(Color.RED), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
        final SpannableStringBuilder colerdPhraseEN = coloredPhrase;
        mActivity.runOnUiThread(new Runnable() { 
        	public void run() {  
        		mActionWidget.setEnglishText(colerdPhraseEN);
        	}});
    	
    }
    
    /*
     * 将string中的标点符号替换为空格
     */
    public String replaceNonCharacterWithSpace(String orgstr){
    	char[] newchar = orgstr.toCharArray();
    	int count = newchar.length;
    	for (int i = 0; i < count; i ++)
    	{
    		// Only comma, question mark, exclamation mark and period are replaced; other
    		// punctuation such as apostrophes stays.
    		if (newchar[i] == ',' || newchar[i] == '?' || newchar[i] == '!' || newchar[i] == '.')
    		{
    			newchar[i] = ' ';
    		}
    	}
    	return String.valueOf(newchar);
    }
    
    /**
     * 判断该string是否包含标点符号等
     */
    public boolean hasNonCharacter(String orig) {
        boolean found = false;
        char[] chars = orig.toCharArray();
        for (char ch : chars) {
            // Every char outside a to z counts, because '`' sits just before 'a' and '{' just
            // after 'z'; capitals and digits count too, and an empty string returns false.
            if (ch <= '`' || ch >= '{') {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * 只保留小写字母，去除其余字符
     */
    public String removeNonCharacter(String orig){
    	char [] chars = orig.toCharArray();
    	StringBuilder sb = new StringBuilder();
    	for (int i = 0; i < chars.length; i++)
    	{
    		char ch = chars[i];
    		// Same a to z range as hasNonCharacter, so Don't! becomes ont.
    		if (ch > '`' && ch < '{')
    		{
    			sb.append(ch);
    		}
    	}
    	return sb.toString();
    }
    /** downLoad(后台下载)
	 * @param audioInfo 要下载的音频信息
	 * @param canPlay 音频下载完成后是否播放
	 */
	private void loadAudio(final AudioInfo audioInfo,final boolean canPlay){
	    // Starts three downloads into basePath, for the audio, language model and dictionary
	    // files; only the audio listener acts on its state.
	    new DownLoad(audioInfo.getAudioFile(),basePath,new DownLoad.OnDownloadFileListener() {
            @Override
            public void onloadState(int state, int progress) {
                switch(state){
                case 2:
                	// On state 2, and only if canPlay is set and the player still exists, the
                	// source is set and play runs for the item.
                	if(canPlay && mPlayer != null){
                    	setMediaPlaySource(localVoicePath,mPlayer); 
                		play(audioInfo);
                	}
                    break;
                }
            }
        }).download();
	    // Progress of the recognizer files is ignored; record checks them again through setXX on
	    // its next call.
	    new DownLoad(audioInfo.getLmFile(),basePath,new DownLoad.OnDownloadFileListener() {
            
            @Override
            public void onloadState(int state, int progress) {
            }
        }).download();
	    new DownLoad(audioInfo.getDicFile(),basePath,new DownLoad.OnDownloadFileListener() {
            
            @Override
            public void onloadState(int state, int progress) {
            }
        }).download();
	}
}
