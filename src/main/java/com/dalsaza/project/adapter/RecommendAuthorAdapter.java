/*
 * Lists recommended authors; each row has a head image, a name, an introduction, a subscribe area
 * and a nested grid of that author's books. getView binds the author fields and installs three
 * click handlers: the subscribe area sends a subscribe request and broadcasts the author id on a
 * success reply, a grid cell opens BookActivity for that book, and the row opens the author
 * introduction screen. Each row view keeps one RecommendAuthorBookAdapter for its grid, and when
 * the view is recycled that adapter is switched to the new author's books through setNewData.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.activity.BookAuthorIntrolActivity;
import com.dalsaza.project.entity.RecommendAuthorBean;
import com.dalsaza.project.entity.RecommendAuthorBookBean;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.businesslogic.SubcribeAuthorNet;
import com.dalsaza.project.view.MyGridView;
import com.dalsaza.project.view.RoundImageView;

import java.util.List;

import org.json.JSONObject;

public class RecommendAuthorAdapter extends BaseAdapter{
	
	private List<RecommendAuthorBean> dataSource;
	private Context context;
	private LayoutInflater layoutInflater;
	
	public RecommendAuthorAdapter(List<RecommendAuthorBean> dataSource,Context context){
		this.context = context;
		this.dataSource = dataSource;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataSource!=null?dataSource.size():0;
	}
	
	/**
	 * Removes by equality and returns whether anything was removed, or false for a null list. It
	 * does not notify observers, so a redraw needs a separate notifyDataSetChanged call.
	 */
	public boolean removeItem(RecommendAuthorBean authorBean){
		return dataSource!=null?dataSource.remove(authorBean):false;
	}

	@Override
	public RecommendAuthorBean getItem(int i) {
		return dataSource!=null?dataSource.get(i):null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		final RecommendAuthorBean recommendAuthorBean = dataSource.get(i);
		if(view == null){
			view = layoutInflater.inflate(R.layout.item_recommend_author, null);
			viewHolder = new ViewHolder();
			viewHolder.grid_books = (MyGridView) view.findViewById(R.id.grid_books);
			viewHolder.roundImage_head = (RoundImageView) view.findViewById(R.id.roundImage_head);
			viewHolder.text_author_name = (TextView) view.findViewById(R.id.text_author_name);
			viewHolder.text_author_introl = (TextView) view.findViewById(R.id.text_author_introl);
			viewHolder.linear_dingyue_area = (LinearLayout) view.findViewById(R.id.linear_dingyue_area);
			viewHolder.linear_root = (LinearLayout) view.findViewById(R.id.linear_root);
			view.setTag(viewHolder);
			
			// A fresh row's grid has no adapter yet, so one is created for this author's books; an
			// author with a null or empty book list hides the grid.
			if(recommendAuthorBean.getBook_list() != null&&recommendAuthorBean.getBook_list().size() > 0){
				viewHolder.grid_books.setVisibility(View.VISIBLE);
				viewHolder.grid_books .setAdapter(new RecommendAuthorBookAdapter(recommendAuthorBean.getBook_list(), context,recommendAuthorBean.getAuto_id()));
			}else{
				viewHolder.grid_books.setVisibility(View.GONE);
			}
			
		}else{
			viewHolder = (ViewHolder) view.getTag();
			if(recommendAuthorBean.getBook_list() != null&&recommendAuthorBean.getBook_list().size() > 0){
				// A recycled row usually already carries a book adapter. It is reused and
				// refreshed only when it holds a different author's books, compared by author id,
				// so rebinding the same author does not rebuild the grid.
				if(viewHolder.grid_books.getAdapter() != null){
					RecommendAuthorBookAdapter recommendAuthorBookAdapter = (RecommendAuthorBookAdapter) viewHolder.grid_books.getAdapter();
					if(recommendAuthorBean.getAuto_id() != recommendAuthorBookAdapter.getAuthor_id()){
						recommendAuthorBookAdapter.setNewData(recommendAuthorBean.getBook_list(), recommendAuthorBean.getAuto_id());
					}
				}else{
					// Reached when the recycled row was first bound to an author with no books, so
					// its grid never got an adapter.
					viewHolder.grid_books .setAdapter(new RecommendAuthorBookAdapter(recommendAuthorBean.getBook_list(), context,recommendAuthorBean.getAuto_id()));
				}
				viewHolder.grid_books.setVisibility(View.VISIBLE);
			}else{
				viewHolder.grid_books.setVisibility(View.GONE);
			}
		}
		viewHolder.text_author_name.setText(recommendAuthorBean.getAuthor_name());
		viewHolder.text_author_introl.setText(recommendAuthorBean.getIntroduce());
		ImageLoad imageLoad = new ImageLoad();
		// The head image is requested at 30 dp, converted to device pixels.
		imageLoad.setImageSize(UIUtils.dip2px(30, context));
		imageLoad.loadImage(context, viewHolder.roundImage_head, recommendAuthorBean.getAuthor_head());
		// All listeners are replaced on each bind so that they capture this position's author.
		viewHolder.linear_dingyue_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				SubcribeAuthorNet subcribeAuthorNet = new SubcribeAuthorNet(context);
				subcribeAuthorNet.actionSubcribe(false,recommendAuthorBean.getAuto_id(),new AsyncHttpResponseClazz() {
					
					@Override
					public void onSuccess(List<String> cookies, Object data) {
						// The reply is parsed as JSON. The header's code must be 0 and the data
						// field must be the string "success"; any other reply, including malformed
						// JSON, sends no broadcast, and parse errors are only printed.
						if(data != null && !TextUtils.isEmpty(data.toString())){
							try {
								JSONObject jsonObject = new JSONObject(data.toString());
								int code = jsonObject.getJSONObject("header").optInt("code");
								if(code == 0&&"success".equals(jsonObject.optString("data"))){
									Intent intent = new Intent();
									intent.putExtra("author_id", recommendAuthorBean.getAuto_id());
									intent.putExtra("is_subscribe", 1);
									SystemUtil.sendSubscribeAuthorBroadCast(context, intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void onFailer(List<String> cookies, String errorMsg) {
						// Failures are only logged; nothing changes on screen.
						Log.e("test", "onFailer errorMsg is "+errorMsg);
					}
				});
			}
		});
		
		viewHolder.grid_books.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,long l) {
				// The item comes from the grid's own adapter, so it belongs to the author bound to
				// this row; that adapter returns null when its list is null, and the check below
				// covers that case.
				RecommendAuthorBookBean recommendAuthorBookBean = (RecommendAuthorBookBean) adapterView.getAdapter().getItem(i);
				if(recommendAuthorBookBean != null){
					Intent books = new Intent(context, BookActivity.class);
					// The book id is converted to a string before it is sent.
					books.putExtra("tushu_id", recommendAuthorBookBean.getTushu_id()+"");
					context.startActivity(books);
				}
			}
		});
		
		viewHolder.linear_root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intentAuthor=new Intent(context,BookAuthorIntrolActivity.class);
				intentAuthor.putExtra("author_id", recommendAuthorBean.getAuto_id());
				context.startActivity(intentAuthor);
			}
		});
		return view;
	}
	
	class ViewHolder{
		MyGridView grid_books;
		RoundImageView roundImage_head;
		TextView text_author_name;
		TextView text_author_introl;
		LinearLayout linear_dingyue_area;
		LinearLayout linear_root;
	}
	
}
