/*
 * Confirmation dialog anchored to the bottom of the screen and as wide as the screen. Its confirm
 * button dismisses it and reports 1 to an optional OnDialogClickListener; its cancel button only
 * dismisses it.
 */
package com.dalsaza.project.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalsaza.project.R;
import com.dalsaza.project.util.UIUtils;

/**
 * 取消订阅提示框
 */
public class CancelSubcribeDialog extends Dialog implements View.OnClickListener{

	/**
	 * 自定义点击事件的回调接口
	 */
	public interface OnDialogClickListener{
		/**
		 * In this class which is always 1, and only the confirm button sends it.
		 */
		public void onDialogItemClick(int which);
	}

	private OnDialogClickListener listener;
	private Context context;

	public CancelSubcribeDialog(Context context) {
		super(context,R.style.DialogNoInputMode);
		this.context= context;
		// A touch outside the dialog cancels it without calling the listener.
		setCanceledOnTouchOutside(true);

	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int screenWidth = UIUtils.getScreenWidth(context);
		// Inflated with no parent; the width comes from the screen-width LayoutParams passed to
		// setContentView below.
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_subcribe, null);
		contentView.findViewById(R.id.text_sure).setOnClickListener(this);
		contentView.findViewById(R.id.cancel).setOnClickListener(this);
		WindowManager.LayoutParams mWindowParams = getWindow().getAttributes();
		mWindowParams.gravity = Gravity.BOTTOM;
		setContentView(contentView,new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_sure:
			// Dismissed before the listener runs, so the dialog is already closing when the
			// listener is called.
			dismiss();
			if (listener != null) {
				listener.onDialogItemClick(1);
			}
			break;
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}

	}

	/**设置点击事件的接口*/
	public void setOnClickListener(OnDialogClickListener listener){
		// Read only at click time, so it can be set before or after show().
		this.listener = listener;

	}
}
