/*
 * Shows the user's saved items in a list and reloads them from the local collection store on every
 * resume. The adapter is built once in onCreate on the shared collects list. onResume clears that
 * list, refills it from getCollectData and notifies the adapter. A tap opens a book or practice
 * screen depending on the item's data_type. A long press deletes the record from the store first
 * and drops the row from the list only if that delete succeeded. finish releases the bottom player
 * view before the screen closes.
 */
package com.dalsaza.project.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.adapter.ProductListAdapter;
import com.dalsaza.project.db.CollectionInfoDao;
import com.dalsaza.project.dbmodle.CollectDbModel;
import com.dalsaza.project.entity.ProductInfo;
import com.dalsaza.project.view.PlayBottomView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends Activity{
	
	private CollectionActivity mActivity=null; 
	
	static final int LOADER_COLLECTED_DATA=221;
	public static final int requestCode=5843;
	private ProductListAdapter collectAdapter;
	private ListView mycollectListView;
	private PlayBottomView play_bottom;
	/**
	 * The adapter holds this same list object, so it is only changed in place (clear, addAll,
	 * remove) and never reassigned; a new list would leave the adapter showing stale rows.
	 */
	private List<ProductInfo> collects=new ArrayList<ProductInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollects);
		mActivity=this;

		collectAdapter=new ProductListAdapter(mActivity,collects,true);
		
		mycollectListView=(ListView)findViewById(R.id.collects);		
		mycollectListView.setAdapter(collectAdapter);
		
		play_bottom = (PlayBottomView)findViewById(R.id.play_bottom);
		
		ImageView back=(ImageView)findViewById(R.id.collects_menu_left);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//点击item进入页面
		mycollectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent inent=new Intent();
				ProductInfo model=collects.get(position);
				// Type 1 sends the ID as "tushu_id" to BookActivity and type 2 sends it as "pid"
				// to PricticeActivity; for any other value no class or extra is set before
				// startActivity.
				switch (model.getData_type()) {
				case 1:inent.setClass(CollectionActivity.this, BookActivity.class);inent.putExtra("tushu_id", model.getID());break;				
				case 2:inent.setClass(CollectionActivity.this, PricticeActivity.class);inent.putExtra("pid", model.getID());break;
				default:break;
				}
				CollectionActivity.this.startActivity(inent);
			};
		});
		
		//长按item删除
		mycollectListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The DAO is scoped to the current phone and this item's data_type. The string ID,
				// built from dataId in getCollectData, is parsed back with Integer.valueOf.
				CollectionInfoDao dao=new CollectionInfoDao(CollectionActivity.this, MyApplication.getPhone(), collects.get(position).getData_type());
				boolean deleted=dao.deleteDataById(Integer.valueOf(collects.get(position).getID()));
				// The row leaves the list only after the store delete reports success, so the list
				// and the store stay in step.
				if(deleted){
					collects.remove(position);
					Toast.makeText(CollectionActivity.this, "删除成功", Toast.LENGTH_LONG).show();
					collectAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(CollectionActivity.this, "删除失败", Toast.LENGTH_LONG).show();
				}
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the item.
				return true;
			}
			
		});
		
	}
	
	
	

	@Override
	public void finish() {
		if(play_bottom != null){
			// Runs on every call to finish, including the back image, so the player view is torn
			// down before the activity goes.
			play_bottom.onDestory();			
		}
		super.finish();
	}




	/**
	 * 获取收藏数据
	 */
	private List<ProductInfo> getCollectData(){
		// Reads every record for the current phone, with no type filter, and copies each one's
		// type, ID (as a string), title, content, category, publish time and image URL into a
		// ProductInfo. A null query result gives an empty list rather than null.
		List<ProductInfo> mCollectList=new ArrayList<ProductInfo>();

		CollectionInfoDao dao=new CollectionInfoDao(this, MyApplication.getPhone());
		List<CollectDbModel> data=dao.queryAll();
		
		if(data!=null){
			for(CollectDbModel model:data){
				ProductInfo collectModel=new ProductInfo();
				collectModel.setData_type(model.data_type);
				collectModel.setID(model.dataId+"");;
				collectModel.setTitle(model.Title);
				collectModel.setContent(model.Content);
				collectModel.setCategoryName(model.CategoryName);
				collectModel.setPublishTime(model.PublishTime);
				collectModel.setImageUrl(model.ImageUrl);
				mCollectList.add(collectModel);
			}
		}
		
		return mCollectList;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name given to onPageStart must match the one passed to onPageEnd in onPause, so
		// the two calls bracket the visible period.
		MobclickAgent.onPageStart("CollectionActivity");    //统计页面
		MobclickAgent.onResume(this);          //友盟统计时长
		
		if(collects!=null){
			// Rebuilding the list on every resume makes it match the store each time the screen
			// returns to the foreground.
			collects.clear();
			List<ProductInfo> list=mActivity.getCollectData();
			collects.addAll(list);
			collectAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollectionActivity"); //友盟统计时长
		MobclickAgent.onPause(this); //友盟统计时长
	}


}
