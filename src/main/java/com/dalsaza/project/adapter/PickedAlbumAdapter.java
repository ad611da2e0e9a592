/*
 * Binds picked album items to rows that show a cover image, a title and a subscriber count,
 * reusing row views through a holder kept in each view's tag. getView inflates the row layout only
 * when it gets no recycled view, then rebinds every field for the current position, so a recycled
 * row does not keep the previous item's content.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.PickedAlbumItem;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.img.ImageLoad;

import java.util.ArrayList;

public class PickedAlbumAdapter extends BaseAdapter{
	
	private ArrayList<PickedAlbumItem> dataSource;
	private Context context;
	/**
	 * Created only when a non-null context is passed; getView inflates rows through it.
	 */
	private LayoutInflater inflater;
	
	public PickedAlbumAdapter(ArrayList<PickedAlbumItem> dataSource,Context context){
		this.dataSource = dataSource;
		this.context = context;
		if(context != null){
			this.inflater = LayoutInflater.from(context);
		}
	}

	@Override
	public int getCount() {
		return dataSource==null?0:dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a position past the last index, e.g. position 3 on a
		// three-item list.
		return dataSource!=null&&position<=dataSource.size()-1?dataSource.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final PickedAlbumItem pickedAlbumItem = dataSource.get(position);
		if(convertView == null){
			convertView =  inflater.inflate(R.layout.picked_album_item, null);
			holder = new ViewHolder();
			holder.image_book_cover = (ImageView) convertView.findViewById(R.id.image_book_cover);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt_receiveCount = (TextView) convertView.findViewById(R.id.txt_receiveCount);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(holder != null&&pickedAlbumItem != null){
			// Both texts are cleared first, so an item with an empty name or count shows blank
			// rather than the previous item's text.
			holder.txt_title.setText("");
			holder.txt_receiveCount.setText("");
			
			if(!TextUtils.isEmpty(pickedAlbumItem.picUrl)){
				ImageLoad imageLoad = new ImageLoad();
				// The cover is requested at 60 dp square, converted to device pixels.
				imageLoad.setImageSize(SystemUtil.dip2px(context, 60), SystemUtil.dip2px(context, 60));
				imageLoad.loadImage(context, holder.image_book_cover, pickedAlbumItem.picUrl);
			}else{
				// Clears the recycled image so an item without a URL does not show another item's
				// cover.
				holder.image_book_cover.setImageDrawable(null);
			}
			if(!TextUtils.isEmpty(pickedAlbumItem.name)){
				holder.txt_title.setText(pickedAlbumItem.name);
			}
			if(!TextUtils.isEmpty(pickedAlbumItem.clickNum)){
				holder.txt_receiveCount.setText(pickedAlbumItem.clickNum+"人已订阅");
			}
		}
		return convertView;
	}

	class ViewHolder{
		ImageView image_book_cover;
		TextView txt_title;
		TextView txt_receiveCount;
	}
	
}
