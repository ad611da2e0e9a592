/*
 * Shows subscribed authors as grid cells with a head image, a name and a new-message count. The
 * adapter owns its list: setData replaces the contents and clearData empties them, and both
 * refresh the grid. getView recycles cells with a ViewHolder and hides the count badge when there
 * is nothing to show.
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
import com.dalsaza.project.entity.AuthorSubcribeInfo;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.img.ImageLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * 已订阅名家的头像格子：头像、名字和新消息数
 */
public class SubscribeAuthorAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created in the constructor and never reassigned, so it is never null and getCount needs no
	 * check.
	 */
	private ArrayList<AuthorSubcribeInfo> data;

	public SubscribeAuthorAdapter(Context context) {
		this.context = context;
		data = new ArrayList<AuthorSubcribeInfo>();
	}

	/**
	 * A null argument leaves the current items and does not refresh.
	 */
	public void setData(List<AuthorSubcribeInfo> authors) {
		if (authors != null) {
			// The new list replaces the old one rather than adding to it. The items are copied
			// into this list, so later changes to the caller's list do not show here.
			data.clear();
			data.addAll(authors);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Empties the grid and redraws it at once.
	 */
	public void clearData() {
		data.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AuthorSubcribeInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_subscribe_author, null);
			viewHolder.image_author_header = (ImageView) convertView.findViewById(R.id.image_author_header);
			viewHolder.text_author_name = (TextView) convertView.findViewById(R.id.text_author_name);
			viewHolder.text_msg_num = (TextView) convertView.findViewById(R.id.text_msg_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AuthorSubcribeInfo authorSubcribeInfo = data.get(position);
		// A new ImageLoad is made per bind, with its size set from 35 through UIUtils.dip2px
		// before loading.
		ImageLoad imageLoad = new ImageLoad();
		imageLoad.setImageSize(UIUtils.dip2px(35, context));
		imageLoad.loadImage(context, viewHolder.image_author_header, authorSubcribeInfo.getAuthor_head());
		viewHolder.text_author_name.setText(authorSubcribeInfo.getAuthor_name());
		// 没有新消息（空或 "0"）时不显示数字
		String msgNum = authorSubcribeInfo.getMsgNum();
		// For example, "3" shows the badge with 3, while "0" or "" hides it.
		if (TextUtils.isEmpty(msgNum) || "0".equals(msgNum)) {
			viewHolder.text_msg_num.setVisibility(View.GONE);
		} else {
			viewHolder.text_msg_num.setText(msgNum);
			// Visibility is set back explicitly, because a recycled cell may still be GONE from an
			// earlier author with no messages.
			viewHolder.text_msg_num.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image_author_header;
		TextView text_author_name;
		TextView text_msg_num;
	}
}
