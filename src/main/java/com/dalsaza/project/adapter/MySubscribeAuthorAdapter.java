/*
 * Lists the authors the user subscribes to and lets each be unsubscribed. Tapping a row's action
 * icon opens a confirmation dialog, whose listener sends an unsubscribe request through the shared
 * SubcribeAuthorNet. Only a reply whose header code is 0 and whose data is "success" removes that
 * author from the adapter's own list and refreshes it. The list is owned here and replaced
 * wholesale through setData.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.businesslogic.SubcribeAuthorNet;
import com.dalsaza.project.view.CancelSubcribeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *@描述:我的订阅作者列表
 */
public class MySubscribeAuthorAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Owned list of authors; setData copies entries into it, so later changes to the caller's list
	 * do not show here.
	 */
	private ArrayList<AuthorSubcribeInfo> data;
	private SubcribeAuthorNet subcribeAuthorNet;

	public MySubscribeAuthorAdapter(Context context) {

		this.layoutInflater = LayoutInflater.from(context);
		data = new ArrayList<AuthorSubcribeInfo>();
		this.context = context;
		subcribeAuthorNet = new SubcribeAuthorNet(context);
	}

	/**
	 * Removes by equals; with no matching entry nothing changes, but the list is still refreshed.
	 */
	public void removeItem(AuthorSubcribeInfo data_item){
		data.remove(data_item);
		this.notifyDataSetChanged();
	}
	/**
	 * A null argument is ignored and keeps the current rows, while an empty list clears them.
	 */
	public void setData(List<AuthorSubcribeInfo> authors) {
		if (authors != null) {
			data.clear();
			data.addAll(authors);
			this.notifyDataSetChanged();
		}
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_my_subscribe_author, null);
			viewHolder.imageView_head = (ImageView) convertView.findViewById(R.id.image_author_header);
			viewHolder.text_author_name = (TextView) convertView.findViewById(R.id.text_author_name);
			viewHolder.text_author_introl = (TextView) convertView.findViewById(R.id.text_author_introl);
			viewHolder.text_sub_time = (TextView) convertView.findViewById(R.id.text_sub_time);
			viewHolder.image_dingyue_action = (ImageView) convertView.findViewById(R.id.image_dingyue_action);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		final AuthorSubcribeInfo authorSubcribeInfo = data.get(position);
		// A fresh loader on each bind, sized to 35dp converted to pixels for the current density,
		// fetches the author's head image into the row.
		ImageLoad imageLoad = new ImageLoad();
		imageLoad.setImageSize(UIUtils.dip2px(35, context));
		imageLoad.loadImage(context, viewHolder.imageView_head, authorSubcribeInfo.getAuthor_head());
		viewHolder.text_author_name.setText(authorSubcribeInfo.getAuthor_name());
		viewHolder.text_author_introl.setText(authorSubcribeInfo.getIntroduce());
		viewHolder.text_sub_time.setText(authorSubcribeInfo.getCreate_time());
		// The listener is replaced on every bind so it always captures the author now shown in
		// this row, not one from an earlier use of the recycled view.
		viewHolder.image_dingyue_action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CancelSubcribeDialog cancelSubcribeDialog = new CancelSubcribeDialog(context);
				DialogOnItemClick dialogOnItemClick = new DialogOnItemClick(authorSubcribeInfo);
				cancelSubcribeDialog.setOnClickListener(dialogOnItemClick);
				cancelSubcribeDialog.show();
			}
		});
		return convertView;
	}

	/**
	 * Holds the author whose row opened the dialog, so the request targets that author even if the
	 * row is recycled meanwhile.
	 */
	class DialogOnItemClick implements CancelSubcribeDialog.OnDialogClickListener{
		AuthorSubcribeInfo authorSubcribeInfo;
		public DialogOnItemClick(AuthorSubcribeInfo authorSubcribeInfo){
			this.authorSubcribeInfo = authorSubcribeInfo;
		}
		@Override
		public void onDialogItemClick(int id) {
			// Sends the request keyed by the author's auto id; the callback decides whether the
			// row goes.
			subcribeAuthorNet.actionSubcribe(true,authorSubcribeInfo.getAuto_id(),new AsyncHttpResponseClazz() {
				@Override
				public void onSuccess(List<String> headers, Object data) {
					// A null or empty body, unparsable JSON, a nonzero header code or any data
					// other than "success" all leave the row in place, and parse errors are only
					// printed. For example, {"header":{"code":0},"data":"success"} removes the
					// row, while code 1 keeps it.
					if(data!=null&&!TextUtils.isEmpty(data.toString())) {
						try{
							JSONObject jsonObject = new JSONObject(data.toString());
							int headCode = jsonObject.getJSONObject("header").optInt("code");
							if(0==headCode ){
								String dataRemark = jsonObject.optString("data");
								if("success".equals(dataRemark)){
									removeItem(authorSubcribeInfo);
								}
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					Log.e("test", "onSuccess data is " + data);
				}
				@Override
				public void onFailer(List<String> headers, String content) {
					// A failed request is only logged, so the row and its icon stay and the user
					// can tap again.
					Log.e("test", "onFailer errorMsg is " + content);
				}
			});
		}
	}

	class ViewHolder {
		ImageView imageView_head;
		TextView text_author_name;
		TextView text_author_introl;
		TextView text_sub_time;
		ImageView image_dingyue_action;
	}
}
