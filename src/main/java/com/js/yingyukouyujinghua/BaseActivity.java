/*
 * Base screen that runs a numbered server request off the main thread and hands the result back on
 * it. accessServer starts LoadDataTask, whose background step calls the subclass hook getResponse
 * and whose completion step passes the result straight to onReceiveData. Subclasses can also post
 * codes to mHandler through sendBackMessage; the handler toasts the factory's message for
 * MSG_POP_PROMPT and logs the response code for MSG_PASS_DATA. mJsonFactory exists only after
 * onCreate, so requests and handler messages need that call to have run first.
 */
package com.js.yingyukouyujinghua;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.MHManager;
import com.MyApplication;
import com.dalsaza.project.dataBase.DBController;
import com.dalsaza.project.json.JsonFactory;
import com.dalsaza.project.json.response.BaseResponse;

import util.MyLogger;

public class BaseActivity extends Activity {
	private MHManager mManager = MyApplication.mApplicationContext.getManager();
	protected JsonFactory mJsonFactory;
	/**
	 * Field initializers run in source order, so mManager is set before this line reads it; both
	 * need MyApplication's context to exist before the activity is constructed.
	 */
	protected DBController mDbController = mManager.getDBController();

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
		showToast("加载失败，请检查网络！");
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
		// Runs on the AsyncTask worker thread; the base returns null, so onReceiveData gets null
		// unless a subclass overrides this.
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
		// Message.obtain(msg) queues a pooled copy of the message, so msg itself is not handed to
		// the queue.
		mHandler.sendMessage(Message.obtain(msg));
	}

	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			Object obj = msg.obj;
			logger.d("----------------> obj: " + obj);

			if (msg.what == MSG_POP_PROMPT) {
				showToast(mJsonFactory.getMessage());
				return;
			}

			switch (what) {
			case MSG_PASS_DATA:
				try {
					BaseResponse res = mJsonFactory.getBaseResponse();
					int code = res.getResponseCode();
					logger.d("----------------->res: " + code);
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
			return getResponse(interfaceNO);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			onReceiveData(result);
			super.onPostExecute(result);
		}
	}
	@Override
	public void onBackPressed() {
		logger.e("0nBackPressed..........");
		super.onBackPressed();
	}
}
