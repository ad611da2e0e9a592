/*
 * Shows one advertisement fetched from the server as a tappable row. initView inflates the layout,
 * wires the clicks and hides the view; initData asks SystemRequest for an ad and fills the row
 * from the first entry of the reply. The parsed AdInfo is shared between the load callback and the
 * click handler, so a tap opens AdActivity and records the click only after a load has produced an
 * ad. Callers may attach a CloseInterface to make the row dismissible, and an HttpResult to learn
 * the outcome of each load.
 */
package com.dalsaza.project.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.AdActivity;
import com.dalsaza.project.entity.AdInfo;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.businesslogic.SystemRequest;
import com.mob.tools.gui.AsyncImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdView extends LinearLayout {

	private TextView txt_title;
	private View view_line_top;
	private View view_line_bottom;
	private ImageView image_ad_close;
	private ImageView image_next;
	private View view_header;
	private View view_footer;
	private AsyncImageView image_ad_cover;
	private Context mContext;
	/**
	 * Set only through setCloseModel and told about a close after the row is already hidden.
	 */
	private CloseInterface closeModel;
	/**
	 * Null until a load parses an ad; later loads replace it but never clear it, so it may still
	 * hold an earlier ad.
	 */
	private AdInfo adInfo;
	private SystemRequest systemRequest;
	/**
	 * Gets adInfo after each load, except when the server returns a non-zero code with a non-empty
	 * message.
	 */
	private HttpResult httpResult;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
	}

	public AdView(Context context) {
		super(context);
		this.mContext = context;
		initView(context);
	}

	public HttpResult getHttpResult() {
		return httpResult;
	}

	public void setHttpResult(HttpResult httpResult) {
		this.httpResult = httpResult;
	}

	/**
	 * A null model is ignored, so any earlier model and the close-button layout stay as they were.
	 * INVISIBLE keeps the lines' space, so the row's height does not change when the close button
	 * replaces the arrow.
	 */
	public void setCloseModel(CloseInterface closeModel) {
		if (closeModel != null) {
			image_ad_close.setVisibility(VISIBLE);
			image_next.setVisibility(GONE);
			view_line_top.setVisibility(INVISIBLE);
			view_line_bottom.setVisibility(INVISIBLE);
			this.closeModel = closeModel;
		}
	}

	/**
	 * Recolours the header and footer bars, which initData shows only when isShowPadding is true.
	 */
	public void changLineColor() {
		view_footer.setBackgroundColor(getResources().getColor(R.color.gray));
		view_header.setBackgroundColor(getResources().getColor(R.color.gray));
	}

	private void initView(final Context context) {
		// Inflating into this attaches item_ad's views as children, so the findViewById calls
		// below search that layout.
		LayoutInflater.from(context).inflate(R.layout.item_ad, this);
		view_line_top = findViewById(R.id.view_line_top);
		view_line_bottom = findViewById(R.id.view_line_bottom);
		image_ad_close = (ImageView) findViewById(R.id.image_ad_close);
		image_next = (ImageView) findViewById(R.id.image_next);
		view_header = findViewById(R.id.view_header);
		view_footer = findViewById(R.id.view_footer);
		image_ad_cover = (AsyncImageView) findViewById(R.id.image_ad_cover);
		txt_title = (TextView) findViewById(R.id.txt_title);
		systemRequest = new SystemRequest(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before any ad has loaded do nothing.
				if(adInfo!=null){
					Intent intent = new Intent(mContext,AdActivity.class);
					intent.putExtra("url",adInfo.getAdUrl());
					mContext.startActivity(intent);
					systemRequest.recordAdClick(adInfo.getCategory_id(),adInfo.getAuto_id(),null);
				}
			}
		});
		image_ad_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
				if (closeModel != null) {
					closeModel.close();
				}
			}
		});
		// The row stays hidden until initData parses an ad.
		setVisibility(GONE);
	}

	public void initData(int adCate) {
		// Passes -1 for category, author and tushu_id when the caller has none; the four-int
		// overload then sets isShowPadding to true.
		initData(adCate, -1, -1, -1);
	}

	public void initData(int adCate,boolean isShowPadding) {
		initData(adCate, -1, -1, -1,isShowPadding);
	}

	public void initData(int adCate, int category, int author,int tushu_id) {
		initData(adCate,category,author,tushu_id,true);
	}

	public void initData(int adCate, int category, int author,int tushu_id,final boolean isShowPadding) {
		// Hidden while the request runs, so the previous ad is not on screen during it.
		setVisibility(GONE);
		systemRequest.getAd(adCate, category, author, tushu_id, new AsyncHttpResponseClazz() {
			@Override
			public void onSuccess(List<String> cookies, Object data) {
				// A null or empty reply skips parsing and goes straight to the HttpResult notice
				// below.
				if(data!=null&&!TextUtils.isEmpty(data.toString())){
					try {
						JSONObject jsonRoot = new JSONObject(data.toString());
						JSONObject head = jsonRoot.getJSONObject("header");
						int code = head.optInt("code");
						if (code == 0) {
							JSONArray array = jsonRoot.getJSONArray("data");
							// Only the first array entry is used; an empty array leaves the row
							// hidden and adInfo unchanged. The opt calls give 0 or "" for missing
							// keys.
							if (array.length() > 0) {
								JSONObject data_json = array.getJSONObject(0);
								adInfo = new AdInfo();
								adInfo.setAuto_id(data_json.optInt("auto_id"));
								adInfo.setIconUrl(data_json.optString("iconUrl"));
								adInfo.setTitle(data_json.optString("title"));
								adInfo.setContent(data_json.optString("content"));
								adInfo.setAdType(data_json.optString("adType"));
								adInfo.setAdUrl(data_json.optString("adUrl"));
								adInfo.setCategory_id(data_json.optInt("category_id"));
								adInfo.setAuthor_id(data_json.optInt("author_id"));
								adInfo.setTushu_id(data_json.optInt("tushu_id"));
								adInfo.setCreateTime(data_json.optString("createTime"));
								adInfo.setUpdateTime(data_json.optString("updateTime"));
								adInfo.setAdStatus(data_json.optInt("adStatus"));
								image_ad_cover.execute(adInfo.getIconUrl(),R.mipmap.ic_launcher);
								txt_title.setText(adInfo.getTitle());
								setVisibility(VISIBLE);
								// For example, initData(cate, false) shows the ad with both the
								// header and footer bars gone.
								if(isShowPadding){
									view_header.setVisibility(VISIBLE);
									view_footer.setVisibility(VISIBLE);
								} else {
									view_header.setVisibility(GONE);
									view_footer.setVisibility(GONE);
								}
							}
						}else{
							String msg = head.optString("msg");
							if(!TextUtils.isEmpty(msg)){
								Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
								// Returning here skips the HttpResult notice; a non-zero code with
								// an empty msg falls through to it instead.
								return;
							}
						}
					} catch (JSONException e) {
						// A missing "header" or "data" key ends up here and still reaches the
						// notice below.
						e.printStackTrace();
					}
				}
				if(httpResult!=null){
					httpResult.setResult(adInfo);
				}
			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				// adInfo is not cleared, so the listener may receive an ad from an earlier load,
				// or null.
				setVisibility(GONE);
				if(httpResult!=null){
					httpResult.setResult(adInfo);
				}
				if(!TextUtils.isEmpty(errorMsg)){
					Toast.makeText(mContext,errorMsg,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public interface CloseInterface {
		void close();
	}

	public interface HttpResult {
		void setResult(AdInfo adInfo);
	}
}
