/*
 * Displays a fixed FAQ page by parsing the str_faq string resource as HTML into a text view and
 * wiring the back icon to close the screen. setContentView runs before initView looks up the
 * views, and initData needs those views.
 */
package com.dalsaza.project.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;

public class FQAQuestionActivity extends BaseActivity {

	private TextView txt_faq_content;
	private ImageView speeking_iv_tool_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fqa_question);
		initView();
		initData();
	}
	
	/**
	 * 实例化控件
	 */
	private void initView() {
		txt_faq_content=(TextView)findViewById(R.id.txt_faq_content);
		speeking_iv_tool_back=(ImageView) findViewById(R.id.speeking_iv_tool_back);
	}
	
	private void initData(){
		txt_faq_content.setText(Html.fromHtml(getString(R.string.str_faq)));
		speeking_iv_tool_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
}
