/*
 * Shows a web page in a WebView and navigates back to a detail screen. The inflated view supplies
 * the WebView, and once the activity exists the static pageUrl is loaded into it. Pressing back
 * swaps this fragment for a DetailFragment built from the static pageArgs. Both statics start
 * empty and are shared by every instance.
 */
package com.dalsaza.project.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalsaza.project.R;

public class WebFragment extends BaseFragment{
	
	WebView webView;
	private static String pageUrl = "";
	private static Bundle pageArgs = new Bundle();
	
	@Override
	public final void onBackPressed()
	{
		logger.debug("----------------------------->0nBackPressed");
		FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace puts the new DetailFragment in the squares_fragment container using the shared
        // pageArgs, and this transaction adds no back-stack entry.
        ft.replace(R.id.squares_fragment, DetailFragment.newInstance(pageArgs));
        ft.commit();
	}
	
	@Override
	public void onActivityCreated(Bundle bundle)
    {
		// webView is set in onCreateView, which the fragment lifecycle runs before
		// onActivityCreated, so it is non-null here.
		webView.loadUrl(pageUrl);
        super.onActivityCreated(bundle);
        com.umeng.a.a.a(getActivity().getApplicationContext(), ""); //友盟统计
    }
	
	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.webfragment, null);
        webView = (WebView)view.findViewById(R.id.webView);
        
        return view;

    }

}
