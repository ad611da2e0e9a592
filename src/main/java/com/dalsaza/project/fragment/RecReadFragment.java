package com.dalsaza.project.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.R;

/**
 * @作用 听书/订阅 推荐
 */
public class RecReadFragment extends Fragment implements View.OnClickListener{

	/**
	 * This screen is a fixed recommendation card: one icon and four text fields filled from
	 * resources.
	 */
	private View view;
	private ImageView frag_read_iv;
	private TextView frag_read_title,frag_read_author,frag_read_press,frag_read_time;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout params from the XML are not
		// applied.
		view = inflater.inflate(R.layout.rec_read_fragment, null);
		setupStart(view);
		return view;
	}
	
	public void setupStart(View view){
		frag_read_iv = (ImageView) view.findViewById(R.id.frag_read_iv);
		frag_read_title = (TextView) view.findViewById(R.id.frag_read_title);
		frag_read_author = (TextView) view.findViewById(R.id.frag_read_author);
		frag_read_press = (TextView) view.findViewById(R.id.frag_read_press);
		frag_read_time = (TextView) view.findViewById(R.id.frag_read_time);
		initData();
	}
	
	/**
	 * setBackground needs API 16, which is why the NewApi lint warning is suppressed.
	 */
	@SuppressLint("NewApi")
	public void initData(){
		frag_read_iv.setBackground(getResources().getDrawable(R.drawable.user_icon));
		// All four text fields show the same string resource.
		frag_read_title.setText(getResources().getString(R.string.listen_fragment_subscribe_recommend));
		frag_read_author.setText(getResources().getString(R.string.listen_fragment_subscribe_recommend));
		frag_read_press.setText(getResources().getString(R.string.listen_fragment_subscribe_recommend));
		frag_read_time.setText(getResources().getString(R.string.listen_fragment_subscribe_recommend));
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(getActivity(), "我是一只只 小鸟，飞呀飞亚飞的高...", Toast.LENGTH_LONG).show();
	}

}
