/*
 * Runs the same request pipeline as the other base screen, with status handling added.
 * LoadDataTask's completion step checks the status code mJsonFactory reports and forwards the
 * result to onReceiveData only on 200; -1 triggers the timeout prompt and other codes a generic
 * toast. The handler adds a what value of 1 that toasts success, and for MSG_PASS_DATA it maps the
 * parsed response's own code to a user message. mJsonFactory is created in onCreate, so both paths
 * need that call to have run first.
 */
package com.js.yingyukouyujinghua;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.MHManager;
import com.MyApplication;
import com.dalsaza.project.dataBase.DBController;
import com.dalsaza.project.json.JsonFactory;
import com.dalsaza.project.json.response.BaseResponse;

import util.MyLogger;

public class FatherActivity extends Activity {
	private MHManager mManager = MyApplication.mApplicationContext.getManager();
	protected JsonFactory mJsonFactory;
	protected DBController mDbController = mManager.getDBController();

	/**
	 * These are the what codes mHandler dispatches on; the value 1 is also handled as a literal
	 * case below.
	 */
	protected final static int MSG_PASS_DATA = 0x10;
	protected final static int MSG_POP_PROMPT = 0x11;
	protected final static int MSG_CANCEL_PROMPT = 0x12;
	MyLogger logger = MyLogger.getLogger("BaseActivity");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJsonFactory = JsonFactory.getNewFactory(this);
		Log.i("本地登录","。。。。。1");
	}

	protected void onReceiveData(Object obj) {
		logger.d("----------------> onReceiveData");
	}
	/** 网络连接超时 */
	protected void overTime() {
		showToast("请检查网络！");
		logger.d("----------------> overtime");
	}

	/**
	 * 加载服务端数据
	 * 
	 * @param interfaceNO
	 */
	protected void accessServer(int interfaceNO) {
		new LoadDataTask().execute(interfaceNO);
	}

	/**
	 * 获取服务端返回数据
	 */
	protected Object getResponse(int interfaceNO) {
		return null;
	}

	/**
	 * show Toast
	 * 
	 * @param text
	 */
	private void showToast(String text) {
		if (this != null) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}

	protected void sendBackMessage(int code, Object data) {
		Message msg = new Message();
		msg.what = code;
		msg.obj = data;
		mHandler.sendMessage(Message.obtain(msg));
	}

	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			Object obj = msg.obj;
			logger.d("----------------> obj: " + obj);

			// MSG_POP_PROMPT returns before the switch, so it never reaches the other cases.
			if (msg.what == MSG_POP_PROMPT) {
				showToast(mJsonFactory.getMessage());
				return;
			}

			switch (what) {
			case 1:
				try {
					if (!(FatherActivity.this == null)) {
						Toast.makeText(FatherActivity.this, "请求成功", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_PASS_DATA:
			
				try {
					BaseResponse res = mJsonFactory.getBaseResponse();
					int code = res.getResponseCode();
					logger.d("----------------->res: " + code);
					// Example: a response code of 98 toasts the network-busy text, while 0 or any
					// code other than 1 and 98 shows whatever message the factory parsed.
					if (code == 1) {
						showToast("服务器忙，请稍后再试....");
					} else if (code == 98) {
						showToast("网络繁忙");
					} else {
						showToast(mJsonFactory.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	class LoadDataTask extends AsyncTask<Integer, Integer, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Integer... params) {
			int interfaceNO = params[0];
			Log.i("本地登录","。。。。。");
			return getResponse(interfaceNO);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			Log.d("Kyle", "onPostExecute: "+mJsonFactory.getResponseCode());
			// The code is read from the factory after getResponse ran on the worker thread.
			// Example: 200 delivers the result, -1 calls overTime, 500 shows nothing, and 404
			// toasts the unstable-network text; onReceiveData is skipped for every code but 200.
			if(200==mJsonFactory.getResponseCode()){
				onReceiveData(result);
			}else if(-1==mJsonFactory.getResponseCode()){
				overTime();
			}else if(500!=mJsonFactory.getResponseCode()){
				showToast("网络不稳定，请稍后再试");
			}
			
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	@Override
	public void onBackPressed() {
		logger.e("0nBackPressed..........");
		super.onBackPressed();
	}
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}
}
