package com.dalsaza.project.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.activity.BookAuthorIntrolActivity;
import com.dalsaza.project.activity.CollectionActivity;
import com.dalsaza.project.activity.FeedbackActivity;
import com.dalsaza.project.activity.ListenHistoryActivity;
import com.dalsaza.project.activity.LoginActivity;
import com.dalsaza.project.activity.MySubscribeActivity;
import com.dalsaza.project.activity.NewHomeActivity;
import com.dalsaza.project.activity.NotifyActivity;
import com.dalsaza.project.activity.OfflineBookActivity;
import com.dalsaza.project.activity.PersionInfoActivity;
import com.dalsaza.project.activity.RechargeActivity;
import com.dalsaza.project.activity.RecommendAuthorSubscribeActivity;
import com.dalsaza.project.activity.SettingActivity;
import com.dalsaza.project.adapter.SubscribeAuthorAdapter;
import com.dalsaza.project.entity.AuthorSubcribeInfo;
import com.dalsaza.project.entity.DownloadAvatarBean;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.businesslogic.SubcribeAuthorNet;
import com.dalsaza.project.util.net.parse.ParserArray;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.dalsaza.project.view.MyGridView;
import com.mob.tools.gui.AsyncImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class PersionFragment extends NewBaseFragment implements View.OnClickListener {

	/**
	 * 个人信息 所在的条目
	 */
	private Button tv_login_name;

	/**
	 * 个人头像
	 */
	private AsyncImageView login;

	private TextView text_message_count;

	/**
	 * 体验卡条目
	 */
	private RelativeLayout w_my_task;

	/**
	 * 我的收藏 条目
	 */
	private RelativeLayout w_collect;

	/**
	 * 我的点击消息
	 */
	private RelativeLayout relayout_message;

	/**
	 * 收听记录条目
	 */
	private RelativeLayout w_jilu;

	/**
	 * 离线下载 条目
	 */
	private RelativeLayout w_cache;

	/**
	 * 设置条目
	 */
	private RelativeLayout w_setting;
	/**
	 * 质量反馈 条目
	 */
	private RelativeLayout w_account;

	/**
	 * 我的订阅(按作者订阅) 条目
	 */
	private RelativeLayout w_sub_title;

	/**
	 * 我的购买条目
	 */
	private RelativeLayout w_mybuy;

	/**
	 * 冲值中心 条目
	 */
	private RelativeLayout w_recharge;

	private LinearLayout linear_nosubscribe;

	private MyGridView grid_sublist;

	private TextView txt_all_subcount, txt_jinghuaka;

	private SubscribeAuthorAdapter subscribeAuthorAdapter;

	// 网络头像的文件名，传给个人信息页
	private String imgName;

	private ImageView image_edit_mark;

	private PayCardBroadcastReceiver payCardBroadcastReceiver;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id is handed to the base class in onCreate, before initView looks up any
		// view.
		setContentResource(R.layout.item_personal_login);
	}

	@Override
	void initData() {
		// Every item routes through onClick. Items that require login check the state there at tap
		// time.
		w_setting.setOnClickListener(this);
		w_collect.setOnClickListener(this);
		relayout_message.setOnClickListener(this);
		w_recharge.setOnClickListener(this);
		w_mybuy.setOnClickListener(this);
		w_sub_title.setOnClickListener(this);
		w_account.setOnClickListener(this);
		tv_login_name.setOnClickListener(this);
		login.setOnClickListener(this);
		w_jilu.setOnClickListener(this);
		w_cache.setOnClickListener(this);
		w_my_task.setOnClickListener(this);
		subscribeAuthorAdapter = new SubscribeAuthorAdapter(activity);
		grid_sublist.setAdapter(subscribeAuthorAdapter);
		grid_sublist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intentAuthor = new Intent(activity, BookAuthorIntrolActivity.class);
				// The adapter item at the tapped position supplies the id sent as "author_id".
				intentAuthor.putExtra("author_id", subscribeAuthorAdapter.getItem(position).getAuto_id());
				startActivity(intentAuthor);
			}
		});
		login.setRound(UIUtils.dip2px(40, activity));
		// An empty URL loads the default head placeholder until a real avatar source is known.
		login.execute("", R.mipmap.head_2x);

		if (MyApplication.getLoginState()) {
			initUserData();
		} else {
			((NewHomeActivity) activity).setTitle("我的");
			tv_login_name.setText("点击登录");
			image_edit_mark.setVisibility(View.GONE);
		}

		payCardBroadcastReceiver = new PayCardBroadcastReceiver();
		IntentFilter payCard = new IntentFilter();
		payCard.addAction("com.juesheng.paycard");
		// The receiver is registered here and unregistered in onDestroy. A broadcast with this
		// action re-queries the card balance.
		localBroadcastManager.registerReceiver(payCardBroadcastReceiver, payCard);
	}

	@Override
	void initView(View view, @Nullable Bundle savedInstanceState) {
		tv_login_name = (Button) view.findViewById(R.id.tv_login_name);
		login = (AsyncImageView) view.findViewById(R.id.login_image_head);
		text_message_count = (TextView) view.findViewById(R.id.text_message_count);
		w_collect = (RelativeLayout) view.findViewById(R.id.w_collect);
		relayout_message = (RelativeLayout) view.findViewById(R.id.relayout_message);
		w_jilu = (RelativeLayout) view.findViewById(R.id.w_jilu);
		w_cache = (RelativeLayout) view.findViewById(R.id.w_cache);
		w_setting = (RelativeLayout) view.findViewById(R.id.w_setting);
		w_account = (RelativeLayout) view.findViewById(R.id.w_account);
		w_sub_title = (RelativeLayout) view.findViewById(R.id.w_sub_title);
		w_mybuy = (RelativeLayout) view.findViewById(R.id.w_mybuy);
		w_recharge = (RelativeLayout) view.findViewById(R.id.w_recharge);
		w_my_task = (RelativeLayout) view.findViewById(R.id.w_my_task);
		linear_nosubscribe = (LinearLayout) view.findViewById(R.id.linear_nosubscribe);
		grid_sublist = (MyGridView) view.findViewById(R.id.grid_sublist);
		txt_all_subcount = (TextView) view.findViewById(R.id.txt_all_subcount);
		txt_jinghuaka = (TextView) view.findViewById(R.id.txt_jinghuaka);
		image_edit_mark = (ImageView) view.findViewById(R.id.image_edit_mark);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w_sub_title:
			if (!MyApplication.getLoginState()) {
				// 去登陆
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(activity, RecommendAuthorSubscribeActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.login_image_head:
		case R.id.tv_login_name:
			// 去登陆或者去个人中心
			if (MyApplication.getLoginState()) {
				Intent intent = new Intent(getActivity(), PersionInfoActivity.class);
				intent.putExtra("imgName", imgName);
				// The 7836 result code brings control back to onActivityResult, which redraws the
				// title and avatar after the user edits the profile.
				startActivityForResult(intent, 7836);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.relayout_message:
			if (MyApplication.getLoginState()) {
				Intent toNotify = new Intent(getActivity(), NotifyActivity.class);
				getActivity().startActivity(toNotify);
			} else {
				gotoLogin();
			}
			break;
		case R.id.w_collect:
			if (MyApplication.getLoginState()) {
				Intent toCollection = new Intent(getActivity(), CollectionActivity.class);
				getActivity().startActivity(toCollection);
			} else {
				gotoLogin();
			}
			break;
		case R.id.w_mybuy:
			if (!MyApplication.getLoginState()) {
				// 去登陆
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(activity, MySubscribeActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.w_cache:
			Intent intent_cache = new Intent(activity, OfflineBookActivity.class);
			startActivity(intent_cache);
			break;
		case R.id.w_recharge:
			if (MyApplication.getLoginState()) {
				Intent w_recharge = new Intent(getActivity(), RechargeActivity.class);
				getActivity().startActivity(w_recharge);
			} else {
				gotoLogin();
			}

			break;

		case R.id.w_jilu:
			Intent intent_jilu = new Intent(activity, ListenHistoryActivity.class);
			startActivity(intent_jilu);
			break;
		case R.id.w_account:
			Intent toFeedback = new Intent(activity, FeedbackActivity.class);
			startActivity(toFeedback);
			break;
		case R.id.w_setting:
			Intent toSetting = new Intent(getActivity(), SettingActivity.class);
			getActivity().startActivity(toSetting);
			break;
		default:
			break;
		}
	}

	private void gotoLogin() {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 从网络加载头像信息
	 */
	private void getImageFromNet() {
		if (MyApplication.getLoginState()) {
			AsyncHttp.getInstance(activity).get(URLS.AVARTAR_DONLOAD, new DownloadAvatarBean(), null,
					new ParserObjcet(), new AsyncHttpResponseClazz() {

						@Override
						public void onSuccess(List<String> cookies, Object data) {
							if (data != null) {
								DownloadAvatarBean avatarBean = (DownloadAvatarBean) data;
								// A header code of 0 means success. Any other code restores the
								// default avatar and the "我的" title.
								if (avatarBean.getHeader().getCode() == 0) {
									String imgUrl = avatarBean.getHeader_img();
									if (!TextUtils.isEmpty(imgUrl)) {

										login.setRound(UIUtils.dip2px(40, activity));
										login.execute(imgUrl, R.mipmap.head_2x);

										// This keeps only the file name after the last slash, so
										// "a/b/c.png" becomes "c.png". A URL with no slash gives
										// lastIndexOf -1, and -1 + 1 = 0 keeps the whole string.
										imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
									}

									// The URL is stored under the current phone even when empty,
									// so the next initUserData reads the same value and skips or
									// uses the cached-URL step accordingly.
									MyApplication.setheader_img(MyApplication.getPhone(), imgUrl);

									if (MyApplication.getLoginState()
											&& !TextUtils.isEmpty(MyApplication.getNick_name())) {
										((NewHomeActivity) activity).setTitle(MyApplication.getNick_name());
									} else {
										((NewHomeActivity) activity).setTitle("我的");
									}
								} else {
									((NewHomeActivity) activity).setTitle("我的");
									login.setRound(UIUtils.dip2px(40, activity));
									login.setImageResource(R.mipmap.head_2x);
								}

							}
						}

						@Override
						public void onFailer(List<String> cookies, String errorMsg) {
							Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	private void initUserData() {
		// 更新默认头像
		String nickName = MyApplication.getNick_name();
		if (!TextUtils.isEmpty(nickName)) {
			((NewHomeActivity) activity).setTitle(nickName);
		} else {
			((NewHomeActivity) activity).setTitle("我的");
		}

		tv_login_name.setText("编辑个人资料");
		image_edit_mark.setVisibility(View.VISIBLE);

		// isNext stays true until one avatar source succeeds. The order is the decoded local file
		// first, then the stored header URL, then a network query. Each later step runs only if
		// every earlier one produced nothing.
		boolean isNext = true;
		String image_local_path = MyApplication.getHeadLocalPath(MyApplication.getPhone());
		if (!TextUtils.isEmpty(image_local_path)) {
			File file = new File(image_local_path);
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					bitmap = new ImageLoad().toRoundCorner(bitmap, ImageLoad.ANGLE.HALF);
					if (null != bitmap) {
						login.setRound(UIUtils.dip2px(40, activity));
						login.setImageBitmap(bitmap);
						isNext = false;
					}
				}
			}
		}

		if (isNext) {
			String image_url = MyApplication.getheader_img(MyApplication.getPhone()); // 头像网路路径
			if (!TextUtils.isEmpty(image_url)) {
				isNext = false;
				login.setRound(UIUtils.dip2px(40, activity));
				login.execute(image_url, R.mipmap.head_2x);
			}
		}

		if (isNext) {
			getImageFromNet();
		}

		// 请求查询精华卡余额
		queryCardResult();

		getMessage();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The logged-out avatar and title are reset on each resume, because login state can change
		// while another screen is on top.
		if (!MyApplication.getLoginState()) {
			login.setRound(UIUtils.dip2px(40, activity));
			login.setImageResource(R.mipmap.head_2x);
			((NewHomeActivity) activity).setTitle("我的");
		}

		// This runs on every resume. getImageFromNet does nothing when logged out, and the
		// messages and subscribed authors are re-requested each time.
		getImageFromNet();

		getSubscribeAuthor();

		getMessage();

		MobclickAgent.onPageStart("PersionFragment");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersionFragment");
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * 读取个人 消息数量
	 */
	private void getMessage() {

		String oSInfo = SystemUtil.OsInfo;

		Map<String, String> params = new HashMap<String, String>();
		params.put("OSInfo", oSInfo);

		AsyncHttp.getInstance(activity).get(URLS.MSG, null, params, null, new AsyncHttpResponseClazz() {

			@Override
			public void onSuccess(List<String> cookies, Object data) {
				// The count starts at 0, so a null body, a parse exception or a non-zero code all
				// hide the badge instead of showing a stale number.
				int unread_num = 0;
				if (data != null && !TextUtils.isEmpty(data.toString())) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(data.toString());
						JSONObject header = jsonObject.getJSONObject("header");
						int code = header.optInt("code");
						String msg = header.optString("msg");
						if (code == 0) {
							jsonObject = jsonObject.getJSONObject("data");
							unread_num = jsonObject.optInt("unread_num");
						} else {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if (unread_num > 0) {
					text_message_count.setText("" + unread_num);
					text_message_count.setVisibility(View.VISIBLE);
				} else {
					text_message_count.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				text_message_count.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 查询订阅的作者
	 */
	private void getSubscribeAuthor() {
		// The empty-state layout is shown before the request starts. A failed request, a non-zero
		// code, an empty array or an unparsable body therefore all leave "no subscription"
		// visible.
		linear_nosubscribe.setVisibility(View.VISIBLE);
		grid_sublist.setVisibility(View.GONE);
		txt_all_subcount.setVisibility(View.GONE);
		SubcribeAuthorNet subcribeAuthorNet = new SubcribeAuthorNet(activity);
		subcribeAuthorNet.getSubscribeAuthor(new AsyncHttpResponseClazz() {

			@Override
			public void onSuccess(List<String> cookies, Object data) {
				if (data != null && !TextUtils.isEmpty(data.toString())) {
					JSONObject root;
					try {
						root = new JSONObject(data.toString());
						JSONObject header = root.getJSONObject("header");

						int code = header.optInt("code");
						String errorMessage = header.optString("msg");

						if (code == 0) {
							JSONArray author_list = root.getJSONArray("data");
							// An empty "data" array leaves the visibility state set before the
							// request, so the grid stays hidden.
							if (null != author_list && author_list.length() > 0) {

								ParserArray parserArray = new ParserArray();
								List<AuthorSubcribeInfo> list = (List<AuthorSubcribeInfo>) parserArray
										.parse(author_list.toString(), AuthorSubcribeInfo.class);

								if (list != null && list.size() > 0) {
									// 最多显示5个作者
									if (list.size() > 5) {
										list = list.subList(0, 5);
									}

									txt_all_subcount.setVisibility(View.VISIBLE);
									subscribeAuthorAdapter.setData(list);
									linear_nosubscribe.setVisibility(View.GONE);
									grid_sublist.setVisibility(View.VISIBLE);

								} else {
									subscribeAuthorAdapter.clearData();
									linear_nosubscribe.setVisibility(View.VISIBLE);
									grid_sublist.setVisibility(View.GONE);
									txt_all_subcount.setVisibility(View.GONE);
								}

							}
						} else {
							Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				Log.e("test", "result is " + data);
			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				Log.e("test", "errorMsg is " + errorMsg);
			}
		});

	}

	/**
	 * 请求查询精华卡余额
	 */
	private void queryCardResult() {
		AsyncHttp.getInstance(activity).get(URLS.QUERY_CARD_RESULT, null, null, null, new AsyncHttpResponseClazz() {

			@Override
			public void onSuccess(List<String> cookies, Object data) {
				// The balance line is visible only when the header code is 0. A zero or negative
				// balance still counts as success but shows empty text.
				boolean isSuccess = false;
				if (data != null && !TextUtils.isEmpty(data.toString())) {

					String result = data.toString();

					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject header = jsonObject.getJSONObject("header");
						int code = header.optInt("code");
						if (code == 0) {
							jsonObject = jsonObject.getJSONObject("pay_result");
							// optDouble returns NaN when "balances" is missing, and NaN > 0 is
							// false, so the text is cleared. A balance of 3 prints as "3.0"
							// because it is concatenated as a double.
							double shu = jsonObject.optDouble("balances");
							if (shu > 0) {// 如果精华卡余额大于0，及显示出来
								txt_jinghuaka.setText(
										Html.fromHtml("余额 <font color=red>" + (shu) + "</font> 精华卡"));
							} else {
								txt_jinghuaka.setText("");
							}
							isSuccess = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if (isSuccess) {
					txt_jinghuaka.setVisibility(View.VISIBLE);
				} else {
					txt_jinghuaka.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				txt_jinghuaka.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void notificationUserLogin() {
		super.notificationUserLogin();
		// Logging in reruns the full user setup, including the avatar fallback, the card balance
		// and the message count.
		initUserData();
	}

	@Override
	protected void notificationUserLogout() {
		super.notificationUserLogout();
		// 红点消失
		text_message_count.setVisibility(View.GONE);
		// 还原默认头像
		login.setTag(null);
		login.setRound(UIUtils.dip2px(40, activity));
		login.setImageResource(R.mipmap.head_2x);
		tv_login_name.setText("点击登录");
		txt_all_subcount.setVisibility(View.GONE);
		grid_sublist.setVisibility(View.GONE);
		linear_nosubscribe.setVisibility(View.VISIBLE);

		((NewHomeActivity) activity).setTitle("我的");

		// INVISIBLE keeps the mark's layout space, while initData's logged-out branch uses GONE.
		image_edit_mark.setVisibility(View.INVISIBLE);

		// The text is cleared as well as hidden, so a later successful query writes a fresh
		// balance.
		txt_jinghuaka.setText("");
		txt_jinghuaka.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		// The receiver exists only after initData has run, so both references are checked before
		// unregistering.
		if (localBroadcastManager != null && payCardBroadcastReceiver != null) {
			localBroadcastManager.unregisterReceiver(payCardBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 7836 must match the request code passed to startActivityForResult in onClick. Other
		// results pass straight to super. This refresh reruns the local-file and cached-URL avatar
		// steps from initUserData, but it never falls back to the network and never re-queries
		// messages or card balance.
		if (resultCode == Activity.RESULT_OK && requestCode == 7836) {
			String nickName = MyApplication.getNick_name();
			if (!TextUtils.isEmpty(nickName)) {
				((NewHomeActivity) activity).setTitle(nickName);
			} else {
				((NewHomeActivity) activity).setTitle("我的");
			}

			tv_login_name.setText("编辑个人资料");
			image_edit_mark.setVisibility(View.VISIBLE);

			boolean isNext = true;
			String image_local_path = MyApplication.getHeadLocalPath(MyApplication.getPhone());
			if (!TextUtils.isEmpty(image_local_path)) {
				File file = new File(image_local_path);
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					if (bitmap != null) {
						bitmap = new ImageLoad().toRoundCorner(bitmap, ImageLoad.ANGLE.HALF);
						if (null != bitmap) {
							login.setRound(UIUtils.dip2px(40, activity));
							login.setImageBitmap(bitmap);
							isNext = false;
						}
					}
				}
			}

			if (isNext) {
				String image_url = MyApplication.getheader_img(MyApplication.getPhone()); // 头像网路路径
				if (!TextUtils.isEmpty(image_url)) {
					login.setRound(UIUtils.dip2px(40, activity));
					login.execute(image_url, R.mipmap.head_2x);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class PayCardBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context != null && intent != null) {

				// This compares against the same action string the IntentFilter registered. Both
				// must change together.
				if (intent.getAction().equals("com.juesheng.paycard")) {
					queryCardResult();
				}
			}
		}
	}
}
