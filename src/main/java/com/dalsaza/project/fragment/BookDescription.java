/*
 * Shows a book's title and description in a scrolling layout. setData must be called before the
 * view is created, because the values are copied into the views only once, inside onCreateView,
 * and a later setData changes nothing on screen.
 */
package com.dalsaza.project.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.BookInfoBean;
import com.umeng.analytics.MobclickAgent;

public class BookDescription extends BaseFragment {

	private TextView book_title, book_desc;
	private View view_line;
	private LinearLayout layout_title;
	private BookInfoBean info;
	private ScrollView scroll_description;

	public BookDescription() {

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent given, the root's layout parameters from the XML are not applied.
		View view = inflater.inflate(R.layout.book_description, null);

		setupStart(view);

		return view;
	}

	private void setupStart(View view) {
		book_title = (TextView) view
				.findViewById(R.id.description_frag_tv_book_name);
		book_desc = (TextView) view
				.findViewById(R.id.description_frag_tv_book_desc);
		view_line = (View) view.findViewById(R.id.description_frag_view_line);
		layout_title = (LinearLayout) view
				.findViewById(R.id.description_frag_layout_header);
		
		scroll_description=(ScrollView)view.findViewById(R.id.scroll_description);

		setDatatoView();
	}

	private void setDatatoView() {
		// When no info was set, the header, line, description and scroll view keep the visibility
		// given in the layout.
		if (info != null) {
			layout_title.setVisibility(View.VISIBLE);
			book_title.setText(info.getTitle());

			view_line.setVisibility(View.VISIBLE);
			book_desc.setVisibility(View.VISIBLE);
			// Two ideographic spaces indent the first line of the description.
			book_desc.setText("　　" + info.getTushu_desc());
			
			scroll_description.setVisibility(View.VISIBLE);
		}
	}

	public void setData(BookInfoBean info) {
		this.info = info;
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start here is paired with the page end in onPause, so the analytics see each
		// visit as a start and an end.
		MobclickAgent.onPageStart("BookDescription");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookDescription");
		MobclickAgent.onPause(getActivity());
	}
}
