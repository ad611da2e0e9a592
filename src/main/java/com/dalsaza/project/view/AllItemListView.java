/*
 * Overrides only the height measurement so the list sizes itself to all its rows.
 */
package com.dalsaza.project.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：按全部条目的高度测量，放在ScrollView或列表项里时显示所有条目。
 */
public class AllItemListView extends ListView {

	public AllItemListView(Context context) {
		super(context);
	}

	public AllItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec can carry (its top two bits hold the mode)
		// makes ListView add up every row's height instead of capping it.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
