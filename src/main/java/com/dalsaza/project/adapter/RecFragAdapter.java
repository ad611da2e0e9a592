/*
 * Lists books as a cover, a price badge and a title, and opens BookActivity with the book's id
 * when a row is tapped. Each getView call rebinds the image, badge, title and click listener for
 * the current position, so recycled rows carry nothing over from their previous item.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.entity.SpecialMsgBean;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.img.ImageLoad;

import java.util.List;

public class RecFragAdapter extends BaseAdapter {

	private Context mContext;
	private List<SpecialMsgBean> mSpecialMsgBeans;
	
	public RecFragAdapter(Context mContext, List<SpecialMsgBean> mSpecialMsgBeans) {
		this.mContext = mContext;
		this.mSpecialMsgBeans = mSpecialMsgBeans;
	}

	@Override
	public int getCount() {
		return mSpecialMsgBeans == null ? 0 : mSpecialMsgBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mSpecialMsgBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		final SpecialMsgBean specialMsgBean = mSpecialMsgBeans.get(position);
		if(convertView == null) {
			viewHolder = new ViewHolder();
			
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listen_fragement_item, null);
			viewHolder.w_book_ic = (ImageView) convertView.findViewById(R.id.listen_fragment_iv);
			viewHolder.w_book_pay = (ImageView) convertView.findViewById(R.id.listen_fragment_iv_pay);
			viewHolder.w_book_name = (TextView) convertView.findViewById(R.id.listen_fragment_tv_name);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A cover is loaded only when the trimmed URL is non-empty; otherwise the image is cleared
		// so a recycled row does not keep an old cover.
		if (specialMsgBean.getTushu_cover() != null&&!"".equals(specialMsgBean.getTushu_cover().trim())) {
			viewHolder.w_book_ic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String image_url = specialMsgBean.getTushu_cover().trim();
			ImageLoad imageLoad = new ImageLoad();
			// Covers are requested at 90 by 120 dp, converted to device pixels.
			imageLoad.setImageSize(SystemUtil.dip2px(mContext, 90), SystemUtil.dip2px(mContext, 120));
			imageLoad.loadImage(mContext, viewHolder.w_book_ic, image_url);
		} else {
			viewHolder.w_book_ic.setImageDrawable(null);
		}
		String isCut = specialMsgBean.getIs_cut();
		String price = specialMsgBean.getPrice();
		// The free badge wins over the discount badge: price "0.00" with is_cut "1" shows the free
		// image. The match is on the exact string, so a price of "0" or "0.0" does not count as
		// free and falls through to the is_cut check.
		if("0.00".equals(price)){
			viewHolder.w_book_pay.setVisibility(View.VISIBLE);
			viewHolder.w_book_pay.setImageResource(R.mipmap.mianfei_3x);
		}else if ("1".equals(isCut)) {
			viewHolder.w_book_pay.setVisibility(View.VISIBLE);
			viewHolder.w_book_pay.setImageResource(R.mipmap.tejia_3x);
		}else {
			// Hidden when neither case applies, so a recycled row drops a badge left by an earlier
			// item.
			viewHolder.w_book_pay.setVisibility(View.GONE);
		}
		viewHolder.w_book_name.setText(specialMsgBean.getTitle());
		// Set anew on every bind so the listener captures this position's bean; otherwise a
		// recycled view would open the book of the item it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BookActivity.class);
				intent.putExtra("tushu_id", specialMsgBean.getAuto_id());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		private ImageView w_book_ic,w_book_pay;
		private TextView w_book_name; 
	}
	
}
