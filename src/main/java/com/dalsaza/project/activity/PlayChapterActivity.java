/*
 * Shows one audio book's chapter catalog and lets the user download every chapter, switch the play
 * mode or buy the book. onCreate reads book_id from the intent and takes the book from the local
 * store, or fetches it over the network, before adding CatalogFragment. The download button label
 * and the count badge are then worked out from chapter states that the fragment holds. A local
 * broadcast receiver recounts on download events and marks the book bought on subscribe events.
 * Buying goes from BUY_BOOK either to a card-balance dialog and CONFIRM_ORDER or to
 * BookPayActivity, and both responses write the shared price, cash, js_money and js_order_number
 * fields.
 */
package com.dalsaza.project.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.db.BookInfoDao;
import com.dalsaza.project.db.server.BookServer;
import com.dalsaza.project.entity.BookBean;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BuyBookBean;
import com.dalsaza.project.entity.HeadBean;
import com.dalsaza.project.fragment.CatalogFragment;
import com.dalsaza.project.util.NetworkUtil;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.audioplay.BookAudioPlayManager;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.businesslogic.AudioBookRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayChapterActivity extends BaseActivity {

	private static final int CANCEL_LOAD = 1;

	/**
     * 确定支付返回码
     * */
    public static final int RESULT_FROM_BOOKPAYACTIVITY = 300;

	/**
	 * -1 means the intent carried no book id; onResume and refreshDownloadCount then skip all
	 * counting.
	 */
	private int book_id = -1;

	/**
	 * Filled from the local BookServer store in onCreate or from the network response; while it is
	 * null the download click does nothing.
	 */
	private BookBean bookBean;
	private AudioBookRequest audioBookRequest;
	private Handler handler;

	private FragmentTransaction ft;
	private FragmentManager fm;
	/**
	 * Created only in initFragment, so it stays null until the book data is available.
	 */
	private CatalogFragment catlogFragment;

	private RelativeLayout relayout_down_subcribe; 
	private RelativeLayout relayout_show_cache;
	
	private LinearLayout linear_play_model; 
	private ImageView  image_play_model;
	private TextView   text_play_model_name;
	
	private LinearLayout linear_close;
	private TextView text_download_count;

	/**
	 * Registered with the local broadcast manager in onCreate and unregistered in onDestroy.
	 */
	private DownloadReceiver downloadReceiver;

	private TextView text_download_all;

	/**
	 * These four purchase values are set from the BUY_BOOK response and overwritten by a
	 * successful CONFIRM_ORDER response.
	 */
	private float price;
	private float cash;
	private float js_money;
	private String js_order_number = "";
	
	 /**
     * view_top_animation 动画位移
     * */
    private TranslateAnimation mHideAnimation;
    private TranslateAnimation mShowAnimation;
	
	private View view_top_animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_chapter);
		// Created on the main thread in onCreate; its only use here is to delay the banner's hide
		// animation.
		handler = new Handler();
		downloadReceiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalsaza.download");
		intentFilter.addAction("action_delete_all_thread");
		intentFilter.addAction("action_delete_book");
		intentFilter.addAction("action_delete_threads");
		intentFilter.addAction("action_init_download_list");
		intentFilter.addAction("action_refresh_thread");
		intentFilter.addAction("com.juesheng.subcribebook");

		// Registration happens before the book is loaded, so the receiver can run while bookBean
		// and catlogFragment are still unset.
		SystemUtil.getLocalBroadCastManager().registerReceiver(downloadReceiver,intentFilter);

		view_top_animation = findViewById(R.id.view_top_animation);
		relayout_down_subcribe = (RelativeLayout) findViewById(R.id.relayout_down_subcribe);
		relayout_show_cache = (RelativeLayout) findViewById(R.id.relayout_show_cache);
		
		linear_close = (LinearLayout) findViewById(R.id.linear_close);
		image_play_model = (ImageView) findViewById(R.id.image_play_model);
		text_download_count = (TextView) findViewById(R.id.text_download_count);
		text_play_model_name = (TextView) findViewById(R.id.text_play_model_name);
		text_download_all = (TextView) findViewById(R.id.book_act_tv_subscribe);
		linear_play_model = (LinearLayout) findViewById(R.id.linear_play_model);

		// 一键下载
		relayout_down_subcribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores clicks until the book data has been loaded.
				if (bookBean == null) {
					return;
				}
				// A nonzero is_buyed leads to downloading; 0 starts the purchase flow in
				// noSubscribe.
				if (bookBean.getInfo().getIs_buyed() != 0) {
					if (catlogFragment != null && bookBean != null) {
						// Any network type other than 2 first shows the data-charge confirmation;
						// its confirm button, with flag 1, runs the same three steps as the else
						// branch.
						if(2 != NetworkUtil.getNetworkType()){
							showDialog(PlayChapterActivity.this, "非WIFI网络下.可能产生流量费用,\n请确认是否下载?", 1);
						}else{
							catlogFragment.downAll();
							// Keeps the button clickable but labels it "正在下载"; a later
							// refreshDownloadCount may disable it once chapters are in progress.
							setDownState(false, "正在下载");
							showNotify();
						}
					}
				} else {
					noSubscribe();
				}
			}
		});

		linear_play_model.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				// changePlayModel returns the new mode. PLAY_MODLE_DANQU and PLAY_MODLE_ALL each have
				// their own label and icon; any other value leaves both unchanged.
				int model = BookAudioPlayManager.getInstance().changePlayModel();
				
				// Only the two known modes change the label and icon; any other returned value
				// leaves them as they were.
				switch (model) {
				case BookAudioPlayManager.PLAY_MODLE_DANQU:
					text_play_model_name.setText("单曲循环");
					image_play_model.setImageResource(R.mipmap.bofang_danquxunhuan);
					break;
				case BookAudioPlayManager.PLAY_MODLE_ALL:
					text_play_model_name.setText("全部循环");
					image_play_model.setImageResource(R.mipmap.bofang_quanbuxunhuan);
					break;
					default:break;
				}
			}
		});
		
		// Sets the initial label and icon from the current mode, using the same mapping as the
		// click handler.
		int model = BookAudioPlayManager.getInstance().getPlay_model(); 
		switch (model) {
		case BookAudioPlayManager.PLAY_MODLE_DANQU:
			text_play_model_name.setText("单曲循环");
			image_play_model.setImageResource(R.mipmap.bofang_danquxunhuan);
			break;
		case BookAudioPlayManager.PLAY_MODLE_ALL:
			text_play_model_name.setText("全部循环");
			image_play_model.setImageResource(R.mipmap.bofang_quanbuxunhuan);
			break;
			default:break;
		}
		
		linear_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayChapterActivity.this.finish();
			}
		});
		
		relayout_show_cache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseContext, CacheDownLoadingActivity.class);
				startActivity(intent);
			}
		});

		// When the book is in the local store the fragment is added at once; otherwise a loading
		// indicator is shown and BookChapterAsyncHttpResponse adds the fragment after the fetch.
		// With no book_id nothing is loaded.
		Intent intent = getIntent();
		if (intent != null) {
			book_id = intent.getIntExtra("book_id", -1);
			if (book_id != -1) {
				bookBean = BookServer.getInstance().queryBookByTushuId(book_id);
				if (bookBean != null) {
					initFragment(intent);
				} else {
					showLoading();
					audioBookRequest = new AudioBookRequest(baseContext);
					audioBookRequest.getChaptertData(book_id+"",new BookChapterAsyncHttpResponse());
				}
			}
		}
		
		//---------- view_top_animation动画 Start------------------/ 
        mHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                        0f, Animation.RELATIVE_TO_SELF, -1f);

        mShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                        -1f, Animation.RELATIVE_TO_SELF, 0f);
        // Each animation lasts 700 ms, and fillAfter keeps the view at its final offset after it
        // ends.
        mShowAnimation.setDuration(700);
        mShowAnimation.setFillAfter(true);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
        	
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // The banner stays down for 3000 ms after the show animation ends,
                                // then the hide animation starts.
                                handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                                view_top_animation.startAnimation(mHideAnimation);
                                        }
                                }, 3000);
                        }
        });
        
        mHideAnimation.setDuration(700);
        mHideAnimation.setFillAfter(true);  
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
               
                @Override
                public void onAnimationStart(Animation animation) {
                }
               
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
               
                @Override
                public void onAnimationEnd(Animation animation) {
                      // After hiding, the banner is set to GONE so it takes no layout space;
                      // showNotify makes it VISIBLE again before the next show.
                      view_top_animation.setVisibility(View.GONE);        
                }
        });
      //---------- view_top_animation动画  End------------------/ 
	}
	
	/**
	 * Shows the top banner; each run chains show (700 ms), a 3 s pause and hide (700 ms).
	 */
	private void showNotify(){
		view_top_animation.setVisibility(View.VISIBLE);
        view_top_animation.startAnimation(mShowAnimation);
	}
	
	/**
	 * isOver true disables the download button and grays its text; false enables it with dark
	 * text. A null or empty value falls back to "已下载" or "一键下载", so setDownState(true, null) gives
	 * a gray, unclickable "已下载".
	 */
	private void setDownState(boolean isOver,String value) {
		if (isOver) {
			relayout_down_subcribe.setClickable(false);
			text_download_all.setTextColor(getResources().getColor(R.color.gray));
			if(!TextUtils.isEmpty(value)){
				text_download_all.setText(value);
			}else{
				text_download_all.setText("已下载");
			}
		} else {
			relayout_down_subcribe.setClickable(true);
			text_download_all.setTextColor(getResources().getColor(R.color.black_drak_new));
			if(!TextUtils.isEmpty(value)){
				text_download_all.setText(value);
			}else{
				text_download_all.setText("一键下载");
			}
		}
	}

	/**
	 * 未付费用户购买书籍
	 */
	private void noSubscribe() {
		// Asks the server to create an order for book_id and branches on the header code and the
		// returned order number.
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("tushu_id", "" + book_id);
		asyncHttp.get(URLS.BUY_BOOK, null, params, null, new AsyncHttpResponseClazz() {

			@Override
			public void onSuccess(List<String> cookies, Object data) {
				dismissLoading();
				String message = "";
				boolean is_success = false;
				if (data != null && !TextUtils.isEmpty(data.toString())) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(data.toString());
						JSONObject header = jsonObject.getJSONObject("header");
						message = header.optString("msg");
						int code = header.optInt("code");
						// With code 0 and an order number, a card balance at least equal to the
						// price is paid through the card dialog; otherwise the order goes to
						// BookPayActivity. For example, js_money 5 and price 8 opens the pay page.
						if (code == 0) {
							is_success = true;
							js_order_number = jsonObject.optString("js_order_num");
							if (!TextUtils.isEmpty(js_order_number)) {
								cash = (float) jsonObject.optDouble("cash");
								js_money = (float) jsonObject.optDouble("js_money");
								price = (float) jsonObject.optDouble("price");
								if (js_money >= price) {
									showCardDialog(price,js_order_number);
								} else { // 跳转支付页面
									BuyBookBean buyBookBean = new BuyBookBean();
									buyBookBean.setJs_order_num(js_order_number);
									buyBookBean.setCash(cash);
									buyBookBean.setJs_money(js_money);
									buyBookBean.setPrice("" + price);
									buyBookBean.setBook_id(bookBean.getInfo().getAuto_id());
									Intent pay_intent = new Intent(PlayChapterActivity.this, BookPayActivity.class);
									pay_intent.putExtra("BuyBookBean", buyBookBean);
									startActivityForResult(pay_intent, RESULT_FROM_BOOKPAYACTIVITY);
								}

							} else {
								// With code 0 but no order number, price is not read from this
								// response, so this check uses the field's current value, which
								// starts at 0. When it holds, the book is marked bought locally
								// and the button is reset.
								if (price == 0) {
									is_success = true;
									SystemUtil.sendSubcribeBookSuccessBroadCast(baseContext);
									bookBean.getInfo().setIs_buyed(1);
									BookInfoDao bookInfoDao = new BookInfoDao();
									bookInfoDao.updateBookInfo(bookBean.getInfo());
									text_download_all.setText("一键下载");
									text_download_all.setTextColor(getResources().getColor(R.color.black_drak_new));
									relayout_down_subcribe.setClickable(true);
									MobclickAgent.onEvent(baseContext, "book_pay_complete");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// is_success stays false for a nonzero code, a JSON error or an unpriced empty
				// order; the toast then shows the server's msg or a generic failure text.
				if (!is_success) {
					if (!TextUtils.isEmpty(message)) {
						showToast(message);
					} else {
						showToast("订阅失败，请稍后再试！");
					}
				}
			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				// A network failure only hides the loading indicator and shows no message.
				dismissLoading();
			}
		});
	}

	/**
	 * 精华卡阅读
	 * */

	private void showCardDialog(float cardCount,final String js_order_num) {

		// Builds a centered 320x200 dp dialog. Sure dismisses it and confirms the order with
		// confirmFormOrder; cancel only dismisses it, so the order stays unconfirmed.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);

		Context context = this;
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_card_pay, null);

		TextView txt_pay_card_count = (TextView) v.findViewById(R.id.txt_pay_card_count);

		Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btn_sure = (Button) v.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				confirmFormOrder(js_order_num);
			}
		});
		txt_pay_card_count.setText("使用余额支付" + cardCount + "精华卡");
		dialog.setContentView(v);// 为弹出框设置填充的
		Window window = dialog.getWindow();
		// 得到窗口的属性
		WindowManager.LayoutParams lp = window.getAttributes();
		// 设置窗口的大小
		lp.width = UIUtils.dip2px(320, context);
		lp.height = UIUtils.dip2px(200, context);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();// 显示弹出框
	}

	/**
	 * 确认表单支付
	 * */
	private void confirmFormOrder(final String js_order_num) {

		// Without an order number no request is sent.
		if (TextUtils.isEmpty(js_order_num)) {
			return;
		}
		showLoading();
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("js_order_num", js_order_num);
		asyncHttp.get(URLS.CONFIRM_ORDER, null, params, null, new AsyncHttpResponseClazz() {

			@Override
			public void onSuccess(List<String> cookies, Object data) {
				dismissLoading();
				if (data == null || TextUtils.isEmpty(data.toString())) {
					return;
				}

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data.toString());
					JSONObject header = jsonObject.getJSONObject("header");
					int pay_result = 0;
					int code = header.optInt("code");

					// Only code 0 with pay_result 1 changes state. Code 0 with any other
					// pay_result returns silently, while a nonzero code shows the header msg.
					if (code == 0) {
						pay_result = jsonObject.optInt("pay_result"); // 1表示支付成功
						if (1 == pay_result) {
							js_order_number = jsonObject.optString("js_order_num");
							price = (float) jsonObject.optDouble("price");
							js_money = (float) jsonObject.optDouble("js_money");
							cash = (float) jsonObject.optDouble("cash");
							SystemUtil.sendSubcribeBookSuccessBroadCast(baseContext);
							// On success the book is marked bought and persisted, and the button
							// goes back to the enabled "一键下载" state.
							bookBean.getInfo().setIs_buyed(1);
							BookInfoDao bookInfoDao = new BookInfoDao();
							bookInfoDao.updateBookInfo(bookBean.getInfo());
							text_download_all.setText("一键下载");
							text_download_all.setTextColor(getResources().getColor(R.color.black_drak_new));
							relayout_down_subcribe.setClickable(true);
						}

					} else {
						showToast(header.optString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				dismissLoading();
				showToast(errorMsg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so no broadcast reaches a destroyed activity.
		SystemUtil.getLocalBroadCastManager().unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Recounts on every return to the screen, for example after CacheDownLoadingActivity or
		// the pay page.
		if(book_id!=-1){
			refreshDownloadCount();
		}
		super.onResume();
	}

	private void initFragment(Intent intent) {
		// The fragment gets the download button view and the intent's extras, and is committed
		// into activity_frag_listen. It is called once, from onCreate or from the fetch response.
		catlogFragment = new CatalogFragment();
		catlogFragment.setDownLoadAll(relayout_down_subcribe);
		catlogFragment.setArguments(intent.getExtras());
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.add(R.id.activity_frag_listen, catlogFragment).commit();
	}

	/**
	 * flag 1 makes confirm start downloading every chapter; any other flag makes confirm close the
	 * activity. The shown code calls it only with flag 1.
	 */
	@SuppressLint("InflateParams")
	private void showDialog(Activity activity, String msg, final int flag) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_confire, null);
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		TextView w_message = (TextView) view.findViewById(R.id.w_confirm_message);
		TextView w_delete_ok = (TextView) view.findViewById(R.id.w_delete_ok);
		TextView w_delete_cancel = (TextView) view.findViewById(R.id.w_delete_cancel);
		w_message.setText(msg);
		// 取消
		w_delete_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vs) {
				dialog.dismiss();
			}
		});

		// 确认
		w_delete_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (flag == 1) {
					catlogFragment.downAll();
					setDownState(false, "正在下载");
					showNotify();
				} else {
					finish();
				}
			}
		});
		dialog.show();
	}

	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Five refresh actions recount at once. Download events recount only for chapter
			// states 1 to 4. The subscribe event marks the book bought and passes the info to the
			// fragment.
			if (intent != null) {
				String action = intent.getAction();
				boolean isNeedRefresh = isNeedRefresh(action);
				if(isNeedRefresh){
					refreshDownloadCount();
				}else if (action.equals("com.dalsaza.download")) {
					BookChaptersBean downloadObject = (BookChaptersBean) intent.getSerializableExtra("data");
					if (downloadObject != null) {
						switch (downloadObject.getState()) {
						case 1:
						case 2:
						case 3:
						case 4:
							refreshDownloadCount();
							break;

						default:
							break;
						}
					}
				} else if (action.equals("com.juesheng.subcribebook")) {
					// Writes to the database only when the flag actually changes from 0.
					if (bookBean.getInfo().getIs_buyed() == 0) {
						bookBean.getInfo().setIs_buyed(1);
						BookInfoDao bookInfoDao = new BookInfoDao();
						bookInfoDao.updateBookInfo(bookBean.getInfo());
					}
					catlogFragment.setInfoData(bookBean.getInfo());
				}
			}
		}
	}

	/**
	 * 是否要刷新
	 */
	private boolean isNeedRefresh(String action) {
		// Returns true only for the five listed action strings; a null or empty action gives
		// false.
		boolean returnValue = false;
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("action_delete_all_thread") 
					|| "action_delete_book".equals(action)
					|| "action_delete_threads".equals(action)
					|| "action_init_download_list".equals(action)
					|| "action_refresh_thread".equals(action)) {
				returnValue = true;
			}
		}
		return returnValue;
	}

	private void refreshDownloadCount() {
		if(book_id!=-1){
			// Returns without changes when no book or book info has been loaded yet.
			if(bookBean==null || (bookBean!=null && bookBean.getInfo()==null)){
				return;
			}
			if (bookBean.getInfo().getIs_buyed() == 1) {
				int initCount = 0;
				int donwload_count = 0;
				int chapter_size = 0;
				int done_size = 0;
				List<BookChaptersBean> chapter_list = catlogFragment.getChapterData();
				if (chapter_list != null) {
					// Counts only sub-chapters in each chapter's sub_data. State 0 counts as not
					// started, 1 or 2 as in progress and 3 as done; any other state adds only to
					// chapter_size.
					for (BookChaptersBean fuBookChapterBean : chapter_list) {
						if (fuBookChapterBean.getSub_data() != null && fuBookChapterBean.getSub_data().size() > 0) {
							for (BookChaptersBean bookChaptersBean : fuBookChapterBean.getSub_data()) {
								chapter_size++;
								if (bookChaptersBean.getState() == 0) {
									initCount++;
								} else if (bookChaptersBean.getState() == 1
										|| bookChaptersBean.getState() == 2) {
									donwload_count++;
								} else if (bookChaptersBean.getState() == 3) {
									done_size++;
								}

							}
						}
					}
					// Not-started chapters win over in-progress ones. For example, with 10
					// sub-chapters, 2 in state 1 and 8 in state 3, the label becomes "正在下载" and
					// the badge shows 2. With all 10 in state 3 it becomes "已下载". With 9 done and
					// 1 in state 4, no branch matches and the label keeps its old text.
					if (initCount > 0) {
						if (bookBean.getInfo().getIs_buyed() == 1) {
							setDownState(false,null);
						} else {
							setDownState(false,"购买");
						}
					} else if (donwload_count > 0) {
						setDownState(true,"正在下载");
					} else if (initCount == donwload_count && donwload_count == 0 && chapter_size == done_size) {
						setDownState(true,"已下载");
					}

					if (donwload_count > 0) {
						text_download_count.setText(""+donwload_count);
						text_download_count.setVisibility(View.VISIBLE);
					} else {
						text_download_count.setVisibility(View.GONE);
					}
				}
			} else {
				// An unbought book hides the badge and shows a clickable "购买" button, whose click
				// goes to noSubscribe.
				text_download_count.setVisibility(View.GONE);
				text_download_all.setText("购买");
				relayout_down_subcribe.setClickable(true);
				text_download_all.setTextColor(getResources().getColor(R.color.black_drak_new));
			}
		}else{
			text_download_count.setVisibility(View.GONE);
		}


	}

	@Override
	public void finish() {
		super.finish();
		// Runs the top-in, bottom-out transition after every finish, including the close button
		// and the dialog's non-download path.
		overridePendingTransition(R.anim.activity_in_from_top, R.anim.activity_out_to_bottom);
	}

	/**
	 * Handles the catalog fetch started in onCreate when the book was not in the local store.
	 */
	class BookChapterAsyncHttpResponse implements AsyncHttpResponseClazz{

		@Override
		public void onSuccess(List<String> cookies, Object data) {
			if (data != null) {
				bookBean = (BookBean)data;
				HeadBean header = bookBean.getHeader();
				// Code 0 saves the book to the local store, so later opens take the local path.
				// When compareWithLocal returns true the button shows as fully downloaded before
				// the fragment is added.
				if (header.getCode()==0) {
					BookServer.getInstance().addAllBookInfo(bookBean);
					if(audioBookRequest.compareWithLocal(bookBean)){
						setDownState(true, null);
					}
					initFragment(getIntent());
					// setData runs only when the newly committed fragment is already attached to
					// an activity.
					if(catlogFragment!=null && catlogFragment.getActivity()!=null){
						catlogFragment.setData(bookBean.getChapter_list(),bookBean.getInfo());
					}

				} else {
					showToast(header.getMsg());
				}
			}
			// Hides the loading indicator on every success path, including null data and nonzero
			// codes.
			dismissLoading();
		}
		@Override
		public void onFailer(List<String> cookies, String errorMsg) {
			System.out.println("errorMsg------>"+errorMsg);
			dismissLoading();
		}
	}
	
	@Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                
                // Result 200 from the pay page for this request marks the book bought, persists
                // it, relabels the button and sends the subscribe-success broadcast.
                if (requestCode == RESULT_FROM_BOOKPAYACTIVITY
                                && resultCode == 200) {
                        showToast("订阅成功");
                        bookBean.getInfo().setIs_buyed(1);
                        BookInfoDao bookInfoDao = new BookInfoDao();
                        bookInfoDao.updateBookInfo(bookBean.getInfo());
                        text_download_all.setText("一键下载");
                        SystemUtil.sendSubcribeBookSuccessBroadCast(baseContext);
                        
                }
        }

	
}
