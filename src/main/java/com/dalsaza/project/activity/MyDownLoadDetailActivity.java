/*
 * Shows the downloaded chapters of one book for the signed-in user, and lets the user open a
 * chapter or delete all of them. The book id and name arrive as intent extras. setViews loads the
 * book's download record and chapter records from the local DAOs and matches each finished chapter
 * to its chapter bean through bookServer. It then hands the list and a bean-to-record map to the
 * adapter. A tap picks a player or reader by the book's type, and the delete-all button opens a
 * confirmation dialog that wipes the chapter records and returns the book id to the caller.
 */
package com.dalsaza.project.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.adapter.MyDownLoadBookDetailAdapter;
import com.dalsaza.project.db.AudioBookDao;
import com.dalsaza.project.db.AudioChapterDao;
import com.dalsaza.project.entity.AudioBookDownload;
import com.dalsaza.project.entity.AudioChapterDownload;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.util.FileUtil;
import com.dalsaza.project.util.StringUtil;
import com.dalsaza.project.util.audioplay.BookPlayParam;
import com.dalsaza.project.view.SlideListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的下载--详情
 */
public class MyDownLoadDetailActivity extends BaseActivity implements View.OnClickListener {

	private SlideListView downLoadDetailListView;
	private List<BookChaptersBean> downLoadDetails;
	private MyDownLoadBookDetailAdapter myDownLoadBookDetailAdapter;
	/**
	 * Download record for this book and user; it stays null when the id extra is missing or no
	 * record exists, which the delete handler checks before using it.
	 */
	private AudioBookDownload audioBookDownload;
	private TextView tushu_title;
	private int tushu_id;
	private String tushu_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_download_detail);
		setViews();
	}

	private void setViews() {
		// A missing extra yields -1, which makes setViews stop right after wiring the header
		// buttons, so the list never receives an adapter.
		tushu_id = getIntent().getIntExtra("tushu_id", -1);
		tushu_name = getIntent().getStringExtra("tushu_name");
		downLoadDetailListView = (SlideListView) findViewById(R.id.downLaodDetailListView);
		tushu_title = (TextView) findViewById(R.id.download_title_center);
		tushu_title.setText(tushu_name);
		downLoadDetailListView.initSlideMode(SlideListView.MOD_RIGHT);
		findViewById(R.id.download_back).setOnClickListener(this);
		findViewById(R.id.w_deleteall).setOnClickListener(this);

		if (tushu_id == -1) {
			return;
		}

		// The lookup uses the current user's phone together with the book id.
		audioBookDownload = AudioBookDao.getInstence().getAudioBook(tushu_id, MyApplication.getPhone());

		if (null == audioBookDownload) {
			return;
		}

		// Lets the adapter find the download record behind each displayed chapter bean; a chapter
		// whose bean lookup returns null is skipped and enters neither collection.
		HashMap<BookChaptersBean, AudioChapterDownload> mapCache = new HashMap<>();
		// The book info decides which viewer a tap opens; when it is null, the click handler
		// returns without doing anything.
		final BookInfoBean info = bookServer.queryBookInfoBeanByTushuid(audioBookDownload.getTushu_id());
		downLoadDetails = new ArrayList<>();
		List<AudioChapterDownload> list = AudioChapterDao.getInstence().getAudioChapterList(tushu_id, MyApplication.getPhone());
		BookChaptersBean key;
		if (list != null && list.size() > 0) {
			for (AudioChapterDownload audioChapterDownload : list) {
				// 只显示已下载完成的章节
				if (audioChapterDownload.getDownload_state() == 3) {
					key = bookServer.queryChaptersByTushuIdAndAutoId(tushu_id, audioChapterDownload.getChapter_id());
					if (null != key) {
						mapCache.put(key, audioChapterDownload);
						downLoadDetails.add(key);
					}
				}
			}
		}

		myDownLoadBookDetailAdapter = new MyDownLoadBookDetailAdapter(
				MyDownLoadDetailActivity.this, downLoadDetails, downLoadDetailListView, info, mapCache);
		myDownLoadBookDetailAdapter.setAudioBookDownload(audioBookDownload);
		downLoadDetailListView.setAdapter(myDownLoadBookDetailAdapter);
		downLoadDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookChaptersBean chapter = (BookChaptersBean) parent.getAdapter().getItem(position);

				Intent intent;
				if (null == info) return;
				// 1: 音频, 2: PDF, 3: TXT
				switch (info.getTushu_type()) {
					case 1:
						if (chapter != null && !TextUtils.isEmpty(chapter.getAudio_path_android())) {
							intent = new Intent(baseContext, BookPlayerActivity.class);
							BookPlayParam bookPlayParam = new BookPlayParam();
							bookPlayParam.setLrc(chapter.getAudio_lrc());
							bookPlayParam.setTitle(info.getTitle());
							bookPlayParam.setSub_title(chapter.getTitle());
							bookPlayParam.setCoverUrl(info.getTushu_cover());
							bookPlayParam.setTushu_id(chapter.getTushu_id());
							bookPlayParam.setAuto_id(chapter.getAuto_id());
							bookPlayParam.setAudio_time(chapter.getAudio_time_slot_fmt());
							bookPlayParam.setLocalpath(chapter.getLocalPath());
							bookPlayParam.setAudio_url(chapter.getAudio_path_android());
							intent.putExtra("BookPlayParam", bookPlayParam);
							startActivity(intent);
						}
						break;
					case 2:
						if (chapter != null && !TextUtils.isEmpty(chapter.getPdf_url())) {
							// The reader is given a path under the local PDF folder, built from
							// the file name extracted from the chapter's PDF URL, rather than the
							// URL itself.
							String name = StringUtil.extractFilename(chapter.getPdf_url());
							intent = new Intent(baseContext, PDFReaderActivity.class);
							intent.putExtra("pdfFilePathKey", FileUtil.LOCAL_PDF_PATH + File.separator + name);
							intent.putExtra("title_txt_key", chapter.getTitle());
							startActivity(intent);
						}
						break;
					case 3:
						if (chapter != null && !TextUtils.isEmpty(chapter.getTxtUrl())) {
							// Works like the PDF case, with the local TXT folder and the TXT
							// reader's own extra key.
							String name = StringUtil.extractFilename(chapter.getTxtUrl());
							intent = new Intent(baseContext, TXTFileReaderActivity.class);
							intent.putExtra("txtFilePathKey", FileUtil.LOCAL_TXT_PATH + File.separator + name);
							intent.putExtra("title_txt_key", chapter.getTitle());
							startActivity(intent);
						}
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.download_back:
				onBackPressed();
				break;
			case R.id.w_deleteall:
				showDeleteDialog();
				break;
			default:
				break;
		}
	}
	/* (non-Javadoc)
	 * @see com.dalsaza.project.activity.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The page name given to onPageStart must match the one passed to onPageEnd in onPause so
		// the analytics SDK can pair the two calls.
		MobclickAgent.onPageStart("MyDownLoadDetailActivity");
		MobclickAgent.onResume(this);
	}

	/* (non-Javadoc)
	 * @see com.dalsaza.project.activity.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyDownLoadDetailActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds a dialog with no title bar; cancel only dismisses it, while confirm deletes the
	 * chapters and leaves the screen.
	 */
	private void showDeleteDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete_confire, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		TextView w_delete_ok = (TextView) view.findViewById(R.id.w_delete_ok);
		TextView w_delete_cancel = (TextView) view.findViewById(R.id.w_delete_cancel);
		w_delete_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		w_delete_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除全部章节数据
				if (audioBookDownload != null) {
					// Skipped when no download record was loaded, as happens after either early
					// return in setViews.
					AudioChapterDao.getInstence().deleteChaptersByAudioBook(audioBookDownload);
				}
				if (myDownLoadBookDetailAdapter != null) {
					// Clearing the adapter and notifying it empties the visible list before the
					// screen closes.
					myDownLoadBookDetailAdapter.clearData();
					myDownLoadBookDetailAdapter.notifyDataSetChanged();
				}

				dialog.dismiss();
				Intent intent = new Intent();
		        // RESULT_OK carrying the book id tells a caller that started this screen for a
		        // result which book's chapters were removed.
		        intent.putExtra("tushu_id", tushu_id);  
		        setResult(RESULT_OK, intent);  
				onBackPressed();
			}
		});
		dialog.show();
	}
}
