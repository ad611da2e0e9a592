/*
 * Shows the chapters of one downloaded book as list rows and lets the user delete each chapter's
 * download. getView fills a recycled row from the chapter and the book info. Its delete listener
 * changes the shared chapter list and the chapter-to-record map, and updates the chapter and book
 * stores through their DAOs. Once no chapter is left, it reports back to the hosting Activity. The
 * Activity must call setAudioBookDownload before any row can remove the last chapter, and the
 * context must be an Activity because the result is set on it.
 */
package com.dalsaza.project.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.db.AudioBookDao;
import com.dalsaza.project.db.AudioChapterDao;
import com.dalsaza.project.entity.AudioBookDownload;
import com.dalsaza.project.entity.AudioChapterDownload;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.view.SlideListView;

import java.util.HashMap;
import java.util.List;

public class MyDownLoadBookDetailAdapter extends BaseAdapter {

	private Context context;
	private List<BookChaptersBean> list;
	/**
	 * Maps each listed chapter to its stored download record. It comes from the caller, so
	 * removals here also change the caller's map, and its emptiness decides when the whole book
	 * record is deleted.
	 */
	private HashMap<BookChaptersBean,AudioChapterDownload> dataCache;
	private SlideListView listView;
	private BookInfoBean info;
	
	public MyDownLoadBookDetailAdapter(Context context,
			List<BookChaptersBean> list,SlideListView listView,BookInfoBean info,HashMap<BookChaptersBean,AudioChapterDownload> dataCache ) {
		super();
		this.context = context;
		this.list = list;
		this.listView = listView;
		this.info = info;
		this.dataCache = dataCache;
	}
	
	/**
	 * Empties and drops both collections; afterwards getCount reports 0, so the list shows no
	 * rows.
	 */
	public void clearData(){
		dataCache.clear();
		dataCache = null;
		list.clear();
		list = null;
	}
	
	private AudioBookDownload audioBookDownload;
	public AudioBookDownload getAudioBookDownload() {
		return audioBookDownload;
	}

	public void setAudioBookDownload(AudioBookDownload audioBookDownload) {
		this.audioBookDownload = audioBookDownload;
	}


	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public BookChaptersBean getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder mViewHolder ;
		final BookChaptersBean chapter = list.get(position);
		if(view==null){
			mViewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_download_detail, null);
			mViewHolder.linear_bottom = (LinearLayout) view.findViewById(R.id.linear_bottom);
			mViewHolder.txt_action_name = (TextView) view.findViewById(R.id.txt_action_name);
			mViewHolder.chapter_title = (TextView) view.findViewById(R.id.chapter_title);
			mViewHolder.w_audio_time_slot = (TextView) view.findViewById(R.id.w_audio_time_slot);
			mViewHolder.w_audio_size = (TextView) view.findViewById(R.id.w_audio_size);
			mViewHolder.w_play_audio = (RelativeLayout) view.findViewById(R.id.w_play_audio);
			mViewHolder.w_delete = (RelativeLayout) view.findViewById(R.id.w_delete);
			view.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) view.getTag();
		}
		
		mViewHolder.chapter_title.setText(chapter.getTitle());
		// Types 2 and 3 get the read layout: time, size and bottom bar are hidden and the button
		// takes the read label. Any other type, or a null info, falls through to the play layout;
		// for example, type 3 hides the three views while type 1 shows them.
		boolean isAction = false;
		if(info!=null){
			int tushu_type = info.getTushu_type();
			if(tushu_type==2||tushu_type==3){
				mViewHolder.w_audio_time_slot.setVisibility(View.GONE);
				mViewHolder.w_audio_size.setVisibility(View.GONE);
				mViewHolder.linear_bottom.setVisibility(View.GONE);
				mViewHolder.txt_action_name.setText("阅读");
				isAction = true;
			}
		}
		// Visibility is set back to VISIBLE here because a recycled row may last have been bound
		// to a read-type book and would otherwise keep its hidden views.
		if(!isAction){
			mViewHolder.w_audio_time_slot.setText(" "+chapter.getAudio_time_slot_fmt());
			mViewHolder.w_audio_size.setText(" "+chapter.getAudio_size_fmt());
			mViewHolder.txt_action_name.setText("播放");
			mViewHolder.w_audio_time_slot.setVisibility(View.VISIBLE);
			mViewHolder.w_audio_size.setVisibility(View.VISIBLE);
			mViewHolder.linear_bottom.setVisibility(View.VISIBLE);
		}
		
		mViewHolder.w_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position was captured when the row was bound, and notifyDataSetChanged at the
				// end redraws the visible rows so later clicks use current positions. The
				// chapter's record is looked up in dataCache before its key is removed, since the
				// DAO needs it.
				list.remove(position);
				AudioChapterDao.getInstence().deleteChapter(dataCache.get(chapter));
				dataCache.remove(chapter);
				listView.scrollBack();
				// When the last cached chapter goes, the book record is deleted too and the
				// Activity result carries the book's tushu_id with RESULT_OK. audioBookDownload is
				// dereferenced here, so it must be set by then.
				if(dataCache.keySet().size()==0){
					AudioBookDao.getInstence().deleteAudioBook(audioBookDownload);
					Intent intent = new Intent();
					intent.putExtra("tushu_id", audioBookDownload.getTushu_id());
					((Activity)context).setResult(Activity.RESULT_OK, intent);
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}

	class ViewHolder{
		TextView chapter_title;//章节标题
		TextView w_audio_time_slot;//音频时长
		TextView w_audio_size;//音频大小
		RelativeLayout w_play_audio;//播放音频 或阅读按钮
		RelativeLayout w_delete;//删除按钮
		LinearLayout linear_bottom;
		TextView txt_action_name;//按钮名称
	}
	
}
