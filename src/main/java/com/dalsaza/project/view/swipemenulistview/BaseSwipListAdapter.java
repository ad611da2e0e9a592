/*
 * Base adapter whose rows all allow swiping unless subclasses override getSwipEnableByPosition.
 */
package com.dalsaza.project.view.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
	
	/**
	 * 指定某个position的View是否可以侧滑
	 */
	public boolean getSwipEnableByPosition(int position){
		return true;
	}
	

}
