/*
 * Mini player bar that mirrors BookAudioPlayManager. It registers itself as a control and seek
 * listener when built, copies the manager's current BookPlayParam into its labels and cover, and
 * forwards taps to the manager or to the chapter list and full player screens. When asked to play
 * a chapter whose files are not on disk, setMedia shows a download ring, registers a
 * DownloadReceiver and hands the chapter to DownloadService; when that chapter reports state 3,
 * the receiver calls setMedia again. Registration happens in the constructor, so the owner must
 * call onDestory to remove the receivers and listeners.
 */
package com.dalsaza.project.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BookPlayerActivity;
import com.dalsaza.project.activity.PlayChapterActivity;
import com.dalsaza.project.db.BookChapterDao;
import com.dalsaza.project.db.BookInfoDao;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.entity.DownloadData;
import com.dalsaza.project.service.DownloadService;
import com.dalsaza.project.util.ActivityUtil;
import com.dalsaza.project.util.StringUtil;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.audioplay.BookAudioControll;
import com.dalsaza.project.util.audioplay.BookAudioPlayManager;
import com.dalsaza.project.util.audioplay.BookAudioPlaySeek;
import com.dalsaza.project.util.audioplay.BookPlayParam;
import com.dalsaza.project.util.img.ImageLoad;

import java.io.File;

public class PlayBottomView extends RelativeLayout implements BookAudioControll,BookAudioPlaySeek {

	/**
	 * Registered on the local broadcast manager in initData and removed in onDestory.
	 */
	private LogoutBroadCastRecevier logoutBroadCastRecevier;
	private Context context;
	private ImageView image_bottom_dive;
	private ImageView image_play_list;
	private LinearLayout linear_bottom;
	private RoundImageView image_chapter;
	private TextView text_book_title;
	private TextView text_chapter_title;
	private TextView text_play_time;
	private RoundProgressBar pb_progressbar_download;
	/**
	 * The chapter the bar shows, taken from the manager in initData, start and noticePlaySeek.
	 */
	private BookPlayParam bookPlayParam;
	/**
	 * At most one at a time; null while no download is being watched.
	 */
	private DownloadReceiver downloadReceiver;

	public PlayBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		// initView must run first because initData sets images and text on the views it looks up.
		initData();
	}

	public PlayBottomView(Context context) {
		super(context);
		this.context = context;
		initView();
		initData();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_play_bottom, this);
		linear_bottom = (LinearLayout) findViewById(R.id.linear_bottom);
		image_bottom_dive = (ImageView) findViewById(R.id.image_bottom_dive);
		image_play_list = (ImageView) findViewById(R.id.image_play_list);
		image_chapter = (RoundImageView) findViewById(R.id.image_chapter);
		text_book_title = (TextView) findViewById(R.id.text_book_title);
		text_chapter_title = (TextView) findViewById(R.id.text_chapter_title);
		text_play_time = (TextView) findViewById(R.id.text_play_time);
		pb_progressbar_download = (RoundProgressBar) findViewById(R.id.pb_progressbar_download_round);
	}

	private void initData() {

		IntentFilter logoutFilter = new IntentFilter();
		logoutFilter.addAction("com.juesheng.logout.action");
		logoutBroadCastRecevier = new LogoutBroadCastRecevier();
		SystemUtil.getLocalBroadCastManager().registerReceiver(
				logoutBroadCastRecevier, logoutFilter);
		// The manager keeps a reference to this view until onDestory removes it.
		BookAudioPlayManager.getInstance().addBookAudioControll(this);
		BookAudioPlayManager.getInstance().addPlaySeekListener(this);

		image_play_list.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Null until a chapter has been shown, so the list button does nothing before
				// then.
				if (bookPlayParam != null) {
					Intent intent = new Intent(context,
							PlayChapterActivity.class);
					intent.putExtra("book_id", bookPlayParam.getTushu_id());
					// This cast requires the view's context to be an Activity.
					ActivityUtil.startActivityFromBottom((Activity) context,
							intent);
				}
			}
		});
		image_bottom_dive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles on the manager's state, not on bookPlayParam; icon_dibubofang shows
				// after pausing and icon_dibuzhanting after starting, the same icons pause() and
				// start() set.
				if (BookAudioPlayManager.getInstance().isPlaying()) {
					BookAudioPlayManager.getInstance().pause();
					image_bottom_dive
							.setImageResource(R.mipmap.icon_dibubofang);
				} else {
					BookAudioPlayManager.getInstance().start();
					image_bottom_dive
							.setImageResource(R.mipmap.icon_dibuzhanting);
				}
			}
		});
		linear_bottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the manager directly, so this works even when bookPlayParam has not been
				// filled.
				if (BookAudioPlayManager.getInstance().getCurrentPlayParam() != null) {
					Intent intent = new Intent(context,
							BookPlayerActivity.class);
					intent.putExtra("BookPlayParam", BookAudioPlayManager
							.getInstance().getCurrentPlayParam());
					context.startActivity(intent);
				}
			}
		});

		// Only play state 1 restores the bar at creation, with the icon pause() uses and a time of
		// 00:00; other states leave visibility as the layout sets it.
		switch (BookAudioPlayManager.getInstance().getPlay_state()) {
		case 1:
			if (BookAudioPlayManager.getInstance().getCurrentPlayParam() != null) {
				bookPlayParam = BookAudioPlayManager.getInstance()
						.getCurrentPlayParam();
				setVisibility(View.VISIBLE);
				image_bottom_dive.setImageResource(R.mipmap.icon_dibubofang);
				text_book_title.setText(bookPlayParam.getTitle());
				text_chapter_title.setText(bookPlayParam.getSub_title());
				text_play_time.setText("00:00/" + bookPlayParam.getAudio_time());
				new ImageLoad().loadImage(context, image_chapter,
						bookPlayParam.getCoverUrl(), false);
			}
			break;

		default:
			break;
		}
	}

	class LogoutBroadCastRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Logout hides the bar but leaves the manager listeners and any download receiver
			// registered.
			if (context != null && intent != null
					&& intent.getAction().equals("com.juesheng.logout.action")) {
				if (text_play_time != null) {
					setVisibility(View.GONE);
				}
			}

		}

	}

	/**
	 * Must be called by the owner when the view is discarded, because nothing here unregisters on
	 * detach; removes both broadcast receivers and both manager listeners.
	 */
	public void onDestory() {
		SystemUtil.getLocalBroadCastManager().unregisterReceiver(
				logoutBroadCastRecevier);
		BookAudioPlayManager.getInstance().removePlaySeekListener(this);
		BookAudioPlayManager.getInstance().removeControll(this);
		if (downloadReceiver != null) {
			SystemUtil.getLocalBroadCastManager().unregisterReceiver(
					downloadReceiver);
			downloadReceiver = null;
		}
	}

	@Override
	public void start() {
		// Called by the manager when playback starts; without a current param the bar is left
		// unchanged.
		if (BookAudioPlayManager.getInstance().getCurrentPlayParam() != null) {
			bookPlayParam = BookAudioPlayManager.getInstance()
					.getCurrentPlayParam();
			setVisibility(View.VISIBLE);
			image_bottom_dive.setImageResource(R.mipmap.icon_dibuzhanting);
			text_book_title.setText(bookPlayParam.getTitle());
			text_chapter_title.setText(bookPlayParam.getSub_title());
			text_play_time.setText("00:00/" + bookPlayParam.getAudio_time());
			new ImageLoad().loadImage(context, image_chapter,
					bookPlayParam.getCoverUrl(), false);
		}
	}

	@Override
	public void next(BookPlayParam bookPlayParam) {
		// The result of setMedia is ignored; a chapter not on disk is downloaded and then played
		// by DownloadReceiver.
		setMedia(bookPlayParam, true);
	}

	@Override
	public void previer(BookPlayParam bookPlayParam) {
		setMedia(bookPlayParam, true);
	}

	@Override
	public void pause() {
		if (image_bottom_dive != null) {
			image_bottom_dive.setImageResource(R.mipmap.icon_dibubofang);
		}
	}

	@Override
	public void stop() {
		if (image_bottom_dive != null) {
			image_bottom_dive.setImageResource(R.mipmap.icon_dibubofang);
		}
	}

	@Override
	public void completion() {

	}

	@Override
	public void noticePlaySeek(int auto_id, int time,
			double percent) {
		if(text_play_time!=null){
			
			// Any seek notice shows the bar with the icon_dibuzhanting icon.
			image_bottom_dive.setImageResource(R.mipmap.icon_dibuzhanting);
			setVisibility(View.VISIBLE);
			boolean isNeedSetData = false;
			// Adopts the manager's current chapter when none is held or when its auto_id differs;
			// for example, holding 12 while the manager plays 13 refreshes the title, subtitle and
			// cover.
			if (bookPlayParam == null
					&& BookAudioPlayManager.getInstance()
							.getCurrentPlayParam() != null) {
				bookPlayParam = BookAudioPlayManager.getInstance()
						.getCurrentPlayParam();
				isNeedSetData = true;
			} else {
				if (bookPlayParam != null
						&& BookAudioPlayManager.getInstance()
						.getCurrentPlayParam() != null && bookPlayParam.getAuto_id() != BookAudioPlayManager.getInstance()
						.getCurrentPlayParam().getAuto_id()) {
					bookPlayParam = BookAudioPlayManager.getInstance()
							.getCurrentPlayParam();
					isNeedSetData = true;
				}
			}
			if (isNeedSetData) {
				setVisibility(View.VISIBLE);
				text_book_title.setText(bookPlayParam.getTitle());
				text_chapter_title.setText(bookPlayParam.getSub_title());
				new ImageLoad().loadImage(context, image_chapter,
						bookPlayParam.getCoverUrl(), false);
			}
			// Notices for other chapters do not touch the time text; only a matching auto_id
			// updates it.
			if(bookPlayParam!=null&&auto_id ==bookPlayParam.getAuto_id()){
				text_play_time.setText(StringUtil.formatTime(time) + "/" + bookPlayParam.getAudio_time());
			}
		}
	}

	/**
	 * Returns true when the chapter's file is on disk and false when it falls back to the
	 * placeholder UI and possibly a download. When the source file exists but lrc or audio time is
	 * empty, it returns true and neither prepares playback nor starts a download.
	 */
	private boolean setMedia(BookPlayParam bookPlayParam, boolean isPlay) {
		boolean returnValue = false;
		// 判断是否已下载
		// 是
		if (!TextUtils.isEmpty(bookPlayParam.getLocalpath())) {
			File sourceFile = new File(bookPlayParam.getLocalpath());
			returnValue = sourceFile.exists();
			if (returnValue) {
				if (!TextUtils.isEmpty(bookPlayParam.getLrc()) && !TextUtils.isEmpty(bookPlayParam.getAudio_time())) {
					// The playable file is the stored path with ".en5" removed, for example
					// "a/ch1.en5" becomes "a/ch1"; both files must exist before playback is
					// prepared.
					File mp3File = new File(bookPlayParam.getLocalpath()
							.replace(".en5", ""));
					returnValue = mp3File.exists();
					if (returnValue) {
						BookAudioPlayManager.getInstance().prepareAudioBook(
								bookPlayParam, context);
						text_play_time
								.setText("00:00/" + bookPlayParam.getAudio_time());
						if (isPlay) {
							BookAudioPlayManager.getInstance().start();
						}
					}
				}
			}
		}

		// 否，
		if (!returnValue) {
			// Placeholder state: the icon_dibubofang icon and 00:00/00:00 until a file is ready.
			image_bottom_dive.setImageResource(R.mipmap.icon_dibubofang);
			text_book_title.setText(bookPlayParam.getTitle());
			text_chapter_title.setText(bookPlayParam.getSub_title());
			text_play_time.setText("00:00/00:00");
			new ImageLoad().loadImage(context, image_chapter,
					bookPlayParam.getCoverUrl(), false);
			// 有音频地址时：显示加载控件，并开启下载
			if (!TextUtils.isEmpty(bookPlayParam.getAudio_url())) {
				// A download needs both the chapter and its book from the local database; if
				// either is missing, only the placeholder is shown.
				BookChapterDao bookChapterDao = new BookChapterDao();
				BookChaptersBean chaptersBean = bookChapterDao.getChapter(
						bookPlayParam.getTushu_id(),
						bookPlayParam.getAuto_id());
				if (chaptersBean != null) {
					BookInfoDao bookInfoDao = new BookInfoDao();
					BookInfoBean infoBean = bookInfoDao
							.queryBoookByTushuId(chaptersBean.getTushu_id());
					if (infoBean != null) {
						DownloadData downloadData = new DownloadData(infoBean,
								chaptersBean);
						if (downloadData != null) {
							// The ring replaces the play button and cover until the receiver sees
							// state 3.
							if (pb_progressbar_download != null) {
								pb_progressbar_download.setVisibility(View.VISIBLE);
								image_bottom_dive.setVisibility(View.GONE);
								image_chapter.setVisibility(View.GONE);
								// Only one receiver is kept; it is unregistered on state 3, when
								// replaced, or in onDestory.
								if (downloadReceiver != null) {
									SystemUtil.getLocalBroadCastManager()
											.unregisterReceiver(downloadReceiver);
								}
								downloadReceiver = new DownloadReceiver(
										bookPlayParam);
								IntentFilter intentFilter = new IntentFilter(
										"com.dalsaza.download");
								SystemUtil.getLocalBroadCastManager()
										.registerReceiver(downloadReceiver,
												intentFilter);
								// The data is added to initThreads before startService, so it is
								// already queued when the intent is sent.
								DownloadService.initThreads.add(downloadData);
								Intent intent = new Intent(context,
										DownloadService.class);
								intent.setAction("action_init_download_list");
								context.startService(intent);
							}
						}
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Handles "com.dalsaza.download" broadcasts for one chapter, matched on both tushu_id and
	 * auto_id.
	 */
	class DownloadReceiver extends BroadcastReceiver {

		/**
		 * The chapter this receiver watches, fixed at construction.
		 */
		BookPlayParam bookPlayerParam;

		public DownloadReceiver(BookPlayParam bookPlayParam) {
			this.bookPlayerParam = bookPlayParam;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && !TextUtils.isEmpty(intent.getAction())
					&& intent.getAction().equals("com.dalsaza.download")) {
				BookChaptersBean downloadObject = (BookChaptersBean) intent
						.getSerializableExtra("data");
				if (bookPlayerParam != null
						&& downloadObject != null
						&& downloadObject.getTushu_id() == bookPlayerParam
								.getTushu_id()
						&& downloadObject.getAuto_id() == bookPlayerParam
								.getAuto_id()) {
					// State 1 shows the ring with the reported progress, state 3 restores the play
					// button and cover, and other states are ignored.
					switch (downloadObject.getState()) {
					case 1:
						if (pb_progressbar_download != null) {
							pb_progressbar_download.setVisibility(View.VISIBLE);
							image_bottom_dive.setVisibility(View.GONE);
							image_chapter.setVisibility(View.GONE);
							pb_progressbar_download.setProgress(downloadObject
									.getProgress());
						}
						break;
					case 3:
						if (pb_progressbar_download != null) {
							pb_progressbar_download.setVisibility(View.GONE);
							image_bottom_dive.setVisibility(View.VISIBLE);
							image_chapter.setVisibility(View.VISIBLE);
						}
						// Unregisters itself, but clears downloadReceiver only if no newer
						// receiver has replaced it.
						SystemUtil.getLocalBroadCastManager().unregisterReceiver(this);
						if (downloadReceiver == this) {
							downloadReceiver = null;
						}
						// Retries with playback on; if the files are still missing and an audio
						// URL exists, this registers a new receiver and queues the download again.
						setMedia(bookPlayerParam, true);
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
