/*
 * Hosts two author tabs in a ViewPager: subscribed authors at index 0 and recommended authors at
 * index 1. Tapping a tab header moves the ViewPager to that page, and the page change listener
 * then recolors the header text and shows that tab's underline. Because the styling happens in the
 * page change listener, headers and pages stay in step whether the user taps or swipes. The close
 * image finishes the activity.
 */
package com.dalsaza.project.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.BookPageFragmentAdapter;
import com.dalsaza.project.fragment.RecommendAuthorFragment;
import com.dalsaza.project.fragment.SubcribeAuthorFragment;
import com.dalsaza.project.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * RecommendAuthorSubscribeActivity
 * 订阅作者与推荐作者两个标签页
 *
 */
public class RecommendAuthorSubscribeActivity extends BaseActivity {

	private BookPageFragmentAdapter bookPageFragmentAdapter;
	private ViewPager viewPager;
	private TextView text_dingyue,text_tuijian;
	private View view_dingyue,view_tuijian;
	private LinearLayout linear_dingyue,linear_tuijian;
	private ImageView login_image_finish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendauthor_subscribe);
		// initView must run before initData, which attaches listeners to the views it binds.
		initView();
		initData();
	}
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager_content);
		text_dingyue = (TextView) findViewById(R.id.text_dingyue);
		text_tuijian = (TextView) findViewById(R.id.text_tuijian);
		view_dingyue = findViewById(R.id.view_dingyue);
		view_tuijian = findViewById(R.id.view_tuijian);
		linear_dingyue = (LinearLayout) findViewById(R.id.linear_dingyue);
		linear_tuijian = (LinearLayout) findViewById(R.id.linear_tuijian);
		login_image_finish=(ImageView) findViewById(R.id.login_image_finish);
		
	}
	private void initData() {
		TabOnClick tabOnClick = new TabOnClick();
		linear_dingyue.setOnClickListener(tabOnClick);
		linear_tuijian.setOnClickListener(tabOnClick);
		login_image_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		SubcribeAuthorFragment subcribeAuthorFragment = new SubcribeAuthorFragment();
		RecommendAuthorFragment recommendAuthorFragment = new RecommendAuthorFragment();
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(subcribeAuthorFragment);
		// The order of this list sets the page indexes, 0 for subscribe and 1 for recommend, which
		// TabOnClick and onPageSelected both rely on.
		fragmentList.add(recommendAuthorFragment);
		bookPageFragmentAdapter = new BookPageFragmentAdapter(getSupportFragmentManager(),fragmentList);
		viewPager.setAdapter(bookPageFragmentAdapter);
		// Header styling is applied only here, when the page changes; nothing in this class styles
		// the headers for the first page at startup.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position)
			{
				switch (position) {
				case 0:
					// The selected tab gets the text1 color and a visible underline, and the other
					// tab gets gray. The other tab's underline is made INVISIBLE rather than GONE,
					// so it still takes up its layout space.
					text_dingyue.setTextColor(getResources().getColor(R.color.text1));
					view_dingyue.setVisibility(View.VISIBLE);
					
					text_tuijian.setTextColor(getResources().getColor(R.color.gray));
					view_tuijian.setVisibility(View.INVISIBLE);
					
					
					break;
				case 1:
					
					text_dingyue.setTextColor(getResources().getColor(R.color.gray));
					view_dingyue.setVisibility(View.INVISIBLE);
					
					text_tuijian.setTextColor(getResources().getColor(R.color.text1));
					view_tuijian.setVisibility(View.VISIBLE);
					
					
					
					
					break;

				default:
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}
	/**
	 * Maps each header container to its page index. setCurrentItem then triggers onPageSelected,
	 * which restyles the headers when the page changes.
	 */
	class TabOnClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.linear_dingyue:
				viewPager.setCurrentItem(0);
				break;
			case R.id.linear_tuijian:
				viewPager.setCurrentItem(1);
				break;

			default:
				break;
			}
		}

	}
}
