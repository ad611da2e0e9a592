/*
 * Shows books as a cover, a title and a chapter title, rebinding all three on every getView call
 * and recycling rows through a holder in the view tag. setNewData swaps the whole list and tells
 * the list view to redraw; getCount treats a null list as empty.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.SubAuthorChater;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.img.ImageLoad;

import java.util.List;

public class SubcribeAuthorBookChapterAdapter extends BaseAdapter{
	
	private List<SubAuthorChater> dataSource;
	private LayoutInflater layoutInflater;
	/**
	 * Cover dimensions, 66 by 88 dp in device pixels, are computed once in the constructor and
	 * used for every row.
	 */
	private int headWidth,headHeight;
	private Context context;
	
	public SubcribeAuthorBookChapterAdapter(Context context,List<SubAuthorChater> dataSource){
		this.dataSource = dataSource;
		this.layoutInflater = LayoutInflater.from(context);
		this.headWidth = UIUtils.dip2px(66, context);
		this.headHeight = UIUtils.dip2px(88, context);
		this.context = context;
	}
	
	/**
	 * Replaces the list rather than merging into it, so callers pass the full new set;
	 * notifyDataSetChanged makes the attached view ask again for the count and the rows.
	 */
	public void setNewData(List<SubAuthorChater> dataSource){
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataSource!=null?dataSource.size():0;
	}

	@Override
	public SubAuthorChater getItem(int i) {
		return dataSource!=null?dataSource.get(i):null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// Read directly, so getView relies on a non-null list; with a null list getCount returns
		// zero, so no rows are requested.
		SubAuthorChater subAuthorChater = dataSource.get(i);
		if(view == null){
			view = layoutInflater.inflate(R.layout.item_subauthor_chapter, null);
			viewHolder = new ViewHolder();
			viewHolder.image_book_cover = (ImageView) view.findViewById(R.id.image_book_cover);
			viewHolder.text_book_name = (TextView) view.findViewById(R.id.text_book_name);
			viewHolder.text_book_introl = (TextView) view.findViewById(R.id.text_book_introl);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		ImageLoad imageLoad = new ImageLoad();
		imageLoad.setImageSize(headWidth, headHeight);
		imageLoad.loadImage(context, viewHolder.image_book_cover, subAuthorChater.getTushu_cover());
		Log.e("test", "--------------title is "+subAuthorChater.getTitle());
		viewHolder.text_book_name.setText(subAuthorChater.getTitle());
		Log.e("test", "chapter_title is "+subAuthorChater.getChapter_title());
		viewHolder.text_book_introl.setText(subAuthorChater.getChapter_title());
		return view;
	}
	
	class ViewHolder{
		ImageView image_book_cover;
		TextView text_book_name;
		TextView text_book_introl;
	}
}
