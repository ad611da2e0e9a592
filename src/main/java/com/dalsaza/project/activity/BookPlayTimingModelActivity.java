/*
 * Lets the user choose a timed-stop option from a list. Each tap moves the selected flag from the
 * previous item to the tapped one, hands the item's value to the BookAudioPlayManager singleton,
 * and redraws the list. Tapping the close text or the empty area above the list finishes the
 * screen with a top-to-bottom transition.
 */
package com.dalsaza.project.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.BookPlayTimingAdapter;
import com.dalsaza.project.util.audioplay.BookAudioPlayManager;
import com.dalsaza.project.view.AllItemListView;

/**
 * 定时关闭时间选择
 * 
 */
public class BookPlayTimingModelActivity extends BaseActivity {
	private TextView text_close;
	private BookPlayTimingAdapter bookPlayTimingAdapter;
	private AllItemListView list_all_timing;
	private View view_zhanwei;
	/**
	 * Currently selected item, seeded from the adapter's own selection. It may be null when
	 * nothing is selected yet, which the click handler checks before clearing it.
	 */
	private BookPlayTimingAdapter.TimingData timingData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookplay_timing_model);
		view_zhanwei = findViewById(R.id.view_zhanwei);
		list_all_timing = (AllItemListView) findViewById(R.id.list_all_timing);
		text_close = (TextView) findViewById(R.id.text_close);
		bookPlayTimingAdapter = new BookPlayTimingAdapter(this);
		list_all_timing.setAdapter(bookPlayTimingAdapter);
		timingData = bookPlayTimingAdapter.getSelected_data();
		list_all_timing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookPlayTimingAdapter.TimingData tapped = bookPlayTimingAdapter.getItem(position);
				// The old choice is unmarked before the new one is marked. Tapping the row that is
				// already selected clears its flag and then sets it again, so it stays selected.
				if (timingData != null) {
					timingData.selected = false;
				}
				tapped.selected = true;
				timingData = tapped;
				BookAudioPlayManager.getInstance().setTiming_model(timingData.value);
				bookPlayTimingAdapter.notifyDataSetChanged();
			}
		});
		text_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view_zhanwei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Setting the transition inside finish means both ways out (close text and empty area)
		// play the same exit animation.
		overridePendingTransition(R.anim.activity_in_from_top, R.anim.activity_out_to_bottom);
	}
}
