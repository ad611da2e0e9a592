/*
 * Lists the chapters whose download has not finished and lets the user pause, resume or delete
 * them. The list joins the tasks that DownloadService holds in memory with partial downloads
 * stored through AudioChapterDao, which are added in state 4. Commands reach DownloadService as
 * intents through startService. Some payloads travel in its static fields delete_param and
 * initThreads, because the intent carries only the action. A local broadcast receiver registered
 * in onCreate applies state and progress updates, drops items that reach state 3, and mirrors
 * deletions. The pause-all button is recomputed from the count of state-4 items.
 */
package com.dalsaza.project.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.adapter.CacheDownLoadingAdapter;
import com.dalsaza.project.db.AudioBookDao;
import com.dalsaza.project.db.AudioChapterDao;
import com.dalsaza.project.db.BookInfoDao;
import com.dalsaza.project.entity.AudioBookDownload;
import com.dalsaza.project.entity.AudioChapterDownload;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.entity.DownloadData;
import com.dalsaza.project.service.DownloadService;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.view.PlayBottomView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载列表里未下载完毕的界面
 */
public class CacheDownLoadingActivity extends BaseActivity
{
	/**
	 * 下载的任务列表
	 */
	private ArrayList<BookChaptersBean> data;
	private CacheDownLoadingAdapter adapter;
	private Context context;
	private ListView list_downloading;
	private PlayBottomView play_bottom;
	private LinearLayout linear_zanting;
	private ImageView image_zanting;
	private TextView text_zanting;
	private TextView text_cancel;
	private ImageView book_act_header_left;
	private LinearLayout linear_bottom;
	private TextView text_choose_all;
	private TextView text_delete;
	private ImageView image_delete;
	/**
	 * Cover URL per chapter, keyed by the chapter's auto_id but looked up by its tushu_id. It is
	 * filled and handed to the adapter only in onCreate, so items that appear later get no cover
	 * entry.
	 */
	private HashMap<Integer, String> coverData;
	/**
	 * Registered with the local broadcast manager at the end of onCreate and unregistered through
	 * SystemUtil in onDestroy.
	 */
	private DownloadReceiver downloadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cachedownloading);
		context = this;
		play_bottom = (PlayBottomView) findViewById(R.id.play_bottom);
		text_cancel = (TextView) findViewById(R.id.text_cancel);
		list_downloading = (ListView) findViewById(R.id.list_downloading);
		linear_zanting = (LinearLayout) findViewById(R.id.linear_zanting);
		image_zanting = (ImageView) findViewById(R.id.image_zanting);
		text_zanting = (TextView) findViewById(R.id.text_zanting);
		book_act_header_left = (ImageView) findViewById(R.id.book_act_header_left);
		linear_bottom = (LinearLayout) findViewById(R.id.linear_bottom);
		text_choose_all = (TextView) findViewById(R.id.text_choose_all);
		text_delete = (TextView) findViewById(R.id.text_delete);
		image_delete = (ImageView) findViewById(R.id.image_delete);
		book_act_header_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		coverData = new HashMap<Integer, String>();
		// Fills data and sets the pause-all button; it must run before addCoverForMap and the
		// adapter, which both read data.
		initDownloadData();
		addCoverForMap(data);
		adapter = new CacheDownLoadingAdapter(context, data);
		adapter.setBookCovers(coverData);
		list_downloading.setAdapter(adapter);
		list_downloading.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Taps start or pause a download only outside delete mode; in delete mode this
				// listener does nothing.
				if (!adapter.isDeleteModel())
				{
					// A state-4 item is switched to 2 inside initDataState, so the count below
					// already sees it; a pause request leaves the state unchanged until a
					// broadcast arrives.
					initDataState(adapter.getItem(position));
					int count_pause = 0;
					for (BookChaptersBean temp : data)
					{
						if (temp.getState() == 4)
							count_pause++;
					}
					// The tag doubles as the pause-all mode flag: the data list means the next
					// click starts all, and null means it pauses all. Example: with 3 items all in
					// state 4, count_pause is 3, so the button offers 开始下载; an empty list also
					// takes this branch, since 0 equals 0.
					if (count_pause == data.size())
					{
						image_zanting.setImageResource(R.mipmap.icon_quanbuzantingxiazai);
						text_zanting.setText("开始下载");
						linear_zanting.setTag(data);
					}
					else
					{
						image_zanting.setImageResource(R.mipmap.icon_quanbukaishixiazai);
						text_zanting.setText("全部暂停");
						linear_zanting.setTag(null);
					}
				}
			}
		});

		image_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Delete mode swaps the trash icon for the cancel text and shows the bottom bar;
				// text_cancel reverses exactly these steps.
				adapter.setDeleteModel(true);
				linear_bottom.setVisibility(View.VISIBLE);
				v.setVisibility(View.GONE);
				text_cancel.setVisibility(View.VISIBLE);
			}
		});
		text_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				adapter.setDeleteModel(false);
				linear_bottom.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
				image_delete.setVisibility(View.VISIBLE);
			}
		});

		text_choose_all.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The selected flag lives on the beans in data, which is what the delete handler
				// reads back.
				for (BookChaptersBean bean : data)
				{
					bean.setSelected(true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		text_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ArrayList<BookChaptersBean> deleteList = new ArrayList<BookChaptersBean>();
				for (BookChaptersBean temp : data)
				{
					if (temp.isSelected())
						deleteList.add(temp);
				}
				// Example: with 3 items all selected, both sizes are 3 and the service is told to
				// drop every thread. Otherwise the selected beans go through the static
				// delete_param map. With nothing selected on a non-empty list, an empty deleteList
				// is sent.
				if (data.size() == deleteList.size())
				{
					Intent intent = new Intent(baseContext, DownloadService.class);
					intent.setAction("action_delete_all_thread");
					startService(intent);
				}
				else
				{
					/**
					 * 刷新下载界面的数据
					 */
					Intent intent = new Intent(baseContext, DownloadService.class);
					intent.setAction("action_delete_threads");
					DownloadService.delete_param.put("action_delete_threads", deleteList);
					startService(intent);
				}
				// data itself is not changed here; items leave the list only when the receiver
				// gets the matching delete action.
				adapter.setDeleteModel(false);
				linear_bottom.setVisibility(View.GONE);
				text_cancel.setVisibility(View.GONE);
				image_delete.setVisibility(View.VISIBLE);
			}
		});
		linear_zanting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A null tag means downloads are running, so this click pauses all of them and
				// stores data as the tag so that the next click resumes.
				if (view.getTag() == null)
				{
					Intent intent = new Intent(context, DownloadService.class);
					intent.setAction("action_pause_all_thread");
					startService(intent);
					// The button is switched at once, but item states are not changed here, so the
					// redraw shows the current values until broadcasts update them.
					image_zanting.setImageResource(R.mipmap.icon_quanbuzantingxiazai);
					text_zanting.setText("开始下载");
					adapter.notifyDataSetChanged();
					view.setTag(data);
				}
				else
				{
					// Resume builds a DownloadData for each item whose book row BookInfoDao still
					// finds and queues it in the static initThreads. A single
					// action_init_download_list intent then lets the service start them all. Items
					// without a book row keep their old state.
					BookInfoDao bookInfoDao = new BookInfoDao();
					for (BookChaptersBean bookChaptersBean : data)
					{
						BookInfoBean bookInfoBean = bookInfoDao.queryBoookByTushuId(bookChaptersBean.getTushu_id());
						if (bookInfoBean != null)
						{
							bookChaptersBean.setState(0);
							DownloadData download = new DownloadData(bookInfoBean, bookChaptersBean);
							DownloadService.initThreads.add(download);
						}
					}
					Intent intent = new Intent(context, DownloadService.class);
					intent.setAction("action_init_download_list");
					startService(intent);
					image_zanting.setImageResource(R.mipmap.icon_quanbukaishixiazai);
					text_zanting.setText("全部暂停");
					view.setTag(null);
				}
			}
		});
		downloadReceiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalsaza.download");
		intentFilter.addAction("action_delete_threads");
		intentFilter.addAction("action_delete_all_thread");
		// Registered last, after data and adapter exist, because onReceive reads data.
		SystemUtil.getLocalBroadCastManager().registerReceiver(downloadReceiver, intentFilter);
	}

	/**
	 * 初始化数据，把缓存中的任务列表加入到显示的界面中
	 */
	private void initDownloadData()
	{
		// A fresh list is built on each call: tasks held by the service come first, then the
		// stored partial chapters.
		data = new ArrayList<BookChaptersBean>();
		// 添加缓存中的
		data.addAll(DownloadService.getDownloadTask());
		List<BookChaptersBean> dataAddTemp = new ArrayList<BookChaptersBean>();
		List<AudioChapterDownload> dataTemp = AudioChapterDao.getInstence().getDowloadList(MyApplication.getPhone());
		List<DownloadData> downloadDataList = new ArrayList<DownloadData>();
		if (dataTemp != null && dataTemp.size() > 0)
		{
			// When the service already has tasks, a stored chapter is skipped if one of them
			// matches it on tushu_id, auto_id and parent_id, so a running chapter is not listed
			// twice. Chapters that bookServer cannot find are dropped.
			if (data.size() > 0)
			{
				for (AudioChapterDownload chapter_temp : dataTemp)
				{
					boolean isExsit = false;
					BookChaptersBean bookChaptersBean = bookServer.queryChaptersByTushuIdAndAutoId(
							chapter_temp.getTushu_id(), chapter_temp.getChapter_id());
					BookInfoBean bookInfoBean = bookServer.queryBookInfoBeanByTushuid(chapter_temp.getTushu_id());
					for (BookChaptersBean bean : data)
					{
						if (bookChaptersBean != null && bookChaptersBean.getTushu_id() == bean.getTushu_id() && bean.getAuto_id() == bookChaptersBean.getAuto_id() && bean.getParent_id() == bookChaptersBean.getParent_id())
						{
							isExsit = true;
							break;
						}
					}
					if (!isExsit && bookChaptersBean != null)
					{
						// Stored chapters enter in state 4, carrying the progress saved in their
						// download record.
						bookChaptersBean.setState(4);
						bookChaptersBean.setProgress(chapter_temp.getDownload_progress());
						DownloadData downloadData = new DownloadData();
						downloadData.setDownLoadNow(false);
						downloadData.setDownLoadObject(bookChaptersBean);
						downloadData.setInfo(bookInfoBean);
						downloadDataList.add(downloadData);
						dataAddTemp.add(bookChaptersBean);
					}
				}
			}
			else
			{
				// With no service tasks there is nothing to match against, so each stored chapter
				// that bookServer finds is added.
				for (AudioChapterDownload chapter_temp : dataTemp)
				{
					BookInfoBean bookInfoBean = bookServer.queryBookInfoBeanByTushuid(chapter_temp.getTushu_id());
					BookChaptersBean bookChaptersBean = bookServer.queryChaptersByTushuIdAndAutoId(
							chapter_temp.getTushu_id(), chapter_temp.getChapter_id());
					if (bookChaptersBean != null)
					{
						bookChaptersBean.setState(4);
						bookChaptersBean.setProgress(chapter_temp.getDownload_progress());
						DownloadData downloadData = new DownloadData();
						downloadData.setDownLoadNow(false);
						downloadData.setDownLoadObject(bookChaptersBean);
						downloadData.setInfo(bookInfoBean);
						downloadDataList.add(downloadData);
						dataAddTemp.add(bookChaptersBean);
					}
				}
			}
		}
		if (dataAddTemp.size() > 0)
			data.addAll(dataAddTemp);
		// Same rule as setPauseView: every item in state 4 gives 开始下载 and a data tag. Any mix,
		// including an empty list, gives 全部暂停 and a null tag.
		int count_pause = 0;
		for (BookChaptersBean temp : data)
		{
			if (temp.getState() == 4)
				count_pause++;
		}
		if (count_pause > 0)
		{
			if (count_pause == data.size())
			{
				image_zanting.setImageResource(R.mipmap.icon_quanbuzantingxiazai);
				text_zanting.setText("开始下载");
				linear_zanting.setTag(data);
			}
			else
			{
				image_zanting.setImageResource(R.mipmap.icon_quanbukaishixiazai);
				text_zanting.setText("全部暂停");
				linear_zanting.setTag(null);
			}
		}
		else
		{
			image_zanting.setImageResource(R.mipmap.icon_quanbukaishixiazai);
			text_zanting.setText("全部暂停");
			linear_zanting.setTag(null);
		}
	}

	/**
	 * 开启或者暂停下载任务
	 * 
	 * @param bookChaptersBean
	 */
	private void initDataState(BookChaptersBean bookChaptersBean)
	{
		// Items in state 1 or 2 get a pause request and keep their state until a broadcast changes
		// it. A state-4 item is set to 2 here and sent with action_refresh_thread. Any other state
		// is ignored.
		if (bookChaptersBean != null)
		{
			if (bookChaptersBean.getState() == 1
					|| bookChaptersBean.getState() == 2)
			{
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra("BookChaptersBean", bookChaptersBean);
				intent.setAction("action_pause_thread");
				startService(intent);
			}
			else if (bookChaptersBean.getState() == 4)
			{
				bookChaptersBean.setState(2);
				Log.e("test", "initDataState bookChaptersBean code is " + bookChaptersBean.hashCode());
				Log.e("test", "initDataState bookChaptersBean state is " + bookChaptersBean.getState());
				Log.e("test", "initDataState action in 379 tushu_id is " + bookChaptersBean.getTushu_id()
						+ " parent_id " + bookChaptersBean.getParent_id() + " auto_id is "
						+ bookChaptersBean.getAuto_id());
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra("BookChaptersBean", bookChaptersBean);
				intent.setAction("action_refresh_thread");
				startService(intent);
			}
		}
	}

	/**
	 * Called by the receiver after an item finishes or pauses. Example: with 2 of 3 items in state
	 * 4, count_pause is 2, so the button shows 全部暂停 with a null tag.
	 */
	private void setPauseView()
	{
		int count_pause = 0;
		for (BookChaptersBean temp : data)
		{
			if (temp.getState() == 4)
				count_pause++;
		}
		if (count_pause > 0)
		{
			if (count_pause == data.size())
			{
				image_zanting.setImageResource(R.mipmap.icon_quanbuzantingxiazai);
				text_zanting.setText("开始下载");
				linear_zanting.setTag(data);
			}
			else
			{
				image_zanting.setImageResource(R.mipmap.icon_quanbukaishixiazai);
				text_zanting.setText("全部暂停");
				linear_zanting.setTag(null);
			}
		}
		else
		{
			image_zanting.setImageResource(R.mipmap.icon_quanbukaishixiazai);
			text_zanting.setText("全部暂停");
			linear_zanting.setTag(null);
		}
	}

	/**
	 * Matches progress broadcasts to rows on auto_id and tushu_id only, without the parent_id
	 * check used in initDownloadData, and updates the first matching bean in place.
	 */
	class DownloadReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && intent.getAction().equals("com.dalsaza.download"))
			{
				BookChaptersBean downloadObject = (BookChaptersBean) intent
						.getSerializableExtra("data");
				BookChaptersBean matched = null;
				if (downloadObject != null)
				{
					for (BookChaptersBean temp : data)
					{
						if (temp.getAuto_id() == downloadObject.getAuto_id() && downloadObject.getTushu_id() == temp.getTushu_id())
						{
							temp.setState(downloadObject.getState());
							temp.setProgress(downloadObject.getProgress());
							matched = temp;
							break;
						}
					}
				}
				if (downloadObject != null && adapter != null && matched != null)
				{
					// State 3 removes the item and hides the pause-all bar once the list is empty.
					// State 4 recomputes the pause-all button. Any other state only redraws the
					// rows.
					switch (matched.getState())
					{
					case 3:
					{
						data.remove(matched);
						adapter.notifyDataSetChanged();
						setPauseView();
						if (data.size() == 0)
						{
							linear_zanting.setVisibility(View.GONE);
						}
						break;
					}
					case 4:
					{
						setPauseView();
						adapter.notifyDataSetChanged();
						break;
					}
					default:
					{
						adapter.notifyDataSetChanged();
						break;
					}
					}
				}
			}
			else if ("action_delete_all_thread".equals(intent.getAction()))
			{
				// A delete-all broadcast empties the list whatever was selected.
				data.clear();
				adapter.notifyDataSetChanged();
			}
			else if ("action_delete_threads".equals(intent.getAction()))
			{
				// The list is read from the same static map the delete button filled; removeAll
				// matches its entries against data by equals.
				List<BookChaptersBean> list_temp = DownloadService.delete_param.get("action_delete_threads");
				if (list_temp != null && list_temp.size() > 0)
				{
					data.removeAll(list_temp);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		if (downloadReceiver != null)
			SystemUtil.unRegisterReciver(downloadReceiver);
		super.onDestroy();
	}

	/**
	 * 为后面的章节加入章节封面
	 * 
	 * @param data
	 */
	private void addCoverForMap(ArrayList<BookChaptersBean> data)
	{
		// Looks up the audiobook record by tushu_id and the user's phone. A chapter with no record
		// or an empty cover URL gets no entry, and an auto_id that is already present is not
		// looked up again.
		for (BookChaptersBean bookChaptersBean : data)
		{
			if (!coverData.containsKey(bookChaptersBean.getAuto_id()))
			{
				AudioBookDownload audioBookDownload = AudioBookDao.getInstence().getAudioBook(
						bookChaptersBean.getTushu_id(), MyApplication.getPhone());
				if (audioBookDownload != null && !TextUtils.isEmpty(audioBookDownload.getBook_cover_url()))
					coverData.put(bookChaptersBean.getAuto_id(), audioBookDownload.getBook_cover_url());
			}
		}
	}

	public void finish()
	{
		// Overrides finish so that the bottom player view is released whenever the activity closes
		// through finish.
		if (play_bottom != null)
			play_bottom.onDestory();
		super.finish();
	}

}
