/*
 * Shows one practice topic. On a fresh start it reads the "pid" extra and submits an async fetch,
 * and GetweiboHandler passes a 200 reply to updateView, which parses it into a WeiboModel with its
 * audio list and fills the title, abstract, list and blurred background. The model is saved into
 * the instance state bundle, so a recreated activity redraws from it without a new request. The
 * collect toggle checks a login flag in SharedPreferences, then inserts or deletes a DBcontext row
 * keyed by the model ID, and calls isCollected again to pick the icon and toast. Tapping an audio
 * row opens SpeekingActivity, and the share icon opens a one-key share dialog.
 */
package com.js.yingyukouyujinghua;

import adapter.PriticeAdapter;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.UserState;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dalsaza.project.R;
import com.dalsaza.project.dataBase.DBcontext;
import com.dalsaza.project.json.response.AudioModel;
import com.dalsaza.project.json.response.WeiboModel;
import com.lansalix.async.engine.AsyncOperationEngine;
import com.lansalix.async.operation.remote.GetWeiboByIdAO;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BitmapHelper;
import util.ImageBlur;

public class PricticeActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView weibo_title;
	private LinearLayout collect;
	private RelativeLayout prctice_rl;
	private ImageView iv_background;
	private ListView listView;
	private ProgressBar pb3;
	private Button tryagain; 
	/**
	 * Set by updateView or restored from the bundle; showRetry sets it back to null, which the
	 * share branch checks for.
	 */
	private WeiboModel weiboModel;
	private ArrayList<AudioModel> audioslist;
	private TextView content_abstract;
	private ImageView share;
	private ImageView collect_icon;
	SharedPreferences sharedPreferences;
	private String id;
	private RelativeLayout speeking_back_tool_layout;
	/**
	 * Kept as a field so a tag set by one addCollectToDb call carries into later inserts made by
	 * this activity instance.
	 */
	String stateTag = "collect";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_layout);
		setViews();
		//在activity销毁的时候，会把数据数据
				//当进行页面重建的时候就能得到被系统压缩的界面数据
		if(savedInstanceState != null){
			// The key must match the one written in onSaveInstanceState; if nothing was stored,
			// recoveryData gets null and falls back to getData.
			weiboModel = (WeiboModel) savedInstanceState.getSerializable("weiboModle");
			recoveryData(weiboModel);
		}else{
			getData();
		}
	}
	/**
	 * Redraws title, abstract and list from a saved model, but does not reload the background
	 * image or the collected icon, since initData is not called. id is re-read from the intent so
	 * the retry button still has something to request.
	 */
	private void recoveryData(WeiboModel wm) {
		if(wm != null){
			id = getIntent().getStringExtra("pid");
			audioslist = (ArrayList<AudioModel>) wm.audiosList;
			listView.setOnItemClickListener(this);
			weibo_title.setText(wm.Title);
			content_abstract.setText(wm.Content);
			
			PriticeAdapter pa = new PriticeAdapter(this, (ArrayList<AudioModel>)wm.audiosList);
			
			listView.setAdapter(pa);
			pa.notifyDataSetChanged();
			
		}else{
			getData();
		}
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// weiboModel can be null here, after a failed parse or before the reply arrives; the
		// restore path then fetches again.
		outState.putSerializable("weiboModle", weiboModel);
	}
	private void setViews() {
		tryagain = (Button) findViewById(R.id.prictice_tryagain);
		tryagain.setOnClickListener(this);
		weibo_title = (TextView) findViewById(R.id.weibo_title);
		//收藏
		collect = (LinearLayout) findViewById(R.id.collect_layout);
		collect.setOnClickListener(this);
		
		collect_icon = (ImageView) findViewById(R.id.collect_icon);
		collect_icon.setOnClickListener(this);
		
		prctice_rl = (RelativeLayout) findViewById(R.id.prictice_rl);
		pb3 = (ProgressBar) findViewById(R.id.pb3);
		listView = (ListView) findViewById(R.id.content_list);
		share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(this);
		iv_background = (ImageView) findViewById(R.id.content_bg);
		content_abstract = (TextView) findViewById(R.id.content_abstract);
		speeking_back_tool_layout = (RelativeLayout) findViewById(R.id.speeking_back_tool_layout);
		speeking_back_tool_layout.setOnClickListener(this);
	
	}
	/**
	 * Needs weiboModel and audioslist already filled, which updateView does just before calling
	 * it. The background image loads asynchronously: a loaded bitmap is blurred through
	 * ImageBlur.doBlur before display, and on failure the drawable handed to the callback is shown
	 * instead.
	 */
	private void initData() {
		
		if(isCollected()){
			collect_icon.setImageResource(R.drawable.collected);
		}
		
		listView.setAdapter(new PriticeAdapter(this, audioslist));
		listView.setOnItemClickListener(this);
		content_abstract.setText(weiboModel.Content);
		weibo_title.setText(weiboModel.Title);
		iv_background.setTag("1");
		BitmapLoadCallBack<View> callBack = new BitmapLoadCallBack<View>() {
			
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				Bitmap bit = ImageBlur.doBlur(bitmap, 10, false);
				setBitmap(iv_background, bit);

			}
			
			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				setDrawable(iv_background, drawable);
			}
		};
		BitmapHelper.getInstance(1).display(iv_background, weiboModel.ImageUrl,callBack);
	}


	/**
	 * Builds the model for the current id through mJsonFactory; the fetches started in this class
	 * go through requestWeiboById instead.
	 */
	@Override
	protected Object getResponse(int interfaceNO) {
		return mJsonFactory.getWeiboModelById(id);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.speeking_back_tool_layout:
			finish();
			break;
		case R.id.share:
			if(weiboModel != null){
			String text = "我正在使用#英语口语精华#应用练习口语。今天的主题是【" + weiboModel.Title + "】Talk to me!  http://www.vendor.example/app/speaking.html";
			String imgUrl  = weiboModel.ImageUrl;
			
			showShare(text,imgUrl);
			}
			break;
		case R.id.collect_layout:
		case R.id.collect_icon:
			//判断用户是否登陆：先获取SharedPreferences中User_state的user_name，根据user_name的值判断。
			sharedPreferences = getSharedPreferences("User_state", MODE_PRIVATE);
			 int state = sharedPreferences.getInt("user_name", 0);
	            if (state == 0) {
	            	Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				}
				if (state != 0 ) {
					if (!isCollected()) {
						sharedPreferences = getSharedPreferences("WeiBo_Info", MODE_PRIVATE);
			            System.out.println("添加数据库===========");
			            addCollectToDb();
						// Whether the insert worked is decided by a second query; the icon change
						// and the analytics event happen only when that query finds the row.
						if (isCollected()) {
							Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
							collect_icon.setImageResource(R.drawable.collected);
							
							MobclickAgent.onEvent(this, "collect_id");
						} else {
							Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Removal deletes by the model ID as the only selection argument. The
						// finally block closes both mDbController and the helper whether or not
						// delete throws.
						DBcontext db = new DBcontext(this);
						try {
							String[] selectionArg = new String[]{String.valueOf(weiboModel.ID)};
							db.delete(selectionArg);
							Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
							collect_icon.setImageResource(R.drawable.collect);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
						} finally{
							mDbController.close();
							db.closeDBHelper();
						}
						

					}
				}
				Log.i("TAG","isCollected="+isCollected());
	            break;
		case R.id.prictice_tryagain:
			// The reply comes back through GetweiboHandler; requestWeiboById already shows the
			// progress bar.
			requestWeiboById(id);
			pb3.setVisibility(View.VISIBLE);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Passes the whole audio list, the topic title and the tapped row index, so the next screen
	 * starts at that entry; tapping the third row sends position 2, which is audioslist index 2
	 * because the list was built in Audios array order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			final Intent intent  = new Intent(this,SpeekingActivity.class);
			intent.putExtra("audiosList", audioslist);
			intent.putExtra("title", weiboModel.Title);
			intent.putExtra("position", position);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left, 0);
	}
	/**
	 * Returns true when a query with the model ID as selection argument yields at least one row.
	 * Any exception yields false, and the finally block still closes the cursor, mDbController and
	 * the helper. A collect click can run this up to three times.
	 */
	private boolean isCollected() {
		   boolean flag = false;
        Cursor cursor = null;
        DBcontext bcontext = null;
        try {
        	bcontext = new DBcontext(this);
        	String[] selectionArg = new String[]{String.valueOf(weiboModel.ID)};
            cursor = bcontext.query(selectionArg);
            System.out.println("======cursor======" + cursor);
            if (cursor != null && cursor.moveToNext()) {
            	flag = true;
            	Log.i("TAG", "cursor1="+cursor);
			}
        } catch (Exception e) {
            return false;
        } finally {
        	if(cursor != null){
        		cursor.close();
        	}
        	mDbController.close();
        	if(bcontext != null){
        		bcontext.closeDBHelper();
        	}
        }
        return flag;

    }
	/**
	 * User states 1, 2 and 3 are stored as "state_tag" and written as sina_weibo_id. Any other
	 * state reuses the current value of the stateTag field, which starts as "collect". The default here
	 * is -1, unlike the 0 used in onClick.
	 */
	public void addCollectToDb() {
		DBcontext db = null;
		SharedPreferences sharedPreferences = getSharedPreferences("User_state", MODE_PRIVATE);
		int state = sharedPreferences.getInt("user_name", -1);
		System.out.println("==========="+state+"插入");
		if (state == 1) {
			stateTag = "1";
			sharedPreferences.edit().putString("state_tag", stateTag).commit();
		}
		if (state == 2) {
			stateTag = "2";
			sharedPreferences.edit().putString("state_tag", stateTag).commit();
		}
		if (state == 3) {
			stateTag = "3";
			sharedPreferences.edit().putString("state_tag", stateTag).commit();
		}
        try{
        	db = new DBcontext(this);
        	// The row copies the model's fields plus the static user name and the tag. updateView
        	// never sets CategoryName, so a model built there stores that field's default.
        	ContentValues values = new ContentValues();
        	values.put("id", weiboModel.ID);
        	values.put("title", weiboModel.Title);
        	values.put("category_name", weiboModel.CategoryName);
        	values.put("content", weiboModel.Content);
        	values.put("image_url", weiboModel.ImageUrl);
        	values.put("pub_time", weiboModel.PublishTime);
        	//保存数据
        	values.put("user_name", UserState.USER_NAME);
        	values.put("sina_weibo_id", stateTag);
        	// Insert failures are only logged; the caller checks for the row afterwards.
        	db.insert(values);
            Log.i("TAG", "==========存入数据库成功==========");
        } catch (Exception e) {
            Log.i("TAG", "==========存入数据库失败==========");
            e.printStackTrace();
        } finally {
        	if(db != null){
        		db.closeDBHelper();
        	}
        }
    
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PricticeActivity"); // 统计页面
	}
	/*
	 * 从intent中取出pid，并向服务器请求该条目的数据
	 */
	private void getData() {
		Intent intent = getIntent();
		// Hides the content and shows progress until the reply arrives.
		prctice_rl.setVisibility(View.GONE);
		pb3.setVisibility(View.VISIBLE);
		id = intent.getStringExtra("pid");
		requestWeiboById(id);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PricticeActivity"); // 统计页面结束
	}
	
	/**
	 * Initialises ShareSDK on each call, then uses the same text for title and body along with the
	 * topic image and a fixed landing link.
	 */
	private void showShare(String text,String imageUrl) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
       //关闭sso授权
       oks.disableSSOWhenAuthorize(); 

       oks.setTitle(text);
       oks.setText(text);
       oks.setImageUrl(imageUrl);
       oks.setUrl("http://www.vendor.example/app/speaking.html");

       oks.show(this);
	}
	/**
	 * Hides retry and content, shows progress, and submits the request with the id and a new
	 * handler to the async engine; only the handler updates the views afterwards.
	 */
	public void requestWeiboById(String id){
		if(tryagain.getVisibility() != View.GONE){
			tryagain.setVisibility(View.GONE);
		}
		prctice_rl.setVisibility(View.GONE);
		pb3.setVisibility(View.VISIBLE);
		GetWeiboByIdAO weibo = new GetWeiboByIdAO("http://m.speaking-api.example/weiboes/getWeiboesById",id, new GetweiboHandler());
		AsyncOperationEngine.submitOperation(weibo);
	}
	/**
	 * Inner class so the callback can change the activity's views directly.
	 */
	class GetweiboHandler implements GetWeiboByIdAO.OnGetWeiboByIdResult {
		
		@Override
		public void getWeiboByIdResult(int responseCode, JSONObject message) {
			// Only a 200 response with a body fills the view; any other response shows the retry button.
			if (responseCode == 200 && message != null) {
				System.out.println(message.toString());
				updateView(message);
			}
			else{
				if(prctice_rl.getVisibility() != View.GONE){
					prctice_rl.setVisibility(View.GONE);
				}
				pb3.setVisibility(View.GONE);
				tryagain.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A missing key or a non-numeric NoPractice stops parsing before initData runs; the model is
	 * dropped and the retry button is shown.
	 */
	public void updateView(JSONObject object) {
		Log.i("TAG", "pritice="+object);
		if(pb3.getVisibility() != View.GONE){
			pb3.setVisibility(View.GONE);
		}
		if(tryagain.getVisibility() != View.GONE){
			tryagain.setVisibility(View.GONE);
		}
		iv_background.setVisibility(View.VISIBLE);
		prctice_rl.setVisibility(View.VISIBLE);
		JSONObject jsonObject = object;
		// A new list is made on every reply, so entries from an earlier load are never mixed in.
		audioslist = new ArrayList<AudioModel>();
		Log.i("TAG", "jsonObject======="+jsonObject);
		
		try {
			weiboModel = new WeiboModel();
			weiboModel.ID = jsonObject.getInt("ID");
			weiboModel.Content = jsonObject.getString("Content");
			weiboModel.Title = jsonObject.getString("Title");
			weiboModel.ImageUrl = jsonObject.getString("ImageUrl");
			weiboModel.PublishTime = jsonObject.getString("PublishTime");
			JSONArray arr = (JSONArray) jsonObject.get("Audios");
			// Each Audios element becomes one AudioModel in array order, so list positions match
			// array indexes.
			for(int i = 0;i < arr.length();i++){
				AudioModel am = new AudioModel();
				JSONObject audioObject = (JSONObject) arr.get(i);
				
				am.ID = audioObject.getInt("ID");
				am.PhraseCN = audioObject.getString("PhraseCN");
				am.PhraseEN = audioObject.getString("PhraseEN");
				am.SentenceCN = audioObject.getString("SentenceCN");
				am.SentenceEN = audioObject.getString("SentenceEN");
				am.AudioFile = audioObject.getString("AudioFile");
				am.WordsList = audioObject.getString("WordsList");
				am.AvatarUrl = audioObject.getString("AvatarUrl");
				am.SpeakerName = audioObject.getString("SpeakerName");
				am.DicFile = audioObject.getString("DicFile");
				am.LmFile = audioObject.getString("LmFile");
				// NoPractice arrives as a string and is parsed; a non-numeric value throws
				// NumberFormatException, which is caught below like a JSONException.
				am.NoPractice = Integer.valueOf(audioObject.getString("NoPractice"));
				audioslist.add(am);
			}
			weiboModel.audiosList = audioslist;
			initData();
			if(isCollected()){
				collect_icon.setImageResource(R.drawable.collected);
			}
		}catch (JSONException e) {
			e.printStackTrace();
			showRetry();
		}catch (NumberFormatException e) {
			e.printStackTrace();
			showRetry();
		}
	}

	/**
	 * Clearing the model means onSaveInstanceState stores null and a recreated activity fetches
	 * again.
	 */
	private void showRetry() {
		weiboModel = null;
		prctice_rl.setVisibility(View.GONE);
		pb3.setVisibility(View.GONE);
		tryagain.setVisibility(View.VISIBLE);
	}
}
