/*
 * Shared base for the app's fragments. Subclasses override buildRequest, onReceiveData and
 * onTimeout. requestData starts a RequestTask with the request id, and postResult passes data on
 * to FragmentHandler as a message with what = 1. The shared DatabaseManager comes from the
 * application's container.
 */
package com.dalsaza.project.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dalsaza.project.AppContainer;
import com.dalsaza.project.MyApplication;
import com.dalsaza.project.dataBase.DatabaseManager;
import com.dalsaza.project.json.JsonClient;
import com.dalsaza.project.util.Logger;

public class BaseFragment extends Fragment {
	/**
	 * Read during construction, so MyApplication.onCreate must have run before any fragment is
	 * created; otherwise instance is null and this throws.
	 */
	private AppContainer appContainer = MyApplication.instance.getContainer();
	protected DatabaseManager dataBase = appContainer.getDatabaseManager();
	Logger logger = Logger.getLogger("BaseFragment");
	protected Handler handler = new FragmentHandler(this);
	protected JsonClient jsonClient;

	private void showToast(String text) {
		if (getActivity() != null)
			Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	public void onBackPressed() {
		logger.info("0nBackPressed..........");
	}

	protected final void requestData(int id) {
		new RequestTask(this).execute(new Integer[] { Integer.valueOf(id) });
	}

	protected void onReceiveData(Object data) {
		logger.debug("----------------> onReceiveData");
	}
 
	protected Object buildRequest(int id) {
		return null;
	}

	protected void onTimeout() {
		showToast("请检查网络！");
		logger.debug("----------------> overtime");
	}

	protected final void postResult(Object data) {
		Message message = new Message();
		message.what = 1;
		message.obj = data;
		// Message.obtain(message) copies the fields into a pooled Message before it is sent.
		this.handler.sendMessage(Message.obtain(message));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// jsonClient stays null until this runs, and subclasses that build requests depend on it.
		jsonClient = JsonClient.getInstance(getActivity());
		super.onActivityCreated(savedInstanceState);
	}
}
