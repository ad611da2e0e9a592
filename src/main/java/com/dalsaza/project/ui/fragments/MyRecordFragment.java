/*
 * Shows the records list with an edit toggle in the title bar. The adapter starts on an empty
 * list, and each toggle tap flips selected and passes it to the adapter's editing mode.
 */
package com.dalsaza.project.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalsaza.project.R;
import com.dalsaza.project.ui.MainActivity;
import com.dalsaza.project.ui.adapter.RecordAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyRecordFragment extends BaseFragment implements View.OnClickListener{
	private List records = new ArrayList();
	private ListView listView;
	private RecordAdapter adapter;
	private ImageView toggleButton;
	/**
	 * Flipped by each tap on the title toggle; false means not editing.
	 */
	boolean selected = false;

	@Override
	public void onBackPressed() {
		// Back calls logoutWeibo only while the sliding view is closed.
		if(!((MainActivity)getActivity()).getSlidingView().isOpened()){
			((MainActivity)getActivity()).logoutWeibo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			if(!selected){
				selected = true;		
			}else{
				selected = false;
			}	
			adapter.setEditing(selected);
			break;

		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.record_layout, null);
		listView = (ListView)layout.findViewById(R.id.record_list);
		toggleButton = (ImageView )layout.findViewById(R.id.title_right);
		return layout;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Built here, after onCreateView has stored the list view, on the records list, which this
		// class never fills.
		adapter = new RecordAdapter(getActivity(), records);
		listView.setAdapter(adapter);
		
		toggleButton.setImageResource(R.drawable.bg_checked);
		toggleButton.setVisibility(View.VISIBLE);
		toggleButton.setOnClickListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

}
