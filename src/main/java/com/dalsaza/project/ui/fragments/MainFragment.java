/*
 * Runs the main lesson screen. It shows the current lesson post and its sentence list, and opens a
 * popup where the user can hear a sentence, record an attempt through a speech recognizer and play
 * the two back for comparison. It also shows a banner, a cooperating ad entry, a category-filtered
 * post list, and the collect and share actions. Network calls start with requestData ids, which
 * buildRequest turns into JSON requests. Their results come back through onReceiveData, which
 * writes to the local database and posts numbered messages to the handler fields. One onClick
 * switches on view ids, and the play, compare and record buttons change their own id so that the
 * next click lands in another case. onCreateView must run before onActivityCreated, and
 * onActivityCreated must build the popups and players before bindClickListeners.
 */
package com.dalsaza.project.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.MyApplication;
import com.dalsaza.project.StartupTask;
import com.dalsaza.project.b.AudioColumns;
import com.dalsaza.project.b.CategoryColumns;
import com.dalsaza.project.b.CollectColumns;
import com.dalsaza.project.b.WeiboColumns;
import com.dalsaza.project.c.RecognitionListener;
import com.dalsaza.project.c.SpeechRecognizer;
import com.dalsaza.project.d.AudioDownloader;
import com.dalsaza.project.d.AvatarLoader;
import com.dalsaza.project.d.ComparePlayer;
import com.dalsaza.project.d.FileDownloader;
import com.dalsaza.project.e.AssetCopier;
import com.dalsaza.project.e.LoadingDialog;
import com.dalsaza.project.f.AccountClient;
import com.dalsaza.project.f.Constants;
import com.dalsaza.project.f.ShareClientFactory;
import com.dalsaza.project.json.request.BannerRequest;
import com.dalsaza.project.json.request.CooperatingAdRequest;
import com.dalsaza.project.json.request.LocalWeiboLoginRequest;
import com.dalsaza.project.json.response.AudioModel;
import com.dalsaza.project.json.response.BannerResponse;
import com.dalsaza.project.json.response.CategoryModel;
import com.dalsaza.project.json.response.CategoryResponse;
import com.dalsaza.project.json.response.CooperatingAdModel;
import com.dalsaza.project.json.response.CooperatingAdResponse;
import com.dalsaza.project.json.response.LocalWeiboListResponse;
import com.dalsaza.project.json.response.LocalWeiboLoginResponse;
import com.dalsaza.project.json.response.WeiboModel;
import com.dalsaza.project.ui.MainActivity;
import com.dalsaza.project.ui.a.CollectListAdapter;
import com.dalsaza.project.ui.a.DetailAdapter;
import com.dalsaza.project.ui.view.BannerPopup;
import com.dalsaza.project.ui.view.CollectActionListener;
import com.dalsaza.project.ui.view.CollectPopup;
import com.dalsaza.project.ui.view.DetailListView;
import com.dalsaza.project.ui.view.DetailListener;
import com.dalsaza.project.ui.view.MyCollectsListView;
import com.dalsaza.project.ui.view.RecordPopup;
import com.dalsaza.project.ui.view.ScorePopup;
import com.dalsaza.project.ui.view.SearchPopup;
import com.dalsaza.project.ui.view.SharePopup;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class MainFragment extends BaseFragment implements View.OnClickListener,
		RecognitionListener, DetailListener, CollectActionListener {

	/**
	 * Shared instance handed out by getInstance. The same fragment object, and its field state, is
	 * reused each time getInstance is called.
	 */
	public static MainFragment instance;

	private int halfScreenWidth;
	/**
	 * Full display width in pixels, set in onActivityCreated. It is the slide distance for the
	 * banner animations and for the detail/secondary panel switch.
	 */
	int screenWidth;
	DetailListView detailList;
	private ImageView menuButton;
	private ImageView detailToggle;
	private ImageView commentToggle;
	private ImageView categoryToggle;
	private ImageView bannerImage;
	private ImageView bannerClose;
	ImageView detailTabIndicator;
	ImageView commentTabIndicator;
	ImageView headerIcon;
	private ImageView shareWeiboButton;
	private ImageView closeShareButton;
	private ImageView scoreShareButton;
	private ImageView closeBannerButton;
	private ImageView hideInputButton;
	private ImageView closeCollectButton;
	ImageView favoriteIcon;
	private TextView titleView;
	TextView tabOne;
	TextView tabTwo;
	TextView detailTabText;
	TextView commentTabText;
	TextView titleLeft;
	TextView titleRight;
	LinearLayout secondaryPanel;
	private LinearLayout actionToggle;
	LinearLayout actionMenu;
	private LinearLayout weiboShareOption;
	private LinearLayout collectOption;
	private LinearLayout weiboTextOption;
	LinearLayout categoryPanel;
	ScrollView scrollView;
	LinearLayout contentLayout;
	private LinearLayout bannerLayout;
	private SharePopup sharePopup;
	private View placeholderView;
	private View rootView;
	private View recordPanelView;
	private View scorePanelView;
	private View shareFormView;
	private View collectPanelView;
	private CollectPopup collectPopup;
	MyCollectsListView collectList;
	/**
	 * The lesson post on screen. It is null when the database has no usable row or loading failed.
	 * The path building in showDetailItem and onClick, the share texts and the collect calls all
	 * read it without a null check.
	 */
	WeiboModel currentWeibo = null;
	BannerResponse banner = null;
	/**
	 * Raw list of CategoryModel objects. Elsewhere the list counts as already loaded only when it
	 * holds at least 4 entries.
	 */
	ArrayList categories = null;
	LoadingDialog loadingDialog = null;
	LocalWeiboListResponse listResponse;
	private View bannerView;
	CollectListAdapter collectAdapter;
	LinearLayout collectHeaderBar;

	/**
	 * Set only by the pause case. While it is true and no comparison is running, the play case
	 * resumes the prepared player instead of reloading the file. resetPlayback clears it.
	 */
	private boolean paused = false;
	private boolean hasPending = false;
	/**
	 * Static, so every fragment instance shares one player. onActivityCreated releases the
	 * previous player before creating a new one.
	 */
	static MediaPlayer mediaPlayer;
	RecordPopup detailPopup;
	private ScorePopup scorePopup;
	private SearchPopup searchPopup;
	private EditText searchInput;
	private EditText scoreInput;
	/**
	 * Static like mediaPlayer. It is released and recreated in onActivityCreated, and reset by
	 * resetPlayback.
	 */
	private static MediaRecorder recorder;
	private File recordFile;
	DetailAdapter detailAdapter;
	TextView speakerText;
	ImageView recordingIcon;
	ImageView playIndicator;
	TextView englishText;

	private ImageView scorePreview;
	ImageView recordButton;
	private BannerPopup bannerPopup; // promotion view
	private ImageView nextButton;
	private ImageView prevButton;
	ImageView idleIcon;
	ImageView playButton;
	ImageView compareButton;
	ImageView captureButton;
	private ImageView callButton;
	private ImageView adImage;
	RelativeLayout loadingPanel;
	TextView categoryText1;
	TextView categoryText2;
	TextView categoryText3;
	TextView categoryText4;
	TextView categoryText5;
	TextView categoryText6;
	TextView categoryText7;
	TextView categoryText8;
	TextView categoryText9;
	TextView categoryText10;
	TextView categoryText11;
	TextView categoryText12;
	TextView categoryAllText;
	/**
	 * Adapter position of the sentence shown in the popup. The path-building prelude of onClick
	 * and the play, record, compare, prev and next cases all index detailAdapter with it.
	 */
	int currentIndex;

	/**
	 * Each sentence's files share the base path ROOT_PATH/<weibo ID>/AUDIO_DIR/<audio ID> plus one
	 * of these suffixes. For post 12 and audio 34 the audio file is .../12/<AUDIO_DIR>/34.mp3, and
	 * the recording is .../34.rec in the same folder.
	 */
	private final String audioSuffix = ".mp3";
	private final String recordSuffix = ".rec";
	private final String lmSuffix = ".lm";
	private final String dicSuffix = ".dic";

	/**
	 * Set by the onClick prelude for the current non-ad entry. audioPath, recordPath, lmPath and
	 * dicPath are derived from it before the switch runs.
	 */
	private String basePath = "";
	String audioPath = "";
	private String lmPath = "";
	private String dicPath = "";

	/**
	 * True while a ComparePlayer run started by the compare case is in progress. Cleared by the
	 * play and record cases.
	 */
	boolean comparing = false;
	private TextView chineseText;
	Resources resources;
	private TextView leftLabel;
	private TextView rightLabel;

	private String recordPath;

	CooperatingAdModel cooperatingAd;
	String recordingHint = "录音中."; // recording hint
	/**
	 * The last partial hypothesis and how many times in a row it came back unchanged.
	 * onPartialResult uses the pair to stop a recognition that has stalled.
	 */
	String lastPartial = "";
	int partialRepeats = 0;

	/**
	 * Cleared by every getInstance call, including when an existing instance is reused.
	 */
	static Bundle pendingBundle = null;

	/**
	 * Created and started when recording begins. Other paths drop it only by setting the field to
	 * null, and resetPlayback sends playerHandler message 0 when it was set.
	 */
	RecognitionTimer recognitionTimer = null;
	SpeechRecognizer recognizer;
	private Thread workerThread;
	/**
	 * recognitionActive follows the recording state of the UI. recognizerRunning is true only
	 * between startRecognition in the record case and the next stop, and cancelRecognition acts
	 * only while it is true.
	 */
	boolean recognitionActive = false; // whether related to recognition
	boolean recognizerRunning = false;
	/**
	 * Distinct words of the latest final hypothesis, built in onHypothesisResult. highlightWords
	 * reads it, so highlightWords needs at least one result first.
	 */
	Set keywords = null;
	/**
	 * Expected words of the current sentence, taken from the AudioModel in showDetailItem. Scoring
	 * and highlighting count a hypothesis word only when it equals one of these exactly.
	 */
	String[] wordsList = null;
	String currentSentence = null;
	String hypothesis = "";
	/**
	 * Set by the prev and next cases. The next onHypothesisResult call is then ignored and clears
	 * the flag, so a result from the previous sentence is not scored against the new one.
	 */
	boolean skipResult = false;
	TextView statusText;
	String appName = "英语口语精华";

	/**
	 * Posts collected for the collect popup list. showWeiboMenu uses a clicked view's id as an
	 * index into it.
	 */
	List weiboList = new ArrayList();

	/**
	 * pageMode 1 asks buildRequest for just the latest post, with pagesize 1. pageMode 7 asks for
	 * a list whose pagesize is pageNumber*pageMode. For example, pageNumber 3 with pageMode 7 asks
	 * for 21 posts. categoryId 100 means no category filter. refreshFlag 0 makes onReceiveData
	 * empty weiboList before it adds the response.
	 */
	private int pageMode = 1;
	private int pageNumber = 1;
	private int categoryId = 100;
	private int refreshFlag = 0;

	/**
	 * Each handler holds this fragment. onReceiveData, the click cases and the recognition
	 * callbacks post numbered messages to them.
	 */
	Handler uiHandler = new UiHandler(this);

	Handler listHandler = new ListHandler(this);

	Handler bannerHandler = new BannerHandler(this);

	Handler weiboHandler = new WeiboHandler(this);

	Handler downloadHandler = new DownloadHandler(this);

	Handler playerHandler = new PlayerHandler(this);

	Handler matchHandler = new MatchHandler(this);

	/**
	 * Listeners built once per fragment from helper classes. bindClickListeners attaches them to
	 * the media player and the three popups.
	 */
	MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);

	PopupWindow.OnDismissListener detailPopupDismiss = new DetailPopupDismissListener(this);

	PopupWindow.OnDismissListener collectDismiss = new CollectDismissListener(this);
	PopupWindow.OnDismissListener sharePopupDismiss = new ShareDismissListener(this);

	/**
	 * Callbacks for the Weibo SDK requests made by the static helpers below and by the share cases
	 * in onClick.
	 */
	com.weibo.sdk.android.net.g userListener = new UserRequestListener(this);
	com.weibo.sdk.android.net.g defaultListener = new DefaultRequestListener(this);
	com.weibo.sdk.android.net.g relationListener = new RelationRequestListener(this);
	com.weibo.sdk.android.net.g accountListener = new AccountRequestListener(this);
	com.weibo.sdk.android.net.g shareCallback = new ShareRequestListener(this);

	/**
	 * The static helpers below let the separate handler and listener classes change this
	 * fragment's package-level state, or start SDK requests, through a fragment reference.
	 */
	static void clearRecognitionTimer(MainFragment fragment) {
		fragment.recognitionTimer = null;
	}

	static void markRecognizerStopped(MainFragment fragment) {
		fragment.recognizerRunning = false;
	}

	static void markRecognitionInactive(MainFragment fragment) {
		fragment.recognitionActive = false;
	}

	static void storeCategories(MainFragment fragment, List list) {
		fragment.saveCategories(list);
	}

	/**
	 * Builds an SDK object on Constants.shareClient and passes it the current user name and a
	 * fixed account name. The result goes to relationListener.
	 */
	static void requestRelation(MainFragment fragment) {
		new com.weibo.sdk.android.a.b(Constants.shareClient).a(
				StartupTask.userName, "示例账号", fragment.relationListener);
	}

	static void requestAccount(MainFragment fragment) {
		new com.weibo.sdk.android.a.b(Constants.shareClient).a("示例账号",
				fragment.accountListener);
	}

	/**
	 * Sends an AccountClient request on the current share client. The result goes to userListener.
	 */
	static void requestUser(MainFragment fragment) {
		new AccountClient(Constants.shareClient).request(fragment.userListener);
	}

	/**
	 * Creates the instance lazily on the first call and returns the same object afterwards.
	 */
	public static MainFragment getInstance() {
		if (instance == null) {
			instance = new MainFragment();
		}

		pendingBundle = null;

		return instance;
	}

	/**
	 * Toggles the sentence popup. When it is hidden, the method closes the action menu, fills the
	 * popup for the position, shows it and then stores currentIndex. When it is showing, the
	 * method stops recognition, resets playback and dismisses it. showDetailItem works from its
	 * own parameter, so storing currentIndex afterwards is enough.
	 */
	@Override
	public final void onDetailItemSelected(int position) {
		if (!detailPopup.isShowing()) {
			if (actionMenu != null && actionMenu.getVisibility() == View.VISIBLE) { // 如评论面板在前
				actionMenu.setVisibility(View.GONE);
				actionToggle.setOnClickListener(MainFragment.this);
			}

			showDetailItem(position);
			detailPopup.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			currentIndex = position;
		} else {
			// 关闭音频
			cancelRecognition();
			resetPlayback();
			detailPopup.dismiss();
		}
	}

	/**
	 * 更新课程内容
	 * 
	 * @param position
	 *            the position which clicked
	 */
	private void showDetailItem(int position) {

		// A position at or past the adapter count leaves the popup unchanged.
		if (detailAdapter.getCount() > position) {
			// 处理广告
			if (detailAdapter.showAd == 1
					&& detailAdapter.audioList.size() - 1 == position) {
				// When showAd is 1, the last element of audioList is the ad slot. Its text and
				// avatar come from adModel instead of an AudioModel.
				MobclickAgent.onEvent(MyApplication.instance, "ad_init");

				chineseText.setText("");// cancel chinese text 中文去除
				englishText.setText(detailAdapter.adModel.Content);

				// 获取头像本地路径
				String pic_name = detailAdapter.adModel.AvatarUrl
						.substring(
								detailAdapter.adModel.AvatarUrl.lastIndexOf("/"),
								detailAdapter.adModel.AvatarUrl.lastIndexOf("."));
				final String avatarPath = AssetCopier.ROOT_PATH + File.separator
						+ AssetCopier.AVATAR_DIR + File.separator + pic_name
						+ ".png";

				AvatarLoader loader = new AvatarLoader(MyApplication.instance,
						detailAdapter.adModel.AvatarUrl, avatarPath,
						idleIcon);
				loader.load(1);

				// An ad entry has no audio, so the play, compare and record buttons are hidden,
				// and the call button, ad image and side labels are shown.
				playButton.setVisibility(View.INVISIBLE);
				compareButton.setVisibility(View.INVISIBLE);
				recordButton.setVisibility(View.INVISIBLE);
				// For ad type "1" the call button loses its click listener and shows another
				// image. It stays without a listener until bindClickListeners runs again, because
				// resetPlayback does not rebind it.
				if (detailAdapter.adModel.Type.equals("1")) {
					// 为CALL组件设置事件监听
					callButton.setOnClickListener(null);
					callButton.setImageResource(2130837710);
				}
				callButton.setVisibility(View.VISIBLE);
				adImage.setVisibility(View.VISIBLE);
				leftLabel.setVisibility(View.VISIBLE);
				rightLabel.setVisibility(View.VISIBLE);
				speakerText.setVisibility(View.GONE);

			} else {// 处理非广告

				// The popup views are shared by every entry, so this branch undoes what an earlier
				// ad entry may have hidden before it fills in the sentence.
				playButton.setVisibility(View.VISIBLE);
				compareButton.setVisibility(View.VISIBLE);
				recordButton.setVisibility(View.VISIBLE);
				callButton.setVisibility(View.INVISIBLE);
				adImage.setVisibility(View.INVISIBLE);
				leftLabel.setVisibility(View.INVISIBLE);
				rightLabel.setVisibility(View.INVISIBLE);
				if (speakerText.getVisibility() == View.GONE) {
					speakerText.setVisibility(View.VISIBLE);
				}

				speakerText.setText(detailAdapter.getAudio(position).SpeakerName
						+ ":");
				englishText.setText(detailAdapter.getAudio(position).SentenceEN);
				chineseText.setText(detailAdapter.getAudio(position).SentenceCN);
				// Speaker avatars are cached by speaker name, so every sentence with the same
				// speaker reuses one file.
				final String avatarPath = AssetCopier.ROOT_PATH + File.separator
						+ AssetCopier.AVATAR_DIR
						+ File.separator
						+ detailAdapter.getAudio(position).SpeakerName + ".png";
				AvatarLoader loader = new AvatarLoader(MyApplication.instance,
						detailAdapter.getAudio(position).AvatarUrl, avatarPath,
						idleIcon);
				loader.load(1);

				// Starts fetching this sentence's audio into the per-post folder. downloadHandler
				// receives the downloader's messages.
				final String path = AssetCopier.ROOT_PATH + File.separator
						+ currentWeibo.ID + File.separator
						+ AssetCopier.AUDIO_DIR + File.separator
						+ detailAdapter.getAudio(position).ID + audioSuffix;
				new AudioDownloader(MyApplication.instance,
						detailAdapter.getAudio(position).AudioFile, path,
						downloadHandler).download();
				// currentSentence and wordsList must be set before recording starts.
				// onHypothesisResult and highlightWords read them for the sentence on screen.
				currentSentence = detailAdapter.getAudio(position).SentenceEN;
				wordsList = detailAdapter.getAudio(position).WordsList();
				// download language model and dictionary
				String basePath = AssetCopier.ROOT_PATH + File.separator
						+ currentWeibo.ID + File.separator
						+ AssetCopier.AUDIO_DIR + File.separator
						+ detailAdapter.getAudio(position).ID;
				// The language model and dictionary fetched here are the files that
				// recognizer.prepare checks for in the record case.
				new FileDownloader(MyApplication.instance,
						detailAdapter.getAudio(position).LmFile, basePath
								+ lmSuffix).download();
				new FileDownloader(MyApplication.instance,
						detailAdapter.getAudio(position).DicFile, basePath
								+ dicSuffix).download();
				// preload next audios of current position
				preloadNextAudio(position);
			}
		}

	}

	/**
	 * Fetches audio, language model and dictionary for position+1, so the next sentence is ready.
	 * It does nothing when position+1 is out of range or is the ad slot. With 5 entries and
	 * position 4 nothing is fetched. With showAd 1 and an audioList of size 5, position 3 skips
	 * the ad at index 4.
	 */
	final void preloadNextAudio(int position) {
		if (detailAdapter.getCount() > position + 1) {
			if (detailAdapter.showAd != 1
					|| detailAdapter.audioList.size() - 1 != position + 1) {
				final String nextPath = AssetCopier.ROOT_PATH + File.separator
						+ currentWeibo.ID + File.separator
						+ AssetCopier.AUDIO_DIR + File.separator
						+ detailAdapter.getAudio(position + 1).ID;
				new AudioDownloader(MyApplication.instance,
						detailAdapter.getAudio(position + 1).AudioFile,
						nextPath + audioSuffix, downloadHandler).download();
				new FileDownloader(MyApplication.instance,
						detailAdapter.getAudio(position + 1).LmFile, nextPath
								+ lmSuffix).download();
				new FileDownloader(MyApplication.instance,
						detailAdapter.getAudio(position + 1).DicFile, nextPath
								+ dicSuffix).download();
			}
		}
	}

	/**
	 * Rebuilds currentWeibo from the database. Posts are read newest first, and each post gets the
	 * audio rows whose selection matches its ID with is_fav=0.
	 */
	private void loadLatestWeibo() {
		Cursor cursor = null;
		Cursor cursorSub = null;
		try {
			dataBase.open();
			cursor = dataBase.query("weiboTable", WeiboColumns.PROJECTION, null,
					"pub_time desc");
			// currentWeibo is overwritten on every row, so it ends as the last row in pub_time
			// desc order. onReceiveData keeps only one post row, so normally a single row exists.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					WeiboModel weibo = new WeiboModel();
					weibo.ID = cursor.getInt(cursor.getColumnIndex("id"));
					weibo.SinaWeiboID = cursor.getString(cursor
							.getColumnIndex("sinaweibo_id"));
					weibo.CategoryName = cursor.getString(cursor
							.getColumnIndex("category_name"));
					weibo.PublishTime = cursor.getString(cursor
							.getColumnIndex("pub_time"));
					weibo.Title = cursor.getString(cursor.getColumnIndex("title"));
					weibo.Content = cursor.getString(cursor
							.getColumnIndex("content"));
					weibo.ImageUrl = cursor.getString(cursor
							.getColumnIndex("image_url"));
					weibo.Url = cursor.getString(cursor.getColumnIndex("url"));
					String selection = "sinaweiboid= '" + weibo.ID
							+ "' and is_fav=0";
					cursorSub = dataBase.query("audioTable",
							AudioColumns.PROJECTION, selection, null);
					List audios = new ArrayList();
					// The return value of moveToFirst is ignored. A post with no matching audio
					// rows makes the reads throw, and the catch leaves currentWeibo null, which
					// onActivityCreated treats as "fetch from network".
					cursorSub.moveToFirst();
					do {
						AudioModel audio = new AudioModel();
						audio.AudioFile = cursorSub.getString(cursorSub
								.getColumnIndex("file_url"));
						audio.ID = cursorSub.getInt(cursorSub
								.getColumnIndex("audio_id"));
						audio.PhraseCN = cursorSub.getString(cursorSub
								.getColumnIndex("short_chinese"));
						audio.PhraseEN = cursorSub.getString(cursorSub
								.getColumnIndex("short_english"));
						audio.SentenceCN = cursorSub.getString(cursorSub
								.getColumnIndex("long_chinese"));
						audio.SentenceEN = cursorSub.getString(cursorSub
								.getColumnIndex("long_english"));
						audio.HighlightWords = cursorSub.getString(cursorSub
								.getColumnIndex("highlight_words"));
						audio.AvatarUrl = cursorSub.getString(cursorSub
								.getColumnIndex("avatar_url"));
						audio.SpeakerName = cursorSub.getString(cursorSub
								.getColumnIndex("speaker_name"));
						audio.LmFile = cursorSub.getString(cursorSub
								.getColumnIndex("lm_url"));
						audio.DicFile = cursorSub.getString(cursorSub
								.getColumnIndex("dic_url"));
						audio.WordsList = cursorSub.getString(cursorSub
								.getColumnIndex("words"));
						audios.add(audio);
					} while (cursorSub.moveToNext());
					weibo.setAudiosList(audios);
					currentWeibo = weibo;
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			currentWeibo = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursorSub != null) {
				cursorSub.close();
			}
			dataBase.close();
		}
	}

	/**
	 * Returns true when the newest stored post was published before today. Both dates are parsed
	 * with yyyy-MM-dd, so the time of day is ignored. A post from yesterday is stale and one from
	 * earlier today is not. An empty table or an unparsable pub_time returns false.
	 */
	private boolean isWeiboStale() {
		boolean result = false;
		dataBase.open();
		Cursor cursor = dataBase.query("weiboTable", WeiboColumns.PROJECTION, null,
				"pub_time asc");
		if (cursor != null && cursor.moveToLast()) {
			String pub_time = cursor.getString(cursor.getColumnIndex("pub_time"));
			Date curDate = new Date();
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String today = sdf.format(curDate);
			try {
				// SimpleDateFormat.parse reads from the start of the string and ignores any
				// trailing text, so a pub_time that carries a time after the date still parses.
				Date pub_date = sdf.parse(pub_time);
				Date today_date = sdf.parse(today);
				if (today_date.getTime() > pub_date.getTime()) {
					result = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		dataBase.close();
		return result;
	}

	/**
	 * Replaces the whole category table with the given list. An exception while inserting empties
	 * the table.
	 */
	private void saveCategories(List categories) {
		try {
			dataBase.open();
			Cursor categoryCursor = dataBase.query("categoryTable", CategoryColumns.PROJECTION);
			if (categoryCursor.moveToFirst()) {
				dataBase.delete("categoryTable", null);
			}
			categoryCursor.close();
			for (int i = 0; i < categories.size(); i++) {
				CategoryModel category = (CategoryModel) categories.get(i);
				CategoryColumns categoryEntity = new CategoryColumns();
				categoryEntity.id = category.ID;
				categoryEntity.name = category.Name;
				dataBase.insert("categoryTable", categoryEntity.toContentValues());
			}
		} catch (Exception e) {
			dataBase.delete("categoryTable", null);
			dataBase.close();
		} finally {
			dataBase.close();
		}
	}

	/**
	 * Saves currentWeibo into the collection for the current user. The post row and copies of its
	 * audios, marked favorite 1, are inserted only when no row with this id and user name exists
	 * yet.
	 */
	private void saveCollection() {
		Cursor cursor = null;
		try {
			dataBase.open();
			// Single quotes in the user name are doubled so the name stays one SQL string literal.
			// A name like O'Neil becomes 'O''Neil'.
			String selection = "id=" + currentWeibo.ID + " and user_name="
					+ "'" + String.valueOf(StartupTask.userName).replace("'", "''") + "'";
			cursor = dataBase.query("collect_table", CollectColumns.PROJECTION,
					selection, null);
			if (cursor == null || !cursor.moveToFirst()) {
				CollectColumns collectColumns = new CollectColumns();
				collectColumns.id = currentWeibo.ID;
				collectColumns.title = currentWeibo.Title;
				collectColumns.categoryName = currentWeibo.CategoryName;
				collectColumns.content = currentWeibo.Content;
				collectColumns.imageUrl = currentWeibo.ImageUrl;
				collectColumns.publishTime = currentWeibo.PublishTime;
				collectColumns.userName = StartupTask.userName;
				collectColumns.sinaWeiboId = currentWeibo.SinaWeiboID;
				dataBase.insert("collect_table", collectColumns.toContentValues());
				Iterator iterator = currentWeibo.getAudiosList().iterator();
				while (iterator.hasNext()) {
					AudioModel audio = (AudioModel) iterator.next();
					// Copying stops at the first null entry in the audio list. Entries after it
					// are not stored.
					if (audio == null) {
						break;
					} else {
						AudioColumns audioEntity = new AudioColumns();
						audioEntity.id = audio.ID;
						audioEntity.phraseCn = audio.PhraseCN;
						audioEntity.phraseEn = audio.PhraseEN;
						audioEntity.sentenceCn = audio.SentenceCN;
						audioEntity.sentenceEn = audio.SentenceEN;
						audioEntity.audioFile = audio.AudioFile;
						audioEntity.highlightWords = audio.HighlightWords;
						audioEntity.weiboId = String.valueOf(currentWeibo.ID);
						audioEntity.avatarUrl = audio.AvatarUrl;
						audioEntity.speakerName = audio.SpeakerName;
						audioEntity.favorite = 1;
						audioEntity.wordsList = audio.WordsList;
						dataBase.insert("audioTable",
								audioEntity.toContentValues());
					}
				}
			}
		} catch (Exception e) {
			// 收藏失败时不做处理
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dataBase.close();
		}
	}

	/**
	 * True when the current user already has a collection row for currentWeibo. Once moveToFirst
	 * succeeds the count is at least 1, so a single match is enough. A query error returns false.
	 */
	final boolean isCollected() {
		Cursor cursor = null;
		boolean result = false;
		try {
			dataBase.open();
			String selection = "id=" + currentWeibo.ID + " and user_name="
					+ "'" + String.valueOf(StartupTask.userName).replace("'", "''") + "'";
			cursor = dataBase.query("collect_table", CollectColumns.PROJECTION,
					selection, null);
			if (cursor != null && cursor.moveToFirst()) {
				int collectCount = 0;
				do {
					collectCount += 1;
				} while (cursor.moveToNext());
				if (collectCount > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dataBase.close();
		}
		return result;
	}

	/**
	 * Returns the sentence popup to its idle state. The method re-enables the navigation and
	 * action buttons, gives the play, compare and record buttons their layout ids back so onClick
	 * routes them to their start cases, resets the player and recorder, and cancels recognition.
	 * It needs mediaPlayer and recorder to exist, which holds only after onActivityCreated.
	 */
	final void resetPlayback() {
		playIndicator.setVisibility(View.INVISIBLE);
		captureButton.setVisibility(View.INVISIBLE);
		nextButton.setOnClickListener(MainFragment.this);
		nextButton.setAlpha(255);
		prevButton.setOnClickListener(MainFragment.this);
		prevButton.setAlpha(255);
		recordButton.setAlpha(255);
		recordButton.setOnClickListener(MainFragment.this);
		playButton.setAlpha(255);
		playButton.setOnClickListener(MainFragment.this);
		compareButton.setAlpha(255);
		compareButton.setOnClickListener(MainFragment.this);
		idleIcon.setVisibility(View.VISIBLE);
		recordingIcon.setVisibility(View.GONE);
		recognitionActive = false;
		// playerHandler gets message 0 only when a recognition timer was active.
		if (recognitionTimer != null) {
			recognitionTimer = null;
			playerHandler.sendEmptyMessage(0);
		}
		paused = false;
		playButton.setId(2131427594);
		playButton.setImageResource(2130837586);
		compareButton.setId(2131427597);
		compareButton.setImageResource(2130837549);
		// Resetting returns the player to its idle state. The play case can then call
		// setDataSource again on the next click.
		mediaPlayer.reset();
		if (comparePlayer != null) {
			comparePlayer = null;
		}

		recordButton.setImageResource(2130837593);
		recordButton.setId(2131427595);
		compareButton.setId(2131427597);
		compareButton.setImageResource(2130837549);
		recorder.reset();

		playButton.setVisibility(View.VISIBLE);
		loadingPanel.setVisibility(View.GONE);
		cancelRecognition();
		statusText.setText("");
		if (comparePlayer != null) {
			comparePlayer.running = false;
			mediaPlayer.reset();
		}
	}

	ComparePlayer comparePlayer = null;

	/**
	 * Does nothing unless recognizerRunning is set. Otherwise it stops the recognizer and drops
	 * the recognizer and thread references, so the record case builds fresh ones next time.
	 */
	final void cancelRecognition() {
		if (recognizerRunning) {
			if (recognitionTimer != null) {
				recognitionTimer = null;
			}
			recognizer.stopRecognition();
			recognizer = null;
			workerThread = null;
			recognizerRunning = false;
			recognitionActive = false;
		}
	}

	/**
	 * Collapses the category panel with a 100 ms scale animation and shows a loading dialog. The
	 * list branch of onReceiveData dismisses that dialog, or the empty-response branch does.
	 */
	private void showProgressDialog() {
		ScaleAnimation disappearAnimation = new ScaleAnimation(1F, 1F, 1F, 0.2F,
				Animation.RELATIVE_TO_SELF, 0.2F, Animation.RELATIVE_TO_SELF,
				0F);
		disappearAnimation.setDuration(100);
		categoryPanel.startAnimation(disappearAnimation);
		categoryPanel.setVisibility(View.GONE);
		loadingDialog = LoadingDialog.create(getActivity());
		loadingDialog.show();
	}

	/**
	 * 隐藏评论页面后要执行的代码
	 */
	@Override
	public final void onCommentsHidden() {
		pageMode = 1;
		final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(300);
		actionMenu.startAnimation(alphaAnimation);
		actionMenu.setVisibility(View.GONE);
		actionToggle.setOnClickListener(this);
		if (!((MainActivity) getActivity()).getSlidingView().isMenuOpen()) {
			((MainActivity) getActivity()).logoutWeibo();
		}
	}

	@Override
	public final void onPartialResult(Bundle b) {

		String partResult = b.getString("hyp");
		partResult = partResult.replace(" ", "");
		Log.e("recPartialResult", partResult);
		if (lastPartial != "" && lastPartial.equals(partResult)) {

			partialRepeats += 1;

		} else {
			lastPartial = partResult;
			partialRepeats = 0;
		}
		// 识别结果长时间不变时停止识别
		if (partialRepeats >= 14 && lastPartial.length() > 1) {
			if (recognitionTimer != null) {
				recognitionTimer = null;
			}
			// recognizerRunning is not cleared on this path. A later cancelRecognition call would
			// therefore still enter its stop branch, where recognizer is null.
			recognizer.stopRecognition();
			recognizer = null;
			workerThread = null;

			// playerHandler gets message 4, the popup listeners are rebound and
			// RecognitionResetTask is queued on the UI thread. The repeat tracking is then cleared
			// for the next recording.
			playerHandler.sendEmptyMessage(4);
			bindClickListeners();
			getActivity().runOnUiThread(new RecognitionResetTask(this));
			lastPartial = "";
			partialRepeats = 0;
		}
	}

	@Override
	public final void showWeiboMenu(View v) {
		if (StartupTask.subscriptionState == 1) {
			weiboList.get(v.getId());
			currentWeibo = (WeiboModel) weiboList.get(v.getId());
			if (sharePopup != null && !sharePopup.isShowing()) {
				sharePopup.setParentView(rootView);
				sharePopup.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				sharePopup.setWeibo(currentWeibo);
			}
		} else {
			Toast.makeText(getActivity(), "订阅往期，随心阅读",
					1000).show();
		}

	}

	@Override
	protected final void onReceiveData(Object data) {
		Log.e("---------------->", "onReceiveData");

		if (data instanceof LocalWeiboListResponse) {
			listResponse = (LocalWeiboListResponse) data;

			// A post response counts only when WeibosCount is non-zero and the list is non-empty.
			// Otherwise only the loading dialog is closed.
			if (listResponse.WeibosCount != 0 && listResponse.mWeiboList != null
					&& listResponse.mWeiboList.size() > 0) {

				// page request
				if (this.pageMode > 1) {
					// With refreshFlag 0 the list is replaced, not appended. Because pagesize
					// grows with pageNumber, each load-more returns the whole longer list.
					// pageNumber 1 with pageMode 7 asks for 7 posts, and the next call asks for
					// 14.
					if (refreshFlag == 0) {
						weiboList.removeAll(weiboList);
					}
					pageNumber += 1;
					weiboList.addAll(listResponse.mWeiboList);
					this.listHandler.sendEmptyMessage(1);
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				} else { // display latest weibo
					// In latest-post mode the first post becomes currentWeibo and is written to
					// the database. The stored post and its non-favourite audio are deleted first,
					// so a restart reads back only this post. Audio rows kept with is_fav set are
					// left alone.
					currentWeibo = (WeiboModel) listResponse.mWeiboList.get(0);
					weiboHandler.sendEmptyMessage(1);
					WeiboModel weibo = currentWeibo;
					try {
						dataBase.open();
						Cursor cursor = dataBase.query("weiboTable",
								WeiboColumns.PROJECTION);
						if (cursor.moveToFirst()) {
							dataBase.delete("weiboTable", null);
							dataBase.delete("audioTable", "is_fav=0");
						}
						if (weibo != null) {
							WeiboColumns weiboEntiy = new WeiboColumns();
							weiboEntiy.id = weibo.ID;
							weiboEntiy.imageUrl = weibo.ImageUrl;
							// SinaWeiboID is trimmed before it is stored. The share-confirm case
							// later parses it with Long.parseLong.
							weiboEntiy.sinaWeiboId = weibo.SinaWeiboID.trim();
							weiboEntiy.content = weibo.Content;
							weiboEntiy.categoryName = weibo.CategoryName;
							weiboEntiy.publishTime = weibo.PublishTime;
							weiboEntiy.favorite = 0;
							weiboEntiy.title = weibo.Title;
							weiboEntiy.url = weibo.Url;
							dataBase.insert("weiboTable", weiboEntiy.toContentValues());

							// weibo audios
							List audios = weibo.getAudiosList();
							Iterator iterator = audios.iterator();
							while (iterator.hasNext()) {
								AudioModel audio = (AudioModel) iterator.next();
								AudioColumns audioEntity = new AudioColumns();
								audioEntity.id = audio.ID;
								audioEntity.phraseCn = audio.PhraseCN;
								audioEntity.phraseEn = audio.PhraseEN;
								audioEntity.sentenceCn = audio.SentenceCN;
								audioEntity.sentenceEn = audio.SentenceEN;
								audioEntity.audioFile = audio.AudioFile;
								audioEntity.highlightWords = audio.HighlightWords;
								audioEntity.weiboId = String.valueOf(weibo.ID);
								audioEntity.avatarUrl = audio.AvatarUrl;
								audioEntity.speakerName = audio.SpeakerName;
								audioEntity.favorite = 0;
								audioEntity.lmFile = audio.LmFile;

								audioEntity.dicFile = audio.DicFile;
								audioEntity.wordsList = audio.WordsList;
								dataBase.insert("audioTable",
										audioEntity.toContentValues());
							}
						}
						if (cursor != null) {
							cursor.close();
						}

					} catch (Exception e) {
						dataBase.delete("weiboTable", null);
						dataBase.close();
					} finally {
						dataBase.close();
					}
				}
			} else if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			postResult(data); // inform activity
		}

		if (data instanceof BannerResponse) {
			this.banner = (BannerResponse) data;
			// A banner with a non-empty PicUrl posts bannerHandler message 1 after 1300 ms.
			if (this.banner != null && this.banner.PicUrl.length() > 0) {
				bannerHandler.sendEmptyMessageDelayed(1, 1300);
			}
		}

		if (data instanceof CooperatingAdResponse) {
			CooperatingAdResponse response = (CooperatingAdResponse) data;
			// Only a showad value of "1" keeps an ad model. Any other value clears cooperatingAd.
			if (response != null && response.showad.equals("1")) {
				this.cooperatingAd = new CooperatingAdModel(response);
			} else {
				this.cooperatingAd = null;

			}

			// An adapter with the ad is built only when an ad came back and currentWeibo is
			// set. Otherwise the list keeps its current adapter.
			if (this.cooperatingAd != null && currentWeibo != null) {
				detailAdapter = new DetailAdapter(getActivity(),
						currentWeibo.getAudiosList(),
						this.cooperatingAd);
				detailList.setAdapter(detailAdapter);
			}
		}

		if (data instanceof CategoryResponse) {
			CategoryResponse categoryResponse = (CategoryResponse) data;
			// A non-empty category list is copied into the field, announced with uiHandler message
			// 1 and written to the database.
			if (categoryResponse != null
					&& categoryResponse.getCategories().size() > 0) {
				categories = new ArrayList();
				categories.addAll(categoryResponse.getCategories());
				this.uiHandler.sendEmptyMessage(1);
				// save categories
				this.saveCategories(categories);
			}
		}

		if (data instanceof LocalWeiboLoginResponse) {
			// Stores the login result and the current StartupTask values under "userinfo". Each
			// put is committed on its own. A WeiboID that is not numeric throws
			// NumberFormatException before anything is written.
			SharedPreferences.Editor editor = getActivity().getSharedPreferences(
					"userinfo", Context.MODE_PRIVATE).edit();
			LocalWeiboLoginResponse r = (LocalWeiboLoginResponse) data;
			editor.putLong("USER_WEIBO_ID", Long.parseLong(r.WeiboID))
					.commit();
			editor.putString("USER_NAME", StartupTask.userName).commit();
			editor.putString("USER_PROFILE_URL", StartupTask.userProfileUrl)
					.commit();
			editor.putString("AVATAR_LARGE", StartupTask.avatarLarge).commit();
			editor.putBoolean("HAS_FOLLOW", true).commit();

			editor.putInt("IS_VIP", r.IsVip).commit();
			editor.putInt("IS_VALID", r.IsValid).commit();
			editor.putInt("USER_ID", r.UserID).commit();

			editor.putBoolean("ISLOGEDIN", true).commit();
			editor.putString("EMAIL", "").commit();
			editor.putString("USER_TYPE", "weibo").commit();
			editor.putString("expiration_date", r.ExpirationDate).commit();
			// After the preferences are saved, a new StartupTask is started, LoginUiTask runs on
			// the UI thread and the activity gets the response through postResult.
			StartupTask startupTask = new StartupTask(MyApplication.instance);
			startupTask.start();
			getActivity().runOnUiThread(new LoginUiTask(this));
			postResult(data);
		}
	}

	@Override
	protected final Object buildRequest(int requestId) {
		switch (requestId) {
		case 4:
			LocalWeiboLoginRequest loginRequest = new LocalWeiboLoginRequest(
					StartupTask.weiboId);
			return jsonClient.request(
					"http://api.lessons.example/user/wblogin?weiboid="
							+ StartupTask.weiboId, loginRequest, 4);

		case 6:
			// In latest-post mode only one post is requested for the user. A weiboId of 0 is sent
			// as "0".
			if (pageMode == 1) {
				String userId = StartupTask.weiboId == 0L ? "0" : String
						.valueOf(StartupTask.weiboId);
				return jsonClient.request("http://api.lessons.example"
						+ "/weibo/getweibos?wbuserid=" + userId + "&pagesize="
						+ 1, null, 6);

			} else {
				// categoryId 100 leaves out the CategoryID filter. Any other value adds it, along
				// with the growing pagesize.
				if (categoryId == 100) {
					return jsonClient.request("http://api.lessons.example"
							+ "/weibo/getweibos" + "?pagesize=" + pageNumber
							* pageMode, null, 6);
				} else {
					return jsonClient.request("http://api.lessons.example"
							+ "/weibo/getweibos" + "?pagesize=" + pageNumber
							* pageMode + "&CategoryID=" + categoryId, null, 6);
				}
			}
		case 13:
			BannerRequest bannerRequest = new BannerRequest();
			return jsonClient.request("http://api.lessons.example"
					+ "/weibo/getbanner", bannerRequest, 13);
		case 14:
			CooperatingAdRequest adRequest = new CooperatingAdRequest();
			return jsonClient.request("http://api.lessons.example"
					+ "/weibo/GetCooperatingAd", adRequest, 14);
		case 15:
			return jsonClient.request("http://api.lessons.example"
					+ "/weibo/getcategories", null, 15);
		default:
			break;
		}
		return null;
	}

	@Override
	public final void onHypothesisResult(Bundle b) {
		String hyp = b.getString("hyp");
		if (!skipResult) {
			String[] strs = hyp.split(" ");
			if (strs != null) {
				keywords = new HashSet();
				keywords.clear();
				for (int i = 0; i < strs.length; i++) {
					keywords.add(strs[i]);
				}
			}
			int totalWords;
			int rightCount = 0;
			Iterator iterator = keywords.iterator();
			String keyword;
			// With no words for the sentence, totalWords is 0 and nothing is matched.
			if (wordsList != null) {
				totalWords = wordsList.length;
			} else {
				totalWords = 0;
			}
			while (iterator.hasNext()) {

				keyword = (String) iterator.next();
				for (int i = 0; i < totalWords; i++) {
					if (keyword.equals(wordsList[i])) {
						rightCount += 1;
					}
				}
			}
			getActivity().runOnUiThread(new MatchResultTask(this, rightCount,
					totalWords));
		} else {
			skipResult = false;
		}

	}

	@Override
	public final void onEmptyClick(View v) {

	}

	/**
	 * Hides the soft keyboard shown for the score text box and closes the score popup if it is
	 * open.
	 */
	final void hideCommentInput() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);
		if (scorePopup != null && scorePopup.isShowing()) {
			scorePopup.dismiss();
		}
	}

	/**
	 * Needs banner to be set, because it reads PicUrl without a check. The image is cached under
	 * BANNER_DIR/<year and month>/<name>.png, so banners fetched in the same month share one
	 * folder. The banner slides in from the left edge over 600 ms.
	 */
	public final void showBanner() {

		String pic_name = banner.PicUrl.substring(
				banner.PicUrl.lastIndexOf("/"), banner.PicUrl.lastIndexOf("."));
		Date curDate = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
		String month = formatter.format(curDate);
		String avatarPath = AssetCopier.BANNER_DIR + File.separator + month + File.separator + pic_name + ".png";
		AvatarLoader loader = new AvatarLoader(getActivity(), banner.PicUrl, avatarPath,
				bannerImage);
		loader.load(3);
		TranslateAnimation ani = new TranslateAnimation(-this.screenWidth, 0, 0, 0);
		ani.setDuration(600);
		bannerLayout.startAnimation(ani);
		bannerLayout.setVisibility(View.VISIBLE);
		bannerClose.setVisibility(View.VISIBLE);
		bannerImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the soft keyboard shown for the share text box and closes the share popup if it is
	 * open.
	 */
	final void hideSearchInput() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		if (searchPopup != null && searchPopup.isShowing()) {
			searchPopup.dismiss();
		}
	}

	// 将识别出的单词在原句中高亮
	public final void highlightWords() {
		String rawString = currentSentence;
		String lowerString = currentSentence.toLowerCase();

		Iterator iterator = keywords.iterator();
		int literalLength;
		int begin;
		int end;
		String keyword;
		SpannableStringBuilder builder = new SpannableStringBuilder(rawString);
		builder.setSpan(
				new ForegroundColorSpan(getActivity().getResources().getColor(
						2131165189)), 0,
				rawString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		while (iterator.hasNext()) {
			keyword = (String) iterator.next();
			int totalWords = wordsList.length;

			builder = new SpannableStringBuilder(builder);
			for (int i = 0; i < totalWords; i++) {
				if (keyword.equals(wordsList[i])) {
					begin = lowerString.indexOf(keyword.toLowerCase());
					literalLength = keyword.length();
					end = literalLength + begin;
					builder.setSpan(
							new ForegroundColorSpan(getActivity().getResources().getColor(2131165200)),
							begin,
							end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		getActivity().runOnUiThread(new HighlightTask(this, builder));
	}

	@Override
	public final void onLoadMore() {

		pageMode = 7;
		loadingDialog = LoadingDialog.create(getActivity());
		loadingDialog.show();
		requestData(6);

	}

	/**
	 * Returns every paging value to its default and requests just the latest post again.
	 */
	public final void resetPaging() {
		pageMode = 1;
		pageNumber = 1;
		categoryId = 100;
		refreshFlag = 0;
		requestData(6);

	}

	@Override
	public void onActivityCreated(Bundle paramBundle) {

		super.onActivityCreated(paramBundle);
		contentLayout.setVisibility(View.VISIBLE);

		resources = getResources();

		titleView.setText(appName);

		// The player and recorder are static, so the objects left by an earlier run of this method
		// are released before new ones are created.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (recorder != null) {
			recorder.release();
		}
		mediaPlayer = new MediaPlayer();
		recorder = new MediaRecorder();
		commentToggle.setVisibility(View.VISIBLE);
		commentToggle.setImageResource(2130837768);
		detailToggle.setVisibility(View.VISIBLE);
		categoryToggle.setVisibility(View.VISIBLE);

		// popup windows
		detailPopup = new RecordPopup(getActivity(), recordPanelView);
		scorePopup = new ScorePopup(scorePanelView);
		searchPopup = new SearchPopup(getActivity(), shareFormView);
		collectPopup = new CollectPopup(getActivity(), collectPanelView);
		sharePopup = new SharePopup(getActivity(), placeholderView);

		// Screen parameters
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		this.halfScreenWidth = (int) (this.screenWidth / 2D);

		bindClickListeners();
		try {
			// The recorder stops itself after 25000 ms, which is 25 seconds.
			recorder.setMaxDuration(25000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// restore current weibo from database
		this.loadLatestWeibo();
		// weiboHandler message 1 is posted after 200 ms whether or not the cached post loaded.
		weiboHandler.sendEmptyMessageDelayed(1, 200);
		// check if is stale weibo
		if (currentWeibo == null || isWeiboStale()) {
			requestData(6);
		}
		// banner request
		if (banner != null && banner.Show.endsWith("1")) {
			bannerHandler.sendEmptyMessageDelayed(1, 1500);
		} else {
			requestData(13);
		}
		// cooperating ad request
		if (this.cooperatingAd == null) {
			requestData(14);
		} else {
			if (currentWeibo != null) {
				detailAdapter = new DetailAdapter(getActivity(),
						currentWeibo.getAudiosList(), this.cooperatingAd);
				detailList.setAdapter(detailAdapter);
			}
		}
		// categories request
		if (categories != null && categories.size() >= 4) {
			uiHandler.sendEmptyMessageDelayed(1, 300);
		} else {
			requestData(15);
		}
	}

	@Override
	public void onClick(View paramView) {
		FileInputStream mInputStream = null;
		if (detailAdapter != null) {
			// 非广告条目
			if (detailAdapter.showAd != 1
					|| currentIndex != detailAdapter.getCount() - 1) {
				basePath = AssetCopier.ROOT_PATH + File.separator
						+ currentWeibo.ID + File.separator
						+ AssetCopier.AUDIO_DIR + File.separator
						+ detailAdapter.getAudio(currentIndex).ID;
				audioPath = basePath + audioSuffix;
				recordPath = basePath + recordSuffix;
				lmPath = basePath + lmSuffix;
				dicPath = basePath + dicSuffix;
				recordFile = new File(recordPath);
			}
			recognitionActive = false;
			playerHandler.sendEmptyMessage(0);
		}

		// Some cases match ids that the code sets with setId on the play, compare and record
		// buttons, not ids from the layout. The same button therefore reaches a different case
		// depending on its state.
		switch (paramView.getId()) {

		// 暂停播放
		case 2130837585:
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				paused = true;
				logger.log("---------------------->onClick:isPaused:" + paused);
			}
			playButton.setImageResource(2130837586);
			playButton.setId(2131427594);
			recordButton.setAlpha(255);
			recordButton.setOnClickListener(this);
			playButton.setAlpha(255);
			playButton.setOnClickListener(this);
			compareButton.setAlpha(255);
			compareButton.setOnClickListener(this);
			break;
		// 停止对比
		case 2130837604:
			if (comparePlayer != null) {
				comparePlayer.running = false;
			}
			resetPlayback();
			mediaPlayer.reset();
			compareButton.setImageResource(2130837549);
			compareButton.setId(2131427597);
			break;
		// 停止录音
		case 2130837605:
			// Stops recognition if it is running and re-enables the buttons. resetPlayback at the
			// end sets the record button's layout id again, which replaces the id set a few lines
			// below.
			if (recognitionTimer != null) {
				recognitionTimer = null;
			}
			Log.e("recognizing", "stopped!!");
			if (recognizerRunning) {
				recognizer.stopRecognition();
				recognizerRunning = false;
			}
			recordButton.setId(2130837593);
			recordButton.setImageResource(2130837593);
			recordButton.setAlpha(255);
			recordButton.setOnClickListener(this);
			playButton.setAlpha(255);
			playButton.setOnClickListener(this);
			compareButton.setAlpha(255);
			compareButton.setOnClickListener(this);
			recognizerRunning = false;
			recognitionActive = false;
			resetPlayback();
			break;
		case 2131427348:
			actionToggle.setOnClickListener(this);
			break;
		// Acts only while the action menu is visible. A locally logged-in user gets the post saved
		// unless it is already collected, and the favourite icon changes. The menu closes
		// afterwards in every case.
		case 2131427349:
			if (actionMenu.getVisibility() == View.VISIBLE) {
				if (StartupTask.localLoggedIn) {
					if (!isCollected()) {
						saveCollection();
						favoriteIcon.setImageResource(2130837613);
						Toast.makeText(getActivity(), "收藏成功",
								1000).show();
					} else {
						Toast.makeText(getActivity(), "你已经收藏了",
								1000).show();
					}
				} else {
					Toast.makeText(getActivity(), "请先登录", 1000)
							.show();
				}
				actionMenu.setVisibility(View.GONE);
				actionToggle.setOnClickListener(this);
			}
			break;
		case 2131427354:
			((MainActivity) getActivity()).logoutWeibo();
			break;
		// The banner popup is created lazily with the current banner URL and kept until the close
		// case sets it back to null. An analytics event is logged for the click and another when
		// it opens.
		case 2131427418:
			MobclickAgent.onEvent(getActivity().getApplicationContext(),
					"bannerclick");

			if (bannerPopup == null) {
				bannerPopup = new BannerPopup(getActivity(), bannerView,
						banner.Url);
			}
			if (bannerPopup != null && !bannerPopup.isShowing()) {
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						"adweb");
				bannerPopup.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			break;
		// 隐藏banner
		case 2131427419: {
			// Slides the banner off to the left over 300 ms and hides it with its close button.
			Animation hideAnimation = new TranslateAnimation(0, -this.screenWidth, 0, 0);
			hideAnimation.setFillBefore(true);
			hideAnimation.setDuration(300);
			bannerLayout.startAnimation(hideAnimation);
			bannerLayout.setVisibility(View.GONE);
			bannerClose.setVisibility(View.GONE);
			break;
		}
		case 2131427420:
			// Opens the collect popup with a loading dialog and fetches categories if fewer than 4
			// are known. Both branches set pageMode 7. An already loaded list is shown by
			// ShowCollectTask after 300 ms, and an empty one starts a list request.
			if (collectPopup != null && !collectPopup.isShowing()) {
				collectPopup.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL, 0, 0);
				loadingDialog = LoadingDialog.create(getActivity());
				loadingDialog.show();
				if (categories == null || categories.size() < 4) {
					requestData(15);
				}
				if (weiboList != null && weiboList.size() > 0) {
					pageMode = 7;
					MainFragment.this.listHandler.postDelayed(
							new ShowCollectTask(this), 300);
				} else {
					pageMode = 7;
					requestData(6);
				}
			}
			break;
		case 2131427424:
			// Slides the detail list out to the left and the secondary panel in from the right,
			// over 300 ms each. The list's click listener is removed while it is hidden, and the
			// comment-tab case restores it.
			if (secondaryPanel.getVisibility() != View.VISIBLE) {
				detailTabIndicator.setVisibility(View.VISIBLE);

				commentTabIndicator.setVisibility(View.INVISIBLE);

				detailList.setVisibility(View.GONE);

				Animation movePrev = new TranslateAnimation(0, -this.screenWidth, 0, 0);
				movePrev.setFillAfter(true);
				movePrev.setDuration(300);
				detailList.startAnimation(movePrev);

				Animation moveNext = new TranslateAnimation(this.screenWidth, 0, 0, 0);
				moveNext.setFillAfter(true);
				moveNext.setDuration(300);

				secondaryPanel.setVisibility(View.VISIBLE);
				secondaryPanel.startAnimation(moveNext);

				detailTabText.setTextColor(resources.getColor(2131165200));

				commentTabText.setTextColor(resources.getColor(2131165185));

				detailList.setClickListener(null);
			}
			break;

		case 2131427425:
			// Shows the detail list again when it is hidden. The click listener is restored before
			// DetailShowTask runs on the UI thread.
			if (detailList.getVisibility() != View.VISIBLE) {
				detailList.setClickListener(MainFragment.this);
				getActivity().runOnUiThread(new DetailShowTask(this));
			}
			break;
		// 进入评论界面
		case 2131427433:
			if (actionMenu.getVisibility() == View.VISIBLE) {
				actionMenu.setVisibility(View.GONE);
				actionToggle.setOnClickListener(MainFragment.this);

				// A fresh share client is built. A Weibo-logged-in user gets CommentFragment for
				// currentWeibo in place of this screen, pushed on the back stack as
				// "mainfragment". Anyone else gets a toast and an auth flow that reports to
				// WeiboLoginListener.
				Constants.shareClient = ShareClientFactory
						.create(getActivity());

				if (StartupTask.weiboLoggedIn) {
					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					Bundle args = new Bundle();
					args.putSerializable("weibomodel", currentWeibo);
					transaction.replace(2131427333,
							CommentFragment.newInstance(args));
					transaction.addToBackStack("mainfragment");
					transaction.commit();
				} else {
					Toast.makeText(getActivity(), "请先登录微博", 1000)
							.show();
					MainActivity.weiboAuthHelper = new com.weibo.sdk.android.b.a(getActivity(),
							MainActivity.weiboApi);
					MainActivity.weiboAuthHelper
							.a(new WeiboLoginListener(this));
				}
			}
			break;
		case 2131427435:
			// Opens the share popup, focuses the text box, schedules SearchFocusTask after 300 ms
			// and fills in a default text built from the post title.
			if (actionMenu.getVisibility() == View.VISIBLE) {
				if (searchPopup != null && !searchPopup.isShowing()) {
					searchPopup.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL, 0, 0);
					searchInput.requestFocus();
					new Timer().schedule(new SearchFocusTask(this), 300);
				}
				StringBuilder builder = new StringBuilder();
				builder.append("今天的主题是【").append(currentWeibo.Title)
						.append("】Talk To Me!");
				searchInput.setText(builder.toString());

				actionMenu.setVisibility(View.GONE);
			}
			break;
		// Category filter buttons. Each one reads its category id from its TextView tag, so a tag
		// that is not numeric throws NumberFormatException. pageNumber 1 and refreshFlag 0 make
		// the response replace weiboList. The filter applies only when pageMode is above 1, as set
		// when the collect popup opened. With pageMode 1, buildRequest ignores categoryId.
		case 2131427496:
			showProgressDialog();
			refreshFlag = 0;
			pageNumber = 1;
			categoryId = Integer.valueOf(categoryText10.getTag().toString());
			requestData(6);
			break;
		case 2131427497:
			showProgressDialog();
			refreshFlag = 0;
			pageNumber = 1;
			categoryId = Integer.valueOf(categoryText11.getTag().toString());
			requestData(6);
			break;
		case 2131427498:
			showProgressDialog();
			refreshFlag = 0;
			pageNumber = 1;
			categoryId = Integer.valueOf(categoryText12.getTag().toString());
			requestData(6);
			break;
		case 2131427499:
			if (collectPopup != null && collectPopup.isShowing()) {
				collectPopup.dismiss();
			}
			break;
		case 2131427501: {
			// Toggles the category panel. It opens with a 100 ms scale from 0.7 to full height,
			// and closes with the same collapse animation as showProgressDialog.
			if (categoryPanel.getVisibility() != View.VISIBLE) {
				ScaleAnimation appearAnimation = new ScaleAnimation(1F, 1F, 0.7F,
						1F, Animation.RELATIVE_TO_SELF, 0.7F,
						Animation.RELATIVE_TO_SELF, 0F);
				appearAnimation.setDuration(100);
				categoryPanel.startAnimation(appearAnimation);
				categoryPanel.setVisibility(View.VISIBLE);
			} else {
				ScaleAnimation disappearAnimation = new ScaleAnimation(1F, 1F, 1F,
						0.2F, Animation.RELATIVE_TO_SELF, 0.2F,
						Animation.RELATIVE_TO_SELF, 0F);
				disappearAnimation.setDuration(100);
				categoryPanel.startAnimation(disappearAnimation);
				categoryPanel.setVisibility(View.GONE);
			}
			break;
		}
		// The "all" entry sets categoryId back to 100, so buildRequest sends no CategoryID.
		case 2131427504:
			showProgressDialog();
			refreshFlag = 0;
			pageNumber = 1;
			categoryId = 100;
			requestData(6);
			break;
		case 2131427505:
			showProgressDialog();
			pageNumber = 1;
			refreshFlag = 0;
			categoryId = Integer.valueOf(categoryText1.getTag().toString());
			requestData(6);
			break;
		case 2131427506:
			showProgressDialog();
			pageNumber = 1;
			refreshFlag = 0;
			categoryId = Integer.valueOf(categoryText2.getTag().toString());
			requestData(6);
			break;
		case 2131427507:
			showProgressDialog();
			refreshFlag = 0;
			pageNumber = 1;
			categoryId = Integer.valueOf(categoryText3.getTag().toString());
			requestData(6);
			break;
		case 2131427508:
			showProgressDialog();
			refreshFlag = 0;
			pageNumber = 1;
			categoryId = Integer.valueOf(categoryText4.getTag().toString());
			requestData(6);
			break;
		case 2131427509:
			showProgressDialog();
			refreshFlag = 0;
			pageNumber = 1;
			categoryId = Integer.valueOf(categoryText5.getTag().toString());
			requestData(6);
			break;
		case 2131427510:
			showProgressDialog();
			refreshFlag = 0;
			pageNumber = 1;
			categoryId = Integer.valueOf(categoryText6.getTag().toString());
			requestData(6);
			break;
		case 2131427511:
			showProgressDialog();
			refreshFlag = 0;
			pageNumber = 1;
			categoryId = Integer.valueOf(categoryText7.getTag().toString());
			requestData(6);
			break;
		case 2131427512:
			showProgressDialog();
			refreshFlag = 0;
			pageNumber = 1;
			categoryId = Integer.valueOf(categoryText8.getTag().toString());
			requestData(6);
			break;
		case 2131427513:
			showProgressDialog();
			refreshFlag = 0;
			pageNumber = 1;
			categoryId = Integer.valueOf(categoryText9.getTag().toString());
			requestData(6);
			break;
		case 2131427540:
			hideCommentInput();
			break;
		// 分享得分
		case 2131427541: {
			StringBuilder lastBuilder = null;
			// Needs score.jpg from the capture case. When a() on the new share client returns
			// true, the share text and that image are sent with shareCallback behind a loading
			// dialog. Otherwise a new auth helper starts with WeiboLoginListener.
			if ((Constants.shareClient = ShareClientFactory
					.create(getActivity())).a()) {
				lastBuilder = new StringBuilder();
				lastBuilder
						.append("我正在使用#英语口语精华#应用练习口语。今天的主题是【")
						.append(currentWeibo.Title)
						.append("】 这是我练习这句话之后的得分，晒晒鼓励下自己 :) Don't be shy, just try.快来下载试试吧！http://apk.studio.example/download/app.apk");

				// 取得客户端
				com.weibo.sdk.android.a.c c = new com.weibo.sdk.android.a.c(Constants.shareClient);
				// 分享图片
				String fileUrl = AssetCopier.SHARE_DIR +
						File.separator + "score.jpg";

				loadingDialog = LoadingDialog.create(getActivity());
				loadingDialog.show();
				c.a(lastBuilder.toString(), fileUrl, shareCallback);

			} else {
				MainActivity.weiboAuthHelper = new com.weibo.sdk.android.b.a(getActivity(),
						MainActivity.weiboApi);

				MainActivity.weiboAuthHelper.a(new WeiboLoginListener(this));
			}
			break;
		}
		case 2131427546:
			((MainActivity) getActivity()).logoutWeibo();
			break;
		// 显示详细
		case 2131427548:
			// The same toggle as onDetailItemSelected, but it reopens the popup at the stored
			// currentIndex.
			if (!detailPopup.isShowing()) {
				showDetailItem(currentIndex);
				detailPopup.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				// 关闭音频
				cancelRecognition();
				resetPlayback();
				detailPopup.dismiss();
			}
			break;
		// ActionMenu切换
		case 2131427549: {
			// The toggle's listener is removed while the menu is shown and restored when it hides.
			// Other cases that close the menu restore it too, and so does the shared tail of
			// onClick.
			actionToggle.setOnClickListener(null);
			final AlphaAnimation appearAnimation = new AlphaAnimation(0, 1);
			if (actionMenu.getVisibility() != View.VISIBLE) {
				appearAnimation.setDuration(600);
				actionMenu.startAnimation(appearAnimation);

				actionMenu.setVisibility(View.VISIBLE);
			} else {
				final AlphaAnimation disappearAnimation = new AlphaAnimation(1,
						0);
				disappearAnimation.setDuration(300);
				actionMenu.startAnimation(disappearAnimation);
				actionMenu.setVisibility(View.GONE);
				actionToggle.setOnClickListener(MainFragment.this);
			}
			break;
		}
		case 2131427571:
			// The banner popup is dropped after closing, so the next banner or ad click builds one
			// with the right URL.
			if (bannerPopup != null) {
				bannerPopup.dismiss();
				bannerPopup = null;
			}
			break;
		// 截取得分界面
		case 2131427579: {
			// Saves the sentence popup's drawing cache as a JPEG at quality 100 to
			// SHARE_DIR/score.jpg, replacing any older file. It then opens the score popup, fills
			// in a default text, and shows the saved image decoded back from that file.
			View cacheView = recordPanelView;
			if (!cacheView.isDrawingCacheEnabled()) {
				cacheView.setDrawingCacheEnabled(true);
			}
			Bitmap cacheBitmap = cacheView.getDrawingCache();
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			File mFile = new File(AssetCopier.SHARE_DIR + File.separator
					+ "score" + ".jpg");
			if (mFile.exists()) {
				mFile.delete();
			}
			FileOutputStream mOutputStream;
			try {
				mOutputStream = new FileOutputStream(AssetCopier.SHARE_DIR
						+ File.separator + "score" + ".jpg");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mOutputStream = null;
			}
			cacheBitmap.compress(format, 100, mOutputStream);
			if (mOutputStream != null) {
				try {
					mOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			cacheView.destroyDrawingCache();
			if (scorePopup != null && !scorePopup.isShowing()) {
				scorePopup.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL, 0, 0);
				scoreInput.requestFocus();
				// java.util.Timer runs ScoreFocusTask on its own thread after 300 ms, not on the
				// UI thread.
				new Timer().schedule(new ScoreFocusTask(this), 300);
			}
			StringBuilder builder = new StringBuilder();
			builder.append("今天的主题是【").append(currentWeibo.Title)
					.append("】 这是我练习这句话之后的得分，晒晒鼓励下自己 :) Don't be shy, just try.");
			scoreInput.setText(builder.toString());
			scoreInput.requestFocus();

			// 显示图片
			try {
				mInputStream = new FileInputStream(AssetCopier.SHARE_DIR
						+ File.separator + "score" + ".jpg");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			scorePreview.setImageBitmap(BitmapFactory.decodeStream(mInputStream));
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		// 最前一条
		case 2131427587:
			// The pending hypothesis result is ignored. At index 0 the prev button is disabled and
			// dimmed, and the next click on next enables it again.
			skipResult = true;
			playIndicator.setVisibility(View.INVISIBLE);
			cancelRecognition();
			nextButton.setAlpha(255);
			nextButton.setOnClickListener(this);
			if (currentIndex > 0) {
				currentIndex--;
				resetPlayback();
				showDetailItem(currentIndex);
			} else {
				prevButton.setOnClickListener(null);
				prevButton.setAlpha(100);
				Toast.makeText(getActivity(), "已经是第一条了", 1000)
						.show();
			}
			break;
		case 2131427590:

			MobclickAgent.onEvent(getActivity().getApplicationContext(),
					"detailclick");
			if (bannerPopup == null) {
				bannerPopup = new BannerPopup(getActivity(), bannerView,
						this.cooperatingAd.Url);
			}
			if (bannerPopup != null && !bannerPopup.isShowing()) {
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						"adweb");
				bannerPopup.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			break;

		case 2131427592:

			// Shows a call dialog with the ad's phone number. The negative button, labelled "拨打",
			// is handled by CallClickListener, and the positive "取消" button by
			// CancelClickListener.
			new AlertDialog.Builder(getActivity())
					.setTitle("免费电话咨询")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(detailAdapter.adModel.Phone)
					.setNegativeButton("拨打", new CallClickListener(this))
					.setPositiveButton("取消", new CancelClickListener(this))
					.create()
					.show();
			break;
		case 2131427594:
			// Compare and record are disabled during playback. A paused player that is not
			// comparing resumes and starts preloading the next sentence. Any other state resets
			// playback, disables those buttons again, because resetPlayback re-enabled them, and
			// starts the file from the beginning.
			compareButton.setAlpha(100);
			compareButton.setOnClickListener(null);
			recordButton.setAlpha(100);
			recordButton.setOnClickListener(null);
			logger.log("---------------->play:ispaused:" + paused);
			if (paused && !comparing) {
				paused = false;
				mediaPlayer.start();
				playButton.setImageResource(2130837585);
				playButton.setId(2130837585);

				preloadNextAudio(currentIndex);
			} else {
				resetPlayback();
				compareButton.setAlpha(100);
				compareButton.setOnClickListener(null);
				recordButton.setAlpha(100);
				recordButton.setOnClickListener(null);
				comparing = false;
				logger.log("----------------->firstPlay");
				final String audioUrl = detailAdapter.getAudio(currentIndex).AudioFile;

				boolean playable = new AudioDownloader(getActivity(), audioUrl,
						audioPath, downloadHandler).download();
				// A false result from download() means the file is not ready yet. The play button
				// is hidden behind the loading panel and nothing plays on this click.
				if (!playable) // 音频尚未下载完成
				{
					playButton.setVisibility(View.GONE);
					loadingPanel.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), "下载中，请稍候", 500).show();
					logger.log("--------------->sleeping");
				} else {
					try {
						FileInputStream localInputStream = new FileInputStream(
								new File(audioPath));
						// The stream can be closed right after setDataSource, because MediaPlayer
						// does not need the caller's descriptor after that call returns.
						mediaPlayer.setDataSource(localInputStream.getFD());
						localInputStream.close();
						mediaPlayer.prepare();
						mediaPlayer.start();
						playButton.setImageResource(2130837585);
						playButton.setId(2130837585);
						preloadNextAudio(currentIndex);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 2131427595:
			// 正在录音，停止录音以便重录
			if (recognizerRunning) {

				playIndicator.setVisibility(View.VISIBLE);
				if (recognitionTimer != null) {
					recognitionTimer = null;
				}
				recognizer.stopRecognition();
				recognizer = null;
				workerThread = null;
				recognizerRunning = false;
				recognitionActive = false;
				recordButton.setAlpha(255);
				recordButton.setOnClickListener(this);
				playButton.setAlpha(255);
				playButton.setOnClickListener(this);
				compareButton.setAlpha(255);
				compareButton.setOnClickListener(this);

				recordButton.setAlpha(255);
				recordButton.setImageResource(2130837593);
				captureButton.setVisibility(View.VISIBLE);
				return;
			} else {
				// A new recognizer runs on its own thread for each recording. When prepare finds
				// the language model and dictionary at lmPath and dicPath, recording starts into
				// recordPath, with the timer running and play and compare disabled. When it does
				// not, both files are downloaded again and recording is refused with a toast.
				recognizer = new SpeechRecognizer();
				workerThread = new Thread(recognizer);
				recognizer.setListener(this);
				workerThread.start();
				boolean filesExist = recognizer.prepare(lmPath, dicPath);
				if (filesExist) {
					playIndicator.setImageResource(0);
					captureButton.setVisibility(View.INVISIBLE);
					recognitionActive = true;
					recordButton.setImageResource(2130837605);
					playerHandler.sendEmptyMessage(1);
					recognitionTimer = new RecognitionTimer(this);
					recognitionTimer.start();
					// HIDE OTHER BUTTONS
					playButton.setAlpha(100);
					playButton.setOnClickListener(null);
					compareButton.setAlpha(100);
					compareButton.setOnClickListener(null);
					recognizerRunning = true;
					comparing = false;
					Log.e("recognize", "rec task start!!!");
					recognizer.setRecordPath(recordPath);
					recognizer.startRecognition();
					idleIcon.setVisibility(View.GONE);
					recordingIcon.setVisibility(View.VISIBLE);
					// The speaker label shows the user name, or "me:" when the name is empty.
					if (!"".equals(StartupTask.userName)) {
						speakerText.setText(StartupTask.userName + ":");
					} else {
						speakerText.setText("me:");
					}
				} else {
					new FileDownloader(getActivity(),
							detailAdapter.getAudio(currentIndex).LmFile, lmPath)
							.download();
					new FileDownloader(getActivity(),
							detailAdapter.getAudio(currentIndex).DicFile, dicPath)
							.download();
					Toast.makeText(getActivity(),
							"缺少组件，无法录音。需要网络支持!", 1000)
							.show();
				}
			}
			break;
		case 2131427597:

			// Needs a recording at recordPath from an earlier record session. The compare button
			// gets the stop-compare id, and a ComparePlayer posting to matchHandler starts only
			// when the original audio is already downloaded.
			resetPlayback();
			if (recordFile != null && recordFile.exists()) {
				playButton.setAlpha(100);
				playButton.setOnClickListener(null);
				recordButton.setAlpha(100);
				recordButton.setOnClickListener(null);
				idleIcon.setVisibility(View.GONE);
				recordingIcon.setVisibility(View.VISIBLE);
				if (!"".equals(StartupTask.userName)) {
					speakerText.setText(StartupTask.userName + ":");
				} else {
					speakerText.setText("me:");
				}
				compareButton.setImageResource(2130837604);
				compareButton.setId(2130837604);
				final String audioUrl = detailAdapter.getAudio(currentIndex).AudioFile;

				boolean playable = new AudioDownloader(getActivity(), audioUrl,
						audioPath, downloadHandler).download();
				if (playable) // 原音已下载，开始对比播放
				{
					try {
						comparePlayer = new ComparePlayer(recordPath,
								matchHandler);
						comparePlayer.running = true;
						comparePlayer.start();
						comparing = true;
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), "原音下载中...", 1000)
							.show();
				}

			} else {
				Toast.makeText(getActivity(), "还没有录音，无法对比", 1000)
						.show();
			}
			break;
		case 2131427598:
			// The pending hypothesis result is ignored. The last index counts the ad slot, because
			// getCount() is used. At the end the next button is disabled and dimmed, and the prev
			// case enables it again.
			skipResult = true;
			playIndicator.setVisibility(View.INVISIBLE);
			cancelRecognition();
			prevButton.setOnClickListener(this);
			prevButton.setAlpha(255);
			if (currentIndex < detailAdapter.getCount() - 1) {
				currentIndex++;
				if (comparePlayer != null) {
					comparePlayer.running = false;
					mediaPlayer.reset();
				}
				resetPlayback();
				showDetailItem(currentIndex);
			} else {
				nextButton.setOnClickListener(null);
				nextButton.setAlpha(100);
				Toast.makeText(getActivity(), "已经是最后一条了", 1000)
						.show();
			}
			break;
		// 取消分享
		case 2131427599:
			hideSearchInput();
			break;
		// 微博分享确认
		case 2131427600:

			// Needs a Weibo login. The text typed by the user is wrapped in the app's share text
			// and sent for the post with SinaWeiboID, which must parse as a long. Without a login
			// the auth flow starts.
			Constants.shareClient = ShareClientFactory.create(getActivity());
			if (StartupTask.weiboLoggedIn) {
				// 取得客户端
				com.weibo.sdk.android.a.c weiboManager = new com.weibo.sdk.android.a.c(
						Constants.shareClient);
				// 正文内容
				StringBuilder builder = new StringBuilder();
				builder.append("我正在使用#英语口语精华#应用练习口语。")
						.append(searchInput.getText().toString())
						.append("快来下载试试吧！http://www.studio.example");
				weiboManager.a(Long.parseLong(currentWeibo.SinaWeiboID),
						builder.toString(), com.weibo.sdk.android.a.g.NONE,
						shareCallback);
				loadingDialog = LoadingDialog.create(getActivity());
				loadingDialog.show();
			} else {
				MainActivity.weiboAuthHelper = new com.weibo.sdk.android.b.a(getActivity(),
						MainActivity.weiboApi);
				MainActivity.weiboAuthHelper.a(new WeiboLoginListener(this));
			}
			break;
		default:
			break;
		}

		// Any click other than the action toggle hides the action menu and restores its toggle
		// listener. Cases that return early skip this.
		if (paramView.getId() != 2131427549) { // 点击其他按钮时隐藏操作菜单
			if (actionMenu.getVisibility() == View.VISIBLE) {
				actionMenu.setVisibility(View.GONE);
				actionToggle.setOnClickListener(this);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		// Inflates the main layout and the separate content views for the record, score, share,
		// collect and banner popups. The popups themselves are built around these views later, in
		// onActivityCreated.
		rootView = paramLayoutInflater.inflate(2130903067, null);
		contentLayout = (LinearLayout) rootView.findViewById(2131427415);
		menuButton = (ImageView) rootView.findViewById(2131427546);
		detailToggle = (ImageView) rootView.findViewById(2131427548);
		commentToggle = (ImageView) rootView.findViewById(2131427549);
		actionMenu = (LinearLayout) rootView.findViewById(2131427432);
		weiboShareOption = (LinearLayout) rootView.findViewById(2131427433);
		collectOption = (LinearLayout) rootView.findViewById(2131427349);
		favoriteIcon = (ImageView) rootView.findViewById(2131427434);
		weiboTextOption = (LinearLayout) rootView.findViewById(2131427435);
		titleView = (TextView) rootView.findViewById(2131427547);
		bannerImage = (ImageView) rootView.findViewById(2131427418);
		bannerClose = (ImageView) rootView.findViewById(2131427419);
		headerIcon = (ImageView) rootView.findViewById(2131427399);
		bannerView = paramLayoutInflater.inflate(2130903105, null);
		tabOne = (TextView) rootView.findViewById(2131427421);
		tabTwo = (TextView) rootView.findViewById(2131427422);
		actionToggle = (LinearLayout) rootView.findViewById(2131427420);
		detailTabText = (TextView) rootView.findViewById(2131427424);
		commentTabText = (TextView) rootView.findViewById(2131427425);

		detailTabIndicator = (ImageView) rootView.findViewById(2131427426);
		commentTabIndicator = (ImageView) rootView.findViewById(2131427427);
		titleLeft = (TextView) rootView.findViewById(2131427430);
		titleRight = (TextView) rootView.findViewById(2131427431);

		detailList = (DetailListView) rootView.findViewById(2131427428);
		secondaryPanel = (LinearLayout) rootView.findViewById(2131427429);
		scrollView = (ScrollView) rootView.findViewById(2131427416);
		bannerLayout = (LinearLayout) rootView.findViewById(2131427417);
		recordPanelView = paramLayoutInflater.inflate(2130903108, null);
		callButton = (ImageView) recordPanelView.findViewById(2131427592);
		adImage = (ImageView) recordPanelView.findViewById(2131427590);
		rightLabel = (TextView) recordPanelView.findViewById(2131427593);
		leftLabel = (TextView) recordPanelView.findViewById(2131427591);
		speakerText = (TextView) recordPanelView.findViewById(2131427583);

		recordButton = (ImageView) recordPanelView.findViewById(2131427595);

		englishText = (TextView) recordPanelView.findViewById(2131427584);
		recordingIcon = (ImageView) recordPanelView.findViewById(2131427582);
		idleIcon = (ImageView) recordPanelView.findViewById(2131427581);
		statusText = (TextView) recordPanelView.findViewById(2131427578);
		chineseText = (TextView) recordPanelView.findViewById(2131427585);
		prevButton = (ImageView) recordPanelView.findViewById(2131427587);
		loadingPanel = (RelativeLayout) recordPanelView.findViewById(2131427588);
		playButton = (ImageView) recordPanelView.findViewById(2131427594);
		compareButton = (ImageView) recordPanelView.findViewById(2131427597);
		recordButton = (ImageView) recordPanelView.findViewById(2131427595);
		nextButton = (ImageView) recordPanelView.findViewById(2131427598);
		playIndicator = (ImageView) recordPanelView.findViewById(2131427580);
		captureButton = (ImageView) recordPanelView.findViewById(2131427579);

		scorePanelView = paramLayoutInflater.inflate(2130903095, null);
		scoreInput = (EditText) scorePanelView.findViewById(2131427542);
		scorePreview = (ImageView) scorePanelView.findViewById(2131427543);
		scoreShareButton = (ImageView) scorePanelView.findViewById(2131427541);
		hideInputButton = (ImageView) scorePanelView.findViewById(2131427540);

		shareFormView = paramLayoutInflater.inflate(2130903109, null);

		searchInput = (EditText) shareFormView.findViewById(2131427601);
		shareWeiboButton = (ImageView) shareFormView.findViewById(2131427600);
		closeShareButton = (ImageView) shareFormView.findViewById(2131427599);

		// collect popup
		collectPanelView = paramLayoutInflater.inflate(2130903082, null);
		collectList = (MyCollectsListView) collectPanelView.findViewById(2131427502);
		categoryToggle = (ImageView) collectPanelView.findViewById(2131427501);
		categoryPanel = (LinearLayout) collectPanelView.findViewById(2131427503);
		closeCollectButton = (ImageView) collectPanelView.findViewById(2131427499);

		categoryAllText = (TextView) collectPanelView.findViewById(2131427504);
		categoryText1 = (TextView) collectPanelView.findViewById(2131427505);
		categoryText2 = (TextView) collectPanelView.findViewById(2131427506);
		categoryText3 = (TextView) collectPanelView.findViewById(2131427507);
		categoryText4 = (TextView) collectPanelView.findViewById(2131427508);
		categoryText5 = (TextView) collectPanelView.findViewById(2131427509);
		categoryText6 = (TextView) collectPanelView.findViewById(2131427510);
		categoryText7 = (TextView) collectPanelView.findViewById(2131427511);
		categoryText8 = (TextView) collectPanelView.findViewById(2131427512);
		categoryText9 = (TextView) collectPanelView.findViewById(2131427513);
		collectHeaderBar = (LinearLayout) collectPanelView.findViewById(2131427495);
		categoryText10 = (TextView) collectPanelView.findViewById(2131427496);
		categoryText11 = (TextView) collectPanelView.findViewById(2131427497);
		categoryText12 = (TextView) collectPanelView.findViewById(2131427498);

		bannerView = paramLayoutInflater.inflate(2130903105, null);
		closeBannerButton = (ImageView) bannerView.findViewById(2131427571);
		// The share popup gets its own instance of the main layout as placeholder content.
		placeholderView = paramLayoutInflater.inflate(2130903067, null);

		return rootView;
	}

	/**
	 * The lifecycle overrides below only write to logger and hand off to BaseFragment.
	 */
	@Override
	public void onDestroyView() {
		logger.log("----------------------------->onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		logger.log("----------------------------->onPause");
	}

	@Override
	public void onResume() {
		logger.log("----------------------------->onResume");

		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		logger.log("----------------------------->onStop");
	}

	/**
	 * Sends every button and category entry to onClick, attaches the completion listener and the
	 * three popup dismiss listeners, and sets this fragment as listener for both lists. Playback
	 * code calls it again to restore listeners it removed. It needs the popups and mediaPlayer
	 * created in onActivityCreated.
	 */
	private void bindClickListeners() {
		closeBannerButton.setOnClickListener(MainFragment.this);
		scoreShareButton.setOnClickListener(MainFragment.this);
		hideInputButton.setOnClickListener(MainFragment.this);
		menuButton.setOnClickListener(MainFragment.this);
		commentToggle.setOnClickListener(MainFragment.this);
		categoryToggle.setOnClickListener(MainFragment.this);
		weiboShareOption.setOnClickListener(MainFragment.this);
		collectOption.setOnClickListener(MainFragment.this);
		weiboTextOption.setOnClickListener(MainFragment.this);
		bannerImage.setOnClickListener(MainFragment.this);
		bannerClose.setOnClickListener(MainFragment.this);
		detailTabText.setOnClickListener(MainFragment.this);
		commentTabText.setOnClickListener(MainFragment.this);

		// The detail-tab case clears this listener, and the comment-tab case sets it again.
		detailList.setClickListener(MainFragment.this);

		prevButton.setOnClickListener(MainFragment.this);
		playButton.setOnClickListener(MainFragment.this);
		mediaPlayer.setOnCompletionListener(completionListener);
		compareButton.setOnClickListener(MainFragment.this);
		recordButton.setOnClickListener(MainFragment.this);
		nextButton.setOnClickListener(MainFragment.this);
		callButton.setOnClickListener(MainFragment.this);
		adImage.setOnClickListener(MainFragment.this);

		recordButton.setOnClickListener(MainFragment.this);
		actionToggle.setOnClickListener(MainFragment.this);
		detailPopup.setOnDismissListener(detailPopupDismiss);
		collectPopup.setOnDismissListener(collectDismiss);
		sharePopup.setOnDismissListener(sharePopupDismiss);
		captureButton.setOnClickListener(this);

		categoryText1.setOnClickListener(MainFragment.this);
		categoryText2.setOnClickListener(MainFragment.this);
		categoryText3.setOnClickListener(MainFragment.this);
		categoryText4.setOnClickListener(MainFragment.this);
		categoryText5.setOnClickListener(MainFragment.this);
		categoryText6.setOnClickListener(MainFragment.this);
		categoryText7.setOnClickListener(MainFragment.this);
		categoryText8.setOnClickListener(MainFragment.this);
		categoryText9.setOnClickListener(MainFragment.this);
		categoryText10.setOnClickListener(MainFragment.this);
		categoryText11.setOnClickListener(MainFragment.this);
		categoryText12.setOnClickListener(MainFragment.this);
		categoryAllText.setOnClickListener(MainFragment.this);

		shareWeiboButton.setOnClickListener(MainFragment.this);
		closeShareButton.setOnClickListener(MainFragment.this);

		closeCollectButton.setOnClickListener(MainFragment.this);
		collectList.setActionListener(MainFragment.this);

		detailToggle.setOnClickListener(MainFragment.this);

	}

}
