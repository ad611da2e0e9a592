/*
 * Feeds a grid with one author's books, each cell showing a cover and a title. The author id is
 * stored with the list so that RecommendAuthorAdapter can tell whether a recycled grid already
 * shows the right author, and calls setNewData only when it does not.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.RecommendAuthorBookBean;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.img.ImageLoad;

import java.util.List;

public class RecommendAuthorBookAdapter extends BaseAdapter{
	private Context mContext;
	private List<RecommendAuthorBookBean> dataSource;
	private LayoutInflater layoutInflater;
	/**
	 * Identifies whose books dataSource holds; it changes only together with the list, in
	 * setNewData.
	 */
	private int author_id;
	private int image_width;
	private int image_height;
	
	public RecommendAuthorBookAdapter(List<RecommendAuthorBookBean> book_list,Context context,int author_id){
		this.dataSource = book_list;
		this.author_id = author_id;
		this.layoutInflater = LayoutInflater.from(context);
		// The cover size, 66 by 88 dp in device pixels, is computed once here and reused for every
		// cell.
		image_width = UIUtils.dip2px(66, context);
		image_height = UIUtils.dip2px(88,context);
		this.mContext = context;
	}

	public int getAuthor_id() {
		return author_id;
	}
	
	@Override
	public int getCount() {
		return dataSource!=null?dataSource.size():0;
	}

	@Override
	public RecommendAuthorBookBean getItem(int i) {
		return dataSource!=null?dataSource.get(i):null;
	}
	
	/**
	 * Replaces the list and the author id together and notifies the grid so it redraws with the
	 * new books; a null list shows an empty grid.
	 */
	public void setNewData(List<RecommendAuthorBookBean> book_list,int author_id){
		this.dataSource = book_list;
		this.author_id = author_id;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if(view == null){
			view = layoutInflater.inflate(R.layout.item_author_recommend_book, null);
			viewHolder = new ViewHolder();
			viewHolder.image_book_cover = (ImageView) view.findViewById(R.id.image_book_cover);
			viewHolder.text_book_name = (TextView) view.findViewById(R.id.text_book_name);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		// Bound after the holder branch so both fresh and recycled cells get the current book's
		// cover and title.
		RecommendAuthorBookBean recommendAuthorBookBean = dataSource.get(i);
		ImageLoad imageLoad = new ImageLoad();
		imageLoad.setImageSize(image_width, image_height);
		imageLoad.loadImage(mContext, viewHolder.image_book_cover, recommendAuthorBookBean.getTushu_cover());
		viewHolder.text_book_name.setText(recommendAuthorBookBean.getTitle());
		return view;
	}
	
	class ViewHolder{
		ImageView image_book_cover;
		TextView text_book_name;
	}
}
