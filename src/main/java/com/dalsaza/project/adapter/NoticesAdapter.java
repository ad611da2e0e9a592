/*
 * Backs a swipe-menu list of notices, each row showing the notice text and its icon, with swipe
 * allowed on every row. The adapter owns its list, which callers extend with addAll and shrink
 * with removeItem.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.NoticeInfo;
import com.dalsaza.project.view.swipemenulistview.BaseSwipListAdapter;
import com.mob.tools.gui.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class NoticesAdapter extends BaseSwipListAdapter {

	private Context mContext;
	private List<NoticeInfo> mNoticeList;
	public NoticesAdapter(Context context){
		mContext = context;
		mNoticeList = new ArrayList<NoticeInfo>();
	}
	/**
	 * Returns the removed notice, or null without refreshing when the list is empty; on a
	 * non-empty list, an out-of-range position still throws.
	 */
	public NoticeInfo removeItem(int position){
		NoticeInfo	msg = null;
		 if(this.mNoticeList!=null&&this.mNoticeList.size()>0){
			 msg = this.mNoticeList.remove(position);
			 notifyDataSetChanged();
		}
		 return msg;
	}
	
	public int getCount() {
		return mNoticeList==null?0:mNoticeList.size();
	}

	/**
	 * Does not notify the list, so callers must call notifyDataSetChanged after adding.
	 */
	public void addAll(List<NoticeInfo> list) {
		mNoticeList.addAll(list);
	}

	@Override
	public NoticeInfo getItem(int arg0) {
		return this.mNoticeList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// Uses the notice's own ID, not its position, as the row id.
		return mNoticeList.get(position).getID();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
    NoticeInfo noticeModel = mNoticeList.get(position);
    // No holder is kept, so both child views are looked up again on every bind.
    if (v == null) {
      v = LayoutInflater.from(mContext).inflate(R.layout.item_list_notify, null);
    }
    TextView txtNoticeContent = (TextView) v.findViewById(R.id.text_notify_list);
    txtNoticeContent.setText(noticeModel.getContent());
    AsyncImageView imgNoticeHead = (AsyncImageView) v.findViewById(R.id.image_notify_list);
    imgNoticeHead.execute(noticeModel.getIconUrl(), R.mipmap.head_2x);
    return v;
	}

	@Override
	public boolean getSwipEnableByPosition(int position) {
		return true;
	}
}
