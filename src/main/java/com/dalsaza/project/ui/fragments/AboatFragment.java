/*
 * "About us" page shown in the center container. The back key and the title bar's back button both
 * replace fragment2 with MoreFragment's instance and then have MainActivity call showMiddlePage,
 * so the two paths must be kept in step when either changes.
 */
package com.dalsaza.project.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.ui.MainActivity;
import com.dalsaza.project.util.Logger;

public class AboatFragment extends BaseFragment implements View.OnClickListener {
	TextView titleView;
	ImageView backButton;
	Logger logger = Logger.getLogger("AboatFragment");

	@Override
	public final void onBackPressed() {
		logger.info("----------------------------->0nBackPressed");
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		MoreFragment moreFragment = MoreFragment.getInstance();
		// Enter animation 0 means none; left_in is played on the fragment that leaves.
		fragmentTransaction.setCustomAnimations(0, R.anim.left_in);
		fragmentTransaction.replace(R.id.fragment2, moreFragment);

		fragmentTransaction.commit();
		((MainActivity) getActivity()).showMiddlePage();
	}

	/**
	 * backButton is assigned in onCreateView, which runs before onActivityCreated, so it is
	 * non-null here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		backButton.setOnClickListener(this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_button: 
			FragmentTransaction fragmentTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			MoreFragment moreFragment = MoreFragment.getInstance();
			fragmentTransaction.setCustomAnimations(0, R.anim.left_in);
			fragmentTransaction.replace(R.id.fragment2, moreFragment);

			fragmentTransaction.commit();
			((MainActivity) getActivity()).showMiddlePage();
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root layout parameters are not applied; the
		// title text is set here in code.
		View view = inflater.inflate(R.layout.activity_aboat, null);
		titleView = ((TextView) view.findViewById(R.id.title));
		backButton = ((ImageView) view.findViewById(R.id.back_button));
		((TextView) this.titleView).setText("关于我们");
		return view;
	}

}
