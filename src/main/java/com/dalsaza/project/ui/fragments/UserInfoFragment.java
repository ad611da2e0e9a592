/*
 * Drives the user's profile screen and the popups opened from it: a list of saved collects with a
 * category filter, a notice list, a collect's detail view with its favorited sentences, a sentence
 * player for listening, recording with speech recognition and comparing, and a panel for sharing a
 * score image to Weibo. Collects, categories and audio rows are read from the inherited dataBase,
 * while notices arrive through request code 10 and onReceiveData. onCreateView inflates every
 * layout, and initViews must run after it, because it wraps those views in popups, creates the
 * static player and recorder and binds the listeners. Most taps end in onClick, which branches on
 * view ids; the player buttons swap their ids while active, and resetPlayer puts them back.
 * currentIndex, detailAdapter and weiboModel together pick the sentence whose downloaded files the
 * player uses.
 */
package com.dalsaza.project.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.StartupTask;
import com.dalsaza.project.db.AudioColumns;
import com.dalsaza.project.db.CategoryColumns;
import com.dalsaza.project.db.CollectColumns;
import com.dalsaza.project.json.request.GetNoticeRequest;
import com.dalsaza.project.json.response.AudioModel;
import com.dalsaza.project.json.response.CategoryModel;
import com.dalsaza.project.json.response.CollectModel;
import com.dalsaza.project.json.response.NotificationResponse;
import com.dalsaza.project.json.response.WeiboModel;
import com.dalsaza.project.recognition.SpeechEngine;
import com.dalsaza.project.recognition.SpeechResultListener;
import com.dalsaza.project.task.AudioDownloader;
import com.dalsaza.project.task.AvatarLoader;
import com.dalsaza.project.task.ComparePlayer;
import com.dalsaza.project.task.FileDownloader;
import com.dalsaza.project.ui.MainActivity;
import com.dalsaza.project.ui.adapter.CollectItemAdapter;
import com.dalsaza.project.ui.adapter.DetailAdapter;
import com.dalsaza.project.ui.adapter.NoticeAdapter;
import com.dalsaza.project.ui.view.CollectActionListener;
import com.dalsaza.project.ui.view.CollectsPopup;
import com.dalsaza.project.ui.view.DetailListView;
import com.dalsaza.project.ui.view.DetailListener;
import com.dalsaza.project.ui.view.DetailPopup;
import com.dalsaza.project.ui.view.MyCollectsListView;
import com.dalsaza.project.ui.view.NoticePopup;
import com.dalsaza.project.ui.view.RecordPopup;
import com.dalsaza.project.ui.view.ScorePopup;
import com.dalsaza.project.ui.view.SearchPopup;
import com.dalsaza.project.ui.view.SharePopup;
import com.dalsaza.project.util.AssetCopier;
import com.dalsaza.project.util.BitmapProcessor;
import com.dalsaza.project.util.LoadingDialog;
import com.dalsaza.project.weibo.Constants;
import com.dalsaza.project.weibo.ShareClientFactory;
import com.dalsaza.project.weibo.WeiboUserApi;
import com.umeng.analytics.MobclickAgent;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener,
		SpeechResultListener, DetailListener, CollectActionListener {

	/**
	 * The single shared fragment. getInstance creates it on first use and returns the same object
	 * afterwards, so its lists and weiboModel survive between uses.
	 */
	static UserInfoFragment instance;
	/**
	 * Shared by every instance and created only in initViews. resetPlayer and the play, pause and
	 * compare paths call it directly, so initViews must have run before any of them.
	 */
	static MediaPlayer player;
	/**
	 * Also created in initViews. resetPlayer resets it on every call, so it must exist before the
	 * player popup is used.
	 */
	static MediaRecorder recorder;

	/** ui elements */
	View rootView, collectsView, shareView, noticeView, detailView, scoreView,
			recordView;
	private View searchView;

	private TextView userNameText;
	private TextView activationText;
	private TextView subscribeText;
	private TextView meText;
	private ImageView menuButton;
	ImageView avatarImage;
	private RelativeLayout myCollectsTab;
	private RelativeLayout noticeTab;

	MyCollectsListView collectsListView;
	private ImageView categoryToggle;
	LinearLayout categoryMenu;
	private ImageView filterCloseIcon;
	TextView categoryAll, categoryLabel1, categoryLabel2, categoryLabel3,
			categoryLabel4, categoryLabel5, categoryLabel6, categoryLabel7,
			categoryLabel8, categoryLabel9, categoryLabel10, categoryLabel11,
			categoryLabel12;
	LinearLayout categoryExtraRow;

	ListView noticeListView;
	private ImageView noticeCloseIcon;

	TextView detailDay, detailMonth, detailTitle, detailContent;
	DetailListView detailListView;
	ImageView detailImage;
	private ImageView detailCloseIcon;
	private ImageView shareMenuToggle;
	private LinearLayout sharePanel;
	private LinearLayout shareButtonPanel;
	private LinearLayout tabBarPanel;
	private LinearLayout searchToggleButton;
	TextView leftTabText, rightTabText;
	private ImageView leftTabIcon;
	private ImageView rightTabIcon;
	LinearLayout leftTabPanel;

	private EditText searchInput;
	private ImageView searchSubmitIcon;
	private ImageView searchCloseIcon;

	TextView speakerNameText;
	private ImageView compareIconRight;
	private ImageView compareIconLeft;
	private TextView compareLabel;
	private TextView compareHintText;
	TextView statusText;
	TextView sentenceEnText;
	private TextView sentenceCnText;
	ImageView recordButton;
	private ImageView prevButton;
	ImageView playButton;
	ImageView compareButton;
	private ImageView nextButton;
	ImageView recordedImage, placeholderImage;
	ImageView waveImage;
	ImageView hintImage;
	RelativeLayout downloadingPanel;

	private TextView shareText;
	private ImageView scoreImage;
	private ImageView shareCloseIcon;
	private ImageView shareSubmitIcon;

	/** popups and adapters */
	private SearchPopup searchPopup;
	DetailPopup detailPopup;
	CollectsPopup collectsPopup;
	NoticePopup noticePopup;
	RecordPopup recordPopup;
	ScorePopup scorePopup;
	SharePopup sharePopup;

	CollectItemAdapter collectsAdapter;
	DetailAdapter detailAdapter;
	NoticeAdapter noticeAdapter;

	/** state */
	int halfScreenWidth;
	int screenWidth;
	private String selectedCategory;
	int currentIndex;

	/**
	 * Holds CollectModel items for the collects popup. loadCollects either refills it in place or
	 * swaps in a new empty list, and onCollectDelete removes the entry whose Id matches the tapped
	 * view.
	 */
	List collectsList = new ArrayList<CollectModel>();
	/**
	 * Becomes null when loadCategories throws. initViews checks for null and reloads from the
	 * database when fewer than three categories are held.
	 */
	List categoryList = new ArrayList<CategoryModel>();
	/**
	 * Replaced by onReceiveData when a NotificationResponse carries a list. The notice tab shows
	 * it directly when it is non-empty, and otherwise sends request 10.
	 */
	List noticeList = new ArrayList();
	/**
	 * The collect now open in the detail popup. Its ID is the directory level under
	 * AssetCopier.baseDir that holds every downloaded sentence file, so paths built in
	 * showSentence, preloadNext and onClick all depend on it. A failed load in onCollectSelected
	 * replaces it with an empty model.
	 */
	WeiboModel weiboModel = new WeiboModel();

	/**
	 * The four suffixes are appended to one per-sentence base path. For weibo ID 3 and audio ID
	 * 12, the base is baseDir/3/audioDir/12, and the files are 12.mp3, 12.rec, 12.lm and 12.dic in
	 * that folder.
	 */
	private final String mp3Suffix = ".mp3";
	private final String recSuffix = ".rec";
	private final String lmSuffix = ".lm";
	private final String dicSuffix = ".dic";
	/**
	 * audioBasePath and the four paths after it are recomputed at the start of every onClick while
	 * a detail adapter exists. They always refer to currentIndex as it was when the tap arrived.
	 */
	private String audioBasePath;
	private String recPath;
	String mp3Path;
	private String lmPath;
	private String dicPath;
	private File recFile;
	/**
	 * Set when a compare playback starts and cleared by play and record. The play button resumes a
	 * paused track only while this is false.
	 */
	boolean comparePlaying;
	/**
	 * Set when the pause state pauses a playing track. It lets the next play tap call start()
	 * without reloading the file. resetPlayer clears it.
	 */
	private boolean isPaused;
	private boolean hasPendingRecord;
	String recordingLabel;

	/**
	 * Created when recording starts. Every stop path sets it back to null, and resetPlayer also
	 * posts message 0 to recognitionHandler when it was non-null.
	 */
	RecognitionTask recognitionTask;
	boolean isRecognizing;
	/**
	 * A new SpeechEngine is created for each recording and run on recognitionThread. The stop
	 * paths call stop() and drop both references, so the next record tap starts fresh.
	 */
	SpeechEngine recognizer;
	private Thread recognitionThread;
	boolean isRecording;
	ComparePlayer comparePlayer;
	Resources resources;

	/**
	 * Distinct words from the last final recognition result. onRecognitionResult rebuilds it and
	 * highlightMatchedWords reads it, so highlighting needs a result first.
	 */
	Set wordSet;
	/**
	 * Target words of the current sentence, taken from AudioModel.WordsList() in showSentence.
	 * Recognized words are matched against these entries by exact, case-sensitive equality.
	 */
	String[] wordsList;
	String currentSentence;
	String recognizedText;
	/**
	 * Set to isRecording when moving to another sentence. The next final result, which belongs to
	 * the abandoned recording, is then discarded once and the flag is cleared.
	 */
	boolean skipCompletion;
	LoadingDialog shareDialog;

	private Bitmap pickedBitmap;
	Uri cameraUri;
	/**
	 * imageWidth and imageHeight give the 480 by 480 target for a picked avatar. cropSize,
	 * cropLength, cropX and cropY are scratch values written by cropToSquare.
	 */
	int imageWidth, imageHeight, cropSize, cropLength, cropX, cropY;
	Matrix scaleMatrix;
	Canvas canvas;
	Bitmap sourceBitmap, croppedBitmap;
	int scrollOffset;
	private int startupStage;

	/** listeners */
	Handler noticeHandler;
	Handler collectsHandler;
	Handler initHandler;
	Handler viewHandler;
	Handler playbackHandler;
	Handler downloadHandler;
	Handler recognitionHandler;
	Handler compareHandler;

	MediaPlayer.OnCompletionListener playCompletionListener;
	PopupWindow.OnDismissListener recordDismissListener;
	PopupWindow.OnDismissListener detailDismissListener;
	PopupWindow.OnDismissListener collectsDismissListener;

	/**
	 * lastHypothesis and repeatCount detect the end of speech in onRecognitionPartial by counting
	 * identical partial results in a row.
	 */
	String lastHypothesis;
	int repeatCount;

	com.weibo.sdk.android.net.g userInfoListener;
	com.weibo.sdk.android.net.g weiboRequestListener;
	com.weibo.sdk.android.net.g friendshipListener;
	com.weibo.sdk.android.net.g followListener;
	com.weibo.sdk.android.net.g scoreShareListener;

	AdapterView.OnItemClickListener noticeItemClickListener;

	/**
	 * Gives every field a starting value and creates each handler and listener bound to this
	 * fragment. Views, popups, the player and the recorder are created later, in onCreateView and
	 * initViews.
	 */
	public UserInfoFragment() {
		audioBasePath = "";
		mp3Path = "";
		lmPath = "";
		dicPath = "";
		comparePlaying = false;
		isPaused = false;
		hasPendingRecord = false;
		recordingLabel = "录音中.";
		recognitionTask = null;
		isRecognizing = false;
		isRecording = false;
		comparePlayer = null;
		wordSet = null;
		wordsList = null;
		currentSentence = null;
		recognizedText = "";
		skipCompletion = false;
		shareDialog = null;

		imageWidth = 480;
		imageHeight = 480;
		scaleMatrix = new Matrix();

		cropX = 0;
		cropY = 0;
		canvas = null;
		sourceBitmap = null;
		croppedBitmap = null;

		scrollOffset = 0;
		startupStage = 1;

		noticeHandler = new NoticeResultHandler(this);
		collectsHandler = new CollectsHandler(this);
		initHandler = new InitHandler(this);
		viewHandler = new ViewHandler(this);
		playbackHandler = new PlaybackHandler(this);
		downloadHandler = new DownloadHandler(this);
		recognitionHandler = new RecognitionHandler(this);
		compareHandler = new CompareHandler(this);
		playCompletionListener = new PlaybackCompletionListener(this);
		recordDismissListener = new RecordDismissListener(this);
		detailDismissListener = new DetailDismissListener(this);
		collectsDismissListener = new CollectsDismissListener(this);
		lastHypothesis = "";
		repeatCount = 0;
		userInfoListener = new UserInfoCallback(this);
		weiboRequestListener = new WeiboRequestCallback(this);
		friendshipListener = new FriendshipCallback(this);
		followListener = new FollowCallback(this);
		scoreShareListener = new ScoreShareCallback(this);
		noticeItemClickListener = new NoticeItemClickListener(this);
	}

	/**
	 * Static setters like this one change only the one field of the given fragment. Nothing is
	 * stopped or reset here.
	 */
	static void clearRecognitionTask(UserInfoFragment fragment) {
		fragment.recognitionTask = null;
	}

	static void clearRecordingFlag(UserInfoFragment fragment) {
		fragment.isRecording = false;
	}

	static void clearRecognizingFlag(UserInfoFragment fragment) {
		fragment.isRecognizing = false;
	}

	// Crops the bitmap to a centered square and scales it to the image size.
	private Bitmap cropToSquare(Bitmap bitmap) {
		// Landscape case: a 640x480 bitmap gives cropSize 480, scale 480/480 = 1 and cropX = (640
		// - 480) / 2 = 80, so the centered 480x480 square starting at x 80 is kept.
		if (bitmap.getWidth() > bitmap.getHeight()) {
			cropSize = bitmap.getHeight();
			cropLength = bitmap.getHeight();
			float sx = (float) imageWidth / cropSize;
			float sy = (float) imageHeight / cropLength;
			scaleMatrix.setScale(sx, sy);
			cropX = (bitmap.getWidth() - cropLength) / 2;

			croppedBitmap = Bitmap.createBitmap(bitmap, cropX, 0,
					cropLength, cropLength, scaleMatrix, true);

		} else if (bitmap.getWidth() < bitmap.getHeight()) {
			cropSize = bitmap.getWidth();
			cropLength = bitmap.getWidth();
			float sx = (float) imageWidth / cropSize;
			float sy = (float) imageHeight / cropLength;
			scaleMatrix.setScale(sx, sy);
			cropY = (bitmap.getHeight() - cropSize) / 2;
			croppedBitmap = Bitmap.createBitmap(bitmap, 0, cropY, cropSize,
					cropSize, scaleMatrix, true);
		} else
			croppedBitmap = bitmap;
		return croppedBitmap;
	}

	// Escapes single quotes for use inside a quoted SQL literal.
	private static String quote(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns at once on null. An IOException from close is printed and not rethrown, so callers
	 * continue.
	 */
	private static void closeQuietly(Closeable stream) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the current user's collects, newest first by pub_time, optionally limited to one
	 * category. With rows present, the list is emptied in place and refilled. With no rows or on
	 * any exception, a new empty list is assigned instead. The cursor and the database are closed
	 * in finally in every case, including the early return from catch.
	 */
	private void loadCollects(String category) {
		Cursor collectCursor = null;
		// Passing the empty literal adds no filter. Otherwise a category such as it's adds " and
		// category_name='it''s'" after quote doubles the apostrophe.
		String categoryFilter = category != "" ? " and category_name='"
				+ quote(category) + "'" : "";

		try {
			String where = " user_name='" + quote(StartupTask.userName) + "'"
					+ categoryFilter;

			dataBase.open();
			collectCursor = dataBase.query("collect_table",
					CollectColumns.COLLECT_PROJECTION, where, "pub_time desc");

			if (collectCursor != null && collectCursor.moveToFirst()) {
				// The list is emptied only after a first row is found, so earlier results remain
				// until a query actually returns rows.
				collectsList.removeAll(collectsList);
				do {
					CollectModel collectItem = new CollectModel();
					collectItem.Id = collectCursor.getInt(collectCursor
							.getColumnIndex("id"));
					collectItem.Title = collectCursor.getString(collectCursor
							.getColumnIndex("title"));
					collectItem.Content = collectCursor.getString(collectCursor
							.getColumnIndex("content"));
					collectItem.CategoryName = collectCursor
							.getString(collectCursor
									.getColumnIndex("category_name"));
					collectItem.PublishTime = collectCursor
							.getString(collectCursor.getColumnIndex("pub_time"));
					collectItem.ImageUrl = collectCursor
							.getString(collectCursor.getColumnIndex("image_url"));
					collectItem.Sina_Weibo_Id = collectCursor
							.getString(collectCursor
									.getColumnIndex("sina_weibo_id"));
					collectsList.add(collectItem);
					new CategoryModel().Name = collectItem.CategoryName;
				} while (collectCursor.moveToNext());
			} else {
				collectsList = new ArrayList<CollectModel>();
			}
		} catch (Exception e) {
			collectsList = new ArrayList<CollectModel>();
			return;
		} finally {
			if (collectCursor != null) {
				collectCursor.close();
			}
			// Runs after the catch block's return as well, so the database is never left open by
			// this method.
			dataBase.close();
		}
	}

	static void requestFriendship(UserInfoFragment fragment) {
		new com.weibo.sdk.android.a.b(Constants.accessToken).a(
				StartupTask.userName, "示例账号", fragment.friendshipListener);
	}

	static void requestFollow(UserInfoFragment fragment) {
		new com.weibo.sdk.android.a.b(Constants.accessToken).a("示例账号",
				fragment.followListener);
	}

	/**
	 * Uses whatever token is currently stored in Constants.accessToken. The share paths in onClick
	 * refresh that field through ShareClientFactory.
	 */
	static void requestUserInfo(UserInfoFragment fragment) {
		new WeiboUserApi(Constants.accessToken)
				.request(fragment.userInfoListener);
	}

	/**
	 * Lazily creates the one instance and gives it null arguments. Later calls skip the block and
	 * return the same fragment.
	 */
	static public UserInfoFragment getInstance() {
		if (instance == null) {
			instance = new UserInfoFragment();
			instance.setArguments(null);
		}
		return instance;
	}

	/**
	 * Deletes a collect only when both its id and the current user_name match. The result of
	 * dataBase.delete is returned, any exception gives false, and finally closes the database on
	 * both paths.
	 */
	private boolean deleteCollect(int value) {
		try {
			dataBase.open();
			String where = "id=" + value + " and " + "user_name=" + "'"
					+ quote(StartupTask.userName) + "'";

			return dataBase.delete("collect_table", where);
		} catch (Exception e) {
			return false;
		} finally {
			dataBase.close();
		}
	}

	/**
	 * Fills the player popup for one sentence. An index at or past getCount() does nothing. In
	 * advert mode (mode 1), the last item shows the advert content and avatar with the player
	 * buttons hidden. Any other item shows speaker, English and Chinese text and starts downloads
	 * of its mp3, lm and dic files before preloading the next sentence.
	 */
	private void showSentence(int sentenceId) {

		if (detailAdapter.getCount() > sentenceId) {

			// the last item of an advert list is the advert itself
			if (detailAdapter.mode == 1
					&& detailAdapter.items.size() - 1 == sentenceId) {

				MobclickAgent.onEvent(MyApplication.instance, "ad_init");
				sentenceCnText.setText("");
				sentenceEnText.setText(detailAdapter.currentAudio.Content);

				// The name runs from the last slash, which it keeps, up to the last dot. An
				// AvatarUrl ending in /img/face01.jpg gives /face01, which is stored under
				// avatarDir as face01.png. The URL must contain a dot after its last slash.
				String avatarName = detailAdapter.currentAudio.AvatarUrl
						.substring(detailAdapter.currentAudio.AvatarUrl
								.lastIndexOf("/"),
								detailAdapter.currentAudio.AvatarUrl
										.lastIndexOf("."));

				String avatarFilePath = AssetCopier.baseDir + File.separator
						+ AssetCopier.avatarDir + File.separator + avatarName
						+ ".png";

				new AvatarLoader(MyApplication.instance,
						detailAdapter.currentAudio.AvatarUrl, avatarFilePath,
						placeholderImage).load(1);

				playButton.setVisibility(View.INVISIBLE);
				compareButton.setVisibility(View.INVISIBLE);
				recordButton.setVisibility(View.INVISIBLE);

				// For an advert of Type 1, the right compare icon loses its click handler and
				// shows the aa05 drawable instead.
				if (detailAdapter.currentAudio.Type.equals("1")) {
					compareIconRight.setOnClickListener(null);
					compareIconRight.setImageResource(R.drawable.aa05);
				}

				compareIconRight.setVisibility(View.VISIBLE);
				compareIconLeft.setVisibility(View.VISIBLE);
				compareLabel.setVisibility(View.VISIBLE);
				compareHintText.setVisibility(View.VISIBLE);
				speakerNameText.setVisibility(View.GONE);

			} else {
				playButton.setVisibility(View.VISIBLE);
				compareButton.setVisibility(View.VISIBLE);
				recordButton.setVisibility(View.VISIBLE);
				compareIconRight.setVisibility(View.INVISIBLE);
				compareIconLeft.setVisibility(View.INVISIBLE);
				compareLabel.setVisibility(View.INVISIBLE);
				compareHintText.setVisibility(View.INVISIBLE);

				// The advert branch hides the speaker name with GONE, so it is restored here
				// before being filled.
				if (speakerNameText.getVisibility() == View.GONE)
					speakerNameText.setVisibility(View.VISIBLE);

				speakerNameText.setText(detailAdapter.getAudio(sentenceId).SpeakerName
						+ ":");

				sentenceEnText.setText(detailAdapter.getAudio(sentenceId).SentenceEN);
				sentenceCnText.setText(detailAdapter.getAudio(sentenceId).SentenceCN);

				String avatarFilePath = AssetCopier.baseDir + File.separator
						+ AssetCopier.avatarDir + File.separator
						+ detailAdapter.getAudio(sentenceId).SpeakerName
						+ ".png";

				new AvatarLoader(MyApplication.instance,
						detailAdapter.getAudio(sentenceId).AvatarUrl,
						avatarFilePath, placeholderImage).load(1);

				// Same baseDir/weiboID/audioDir/audioID layout that onClick turns into mp3Path, so
				// the play button later finds the file at that path.
				String audioFilePath = AssetCopier.baseDir + File.separator
						+ this.weiboModel.ID + File.separator
						+ AssetCopier.audioDir + File.separator
						+ detailAdapter.getAudio(sentenceId).ID + mp3Suffix;

				AudioDownloader downloader = new AudioDownloader(
						MyApplication.instance,
						detailAdapter.getAudio(sentenceId).AudioFile,
						audioFilePath, downloadHandler);

				downloader.download();

				// These two values are what onRecognitionResult and highlightMatchedWords compare
				// the spoken words against.
				currentSentence = detailAdapter.getAudio(sentenceId).SentenceEN;
				wordsList = detailAdapter.getAudio(sentenceId).WordsList();

				String basePath = AssetCopier.baseDir + File.separator
						+ this.weiboModel.ID + File.separator
						+ AssetCopier.audioDir + File.separator
						+ detailAdapter.getAudio(sentenceId).ID;

				FileDownloader lmDownloader = new FileDownloader(
						MyApplication.instance,
						detailAdapter.getAudio(sentenceId).LmFile, basePath
								+ lmSuffix);

				lmDownloader.download();

				FileDownloader dicDownloader = new FileDownloader(
						MyApplication.instance,
						detailAdapter.getAudio(sentenceId).DicFile, basePath
								+ dicSuffix);

				dicDownloader.download();

				preloadNext(sentenceId);
			}
		}
	}

	/**
	 * Starts the mp3, lm and dic downloads for the sentence after sentenceId, so they are ready
	 * when the user moves on. Nothing happens when no next item exists or when the next item is
	 * the advert in mode 1. With five items, sentenceId 4 does nothing, while sentenceId -1
	 * fetches item 0.
	 */
	final void preloadNext(int sentenceId) {
		if (detailAdapter.getCount() > sentenceId + 1) {
			if (!(detailAdapter.mode == 1 && detailAdapter.items.size() - 1 == sentenceId + 1)) {
				String basePath = AssetCopier.baseDir + File.separator
						+ this.weiboModel.ID + File.separator
						+ AssetCopier.audioDir + File.separator
						+ detailAdapter.getAudio(sentenceId + 1).ID;

				new AudioDownloader(MyApplication.instance,
						detailAdapter.getAudio(sentenceId + 1).AudioFile,
						basePath + mp3Suffix, downloadHandler).download();

				new FileDownloader(MyApplication.instance,
						detailAdapter.getAudio(sentenceId + 1).LmFile, basePath
								+ lmSuffix).download();

				new FileDownloader(MyApplication.instance,
						detailAdapter.getAudio(sentenceId + 1).DicFile,
						basePath + dicSuffix).download();
			}
		}
	}

	/**
	 * Reloads all categories, ordered by id desc, into a new list, so repeated calls never
	 * accumulate duplicates. An exception leaves categoryList null, and finally closes the cursor
	 * and the database either way.
	 */
	final void loadCategories() {

		Cursor categoryCursor = null;

		try {

			dataBase.open();

			categoryCursor = dataBase.query("categoryTable",
					CategoryColumns.PROJECTION, null, "id desc");

			categoryList = new ArrayList<CategoryModel>();

			if (categoryCursor != null && categoryCursor.moveToFirst()) {
				do {

					CategoryModel categoryItem = new CategoryModel();

					categoryItem.ID = categoryCursor
							.getInt(categoryCursor.getColumnIndex("id"));

					categoryItem.Name = categoryCursor
							.getString(categoryCursor.getColumnIndex("name"));

					categoryList.add(categoryItem);

				} while (categoryCursor.moveToNext());
			}

		} catch (Exception e) {
			categoryList = null;
			return;
		} finally {

			if (categoryCursor != null) {
				categoryCursor.close();
			}
			dataBase.close();
		}
	}

	/**
	 * Returns the player popup to idle: every button is enabled at full alpha and bound again, the
	 * placeholder avatar is shown, playback, compare and recording are stopped and the status text
	 * is cleared. It calls reset on the static player and recorder, so initViews must have created
	 * them first.
	 */
	final void resetPlayer() {
		waveImage.setVisibility(View.INVISIBLE);
		hintImage.setVisibility(View.INVISIBLE);
		nextButton.setOnClickListener(this);
		nextButton.setAlpha(255);
		prevButton.setOnClickListener(this);
		prevButton.setAlpha(255);
		recordButton.setAlpha(255);
		recordButton.setOnClickListener(this);
		playButton.setAlpha(255);
		playButton.setOnClickListener(this);
		compareButton.setAlpha(255);
		compareButton.setOnClickListener(this);
		placeholderImage.setVisibility(View.VISIBLE);
		recordedImage.setVisibility(View.GONE);
		isRecognizing = false;
		// The idle message 0 goes to recognitionHandler only when a task was active. Otherwise
		// only the flag above is cleared.
		if (recognitionTask != null) {
			recognitionTask = null;
			recognitionHandler.sendEmptyMessage(0);
		}
		isPaused = false;
		// onClick branches on view ids, and the play, compare and record buttons take other ids
		// while active. Restoring the R.id values sends the next tap to the start cases again.
		playButton.setId(R.id.activity_player_play_button);
		playButton.setImageResource(R.drawable.play);
		compareButton.setId(R.id.activity_player_compare_button);
		compareButton.setImageResource(R.drawable.comp);

		player.reset();

		if (comparePlayer != null) {
			comparePlayer.active = false;
			comparePlayer = null;
		}

		recordButton.setImageResource(R.drawable.record);
		recordButton.setId(R.id.activity_player_record_button);
		compareButton.setId(R.id.activity_player_compare_button);
		compareButton.setImageResource(R.drawable.comp);

		recorder.reset();

		playButton.setVisibility(View.VISIBLE);
		downloadingPanel.setVisibility(View.GONE);

		stopRecognition();

		statusText.setText("");

		if (comparePlayer != null) {
			comparePlayer.active = false;
			player.reset();
		}

	}

	/**
	 * Routes taps from every view and popup to this fragment. Runs from initViews and again after
	 * onRecognitionPartial ends a recording, which restores click handlers that were set to null
	 * while recording. It uses player and recordPopup, so both must already exist.
	 */
	final void bindListeners() {

		noticeListView.setOnItemClickListener(noticeItemClickListener);

		avatarImage.setOnClickListener(this);
		categoryToggle.setOnClickListener(this);
		filterCloseIcon.setOnClickListener(this);
		noticeTab.setOnClickListener(this);
		myCollectsTab.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		shareMenuToggle.setOnClickListener(this);
		shareButtonPanel.setOnClickListener(this);
		tabBarPanel.setOnClickListener(this);
		searchToggleButton.setOnClickListener(this);
		leftTabText.setOnClickListener(this);
		rightTabText.setOnClickListener(this);

		// Registers this fragment as the DetailListener of the sentence list. The left tab clears
		// this registration and the right tab restores it.
		detailListView.setClickListener(this);
		prevButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		// Playback completion goes to playCompletionListener, which is bound to this fragment in
		// the constructor.
		player.setOnCompletionListener(playCompletionListener);
		compareButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		compareIconRight.setOnClickListener(this);
		compareIconLeft.setOnClickListener(this);
		recordButton.setOnClickListener(this);

		recordPopup.setOnDismissListener(this.recordDismissListener);
		hintImage.setOnClickListener(this);

		categoryLabel1.setOnClickListener(this);
		categoryLabel2.setOnClickListener(this);
		categoryLabel3.setOnClickListener(this);
		categoryLabel4.setOnClickListener(this);
		categoryLabel5.setOnClickListener(this);
		categoryLabel6.setOnClickListener(this);
		categoryLabel7.setOnClickListener(this);
		categoryLabel8.setOnClickListener(this);
		categoryLabel9.setOnClickListener(this);
		categoryLabel10.setOnClickListener(this);
		categoryLabel11.setOnClickListener(this);
		categoryLabel12.setOnClickListener(this);
		categoryAll.setOnClickListener(this);

		searchSubmitIcon.setOnClickListener(this);
		searchCloseIcon.setOnClickListener(this);

		collectsListView.setActionListener(this);

		detailPopup.setOnDismissListener(detailDismissListener);
		detailCloseIcon.setOnClickListener(this);
		collectsPopup.setOnDismissListener(collectsDismissListener);
		noticeCloseIcon.setOnClickListener(this);

		shareCloseIcon.setOnClickListener(this);
		shareSubmitIcon.setOnClickListener(this);
	}

	/**
	 * Acts only while isRecording is true: it stops the engine and drops the engine, thread and
	 * task references. When no recording is running, it does nothing.
	 */
	final void stopRecognition() {
		if (isRecording) {
			if (recognitionTask != null)
				recognitionTask = null;
			recognizer.stop();
			recognizer = null;
			recognitionThread = null;
			isRecording = false;
			isRecognizing = false;
		}
	}

	/**
	 * Scales the category menu vertically from 1 to 0.2 over 100 ms. Pivot type 1 is relative to
	 * the view itself, placed at x 0.2 and y 0, so the menu shrinks toward its top edge. The menu
	 * is set to GONE straight after the animation starts.
	 */
	private void hideCategoryMenu() {
		ScaleAnimation hideMenuAnimation = new ScaleAnimation(1, 1, 1, 0.2f, 1,
				0.2f, 1, 0);
		hideMenuAnimation.setDuration(100);
		categoryMenu.startAnimation(hideMenuAnimation);
		categoryMenu.setVisibility(View.GONE);
	}

	/**
	 * Second setup stage after onCreateView. It creates the static player and recorder, wraps the
	 * inflated layouts in their popups, measures the screen, makes sure categories are loaded,
	 * loads the user's avatar and finally binds every listener.
	 */
	static void initViews(UserInfoFragment fragment) {
		player = new MediaPlayer();
		recorder = new MediaRecorder();
		fragment.resources = fragment.getResources();
		fragment.collectsPopup = new CollectsPopup(fragment.getActivity(),
				fragment.collectsView);
		fragment.noticePopup = new NoticePopup(fragment.getActivity(),
				fragment.noticeView);
		fragment.recordPopup = new RecordPopup(fragment.getActivity(),
				fragment.recordView);
		fragment.detailPopup = new DetailPopup(fragment.getActivity(),
				fragment.detailView);
		fragment.getActivity();
		fragment.scorePopup = new ScorePopup(fragment.scoreView);
		fragment.sharePopup = new SharePopup(fragment.getActivity(),
				fragment.shareView);

		DisplayMetrics metrics = new DisplayMetrics();
		fragment.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		fragment.screenWidth = metrics.widthPixels;
		// For example, a width of 1080 gives 540, and 721 gives 360.5, which the int cast
		// truncates to 360.
		fragment.halfScreenWidth = (int) (fragment.screenWidth / 2.0);

		// Both branches post message 1 to initHandler. The database is read only when categoryList
		// is null or holds fewer than three entries.
		if (fragment.categoryList != null && fragment.categoryList.size() >= 3) {
			fragment.initHandler.sendEmptyMessage(1);
		} else {
			fragment.loadCategories();
			fragment.initHandler.sendEmptyMessage(1);
		}

		// The avatar is cached as <userName>.jpg under AssetCopier.dataDir.
		String avatarFilePath = AssetCopier.dataDir + File.separator
				+ StartupTask.userName + ".jpg";
		new AvatarLoader(fragment.getActivity(), StartupTask.avatarUrl,
				avatarFilePath, fragment.avatarImage).load(1);

		fragment.bindListeners();
	}

	/**
	 * Opens the activity's side menu first when it is not showing, then runs the base back
	 * handling.
	 */
	@Override
	public final void onBackPressed() {
		logger.debug("----------------------------->0nBackPressed");
		if (!((MainActivity) getActivity()).getMenu().isMenuShowing()) {
			((MainActivity) getActivity()).toggleMenu();
		}
		super.onBackPressed();
	}

	/**
	 * Decides that the speaker has finished by counting identical partial hypotheses. Spaces are
	 * removed first, so hello world becomes helloworld. A new value resets the count to 0. After
	 * the same value has repeated 14 times and is longer than one character, the recognizer is
	 * stopped, message 4 is posted and listeners are rebound. Controls are reset on the UI thread.
	 */
	@Override
	public final void onRecognitionPartial(Bundle data) {
		String hyp = data.getString("hyp").replace(" ", "");
		Log.e("recPartialResult", hyp);

		if (lastHypothesis != "" && lastHypothesis.equals(hyp)) {
			repeatCount++;
		} else {
			lastHypothesis = hyp;
			repeatCount = 0;
		}

		// the same partial result keeps coming back: the speaker has finished
		if (repeatCount >= 14 && lastHypothesis.length() > 1) {

			if (recognitionTask != null)
				recognitionTask = null;
			recognizer.stop();
			recognizer = null;
			recognitionThread = null;
			recognitionHandler.sendEmptyMessage(4);
			bindListeners();
			// runOnUiThread makes ResetControlsRunnable change the views on the main thread.
			getActivity().runOnUiThread(new ResetControlsRunnable(this));
			lastHypothesis = "";

			repeatCount = 0;
		}
	}

	/**
	 * Opens the detail popup for the collect whose row id is the clicked view's id. It loads the
	 * collect into weiboModel and its favorited audio rows (is_fav=1) into the audio list. Any
	 * exception resets weiboModel to an empty model, and then no popup is shown.
	 */
	@Override
	public final void onCollectSelected(View view) {
		if (view == null)
			return;

		int itemId = view.getId();

		try {
			dataBase.open();
			String where = "id=" + itemId;
			Cursor collectCursor = dataBase.query("collect_table",
					CollectColumns.COLLECT_PROJECTION, where, null);
			Cursor audiosCursor;

			if (collectCursor != null && collectCursor.moveToFirst()) {

				this.weiboModel.ID = collectCursor.getInt(collectCursor
						.getColumnIndex("id"));

				this.weiboModel.SinaWeiboID = collectCursor
						.getString(collectCursor
								.getColumnIndex("sina_weibo_id"));

				this.weiboModel.CategoryName = collectCursor
						.getString(collectCursor
								.getColumnIndex("category_name"));

				this.weiboModel.PublishTime = collectCursor
						.getString(collectCursor.getColumnIndex("pub_time"));

				this.weiboModel.Title = collectCursor.getString(collectCursor
						.getColumnIndex("title"));

				this.weiboModel.Content = collectCursor
						.getString(collectCursor.getColumnIndex("content"));

				this.weiboModel.ImageUrl = collectCursor
						.getString(collectCursor.getColumnIndex("image_url"));

				// Audio rows are linked by weiboModel.ID stored in the sinaweiboid column. Only
				// favorited rows with is_fav 1 are loaded.
				String whereClauseAudios = "sinaweiboid= '"
						+ this.weiboModel.ID + "' and is_fav=1";

				audiosCursor = dataBase.query("audioTable",
						AudioColumns.FAV_PROJECTION, whereClauseAudios, null);
				List audioList = new ArrayList<AudioModel>();

				if (audiosCursor.moveToFirst()) {
					do {
						AudioModel audioItem = new AudioModel();
						audioItem.AudioFile = audiosCursor
								.getString(audiosCursor
										.getColumnIndex("file_url"));

						audioItem.ID = audiosCursor.getInt(audiosCursor
								.getColumnIndex("audio_id"));

						audioItem.PhraseCN = audiosCursor
								.getString(audiosCursor
										.getColumnIndex("short_chinese"));

						audioItem.PhraseEN = audiosCursor
								.getString(audiosCursor
										.getColumnIndex("short_english"));

						audioItem.SentenceCN = audiosCursor
								.getString(audiosCursor
										.getColumnIndex("long_chinese"));

						audioItem.SentenceEN = audiosCursor
								.getString(audiosCursor
										.getColumnIndex("long_english"));

						audioItem.HighlightWords = audiosCursor
								.getString(audiosCursor
										.getColumnIndex("highlight_words"));

						audioItem.AvatarUrl = audiosCursor
								.getString(audiosCursor
										.getColumnIndex("avatar_url"));

						audioItem.SpeakerName = audiosCursor
								.getString(audiosCursor
										.getColumnIndex("speaker_name"));

						audioItem.WordsList = audiosCursor
								.getString(audiosCursor
										.getColumnIndex("words"));

						audioList.add(audioItem);

					} while (audiosCursor.moveToNext());
				}

				// Set only when the collect row was found. If the id matches nothing, weiboModel
				// keeps its earlier audio list and fields.
				this.weiboModel.setAudiosList(audioList);
			} else {
				audiosCursor = null;
			}

			if (collectCursor != null) {
				collectCursor.close();
			}

			if (audiosCursor != null) {
				audiosCursor.close();
			}
		} catch (Exception e) {
			this.weiboModel = new WeiboModel();
			return;
		} finally {
			dataBase.close();
		}

		// Reached only when no exception occurred. The catch block returns early, so no popup
		// opens on a failed read.
		if (this.weiboModel != null && rootView != null) {

			if (rightTabIcon != null && leftTabIcon != null) {
				rightTabIcon.setVisibility(View.INVISIBLE);
				leftTabIcon.setVisibility(View.VISIBLE);
			}

			detailPopup.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL, 0, 0);
			// PublishTime must hold at least two dash separators: the third field becomes the day
			// and the second is shown with the month suffix. This code runs outside the try, so a
			// shorter value would throw here.
			detailDay.setText(this.weiboModel.PublishTime.split("-")[2]);
			detailMonth.setText(this.weiboModel.PublishTime.split("-")[1] + "月");
			this.detailAdapter = new DetailAdapter(getActivity(),
					this.weiboModel.getAudiosList(), null);

			this.detailListView.setDetailAdapter(detailAdapter);
			this.detailTitle.setText(this.weiboModel.Title);
			this.detailContent.setText(this.weiboModel.Content);

			String coverFile = AssetCopier.baseDir + File.separator
					+ this.weiboModel.ID + File.separator
					+ AssetCopier.coverDir + File.separator
					+ AssetCopier.coverName;

			new AvatarLoader(getActivity(), this.weiboModel.ImageUrl,
					coverFile, detailImage).load(2);

			// The user's own photo is cached as <userId>.png under bitmapDir. With no photo URL,
			// the bundled ok drawable is shown instead.
			if (!StartupTask.userPhotoUrl.equals("")) {
				String filePath = AssetCopier.bitmapDir + File.separator
						+ StartupTask.userId + ".png";

				new AvatarLoader(getActivity(), StartupTask.userPhotoUrl,
						filePath, recordedImage).load(1);
			} else {
				recordedImage.setImageResource(R.drawable.ok);
			}

			// With -1, preloadNext fetches the files of item 0, so the first sentence can be
			// downloading before it is opened.
			preloadNext(-1);
		}
	}

	/**
	 * Only a NotificationResponse with a non-null list replaces noticeList and posts message 1 to
	 * noticeHandler. Every other payload, and this one as well, is passed on to dispatchData.
	 */
	@Override
	protected final void onReceiveData(Object data) {
		Log.e("---------------->", "onReceiveData：" + data);
		if (data instanceof NotificationResponse) {
			NotificationResponse response = (NotificationResponse) data;
			if (response != null && response.getNoticeList() != null) {
				noticeList = response.getNoticeList();
				noticeHandler.sendEmptyMessage(1);
			}
		}
		dispatchData(data);
	}

	/**
	 * Only request code 10 builds a request: a GetNoticeRequest sent through apiClient. Any other
	 * code returns null.
	 */
	@Override
	protected final Object createRequest(int requestCode) {
		Object result = null;
		switch (requestCode) {
		case 10: {
			GetNoticeRequest request = new GetNoticeRequest(1);
			result = apiClient.request("http://api.service.example/ad/notice",
					request, 10);
			break;
		}
		default:
			break;
		}
		return result;
	}

	/**
	 * Scores one final recognition result. A pending skipCompletion swallows exactly one result.
	 * Otherwise the words become a set, and each distinct word is counted once for every equal
	 * entry in wordsList. For hyp "i like like it" and wordsList [like, it, apple], the set is {i,
	 * like, it}, so matchedCount is 2 and totalCount is 3. With wordsList null, both counts are 0.
	 */
	@Override
	public final void onRecognitionResult(Bundle data) {
		String result = data.getString("hyp");

		if (skipCompletion) {
			skipCompletion = false;
			return;
		}

		String[] words = result.split(" ");

		if (words != null) {
			// A new set is built for every result, so words from an earlier attempt never add to
			// this score.
			wordSet = new HashSet<String>();
			wordSet.clear();
			for (int i = 0; i < words.length; i++) {
				wordSet.add(words[i]);
			}
		}

		Iterator iterator = wordSet.iterator();
		int totalCount;

		if (wordsList != null)
			totalCount = wordsList.length;
		else
			totalCount = 0;

		int matchedCount = 0;
		while (iterator.hasNext()) {
			String word = (String) iterator.next();
			for (int i = 0; i < totalCount; i++) {
				if (word.equals(wordsList[i]))
					matchedCount++;
			}
		}
		// The counts go to HypothesisRunnable on the UI thread.
		getActivity().runOnUiThread(new HypothesisRunnable(this, matchedCount,
				totalCount));
	}

	/**
	 * Vibration pattern {100, 200} with repeat -1 waits 100 ms and then vibrates 200 ms once. At
	 * most one matching collect is deleted, and it leaves the list only when the database delete
	 * succeeds. collectsHandler is posted whether or not a match was found.
	 */
	@Override
	public final void onCollectDelete(View view) {
		((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(
				new long[] { 100L, 200L }, -1);
		int id = view.getId();
		for (int i = 0; i < collectsList.size(); i++) {
			if (id != ((CollectModel) collectsList.get(i)).Id) {
				continue;
			}
			if (deleteCollect(id)) {
				collectsList.remove(i);
				Toast.makeText(getActivity(), "删除成功", 1000).show();
			} else {
				Toast.makeText(getActivity(), "删除失败", 2000).show();
			}
			break;
		}
		collectsHandler.sendEmptyMessage(1);
	}

	/**
	 * Toggles the player popup. When hidden, it fills the popup for the tapped index, shows it and
	 * then stores currentIndex. When showing, it stops recognition, resets the controls and
	 * dismisses it.
	 */
	@Override
	public final void showDetailForIndex(int index) {
		if (!recordPopup.isShowing()) {
			showSentence(index);
			recordPopup.showAtLocation(rootView, Gravity.TOP
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			this.currentIndex = index;
		} else {
			stopRecognition();

			resetPlayer();
			recordPopup.dismiss();
		}
	}

	/**
	 * Hides the soft keyboard for searchInput first, then dismisses the search popup only if it is
	 * showing.
	 */
	final void hideSearchPopup() {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		if (searchPopup != null && searchPopup.isShowing()) {
			searchPopup.dismiss();
		}
	}

	// Colors the words of the current sentence that were recognized.
	public final void highlightMatchedWords() {
		String sentence = this.currentSentence;
		String lowerSentence = sentence.toLowerCase();
		Iterator iterator = wordSet.iterator();
		SpannableStringBuilder builder = new SpannableStringBuilder(sentence);
		builder.setSpan(new ForegroundColorSpan(getActivity().getResources()
				.getColor(2131165189)), 0, sentence.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		while (iterator.hasNext()) {
			String word = (String) iterator.next();
			int length = wordsList.length;
			builder = new SpannableStringBuilder(builder);
			for (int i = 0; i < length; i++) {
				if (word.equals(wordsList[i])) {
					int start = lowerSentence.indexOf(word.toLowerCase());
					int end = word.length() + start;
					builder.setSpan(new ForegroundColorSpan(getActivity()
							.getResources().getColor(2131165200)), start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		getActivity().runOnUiThread(new HighlightRunnable(this, builder));
	}

	/**
	 * Same order as hideSearchPopup: the keyboard for shareText is hidden first, then the score
	 * popup is dismissed if it is showing.
	 */
	final void hideScorePopup() {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(shareText.getWindowToken(), 0);
		if (scorePopup != null && scorePopup.isShowing()) {
			scorePopup.dismiss();
		}
	}

	@Override
	public final void onDetailDismissed() {
	}

	/**
	 * Code 1000 takes a picked image: its file path is read from the MediaStore DATA column, and
	 * null data does nothing. Code 1001 needs RESULT_OK and decodes the file at cameraUri. Either
	 * way the image is cropped square, passed through BitmapProcessor and shown as the avatar. Any
	 * other result shows a toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000) {

			if (data != null) {
				Uri uri = data.getData();

				String[] projection = { MediaStore.MediaColumns.DATA };
				Cursor cursor = getActivity().managedQuery(uri, projection,
						null, null, null);

				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

				cursor.moveToFirst();
				String selectedImagePath = cursor.getString(columnIndex);

				// The previous bitmap is recycled before the field is overwritten, so its pixel
				// memory is released rather than left to the collector.
				if (pickedBitmap != null) {
					pickedBitmap.recycle();
				}

				pickedBitmap = BitmapFactory.decodeFile(selectedImagePath);

				pickedBitmap = cropToSquare(pickedBitmap);

				pickedBitmap = BitmapProcessor.process(pickedBitmap);
				avatarImage.setImageBitmap(pickedBitmap);
			}
		} else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			if (pickedBitmap != null) {
				pickedBitmap.recycle();
			}

			pickedBitmap = cropToSquare(BitmapFactory.decodeFile(cameraUri
					.getPath()));

			pickedBitmap = BitmapProcessor.process(pickedBitmap);
			avatarImage.setImageBitmap(pickedBitmap);
		} else {
			Toast.makeText(getActivity(), "请重新选择图片", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		FileInputStream scoreStream = null;
		// Every tap first recomputes the five file paths for currentIndex and resets the
		// recognizing state with message 0. The advert item in mode 1 has no audio, so its paths
		// keep their previous values.
		if (detailAdapter != null) {
			if (detailAdapter.mode != 1
					|| currentIndex != detailAdapter.getCount() - 1) {
				audioBasePath = AssetCopier.baseDir + File.separator
						+ weiboModel.ID + File.separator
						+ AssetCopier.audioDir + File.separator
						+ detailAdapter.getAudio(currentIndex).ID;
				mp3Path = audioBasePath + mp3Suffix;
				recPath = audioBasePath + recSuffix;
				lmPath = audioBasePath + lmSuffix;
				dicPath = audioBasePath + dicSuffix;
				recFile = new File(recPath);
			}
			isRecognizing = false;
			recognitionHandler.sendEmptyMessage(0);
		}

		// the player buttons change their ids to the icon they show, so the
		// raw ids below stand for the pause, stop-compare and stop-record states
		switch (view.getId()) {
		// Pause state: pauses only a playing track and sets isPaused, so the next play tap resumes
		// it. The play button gets its play icon and id back and all three buttons are enabled.
		case 2130837585:
			if (player.isPlaying()) {
				player.pause();
				isPaused = true;
				logger.debug("---------------------->onClick:isPaused:"
						+ isPaused);
			}
			playButton.setImageResource(R.drawable.play);
			playButton.setId(R.id.activity_player_play_button);
			recordButton.setAlpha(255);
			recordButton.setOnClickListener(this);
			playButton.setAlpha(255);
			playButton.setOnClickListener(this);
			compareButton.setAlpha(255);
			compareButton.setOnClickListener(this);
			break;
		// Stop-compare state: stops the compare player and resets. The explicit compare icon and
		// id reset repeats what resetPlayer has already done.
		case 2130837604:
			comparePlayer.active = false;
			resetPlayer();
			player.reset();
			compareButton.setImageResource(R.drawable.comp);
			compareButton.setId(R.id.activity_player_compare_button);
			break;
		// Stop-record state: stops the engine only while recording. The id set here is temporary,
		// because resetPlayer at the end gives the record button its R.id value again.
		case 2130837605: {
			if (recognitionTask != null) {
				recognitionTask = null;
			}
			Log.e("recognizing", "stopped!!");
			if (isRecording) {
				recognizer.stop();
				isRecording = false;
			}
			recordButton.setId(R.drawable.record);
			recordButton.setImageResource(R.drawable.record);
			recordButton.setAlpha(255);
			recordButton.setOnClickListener(this);
			playButton.setAlpha(255);
			playButton.setOnClickListener(this);
			compareButton.setAlpha(255);
			compareButton.setOnClickListener(this);
			isRecording = false;
			isRecognizing = false;
			resetPlayer();
			break;
		}
		// Shows the left panel only when it is not already visible. It slides in from the right
		// while the sentence list slides out to the left, both over 300 ms and kept at their end
		// positions by fillAfter. Sentence taps are disconnected while the panel is shown.
		case R.id.list_tab_left_text:
			if (leftTabPanel.getVisibility() != View.VISIBLE) {
				AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
				fadeIn.setDuration(600L);
				leftTabIcon.startAnimation(fadeIn);
				leftTabIcon.setVisibility(View.VISIBLE);
				rightTabIcon.setVisibility(View.INVISIBLE);
				detailListView.setVisibility(View.GONE);
				Animation slideOut = new TranslateAnimation(0.0F, -screenWidth,
						0.0F, 0.0F);
				slideOut.setFillAfter(true);
				slideOut.setDuration(300L);
				detailListView.startAnimation(slideOut);
				Animation slideIn = new TranslateAnimation(screenWidth, 0.0F,
						0.0F, 0.0F);
				slideIn.setFillAfter(true);
				slideIn.setDuration(300L);
				leftTabPanel.setVisibility(View.VISIBLE);
				leftTabPanel.startAnimation(slideIn);
				leftTabText.setTextColor(resources.getColor(2131165200));
				rightTabText.setTextColor(resources.getColor(2131165185));
				detailListView.setClickListener((DetailListener) null);
			}
			break;
		// The mirror of the left tab: the sentence list slides back in from the left, its
		// DetailListener is restored and the tab colors swap.
		case R.id.list_tab_right_text:
			if (detailListView.getVisibility() != View.VISIBLE) {
				detailListView.setClickListener(this);
				AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
				fadeIn.setDuration(600L);
				rightTabIcon.startAnimation(fadeIn);
				leftTabIcon.setVisibility(View.INVISIBLE);
				rightTabIcon.setVisibility(View.VISIBLE);
				Animation slideOut = new TranslateAnimation(0.0F, screenWidth,
						0.0F, 0.0F);
				slideOut.setFillAfter(true);
				slideOut.setDuration(300L);
				leftTabPanel.startAnimation(slideOut);
				leftTabPanel.setVisibility(View.GONE);
				Animation slideIn = new TranslateAnimation(-screenWidth, 0.0F,
						0.0F, 0.0F);
				slideIn.setFillAfter(true);
				slideIn.setDuration(300L);
				detailListView.startAnimation(slideIn);
				detailListView.setVisibility(View.VISIBLE);
				rightTabText.setTextColor(resources.getColor(2131165200));
				leftTabText.setTextColor(resources.getColor(2131165185));
			}
			break;
		case R.id.popup_close:
			if (detailPopup != null) {
				detailPopup.dismiss();
			}
			break;
		// Toggles the share panel, fading it in over 600 ms or out over 300 ms.
		case R.id.share_icon: {
			AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
			if (sharePanel.getVisibility() != View.VISIBLE) {
				fadeIn.setDuration(600L);
				sharePanel.startAnimation(fadeIn);
				sharePanel.setVisibility(View.VISIBLE);
				break;
			}
			AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
			fadeOut.setDuration(300L);
			sharePanel.startAnimation(fadeOut);
			sharePanel.setVisibility(View.GONE);
			break;
		}
		// Acts only while the share panel is visible. With weiboBound set, the container with id
		// 2131427333 is replaced by a CommentFragment carrying weiboModel and added to the back
		// stack. Otherwise a toast is shown and authorization starts with an AuthCallback.
		case R.id.share_wrapper:
			if (sharePanel.getVisibility() == View.VISIBLE) {
				sharePanel.setVisibility(View.GONE);
				Constants.accessToken = ShareClientFactory
						.readAccessToken(getActivity());
				if (StartupTask.weiboBound) {
					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putSerializable("weibomodel", weiboModel);
					transaction.replace(2131427333,
							CommentFragment.newInstance(bundle));
					transaction.addToBackStack("mainfragment");
					transaction.commit();
					break;
				}
				Toast.makeText(getActivity(), "请先登录微博", 1000).show();
				MainActivity.authHandler = new com.weibo.sdk.android.b.a(
						getActivity(), MainActivity.weibo);
				MainActivity.authHandler.a(new AuthCallback(this));
			}
			break;
		// Opens the search popup prefilled with text built from the collect's title.
		// ShowSearchKeyboardTask runs 300 ms later on a Timer thread.
		case R.id.search_everything:
			if (sharePanel.getVisibility() == View.VISIBLE) {
				if (searchPopup != null && !searchPopup.isShowing()) {
					searchPopup.showAtLocation(rootView,
							Gravity.CENTER_HORIZONTAL, 0, 0);
					searchInput.requestFocus();
					new Timer().schedule(new ShowSearchKeyboardTask(this), 300L);
				}
				StringBuilder builder = new StringBuilder();
				builder.append("今天的主题是【").append(weiboModel.Title)
						.append("】Talk To Me!");
				searchInput.setText(builder.toString());
				sharePanel.setVisibility(View.GONE);
			}
			break;
		// No break here, so closing the filter also clears the category and reloads all collects
		// below.
		case R.id.collect_filter_close_icon:
			if (collectsPopup != null && collectsPopup.isShowing()) {
				collectsPopup.dismiss();
			}
			// falls through to show all collects
		case R.id.collect_category_item_all:
			hideCategoryMenu();
			selectedCategory = "";
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
			} else {
				Toast.makeText(getActivity(), "还没有收藏哦", 1000).show();
			}
			break;
		// Toggles the category menu. Opening grows it vertically from 0.7 to 1 around its top edge
		// over 100 ms, and closing uses the same shrink as hideCategoryMenu.
		case R.id.collect_category_toggleimageview_icon: {
			if (categoryMenu.getVisibility() != View.VISIBLE) {
				ScaleAnimation showMenuAnimation = new ScaleAnimation(1.0F,
						1.0F, 0.7F, 1.0F, 1, 0.7F, 1, 0.0F);
				showMenuAnimation.setDuration(100L);
				categoryMenu.startAnimation(showMenuAnimation);
				categoryMenu.setVisibility(View.VISIBLE);
				break;
			}
			ScaleAnimation hideMenuAnimation = new ScaleAnimation(1.0F, 1.0F,
					1.0F, 0.2F, 1, 0.2F, 1, 0.0F);
			hideMenuAnimation.setDuration(100L);
			categoryMenu.startAnimation(hideMenuAnimation);
			categoryMenu.setVisibility(View.GONE);
			break;
		}
		// The label's current text is the category name used in the query. A non-empty result
		// refreshes the list through collectsHandler after 200 ms, and an empty one shows a toast.
		// Items 2 to 12 repeat this with their own labels.
		case R.id.collect_category_item1:
			hideCategoryMenu();
			selectedCategory = (String) categoryLabel1.getText();
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			}
			Toast.makeText(getActivity(), "该分类还没有收藏哦", 1000).show();
			break;
		case R.id.collect_category_item2:
			hideCategoryMenu();
			selectedCategory = (String) categoryLabel2.getText();
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			}
			Toast.makeText(getActivity(), "该分类还没有收藏哦", 1000).show();
			break;
		case R.id.collect_category_item3:
			hideCategoryMenu();
			selectedCategory = (String) categoryLabel3.getText();
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			}
			Toast.makeText(getActivity(), "该分类还没有收藏哦", 1000).show();
			break;
		case R.id.collect_category_item4:
			hideCategoryMenu();
			selectedCategory = (String) categoryLabel4.getText();
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			}
			Toast.makeText(getActivity(), "该分类还没有收藏哦", 1000).show();
			break;
		case R.id.collect_category_item5:
			hideCategoryMenu();
			selectedCategory = (String) categoryLabel5.getText();
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			}
			Toast.makeText(getActivity(), "该分类还没有收藏哦", 1000).show();
			break;
		case R.id.collect_category_item6:
			hideCategoryMenu();
			selectedCategory = (String) categoryLabel6.getText();
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			}
			Toast.makeText(getActivity(), "该分类还没有收藏哦", 1000).show();
			break;
		case R.id.collect_category_item7:
			hideCategoryMenu();
			selectedCategory = (String) categoryLabel7.getText();
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			}
			Toast.makeText(getActivity(), "该分类还没有收藏哦", 1000).show();
			break;
		case R.id.collect_category_item8:
			hideCategoryMenu();
			selectedCategory = (String) categoryLabel8.getText();
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			}
			Toast.makeText(getActivity(), "该分类还没有收藏哦", 1000).show();
			break;
		case R.id.collect_category_item9:
			hideCategoryMenu();
			selectedCategory = (String) categoryLabel9.getText();
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			}
			Toast.makeText(getActivity(), "该分类还没有收藏哦", 1000).show();
			break;
		case R.id.collect_category_item10:
			hideCategoryMenu();
			selectedCategory = (String) categoryLabel10.getText();
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			}
			Toast.makeText(getActivity(), "该分类还没有收藏哦", 1000).show();
			break;
		case R.id.collect_category_item11:
			hideCategoryMenu();
			selectedCategory = (String) categoryLabel11.getText();
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			}
			Toast.makeText(getActivity(), "该分类还没有收藏哦", 1000).show();
			break;
		case R.id.collect_category_item12:
			hideCategoryMenu();
			selectedCategory = (String) categoryLabel12.getText();
			loadCollects(selectedCategory);
			if (collectsList != null && collectsList.size() > 0) {
				collectsHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			}
			Toast.makeText(getActivity(), "该分类还没有收藏哦", 1000).show();
			break;
		case R.id.notification_close_icon:
			if (noticePopup != null && noticePopup.isShowing()) {
				noticePopup.dismiss();
				// noticePopup is set to null after closing. The notice tab builds a new one on
				// its next tap.
				noticePopup = null;
			}
			break;
		// Offers two image sources in a dialog. The chosen item is handled by
		// ImageSourceClickListener.
		case R.id.userinfo_avatar_imageview: {
			CharSequence[] items = { "相册", "相机" };
			new AlertDialog.Builder(getActivity()).setTitle("选择图片来源")
					.setItems(items, new ImageSourceClickListener(this))
					.create().show();
			break;
		}
		case R.id.sharescore_close_icon:
			hideScorePopup();
			break;
		// The token is re-read from storage before each share. When its a() check returns true, a
		// LoadingDialog is kept in shareDialog and the text and the score.jpg path written by the
		// hint image tap are passed with scoreShareListener. Otherwise authorization starts with
		// an AuthCallback.
		case R.id.sharescore_share_icon:
			Constants.accessToken = ShareClientFactory
					.readAccessToken(getActivity());
			if (Constants.accessToken.a()) {
				StringBuilder builder = new StringBuilder();
				builder.append("我正在使用#英语口语精华#应用练习口语。今天的主题是【")
						.append(weiboModel.Title)
						.append("】 这是我练习这句话之后的得分，晒晒鼓励下自己 :) Don't be shy, just try.快来下载试试吧！http://apk.downloads.example/download/app.apk");
				com.weibo.sdk.android.a.c statusesApi = new com.weibo.sdk.android.a.c(
						Constants.accessToken);
				String scoreFilePath = AssetCopier.dataDir + File.separator
						+ "score.jpg";
				shareDialog = LoadingDialog.create(getActivity());
				shareDialog.show();
				statusesApi.a(builder.toString(), scoreFilePath,
						scoreShareListener);
				break;
			}
			MainActivity.authHandler = new com.weibo.sdk.android.b.a(
					getActivity(), MainActivity.weibo);
			MainActivity.authHandler.a(new AuthCallback(this));
			break;
		case R.id.userinfo_menu_imageview:
			((MainActivity) getActivity()).toggleMenu();
			break;
		// Only when the popup is not already showing: it opens, loads every collect with no
		// filter, then refreshes categories for the filter menu.
		case R.id.userinfo_mycollects_line:
			if (collectsPopup != null && !collectsPopup.isShowing()) {
				collectsPopup.showAtLocation(rootView,
						Gravity.CENTER_HORIZONTAL, 0, 0);
				selectedCategory = "";
				loadCollects(selectedCategory);
				if (collectsList != null && collectsList.size() > 0) {
					collectsHandler.sendEmptyMessage(1);
				} else {
					Toast.makeText(getActivity(), "你还没有收藏哦", 1000).show();
				}
				loadCategories();
			}
			break;
		// The popup is rebuilt when the close icon has set it to null. A cached notice list fills
		// the adapter at once, otherwise request 10 is sent and its response comes back through
		// onReceiveData.
		case R.id.userinfo_notice_line:
			if (noticePopup == null) {
				noticePopup = new NoticePopup(getActivity(), noticeView);
			}
			if (noticePopup != null && !noticePopup.isShowing()) {
				noticePopup.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL,
						0, 0);
				if (noticeList != null && noticeList.size() != 0) {
					noticeAdapter = new NoticeAdapter(getActivity(), noticeList);
					noticeListView.setAdapter(noticeAdapter);
					break;
				}
				sendRequest(10);
			}
			break;
		case R.id.hintimage: {
			// capture the player screen as the score image to share
			View scoreScreen = this.recordView;
			// The drawing cache of the player layout is written as JPEG at quality 100 to
			// dataDir/score.jpg, replacing any older file. That same file is decoded again below
			// for the preview and later sent by the share icon.
			if (!scoreScreen.isDrawingCacheEnabled()) {
				scoreScreen.setDrawingCacheEnabled(true);
			}
			Bitmap drawingCache = scoreScreen.getDrawingCache();
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			File scoreFile = new File(AssetCopier.dataDir + File.separator
					+ "score.jpg");
			if (scoreFile.exists()) {
				scoreFile.delete();
			}
			FileOutputStream outputStream;
			try {
				outputStream = new FileOutputStream(AssetCopier.dataDir
						+ File.separator + "score.jpg");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				outputStream = null;
			}
			drawingCache.compress(format, 100, outputStream);
			closeQuietly(outputStream);
			scoreScreen.destroyDrawingCache();
			if (scorePopup != null && !scorePopup.isShowing()) {
				scorePopup.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL,
						0, 0);
				shareText.requestFocus();
				new Timer().schedule(new ShowScoreKeyboardTask(this), 300L);
			}
			StringBuilder builder = new StringBuilder();
			builder.append("今天的主题是【").append(weiboModel.Title)
					.append("】 这是我练习这句话之后的得分，晒晒鼓励下自己 :) Don't be shy, just try.");
			shareText.setText(builder.toString());
			shareText.requestFocus();
			try {
				scoreStream = new FileInputStream(AssetCopier.dataDir
						+ File.separator + "score.jpg");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			scoreImage.setImageBitmap(BitmapFactory.decodeStream(scoreStream));
			closeQuietly(scoreStream);
			break;
		}
		// When a recording is running, skipCompletion makes the next final result be ignored. At
		// index 0, the previous button is disabled at alpha 100. Otherwise the index moves back,
		// the controls reset and the earlier sentence is shown.
		case R.id.activity_player_previous_button:
			skipCompletion = isRecording;
			waveImage.setVisibility(View.INVISIBLE);
			stopRecognition();
			nextButton.setAlpha(255);
			nextButton.setOnClickListener(this);
			if (currentIndex > 0) {
				currentIndex--;
				resetPlayer();
				showSentence(currentIndex);
				break;
			}
			prevButton.setOnClickListener(null);
			prevButton.setAlpha(100);
			Toast.makeText(getActivity(), "已经是第一条了", 1000).show();
			break;
		// Compare and record are disabled during playback. A paused track that is not a compare
		// resumes in place. Otherwise playback restarts from the file, and when download() returns
		// false, the downloading panel replaces the play button and nothing plays yet. On success
		// the play button takes the pause id, so its next tap goes to the pause case.
		case R.id.activity_player_play_button:
			compareButton.setAlpha(100);
			compareButton.setOnClickListener(null);
			recordButton.setAlpha(100);
			recordButton.setOnClickListener(null);
			logger.debug("---------------->play:ispaused:" + isPaused);
			if (isPaused && !comparePlaying) {
				isPaused = false;
				player.start();
				playButton.setImageResource(2130837585);
				playButton.setId(2130837585);
				preloadNext(currentIndex);
				break;
			}
			resetPlayer();
			compareButton.setAlpha(100);
			compareButton.setOnClickListener(null);
			recordButton.setAlpha(100);
			recordButton.setOnClickListener(null);
			comparePlaying = false;
			logger.debug("----------------->firstPlay");
			if (!new AudioDownloader(getActivity(),
					detailAdapter.getAudio(currentIndex).AudioFile, mp3Path,
					downloadHandler).download()) {
				playButton.setVisibility(View.GONE);
				downloadingPanel.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), "下载中，请稍候", 500).show();
				logger.debug("--------------->sleeping");
				break;
			}
			try {
				FileInputStream audioStream = new FileInputStream(new File(
						mp3Path));
				// The player receives the file descriptor, then prepares and starts synchronously
				// on this thread. Any exception is only printed, and the button keeps its play id.
				player.setDataSource(audioStream.getFD());
				closeQuietly(audioStream);
				player.prepare();
				player.start();
				playButton.setImageResource(2130837585);
				playButton.setId(2130837585);
				preloadNext(currentIndex);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// A tap while recording stops the engine, re-enables the buttons and shows the hint image,
		// which captures the score when tapped. Otherwise a new engine starts on its own thread.
		// Listening begins only if loadModels accepts the lm and dic files, and the recording is
		// written to recPath.
		case R.id.activity_player_record_button: {
			if (isRecording) {
				waveImage.setVisibility(View.VISIBLE);
				if (recognitionTask != null) {
					recognitionTask = null;
				}
				recognizer.stop();
				recognizer = null;
				recognitionThread = null;
				isRecording = false;
				isRecognizing = false;
				recordButton.setAlpha(255);
				recordButton.setOnClickListener(this);
				playButton.setAlpha(255);
				playButton.setOnClickListener(this);
				compareButton.setAlpha(255);
				compareButton.setOnClickListener(this);
				recordButton.setAlpha(255);
				recordButton.setImageResource(R.drawable.record);
				hintImage.setVisibility(View.VISIBLE);
				break;
			}
			recognizer = new SpeechEngine();
			recognitionThread = new Thread(recognizer);
			recognizer.setListener(this);
			recognitionThread.start();
			if (recognizer.loadModels(lmPath, dicPath)) {
				waveImage.setImageResource(0);
				hintImage.setVisibility(View.INVISIBLE);
				isRecognizing = true;
				recordButton.setImageResource(2130837605);
				recognitionHandler.sendEmptyMessage(1);
				recognitionTask = new RecognitionTask(this);
				recognitionTask.start();
				playButton.setAlpha(100);
				playButton.setOnClickListener(null);
				compareButton.setAlpha(100);
				compareButton.setOnClickListener(null);
				isRecording = true;
				comparePlaying = false;
				Log.e("recognize", "rec task start!!!");
				recognizer.setOutputPath(recPath);
				recognizer.startListening();
				placeholderImage.setVisibility(View.GONE);
				recordedImage.setVisibility(View.VISIBLE);
				if (!"".equals(StartupTask.userName)) {
					speakerNameText.setText(StartupTask.userName + ":");
					break;
				}
				speakerNameText.setText("me:");
				break;
			}
			// Reached when the language model or dictionary could not be loaded. Both files are
			// requested again and a toast is shown instead of recording.
			new FileDownloader(getActivity(),
					detailAdapter.getAudio(currentIndex).LmFile, lmPath)
					.download();
			new FileDownloader(getActivity(),
					detailAdapter.getAudio(currentIndex).DicFile, dicPath)
					.download();
			Toast.makeText(getActivity(), "缺少组件，无法录音。需要网络支持!", 1000)
					.show();
			break;
		}
		// Needs the recording at recPath. The compare button takes the stop-compare id, and a
		// ComparePlayer is started on recPath only when download() of the original reports it
		// ready. Otherwise a toast says the original audio is still downloading.
		case R.id.activity_player_compare_button:
			resetPlayer();
			if (recFile != null && recFile.exists()) {
				playButton.setAlpha(100);
				playButton.setOnClickListener(null);
				recordButton.setAlpha(100);
				recordButton.setOnClickListener(null);
				placeholderImage.setVisibility(View.GONE);
				recordedImage.setVisibility(View.VISIBLE);
				if (!"".equals(StartupTask.userName)) {
					speakerNameText.setText(StartupTask.userName + ":");
				} else {
					speakerNameText.setText("me:");
				}
				compareButton.setImageResource(2130837604);
				compareButton.setId(2130837604);
				if (new AudioDownloader(getActivity(),
						detailAdapter.getAudio(currentIndex).AudioFile,
						mp3Path, downloadHandler).download()) {
					try {
						comparePlayer = new ComparePlayer(recPath,
								compareHandler);
						comparePlayer.active = true;
						comparePlayer.start();
						comparePlaying = true;
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				Toast.makeText(getActivity(), "原音下载中...", 1000).show();
				break;
			}
			Toast.makeText(getActivity(), "还没有录音，无法对比", 1000).show();
			break;
		// Mirror of the previous case. A running compare is deactivated and the player reset
		// before moving on, and at the last index the next button is disabled at alpha 100.
		case R.id.activity_player_next_button:
			skipCompletion = isRecording;
			waveImage.setVisibility(View.INVISIBLE);
			stopRecognition();
			prevButton.setOnClickListener(this);
			prevButton.setAlpha(255);
			if (currentIndex < detailAdapter.getCount() - 1) {
				currentIndex++;
				if (comparePlayer != null) {
					comparePlayer.active = false;
					player.reset();
				}
				resetPlayer();
				showSentence(currentIndex);
				break;
			}
			nextButton.setOnClickListener(null);
			nextButton.setAlpha(100);
			Toast.makeText(getActivity(), "已经是最后一条了", 1000).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates the profile layout and six popup layouts without a parent, then looks up the views
	 * each popup needs. The popups themselves are built later in initViews from collectsView,
	 * noticeView, recordView, detailView, scoreView and shareView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.userinfo_main, null);

		this.userNameText = (TextView) rootView
				.findViewById(R.id.userinfo_username_textview);

		this.meText = (TextView) rootView.findViewById(R.id.userinfo_me_text);

		this.menuButton = (ImageView) rootView
				.findViewById(R.id.userinfo_menu_imageview);

		this.activationText = (TextView) rootView
				.findViewById(R.id.userinfo_active_text);

		this.subscribeText = (TextView) rootView
				.findViewById(R.id.userinfo_subscribe_text);

		this.avatarImage = (ImageView) rootView
				.findViewById(R.id.userinfo_avatar_imageview);

		this.myCollectsTab = (RelativeLayout) rootView
				.findViewById(R.id.userinfo_mycollects_line);

		this.noticeTab = (RelativeLayout) rootView
				.findViewById(R.id.userinfo_notice_line);

		collectsView = inflater.inflate(R.layout.collectlist_main, null);

		this.collectsListView = (MyCollectsListView) collectsView
				.findViewById(R.id.collect_list_view);

		this.categoryToggle = (ImageView) collectsView
				.findViewById(R.id.collect_category_toggleimageview_icon);

		this.categoryMenu = (LinearLayout) collectsView
				.findViewById(R.id.collect_category_items_layout);

		this.filterCloseIcon = (ImageView) collectsView
				.findViewById(R.id.collect_filter_close_icon);

		this.categoryAll = (TextView) collectsView
				.findViewById(R.id.collect_category_item_all);

		this.categoryLabel1 = (TextView) collectsView
				.findViewById(R.id.collect_category_item1);

		this.categoryLabel2 = (TextView) collectsView
				.findViewById(R.id.collect_category_item2);

		this.categoryLabel3 = (TextView) collectsView
				.findViewById(R.id.collect_category_item3);

		this.categoryLabel4 = (TextView) collectsView
				.findViewById(R.id.collect_category_item4);

		this.categoryLabel5 = (TextView) collectsView
				.findViewById(R.id.collect_category_item5);

		this.categoryLabel6 = (TextView) collectsView
				.findViewById(R.id.collect_category_item6);

		this.categoryLabel7 = (TextView) collectsView
				.findViewById(R.id.collect_category_item7);

		this.categoryLabel8 = (TextView) collectsView
				.findViewById(R.id.collect_category_item8);

		this.categoryLabel9 = (TextView) collectsView
				.findViewById(R.id.collect_category_item9);

		this.categoryExtraRow = (LinearLayout) collectsView
				.findViewById(R.id.collect_category_item_extra);

		this.categoryLabel10 = (TextView) collectsView
				.findViewById(R.id.collect_category_item10);

		this.categoryLabel11 = (TextView) collectsView
				.findViewById(R.id.collect_category_item11);

		this.categoryLabel12 = (TextView) collectsView
				.findViewById(R.id.collect_category_item12);

		noticeView = inflater.inflate(R.layout.notification_main, null);

		this.noticeListView = (ListView) noticeView
				.findViewById(R.id.notification_listview);

		this.noticeCloseIcon = (ImageView) noticeView
				.findViewById(R.id.notification_close_icon);

		detailView = inflater.inflate(R.layout.weibo_details, null);

		this.detailDay = (TextView) detailView
				.findViewById(R.id.details_header_day);

		this.detailMonth = (TextView) detailView
				.findViewById(R.id.details_header_month);

		this.detailTitle = (TextView) detailView
				.findViewById(R.id.detail_list_item_title);

		this.detailContent = (TextView) detailView
				.findViewById(R.id.detail_list_item_textview);

		this.detailListView = (DetailListView) detailView
				.findViewById(R.id.details_listview);

		this.detailImage = (ImageView) detailView
				.findViewById(R.id.details_image_imageview);

		this.detailCloseIcon = (ImageView) detailView
				.findViewById(R.id.popup_close);

		this.shareMenuToggle = (ImageView) detailView
				.findViewById(R.id.share_icon);

		this.sharePanel = (LinearLayout) detailView
				.findViewById(R.id.list_header_share_panel);

		this.shareButtonPanel = (LinearLayout) detailView
				.findViewById(R.id.share_wrapper);

		this.tabBarPanel = (LinearLayout) detailView
				.findViewById(R.id.tab_layout);

		this.searchToggleButton = (LinearLayout) detailView
				.findViewById(R.id.search_everything);

		this.leftTabText = (TextView) detailView
				.findViewById(R.id.list_tab_left_text);

		this.rightTabText = (TextView) detailView
				.findViewById(R.id.list_tab_right_text);

		this.leftTabIcon = (ImageView) detailView
				.findViewById(R.id.left_tab_icon);

		this.rightTabIcon = (ImageView) detailView
				.findViewById(R.id.right_tab_icon);

		this.leftTabPanel = (LinearLayout) detailView
				.findViewById(R.id.list_tab_left_panel);

		searchView = inflater.inflate(R.layout.main_search, null);

		this.searchInput = (EditText) searchView
				.findViewById(R.id.search_input_edittext);

		this.searchSubmitIcon = (ImageView) searchView
				.findViewById(R.id.search_submit_icon);

		this.searchCloseIcon = (ImageView) searchView
				.findViewById(R.id.search_close_icon);

		recordView = inflater.inflate(R.layout.player, null);

		this.compareIconRight = (ImageView) recordView
				.findViewById(R.id.comparedone);

		this.compareIconLeft = (ImageView) recordView.findViewById(2131427590);

		this.compareLabel = (TextView) recordView
				.findViewById(R.id.activity_player_compare_label);

		this.compareHintText = (TextView) recordView
				.findViewById(R.id.recordedhint);

		this.speakerNameText = (TextView) recordView
				.findViewById(R.id.sentence_speaker_textview);

		this.recordButton = (ImageView) recordView
				.findViewById(R.id.activity_player_record_button);

		this.sentenceEnText = (TextView) recordView
				.findViewById(R.id.sentence_en_textview);

		this.recordedImage = (ImageView) recordView
				.findViewById(R.id.recordedone);

		this.placeholderImage = (ImageView) recordView
				.findViewById(R.id.holdercircle);

		this.statusText = (TextView) recordView.findViewById(R.id.player_status);

		this.sentenceCnText = (TextView) recordView
				.findViewById(R.id.sentence_cn_textview);

		this.prevButton = (ImageView) recordView
				.findViewById(R.id.activity_player_previous_button);

		downloadingPanel = (RelativeLayout) recordView
				.findViewById(R.id.downloadbar);

		this.playButton = (ImageView) recordView
				.findViewById(R.id.activity_player_play_button);

		this.compareButton = (ImageView) recordView
				.findViewById(R.id.activity_player_compare_button);

		this.recordButton = (ImageView) recordView
				.findViewById(R.id.activity_player_record_button);

		this.nextButton = (ImageView) recordView
				.findViewById(R.id.activity_player_next_button);

		this.waveImage = (ImageView) recordView.findViewById(R.id.waveImage);

		this.hintImage = (ImageView) recordView.findViewById(R.id.hintimage);

		scoreView = inflater.inflate(R.layout.sharescore_main, null);

		this.shareText = (TextView) scoreView
				.findViewById(R.id.sharescore_share_text);

		this.scoreImage = (ImageView) scoreView
				.findViewById(R.id.sharescore_image_imageview);

		this.shareCloseIcon = (ImageView) scoreView
				.findViewById(R.id.sharescore_close_icon);

		this.shareSubmitIcon = (ImageView) scoreView
				.findViewById(R.id.sharescore_share_icon);

		shareView = inflater.inflate(R.layout.collections_main, null);
		return rootView;
	}

	/**
	 * Fills the profile header from StartupTask, then posts message 1 to viewHandler after 400 ms.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		userNameText.setText(StartupTask.userName);

		categoryToggle.setVisibility(View.VISIBLE);
		meText.setText("我");

		if (StartupTask.activationState == 1)
			activationText.setText("已激活");
		else
			activationText.setText("未激活");

		// A non-empty subscribeDate must be at least 10 characters long, since its first 10
		// characters are shown.
		if (StartupTask.subscribeDate.equals(""))
			subscribeText.setText("你还没订阅呢.");
		else
			subscribeText.setText(StartupTask.subscribeDate.substring(0, 10));

		viewHandler.sendEmptyMessageDelayed(1, 400L);

		super.onViewCreated(view, savedInstanceState);
	}
}
