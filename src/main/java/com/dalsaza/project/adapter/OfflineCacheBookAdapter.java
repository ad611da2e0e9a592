/*
 * Lists downloaded books with cover, name, total size and chapter progress, and supports a delete
 * mode where each row shows a select icon. setDeleteModel switches the mode and redraws. Tapping
 * the icon flips the book's own selected flag, so selection lives on the items and survives row
 * recycling. The list is passed in, and removeItem changes it directly.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.AudioBookDownload;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.view.swipemenulistview.BaseSwipListAdapter;

import java.util.List;

public class OfflineCacheBookAdapter extends BaseSwipListAdapter {

	private Context context;
	/**
	 * Shared with the caller; removeItem removes from this same list.
	 */
	private List<AudioBookDownload> data;

	public OfflineCacheBookAdapter(Context context,List<AudioBookDownload> data){
		this.context = context;
		this.data = data;
	}

	private boolean isDeleteModel;

	public boolean isDeleteModel() {
		return isDeleteModel;
	}

	/**
	 * Refreshes so every visible row shows or hides the select icon at once.
	 */
	public void setDeleteModel(boolean deleteModel) {
		isDeleteModel = deleteModel;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as 0 rows.
		return data!=null&&data.size()>0?data.size():0;
	}

	@Override
	public AudioBookDownload getItem(int arg0) {
		return data!=null&&data.size()>0?data.get(arg0):null;
	}

	/**
	 * Ignores the call when the list is null or empty.
	 */
	public void removeItem(int position){
		if(data!=null&&data.size()>0){
			data.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = View.inflate(context, R.layout.item_download_audio, null);
			// The holder's constructor tags the view with itself, so no assignment is needed
			// before getTag below.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final AudioBookDownload item = getItem(position);
		holder.text_title.setText(item.getBook_name());
		// Formats to two decimals in the default locale; for example, 3.5 becomes "3.50M".
		String total_str =String.format("%.2f", item.getTotal_audio_size());
		holder.text_audio_size.setText(total_str+"M");
		int hasDownload = item.getDownload_chapter_count();
		int totalDownload = item.getTotal_chapter_count();
		// With 20 chapters of which 5 are downloaded, this reads 共20节 | 已下载5节.
		holder.text_zhangjie.setText("共"+totalDownload+"节 | "+"已下载"+hasDownload+"节");
		ImageLoad imageLoad = new ImageLoad();
		imageLoad.loadImage(context,holder.book_act_iv_book,item.getBook_cover_url());

		// Outside delete mode the icon is hidden; inside it, the icon shows the selected or
		// unselected image according to the item's flag.
		if(isDeleteModel){
			if(item.isSelected()){
				holder.image_select.setImageResource(R.mipmap.icon_xianzeshanchu);
			}else{
				holder.image_select.setImageResource(R.mipmap.icon_xianzeshanchuweixuan);
			}
			holder.image_select.setVisibility(View.VISIBLE);
		}else{
			holder.image_select.setVisibility(View.GONE);
		}

		holder.image_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag on the item itself and redraws so the icon image follows.
				item.setSelected(!item.isSelected());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean getSwipEnableByPosition(int position) {
		return true;
	}

	class ViewHolder {
		ImageView book_act_iv_book;
		TextView text_title;
		TextView text_zhangjie;
		TextView text_audio_size;
		ImageView image_select;
		public ViewHolder(View view){
			this.book_act_iv_book = (ImageView) view.findViewById(R.id.book_act_iv_book);
			this.text_title = (TextView) view.findViewById(R.id.text_title);
			this.text_zhangjie = (TextView) view.findViewById(R.id.text_zhangjie);
			this.text_audio_size = (TextView) view.findViewById(R.id.text_audio_size);
			this.image_select = (ImageView) view.findViewById(R.id.image_select);
			view.setTag(this);
		}
	}
}
