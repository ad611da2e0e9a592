/*
 * First-run guide: three inflated layouts are shown as pages of a ViewPager through
 * GuidePagerAdapter, and only the third page gets a click listener. onCreate writes first_time =
 * false into the "use_state" preferences as soon as the guide opens. MyOnPageChangeListener keeps
 * currentPage up to date and builds a horizontal slide of 20 px per page between the old and new
 * positions.
 */
package com.dalsaza.project.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.dalsaza.project.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NewActivity extends Activity {
	private ViewPager viewPager;
	/**
	 * Index of the last selected page; starts at 0, matching the first page the pager shows.
	 */
	int currentPage = 0;
	View.OnClickListener pageClickListener = new PageClickListener(this);

	/**
	 * Empty override: the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_use_page);

		viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewPager
				.setOnPageChangeListener(new NewActivity.MyOnPageChangeListener(
						this));

		LayoutInflater inflater = LayoutInflater.from(this);

		View view1 = inflater
				.inflate(R.layout.activity_user_use_page_item1, null);
		View view2 = inflater
				.inflate(R.layout.activity_user_use_page_item2, null);
		View view3 = inflater
				.inflate(R.layout.activity_user_use_page_item3, null);
		/** 需要对最后一个View添加点击事件 */
		view3.setOnClickListener(pageClickListener);

		/** 定义一个ArrangeList,添加上面初始化的三个View */
		ArrayList views = new ArrayList();
		views.add(view1);
		views.add(view2);
		views.add(view3);

		// commit() writes synchronously on the main thread; the flag is set on every onCreate,
		// before any page has been seen.
		getSharedPreferences("use_state", MODE_PRIVATE).edit()
				.putBoolean("first_time", false).commit();

		/** 定义一个GuidePageAdapter */
		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(this, views);
		viewPager.setAdapter(pagerAdapter);
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		final NewActivity activity;

		MyOnPageChangeListener(NewActivity newActivity) {
			activity = newActivity;
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Builds a slide only when the new page is next to currentPage. Example: moving from page
		 * 1 to page 2 matches currentPage == position - 1 and gives TranslateAnimation(20, 40, 0,
		 * 0); moving back from 2 to 1 gives (40, 20, 0, 0).
		 */
		public void onPageSelected(int position) {
			TranslateAnimation animation = null;
			switch (position) {
			case 0:
				if (activity.currentPage == position + 1)
					animation = new TranslateAnimation((position + 1) * 20, position
							* 20, 0, 0);
				break;
			case 1:
				if (activity.currentPage == position - 1)
					animation = new TranslateAnimation((position - 1) * 20, position
							* 20, 0, 0);
				else if (activity.currentPage == position + 1)
					animation = new TranslateAnimation((position + 1) * 20, position
							* 20, 0, 0);
				break;
			case 2:
				if (activity.currentPage == position - 1)
					animation = new TranslateAnimation((position - 1) * 20, position
							* 20, 0, 0);
				else if (activity.currentPage == position + 1)
					animation = new TranslateAnimation((position + 1) * 20, position
							* 20, 0, 0);
				break;
			case 3:
				if (activity.currentPage == position - 1)
					animation = new TranslateAnimation((position - 1) * 20, position
							* 20, 0, 0);
				else if (activity.currentPage == position + 1)
					animation = new TranslateAnimation((position + 1) * 20, position
							* 20, 0, 0);
				break;
			default:
				break;

			}
			// Updated before the animation is configured, so the next selection compares against
			// this page.
			activity.currentPage = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
