/*
 * Shows a static about screen with a title-bar heading, the about text rendered from an HTML
 * string resource, and the app version line; tapping the left title-bar icon closes it.
 */
package com.dalsaza.project.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;

import com.dalsaza.project.util.SystemUtil;

public class AboutActivity extends BaseActivity implements OnClickListener{

	TextView mBarTitle;
	ImageView showLeft;
	ImageView mLargeImage;
	private TextView about_desc_text;
	private TextView version_num_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting no title must come before setContentView, or the framework rejects the
		// feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		init();
	}
	private void init() {
		mBarTitle = (TextView) findViewById(R.id.title_center);
		showLeft = (ImageView) findViewById(R.id.menu_left);
		mBarTitle.setText("关于我们");

		showLeft.setOnClickListener(this);
		about_desc_text = (TextView) findViewById(R.id.about_desc_text);
		version_num_text = (TextView) findViewById(R.id.version_num_text);
		// The string resource is parsed as HTML so its markup shows as styled text rather than raw
		// tags.
		about_desc_text.setText(Html.fromHtml(getResources().getString(R.string.about_desc)));
		version_num_text.setText("版本号："+SystemUtil.getVersion(this));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.menu_left:
			finish();
			break;
		}
	}
	
}
