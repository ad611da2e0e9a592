/*
 * Builds on SlideListView in MOD_RIGHT by wrapping the caller's adapter in MenuAdapter. Each row
 * is a horizontal LinearLayout. Child 0 is the wrapped adapter's view at full width. The second
 * child is a box of menu TextViews as wide as all item widths together, so it sits past the right
 * edge as the last child that SlideListView reveals. The row's tag holds its current position for
 * the click callback, and mObserver carries data changes from the wrapped adapter to the list.
 */
package com.dalsaza.project.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalsaza.project.view.SlideListView;

/**
 * 条目可左滑出菜单的列表。每个条目由原条目和SwipeMenuCreator建出的菜单组成，
 * 菜单在条目右边界之外，左滑露出；点击菜单项回调OnMenuItemClickListener。
 */
public class SwipeMenuListView extends SlideListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private ListAdapter mAdapter;
	private ListAdapter mObserved;
	private DataSetObserver mObserver;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSlideMode(MOD_RIGHT);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the previous adapter keeps its changes from refreshing the new
		// wrapper.
		if (mObserved != null) {
			mObserved.unregisterDataSetObserver(mObserver);
			mObserved = null;
		}
		mAdapter = adapter;
		super.setAdapter(adapter == null ? null : new MenuAdapter());
	}

	@Override
	protected boolean canSlide(int position) {
		// Adapters that are not a BaseSwipListAdapter let every row slide.
		return !(mAdapter instanceof BaseSwipListAdapter) || ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position);
	}

	/** Row = the wrapped adapter's view, then the menu, which lies past the right edge. */
	private LinearLayout newRow() {
		final LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		final SwipeMenu menu = new SwipeMenu(getContext());
		if (mMenuCreator != null) {
			// The creator runs once per new row, so a recycled row keeps the menu built when it
			// was created.
			mMenuCreator.create(menu);
		}
		LinearLayout box = new LinearLayout(getContext());
		int total = 0;
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			TextView view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);
			view.setText(item.title);
			if (item.titleSize > 0) {
				view.setTextSize(item.titleSize);
			}
			view.setTextColor(item.titleColor);
			view.setBackground(item.background);
			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row closes before the callback runs.
					scrollBack();
					if (mOnMenuItemClickListener != null) {
						// The tag is the position this row was last bound to in getView.
						mOnMenuItemClickListener.onMenuItemClick((Integer) row.getTag(), menu, index);
					}
				}
			});
			box.addView(view, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
			total += item.width;
		}
		row.addView(box, new LinearLayout.LayoutParams(total, ViewGroup.LayoutParams.MATCH_PARENT));
		return row;
	}

	private class MenuAdapter extends BaseAdapter {

		MenuAdapter() {
			// Constructing the wrapper registers the observer on mAdapter and records that adapter
			// in mObserved so the next setAdapter can unregister it. onChanged and onInvalidated
			// call this wrapper's notify methods.
			mObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			};
			mObserved = mAdapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			// View types are passed through, so a convertView comes from the same type and its
			// child 0 suits the wrapped adapter.
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow();
			// A fresh row holds only the menu box, so it offers no old content to reuse.
			View old = row.getChildCount() > 1 ? row.getChildAt(0) : null;
			View content = mAdapter.getView(position, old, parent);
			// If the wrapped adapter made a new view instead of reusing the old one, the new view
			// replaces child 0.
			if (content != old) {
				if (old != null) {
					row.removeViewAt(0);
				}
				row.addView(content, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// A row rebound to another position is scrolled shut, while rebinding the same
			// position leaves it open.
			if (!Integer.valueOf(position).equals(row.getTag())) {
				row.scrollTo(0, 0);
			}
			row.setTag(position);
			return row;
		}
	}
}
