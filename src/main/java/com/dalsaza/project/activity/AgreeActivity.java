/*
 * Shows the agreement screen from its layout, and its back button just finishes the activity.
 */
package com.dalsaza.project.activity;

import android.os.Bundle;
import android.view.View;

import com.dalsaza.project.R;

/**
 * 用户协议，文字在str_agreement资源里。
 */
public class AgreeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree);
		findViewById(R.id.agree_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
