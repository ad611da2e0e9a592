/*
 * Runs the detail screen for one weibo post: a header with the date, title and cover, a list of
 * audio sentences, and a popup player where each sentence can be played, recorded and compared
 * with the user's recording. onCreateView inflates the screen plus three detached layouts (ad
 * popup, player dialog, share popup), onActivityCreated wires every click listener and builds the
 * popups, and onStart fills the list from the "localweibomodel" argument and preloads the first
 * audio. onClick works as a small state machine: the play, record and compare buttons swap their
 * view ids to drawable ids so that the next click reaches the pause, stop or compare-stop branch,
 * and resetPlayback swaps them back. newInstance must run before the fragment is attached, because
 * it creates the static player and recorder that onActivityCreated uses and onDetach releases.
 */
package com.dalsaza.project.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.AppConfig;
import com.dalsaza.project.R;
import com.dalsaza.project.UserInfo;
import com.dalsaza.project.download.AudioDownloader;
import com.dalsaza.project.download.ImageLoader;
import com.dalsaza.project.json.request.FavoriteRequest;
import com.dalsaza.project.json.response.AdInfoModel;
import com.dalsaza.project.json.response.BaseResponse;
import com.dalsaza.project.json.response.LocalWeiboModel;
import com.dalsaza.project.ui.MainActivity;
import com.dalsaza.project.ui.adapter.AudioListAdapter;
import com.dalsaza.project.ui.view.AdPopupWindow;
import com.dalsaza.project.ui.view.PlayerPopupWindow;
import com.dalsaza.project.ui.view.SharePopupWindow;
import com.dalsaza.project.ui.view.SlidingView;
import com.dalsaza.project.util.AppPaths;
import com.dalsaza.project.util.Logger;
import com.dalsaza.project.weibo.AccessTokenStore;
import com.dalsaza.project.weibo.AccountApi;
import com.dalsaza.project.weibo.WeiboSession;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Acts as the single click listener for the header, player dialog and share popup views; onClick
 * tells them apart only by view id.
 */
public class DetailFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Static, so every instance shares them; each newInstance call replaces both objects, and
	 * onDetach releases them.
	 */
	static MediaPlayer mediaPlayer;
	static MediaRecorder mediaRecorder;
	private final String mp3Extension = ".mp3";
	private final String recExtension = ".rec";
	private TextView dayText;
	private TextView monthText;
	private TextView titleText;
	private ImageView commentButton;
	private ListView audioList;
	private ImageView coverImage;
	View rootView;
	/**
	 * Set in onStart from the arguments; its SinaWeiboID names the cache folder for every mp3, rec
	 * and avatar path built here.
	 */
	LocalWeiboModel weiboModel;
	private TextView headerText;
	private ImageView backButton;
	private ImageView shareButton;
	Logger logger = Logger.getLogger("DetailFragment");
	private List audios = new ArrayList();
	AudioListAdapter audioAdapter;
	private AdInfoModel adInfo;
	private View adView;
	private AdPopupWindow adPopup;
	private View detailView;
	private View sharePopupView;
	PlayerPopupWindow playerPopup;
	private SharePopupWindow sharePopup;
	/**
	 * Recomputed at the start of onClick from currentIndex unless the current row is the ad row,
	 * in which case the previous path is kept.
	 */
	String mp3Path = "";
	ImageView recordingIcon;
	/**
	 * Position of the row shown in the player popup; onCreateView sets it to 0 and the previous
	 * and next branches move it within 0 to getCount() - 1.
	 */
	int currentIndex;
	private ImageView callButton;
	private ImageView detailButton;
	private TextView callTitleText;
	/**
	 * Set to true only after the compare branch starts the .rec file; the play branch resumes a
	 * paused player only while this is false, so a paused recording is restarted as the sentence
	 * instead of resumed.
	 */
	boolean isPlayingRecord = false;
	private TextView callSubtitleText;
	/**
	 * Set when the pause branch pauses a playing player; the next play click then calls start()
	 * without reloading the data source.
	 */
	boolean isPaused = false;
	ImageView speakerAvatar;
	private TextView speakerName;
	private ImageView weiboShareButton;
	private ImageView dialogCloseButton;
	private TextView urlText;
	private ImageView closeButton;
	ImageView recordButton;
	private TextView sentenceEnText;
	private TextView sentenceCnText;
	private ImageView previousButton;
	RelativeLayout loadingLayout;
	ImageView playButton;
	TextView counterText;
	ImageView compareButton;
	private ImageView nextButton;
	private RecordingThread recordingThread;
	/**
	 * Same folder and ID as mp3Path but with the .rec extension, so each sentence keeps at most
	 * one recording, which the record branch overwrites.
	 */
	private String recordPath;
	private File recordFile;
	private boolean unusedFlag = false;
	private EditText shareEditText;
	/**
	 * Creates fresh static player and recorder objects on every call, so calling this replaces the
	 * ones any other instance was using.
	 */
	public static DetailFragment newInstance(Bundle args) {
		DetailFragment localDetailFragment = new DetailFragment();
		localDetailFragment.setArguments(args);
		mediaPlayer = new MediaPlayer();
		mediaRecorder = new MediaRecorder();
		try {
			// Asks for a 25000 ms (25 s) cap on recordings; any exception from the recorder is
			// only printed and the fragment is still returned.
			mediaRecorder.setMaxDuration(25000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localDetailFragment;
	}

	/**
	 * Only 0 (black) and 1 (the app's yellow) change the colour; any other value leaves the
	 * English sentence as it is.
	 */
	final void setSentenceColor(int type)
	{
		switch (type) {
		case 0: //默认黑
			this.sentenceEnText.setTextColor(getActivity().getResources().getColor(android.R.color.black));
			break;
		case 1:
			this.sentenceEnText.setTextColor(getActivity().getResources().getColor(R.color.yellow));
			break;
		}
	}

	/**
	 * Starts the download of the row after paramInt when one exists; with 5 rows, paramInt 3
	 * fetches row 4 and paramInt 4 does nothing, and onStart passes -1 to fetch row 0.
	 */
	final void preloadNextAudio(int paramInt)
	{
		if (this.audioAdapter.getCount() > paramInt + 1) {
			String audioPath = AppPaths.rootDir + File.separator + this.weiboModel.SinaWeiboID + File.separator + this.audioAdapter.getAudio(paramInt + 1).ID + ".mp3";
			  new AudioDownloader(getActivity(), this.audioAdapter.getAudio(paramInt + 1).AudioFile, audioPath, this.compareHandler).download();
		}
	}
	
	/**
	 * Fills the detail popup for one row. The ad row hides play, compare and record as INVISIBLE
	 * (4) so the layout keeps its space. Any exception becomes a centered (Gravity.CENTER) long toast.
	 */
	final void showItem(int paramInt)
	{
		try { 
			// An index at or beyond the adapter count leaves the popup untouched.
			if (this.audioAdapter.getCount() > paramInt) {
				final RelativeLayout localRelativeLayout = (RelativeLayout)
						this.detailView.findViewById(R.id.detail_popup_layout);
				// the last row is the ad when the adapter shows one
				if ((this.audioAdapter.listType == 1) && (this.audioAdapter.items.size() - 1 == paramInt)) {
					this.sentenceCnText.setText("");
					this.sentenceEnText.setText(AudioListAdapter.adItem.Content);
					// The ad avatar is cached under the post's ID folder (not SinaWeiboID) with
					// one fixed file name, so every ad shown for a post shares that file.
					String adAvatarPath = AppPaths.rootDir + File.separator + this.weiboModel.ID + File.separator + "avatar.png";
					new ImageLoader(getActivity(), AudioListAdapter.adItem.AvatarUrl, adAvatarPath, this.speakerAvatar).load(1);
					this.playButton.setVisibility(View.INVISIBLE);
					this.compareButton.setVisibility(View.INVISIBLE);
					this.recordButton.setVisibility(View.INVISIBLE);
					// Ad type "1" removes the call listener and shows the disabled image; other
					// types keep the listener set in onActivityCreated.
					if (AudioListAdapter.adItem.Type.equals("1"))
					{
						this.callButton.setOnClickListener(null);
						this.callButton.setImageResource(R.drawable.tryout_call_disable);
					}
					this.callButton.setVisibility(View.VISIBLE);
					this.detailButton.setVisibility(View.VISIBLE);
					this.callTitleText.setVisibility(View.VISIBLE);
					this.callSubtitleText.setVisibility(View.VISIBLE);
					this.speakerName.setVisibility(View.GONE);
					localRelativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bg_ad));
					com.umeng.a.a.a(getActivity().getApplicationContext(), "ad_init");
				} else {
					this.playButton.setVisibility(View.VISIBLE);
					this.compareButton.setVisibility(View.VISIBLE);
					this.recordButton.setVisibility(View.VISIBLE);
					this.callButton.setVisibility(View.INVISIBLE);
					this.detailButton.setVisibility(View.INVISIBLE);
					this.callTitleText.setVisibility(View.INVISIBLE);
					this.callSubtitleText.setVisibility(View.INVISIBLE);
					localRelativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bg));
					// Undoes the GONE set by the ad branch, so moving from the ad row back to a
					// sentence shows the speaker name again.
					if (this.speakerName.getVisibility() == View.GONE)
						this.speakerName.setVisibility(View.VISIBLE);
					this.speakerName.setText(this.audioAdapter.getAudio(paramInt).SpeakerName + ":");
					this.sentenceEnText.setText(this.audioAdapter.getAudio(paramInt).SentenceEN);
					this.sentenceCnText.setText(this.audioAdapter.getAudio(paramInt).SentenceCN);
					String speakerAvatarPath = AppPaths.rootDir + File.separator + this.weiboModel.SinaWeiboID + File.separator + this.audioAdapter.getAudio(paramInt).ID + ".png";
					new ImageLoader(getActivity(), this.audioAdapter.getAudio(paramInt).AvatarUrl, speakerAvatarPath, this.speakerAvatar).load(1);
					String audioPath = AppPaths.rootDir + File.separator + this.weiboModel.SinaWeiboID + File.separator + this.audioAdapter.getAudio(paramInt).ID + ".mp3";
					// Requests the row's mp3 into the cache path that onClick later reads, with
					// compareHandler as the callback target.
					new AudioDownloader(getActivity(), this.audioAdapter.getAudio(paramInt).AudioFile, audioPath, this.compareHandler).download();
				}
			} 
		} catch (Exception e) {
			Toast toast = Toast.makeText(getActivity(), "哎呀，奔溃了！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Returns the popup to its idle state: all five navigation and playback buttons get full alpha
	 * and this listener, the three state buttons get their original ids and images, and both the
	 * player and the recorder are reset; the play, record, compare and next branches call this
	 * before starting anything new.
	 */
	final void resetPlayback()
	{
		this.nextButton.setOnClickListener(this);
		this.nextButton.setAlpha(255);
		this.previousButton.setOnClickListener(this);
		this.previousButton.setAlpha(255);
		this.recordButton.setAlpha(255);
		this.recordButton.setOnClickListener(this);
		this.playButton.setAlpha(255);
		this.playButton.setOnClickListener(this);
		this.compareButton.setAlpha(255);
		this.compareButton.setOnClickListener(this);
		this.speakerAvatar.setVisibility(View.VISIBLE);
		this.recordingIcon.setVisibility(View.GONE);
		this.isRecording = false;
		// Message 0 goes to playHandler only when a recording thread existed; the reference is
		// dropped but the thread object itself is not touched.
		if (this.recordingThread != null) {
			this.recordingThread = null;
			this.playHandler.sendEmptyMessage(0);
		}
		this.isPaused = false;
		this.playButton.setId(R.id.detail_list_play_button);
		this.playButton.setImageResource(R.drawable.play_selector);
		this.compareButton.setId(R.id.detail_list_compare_button);
		this.compareButton.setImageResource(R.drawable.compare_selector);
		// Resetting returns the player to its idle state, which setDataSource needs before the
		// next play or compare.
		this.mediaPlayer.reset();
		this.recordButton.setImageResource(R.drawable.record_selector);
		this.recordButton.setId(R.id.detail_list_record_button);
		this.compareButton.setId(R.id.detail_list_compare_button);
		this.compareButton.setImageResource(R.drawable.compare_selector);
		this.mediaRecorder.reset();
		showPlayButton();
	}
	
	/**
	 * Undoes the loading state that the play branch shows when the mp3 is not yet available.
	 */
	final void showPlayButton()
	{
		playButton.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	// Helpers used by the callback classes of this fragment
	static void clearPlayingRecord(DetailFragment fragment) {
		fragment.isPlayingRecord = false;
	}

	static void clearRecording(DetailFragment fragment) {
		fragment.isRecording = false;
	}

	/**
	 * Builds the request with the current WeiboSession.accessToken, the fixed topic string and
	 * loginCallback; it reads the static token, so that token must already be set.
	 */
	static void requestTopic(DetailFragment fragment) {
		new com.weibo.sdk.android.a.b(WeiboSession.accessToken).a("英语口语精华", fragment.loginCallback);
	}

	static void requestUserTopic(DetailFragment fragment) {
		new com.weibo.sdk.android.a.b(WeiboSession.accessToken)
				.a(UserInfo.uid, "英语口语精华", fragment.weiboCallback);
	}

	/**
	 * Uses the static WeiboSession.accessToken, with requestCallback receiving the result.
	 */
	static void requestAccount(DetailFragment fragment) {
		new AccountApi(WeiboSession.accessToken).request(fragment.requestCallback);
	}
	
	@Override
	public final void onBackPressed() {
		// Always returns to the main list by replacing the main container with a new MainFragment,
		// so this fragment is not kept on a back stack.
		this.logger.debug("----------------------------->0nBackPressed");
		FragmentTransaction localFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		localFragmentTransaction.replace(R.id.main_fragment_container, MainFragment.newInstance());
		localFragmentTransaction.commit();
	}
	
	@Override
	protected final void onResponse(Object paramObject) {
		if ((paramObject instanceof BaseResponse))
			this.logger.debug("收藏成功");
	}
	
	@Override
	protected final Object requestData(int paramInt) {
		Object localObject = null;
		switch (paramInt) {
		case 9:
			FavoriteRequest favoriteRequest = new FavoriteRequest();
			localObject = httpHelper.request("http://api.talkapp.example/weibo/favorite", favoriteRequest, 9);
			break;
		default:
			break;
		}
		return localObject;
	}
	
	final void hideInputAndPopup() {
		// Hides the soft keyboard when the input manager reports it active, then dismisses the
		// share popup if it is showing.
		InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if ((this.sharePopup != null) && (this.sharePopup.isShowing()))
			this.sharePopup.dismiss();
	}
	
	@Override
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		final Bundle args = getArguments();
		if (args != null) {
			this.adInfo = ((AdInfoModel)args.getSerializable("adinfomodel"));
			// The ad popup exists only when the arguments carry an "adinfomodel"; the detail
			// button branch checks for null before using it.
			if (this.adInfo != null)
				this.adPopup = new AdPopupWindow(getActivity(), this.adView, this.adInfo.Url);
		}
		LayoutInflater.from(getActivity()).inflate(2130903065, null);
		
		this.weiboShareButton.setOnClickListener(this);
		this.commentButton.setOnClickListener(this);
		this.dialogCloseButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
		this.previousButton.setOnClickListener(this);
		this.playButton.setOnClickListener(this);
		this.compareButton.setOnClickListener(this);
		this.recordButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);
		this.callButton.setOnClickListener(this);
		this.detailButton.setOnClickListener(this);
		// Registered on the static player, so it stays on that player object until the next
		// newInstance replaces it.
		mediaPlayer.setOnCompletionListener(this.completionListener);
		this.playerPopup = new PlayerPopupWindow(getActivity(), this.detailView);
		this.sharePopup = new SharePopupWindow(getActivity(), this.sharePopupView);
		this.backButton.setOnClickListener(this);
		this.shareButton.setOnClickListener(this);
		this.headerText.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		// List taps go to popupItemClickListener; dismissing the player popup goes to
		// dismissListener.
		this.audioList.setOnItemClickListener(this.popupItemClickListener);
		this.playerPopup.setOnDismissListener(this.dismissListener);
		this.logger.debug("-------->df created");
	}
	
	@Override
	public void onClick(View paramView) {
		// Paths are rebuilt only off the ad row, whose position is getCount() - 1 when listType is
		// 1, because that row has no audio entry to read an ID from.
		if ((this.audioAdapter.listType != 1) || (this.currentIndex != this.audioAdapter.getCount() - 1)
				) {
			this.mp3Path = AppPaths.rootDir + File.separator + this.weiboModel.SinaWeiboID + File.separator + this.audioAdapter.getAudio(this.currentIndex).ID + ".mp3";
			this.recordPath = AppPaths.rootDir + File.separator + this.weiboModel.SinaWeiboID + File.separator + this.audioAdapter.getAudio(this.currentIndex).ID + ".rec";
			this.recordFile = new File(this.recordPath);
		}
		this.isRecording = false;
		// Every click, whatever the branch, clears isRecording and posts message 0 to playHandler
		// before the switch runs.
		this.playHandler.sendEmptyMessage(0);
		switch (paramView.getId()) {
		// Reached when the play button carries the pause drawable id, set after playback starts;
		// it pauses, flips the button back to play, and re-enables record and compare.
		case R.drawable.pause_selector:
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				this.isPaused = true;
				this.logger.debug("---------------------->onClick:isPaused:" + this.isPaused);
			}
			this.playButton.setImageResource(R.drawable.play_selector);
			this.playButton.setId(R.id.detail_list_play_button);
			this.recordButton.setAlpha(255);
			this.recordButton.setOnClickListener(this);
			this.playButton.setAlpha(255);
			this.playButton.setOnClickListener(this);
			this.compareButton.setAlpha(255);
			this.compareButton.setOnClickListener(this);
			break;
		// Reached while compare playback is running; resetting the player stops it and the compare
		// button returns to its normal id and image.
		case R.drawable.compare_selector_pressed:
			mediaPlayer.reset();
			this.compareButton.setImageResource(R.drawable.compare_selector);
			this.compareButton.setId(R.id.detail_list_compare_button);
			this.recordButton.setAlpha(255);
			this.recordButton.setOnClickListener(this);
			this.playButton.setAlpha(255);
			this.playButton.setOnClickListener(this);
			this.compareButton.setAlpha(255);
			this.compareButton.setOnClickListener(this);
			break;
		// Reached when the record button carries the stop drawable id; the thread reference is
		// dropped, the buttons are re-enabled and message 2 goes to playHandler, while the
		// recorder itself is left to that handler.
		case R.drawable.stop_selector:
			if (this.recordingThread != null) {
				this.recordingThread = null;
			}
			this.recordButton.setAlpha(255);
			this.recordButton.setOnClickListener(this);
			this.playButton.setAlpha(255);
			this.playButton.setOnClickListener(this);
			this.compareButton.setAlpha(255);
			this.compareButton.setOnClickListener(this);
			this.playHandler.sendEmptyMessage(2);
			break;
		// Re-enables next, then steps back one row; at row 0 the previous button is disabled and
		// dimmed to alpha 100 of 255 (about 39%).
		case R.id.detail_list_previous_button:
			this.nextButton.setAlpha(255);
			this.nextButton.setOnClickListener(this);
			if (this.currentIndex > 0) {
				this.currentIndex -= 1;
				resetPlayback();
				showItem(this.currentIndex);
				setSentenceColor(0);
			}else{
				this.previousButton.setOnClickListener(null);
				this.previousButton.setAlpha(100);
				Toast.makeText(getActivity(), "已经是第一条了", 1000).show();
			}
	    
	    break;
		// Record and compare are dimmed and lose their listeners while the sentence plays, so only
		// play/pause and navigation respond.
		case R.id.detail_list_play_button:
			compareButton.setAlpha(100);
			compareButton.setOnClickListener(null);
			recordButton.setAlpha(100);
			recordButton.setOnClickListener(null);
			logger.debug("---------------->play:ispaused:" + this.isPaused);
	        // Resume path: only a pause of the sentence, never of a recording, is continued with
	        // start().
	        if ((this.isPaused) && (!this.isPlayingRecord)) {
	        	this.isPaused = false;
				this.mediaPlayer.start();
				playButton.setImageResource(R.drawable.pause_selector);
				this.playButton.setId(R.drawable.pause_selector);
				preloadNextAudio(this.currentIndex);
			}else{
				// resetPlayback re-enables record and compare, so they are disabled again right
				// after it.
				resetPlayback();
				compareButton.setAlpha(100);
				compareButton.setOnClickListener(null);
				recordButton.setAlpha(100);
				recordButton.setOnClickListener(null);
				isPlayingRecord = false;
				logger.debug("----------------->firstPlay");
				// A false result from download() shows the loading layout and a toast instead of
				// starting playback.
				if (!new AudioDownloader(getActivity(), audioAdapter.getAudio(this.currentIndex).AudioFile,
								this.mp3Path, this.compareHandler).download()) {
					this.playButton.setVisibility(View.GONE);
					this.loadingLayout.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), "下载中，请稍候", 500).show();
					logger.debug("--------------->sleeping");
				} else
					try {
						// The file is opened by descriptor and prepared synchronously before
						// start(); once it is playing the button swaps to the pause id so the next
						// click pauses it.
						FileInputStream localFileInputStream = new FileInputStream(new File(this.mp3Path));
						this.mediaPlayer.setDataSource(localFileInputStream.getFD());
						this.mediaPlayer.prepare();
						this.mediaPlayer.start();
						this.playButton.setImageResource(R.drawable.pause_selector);
						this.playButton.setId(R.drawable.pause_selector);
						preloadNextAudio(this.currentIndex);
					} catch (IllegalStateException localIllegalStateException) {
						localIllegalStateException.printStackTrace();
					} catch (Exception localException1) {
						localException1.printStackTrace();
					}
			}
			break;
		// Starts a recording for the current row: the other two state buttons are disabled and the
		// RecordingThread is started before the recorder is set up.
		case R.id.detail_list_record_button:
			resetPlayback();
			playButton.setAlpha(100);
			playButton.setOnClickListener(null);
			compareButton.setAlpha(100);
			compareButton.setOnClickListener(null);
			isPlayingRecord = false;
			isRecording = true;
			recordingThread = new RecordingThread(this);
			recordingThread.start();
			try {
				// Any earlier recording for this row is deleted first, so the recorder writes a
				// new file.
				if (this.recordFile.exists())
					recordFile.delete();
				speakerAvatar.setVisibility(View.GONE);
				recordingIcon.setVisibility(View.VISIBLE);
				// MediaRecorder needs this order (source, format, output file, encoder, prepare,
				// start); a failure at any step is printed and the button still switches to stop.
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mediaRecorder.setOutputFile(this.recordPath);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (IllegalStateException localIllegalStateException2) {
				localIllegalStateException2.printStackTrace();
			} catch (Exception localException2) {
				localException2.printStackTrace();
			}
			// Swapping the id routes the next click on this button to the stop branch.
			recordButton.setImageResource(R.drawable.stop_selector);
			recordButton.setId(R.drawable.stop_selector);
			break;
		// Needs an existing .rec file for the row; otherwise only a toast is shown.
		case R.id.detail_list_compare_button:
			resetPlayback();
			if (this.recordFile.exists()) {
				playButton.setAlpha(100);
				playButton.setOnClickListener(null);
				recordButton.setAlpha(100);
				recordButton.setOnClickListener(null);
				this.speakerAvatar.setVisibility(View.GONE);
				this.recordingIcon.setVisibility(View.VISIBLE);
				this.recordPath = (AppPaths.rootDir + File.separator + this.weiboModel.SinaWeiboID
						+ File.separator + this.audioAdapter.getAudio(this.currentIndex).ID + ".rec");
				this.compareButton.setImageResource(R.drawable.compare_selector_pressed);
				this.compareButton.setId(R.drawable.compare_selector_pressed);
				// When download() returns true the recording is played and isPlayingRecord is set;
				// when it returns false the sentence mp3 is played instead.
				if (new AudioDownloader(getActivity(), this.audioAdapter.getAudio(this.currentIndex).AudioFile,
						this.mp3Path, this.compareHandler).download())
					try {
						FileInputStream localFileInputStream2 = new FileInputStream(new File(this.recordPath));
						this.mediaPlayer.setDataSource(localFileInputStream2.getFD());
						this.mediaPlayer.prepare();
						this.mediaPlayer.start();
						this.isPlayingRecord = true;
					} catch (IllegalStateException localIllegalStateException3) {
						localIllegalStateException3.printStackTrace();
					} catch (Exception localException4) {
						localException4.printStackTrace();
					} else
					try {
						FileInputStream localFileInputStream3 = new FileInputStream(new File(this.mp3Path));
						this.mediaPlayer.setDataSource(localFileInputStream3.getFD());
						this.mediaPlayer.prepare();
						this.mediaPlayer.start();
					} catch (IllegalStateException localIllegalStateException4) {
						localIllegalStateException4.printStackTrace();
					} catch (Exception localException5) {
						localException5.printStackTrace();
					}
			} else {
				Toast.makeText(getActivity(), "还没有录音，无法对比", 1000).show();
			}
			break;
		// Re-enables previous, then steps forward; with 5 rows, index 4 is the last, so a click
		// there disables next and dims it to alpha 100.
		case R.id.detail_list_next_button:
			this.previousButton.setOnClickListener(this);
			this.previousButton.setAlpha(255);
			if (this.currentIndex < this.audioAdapter.getCount() - 1) {
				this.currentIndex += 1;
				resetPlayback();
				showItem(this.currentIndex);
				setSentenceColor(0);
			}else{
				this.nextButton.setOnClickListener(null);
				this.nextButton.setAlpha(100);
				Toast.makeText(getActivity(), "已经是最后一条了", 1000).show();
			}
			
    
		break;
		case R.id.detail_popup_close_button:
			this.playerPopup.dismiss();
			break;
		// The ad popup opens only if it was built in onActivityCreated and is not already showing;
		// gravity 1 is Gravity.CENTER_HORIZONTAL.
		case R.id.d_detail_button:
			com.umeng.a.a.a(getActivity().getApplicationContext(), "detailclick");
			if ((this.adPopup != null) && (!this.adPopup.isShowing()))
				this.adPopup.showAtLocation(this.rootView, 1, 0, 0);
			break;
		// Shows a dialog whose message is the ad's phone number; DialCallListener is on the
		// negative button and CancelCallListener on the positive one.
		case R.id.d_call_button:
			com.umeng.a.a.a(getActivity().getApplicationContext(), "trycall");
			new AlertDialog.Builder(getActivity()).setTitle("免费电话咨询").setIcon(android.R.drawable.ic_dialog_info).
			setMessage(AudioListAdapter.adItem.Phone)
			.setNegativeButton("拨打", new DialCallListener(this))
			.setPositiveButton("取消", new CancelCallListener(this)).create().show();
			break;
		case R.id.detail_popup_share_cancle_button:
			hideInputAndPopup();
			break;
		case R.id.detail_popup_share_weibo_share_button:
			// The stored token is read into the static WeiboSession.accessToken on every click;
			// only when its a() returns true is the post sent, otherwise the branch below runs.
			if ((WeiboSession.accessToken = AccessTokenStore.read(getActivity())).a()) {
				com.weibo.sdk.android.a.c weiboApi = new com.weibo.sdk.android.a.c(WeiboSession.accessToken);
				StringBuilder sb = new StringBuilder();
				sb.append("我正在使用#英语口语精华#应用练习口语。").append(this.shareEditText.getText().toString())
						.append(this.weiboModel.Url);
				// The text is a fixed prefix, the user's edit text and the post URL; SinaWeiboID
				// must parse as a long or parseLong throws NumberFormatException.
				weiboApi.a(Long.parseLong(this.weiboModel.SinaWeiboID), sb.toString(), com.weibo.sdk.android.a.g.NONE, this.shareCallback);
				break;
			}
			(MainActivity.authHandler = new com.weibo.sdk.android.b.a(getActivity(), MainActivity.weibo)).a(new DetailAuthListener(this));
			break;
		case R.id.main_header_back_button:
			((MainActivity) getActivity()).goBack();
			break;
		// Opens the share popup when it is not showing, and on every click refills the edit text
		// with the title line and the URL field with the post URL.
		case R.id.main_list_comment_button:
			if (this.sharePopup != null && !this.sharePopup.isShowing()) {
				this.sharePopup.showAtLocation(this.rootView, 1, 0, 0);
				this.shareEditText.requestFocus();
				// The keyboard task runs 300 ms later on a Timer thread, after the popup has been
				// shown and the edit text asked for focus.
				new Timer().schedule(new ShowKeyboardTask(this), 300L);
			}
			StringBuilder localStringBuilder2 = new StringBuilder();
			localStringBuilder2.append("今天的主题是【" + this.weiboModel.Title + "】");
			localStringBuilder2.append("Talk To Me!");
			this.shareEditText.setText(localStringBuilder2.toString());
			this.urlText.setText(this.weiboModel.Url);
			break;
		// With a usable token, opens CommentFragment for this post in the container with the given
		// id and then opens the secondary panel; without one it starts the same handler flow as
		// the weibo share branch.
		case R.id.main_list_share_button:
			if ((WeiboSession.accessToken = AccessTokenStore.read(getActivity())).a()) {
				FragmentTransaction localFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				Bundle args = new Bundle();
				args.putSerializable("localweibomodel", this.weiboModel);
				localFragmentTransaction.replace(2131296386, CommentFragment.newInstance(args));
				localFragmentTransaction.commit();
				((MainActivity) getActivity()).openSecondaryPanel();
				break;
			}
			(MainActivity.authHandler = new com.weibo.sdk.android.b.a(getActivity(), MainActivity.weibo)).a(new DetailAuthListener(this));
			break;
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
            ViewGroup paramViewGroup, Bundle paramBundle) {
		// The player dialog, ad popup and share popup layouts are inflated detached here; their
		// child views are looked up now, and onActivityCreated builds the popup windows from them.
		View localView = paramLayoutInflater.inflate(R.layout.fragment_detail, null);
		this.currentIndex = 0;
		this.rootView = localView;
		this.dayText = ((TextView) localView.findViewById(R.id.main_list_day_text));
		this.monthText = ((TextView) localView.findViewById(R.id.main_list_month_text));
		this.titleText = ((TextView) localView.findViewById(R.id.main_list_item_title));
		this.commentButton = ((ImageView) localView.findViewById(R.id.main_list_comment_button));
		this.audioList = ((ListView) localView.findViewById(R.id.main_list));
		this.coverImage = ((ImageView) localView.findViewById(R.id.main_list_item_cover_image));
		this.headerText = ((TextView) localView.findViewById(R.id.main_header_text));
		this.backButton = ((ImageView) localView.findViewById(R.id.main_header_back_button));
		this.shareButton = ((ImageView) localView.findViewById(R.id.main_list_share_button));
		this.adView = paramLayoutInflater.inflate(R.layout.popup_ad, null);
		this.detailView = paramLayoutInflater.inflate(R.layout.dialog_audio_detail, null);
		this.sharePopupView = paramLayoutInflater.inflate(R.layout.popup_share, null);
		this.recordingIcon = ((ImageView) this.detailView.findViewById(R.id.detail_popup_icon_recording));
		this.callButton = ((ImageView) this.detailView.findViewById(R.id.d_call_button));
		this.detailButton = ((ImageView) this.detailView.findViewById(R.id.d_detail_button));
		this.callTitleText = ((TextView) this.detailView.findViewById(R.id.d_call_title_text));
		this.callSubtitleText = ((TextView) this.detailView.findViewById(R.id.d_call_subtitle_text));
		this.speakerAvatar = ((ImageView) this.detailView.findViewById(R.id.detail_popup_speaker_avatar));
		this.speakerName = ((TextView) this.detailView.findViewById(R.id.detail_popup_speaker_name));
		this.weiboShareButton = ((ImageView) this.sharePopupView.findViewById(R.id.detail_popup_share_weibo_share_button));
		this.dialogCloseButton = ((ImageView) this.sharePopupView.findViewById(R.id.detail_popup_share_cancle_button));
		this.urlText = ((TextView) this.sharePopupView.findViewById(R.id.detail_popup_share_url));
		this.shareEditText = ((EditText) this.sharePopupView.findViewById(R.id.detail_popup_share_editText));
		this.counterText = ((TextView) this.detailView.findViewById(R.id.detail_popup_counter_text));
		this.closeButton = ((ImageView) this.detailView.findViewById(R.id.detail_popup_close_button));
		recordButton = (ImageView) this.detailView.findViewById(R.id.detail_list_record_button);
		this.sentenceEnText = ((TextView) this.detailView.findViewById(R.id.detail_popup_player_sentence_en));
		this.sentenceCnText = ((TextView) this.detailView.findViewById(R.id.detail_popup_player_sentence_cn));
		this.previousButton = ((ImageView) this.detailView.findViewById(R.id.detail_list_previous_button));
		this.loadingLayout = ((RelativeLayout) this.detailView.findViewById(R.id.detail_list_play_loading_layout));
		this.playButton = ((ImageView) this.detailView.findViewById(R.id.detail_list_play_button));
		this.compareButton = ((ImageView) this.detailView.findViewById(R.id.detail_list_compare_button));
		this.recordButton = ((ImageView) this.detailView.findViewById(R.id.detail_list_record_button));
		this.nextButton = ((ImageView) this.detailView.findViewById(R.id.detail_list_next_button));
		return localView;
	}
	
	@Override
	public void onDestroy() {
		this.logger.debug("------------>onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		this.logger.debug("------------>onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		this.logger.debug("------------>onDetach");
		// The player is stopped only when it is looping; the player and the recorder are always
		// released.
		if (mediaPlayer.isLooping()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaRecorder.release();
		super.onDetach();
	}
	
	@Override
	public void onPause() {
		// Sliding is switched off whenever this fragment pauses; nothing in this fragment switches
		// it back on.
		SlidingView.setSlidingEnabled(false);
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Bundle localBundle = getArguments();
		if (localBundle != null) {
			this.weiboModel = ((LocalWeiboModel)localBundle.getSerializable("localweibomodel"));
			this.audios = this.weiboModel.getAudiosList();
			boolean adEnabled = AppConfig.adEnabled;
			this.audioAdapter = new AudioListAdapter(getActivity(), this.audios, this.adInfo);
			this.audioList.setAdapter(this.audioAdapter);
			this.titleText.setText(this.weiboModel.Title);
			// PublishTime is split on "-" and used only when it has at least three parts: for
			// "a-b-c" the day text shows c and the month text shows b followed by the month
			// character.
			if (this.weiboModel.PublishTime.split("-").length >= 3) {
				this.dayText.setText(this.weiboModel.PublishTime.split("-")[2]);
				this.monthText.setText(this.weiboModel.PublishTime.split("-")[1] + "月");
			}
			String coverPath = AppPaths.rootDir + File.separator + this.weiboModel.SinaWeiboID + File.separator + AppPaths.coverFileName;
			new ImageLoader(getActivity(), this.weiboModel.ImageUrl, coverPath, this.coverImage).load(2);
			// The user's avatar, cached under the uid folder, becomes the recording icon; without
			// an avatar URL the launcher icon is used.
			if (!UserInfo.avatarUrl.equals("")) {
				String userAvatarPath = AppPaths.rootDir + File.separator + UserInfo.uid + File.separator + "user_info.png";
				new ImageLoader(getActivity(), UserInfo.avatarUrl, userAvatarPath, this.recordingIcon).load(1);
			} else {
				this.recordingIcon.setImageResource(R.drawable.ic_launcher);
			}
			// Passing -1 makes preloadNextAudio fetch row 0, so the first sentence starts
			// downloading as soon as the list is shown.
			preloadNextAudio(-1);
		}
	}
	
	/**
	 * Cleared at the start of every onClick and set only by the record branch; the static
	 * clearRecording helper also clears it from the callback classes.
	 */
	boolean isRecording = false;
	String recordingLabel = "录音中.";
	/**
	 * Each listener and handler is built with this fragment during construction, before any
	 * lifecycle method runs, so all of them exist by the time onActivityCreated registers them.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AudioItemClickListener(this);
	AdapterView.OnItemClickListener popupItemClickListener = new ListItemClickListener(this);
	MediaPlayer.OnCompletionListener completionListener = new PlayCompletionListener(this);
	Handler playHandler = new PlayHandler(this);
	/**
	 * Passed to every AudioDownloader created in this fragment as the target for download results.
	 */
	Handler compareHandler = new CompareHandler(this);
	PopupWindow.OnDismissListener dismissListener = new PopupDismissListener(this);
	/**
	 * Weibo network callbacks for sharing, favorites, topic, login and account requests; the
	 * static request helpers above pass them along.
	 */
	com.weibo.sdk.android.net.g shareCallback = new ShareRequestListener(this);
	com.weibo.sdk.android.net.g favoriteCallback = new FavoriteRequestListener(this);
	com.weibo.sdk.android.net.g weiboCallback = new WeiboRequestListener(this);
	com.weibo.sdk.android.net.g loginCallback = new LoginRequestListener(this);
	com.weibo.sdk.android.net.g requestCallback = new AccountRequestListener(this);
}
