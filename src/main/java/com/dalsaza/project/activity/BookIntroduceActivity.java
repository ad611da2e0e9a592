/*
 * Shows an introduction screen for either a book or an audio album, taken from the Intent that
 * started the activity. onCreate reads both serializable extras, inflates and binds the views, and
 * then fills the header and description through overloaded methods for the book or the album. If
 * neither extra is present, the layout is left as inflated. Taps on the close image or the back
 * layout end the screen, and onResume/onPause report the page to Umeng analytics.
 */
package com.dalsaza.project.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.AlbumBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.util.img.DensityUtil;
import com.dalsaza.project.util.img.ImageLoad;
import com.umeng.analytics.MobclickAgent;

public class BookIntroduceActivity extends BaseActivity implements View.OnClickListener{
	//标题
	private TextView book_title;
	//作者简介
	private TextView book_author_intro;
	//作者
	private TextView book_author;
	//出版社描述
	private TextView book_press;
	//出版社简介
	private TextView book_press_intro;
	//订阅按钮
	private TextView book_subscribe;
	//价格
	private TextView book_price;
	//书头像
	private ImageView book_image;
	//关闭按钮成图
	private ImageView image_finish;
	//返回布局
	private RelativeLayout layout_finish;
	//title布局
	private RelativeLayout activity_header;

	private TextView tv_intro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When both extras are present only the book is used, because the album branch is an
		// else-if.
		BookInfoBean bookinfo = (BookInfoBean) getIntent().getSerializableExtra("bookInfoBean");
		AlbumBean albumBean = (AlbumBean) getIntent().getSerializableExtra("AudioInfo");
		// initView must run before the setters: it calls setContentView and assigns every view
		// field, so filling data first would dereference null fields.
		initView();
		if(bookinfo != null){
			setDataToHeader(bookinfo);
			setDatatoView(bookinfo);
		}else if(albumBean != null){
			setDataToHeader(albumBean);
			setDatatoView(albumBean);
		}

	}
	private void initView() {
		setContentView(R.layout.book_introduce_activity);
		book_title = (TextView) findViewById(R.id.book_act_tv_title);
		book_author_intro = (TextView) findViewById(R.id.intro_act_tv_author);
		book_author = (TextView) findViewById(R.id.book_act_tv_author);
		book_press = (TextView) findViewById(R.id.book_act_tv_press);
		book_press_intro = (TextView) findViewById(R.id.intro_act_tv_press);
		book_subscribe = (TextView) findViewById(R.id.book_act_tv_subscribe);
		book_price = (TextView) findViewById(R.id.book_act_tv_cost);
		book_image = (ImageView) findViewById(R.id.book_act_iv_book);
		layout_finish = (RelativeLayout) findViewById(R.id.book_activity_back);
		image_finish = (ImageView) findViewById(R.id.book_act_header_left);
		activity_header = (RelativeLayout) findViewById(R.id.book_act_layout_header);
		tv_intro = (TextView) findViewById(R.id.description_act_tv_desc);

		book_subscribe.setOnClickListener(this);
		layout_finish.setOnClickListener(this);
		image_finish.setOnClickListener(this);
	}

	/**
	 * The album header puts the album content in the author-intro line and hides the press intro.
	 * The author, press, price and subscribe views keep their layout defaults.
	 */
	public void setDataToHeader(AlbumBean albumBean){
		activity_header.setVisibility(View.VISIBLE);
		book_title.setText(albumBean.getTitle());
		book_author_intro.setText(albumBean.getContent());
		book_press_intro.setVisibility(View.GONE);
		ImageLoad load = new ImageLoad();
		load.loadImage(this,book_image,albumBean.getImageUrl());
	}
	public void setDataToHeader(BookInfoBean bookinfo) {
		activity_header.setVisibility(View.VISIBLE);
		book_title.setText(bookinfo.getTitle());
		book_author.setText(bookinfo.getAuthor());
		// The price label is a "￥" sign followed by String.valueOf(price). The subscribe label is
		// only changed while the book is unbought (is_buyed == 0).
		book_press.setText(bookinfo.getPress_org());
		//未购买
		if (bookinfo.getIs_buyed() == 0) {
			//是否免费
			if (bookinfo.getPrice() == 0) {
				book_subscribe.setText("订阅");
				book_price.setText("￥"+String.valueOf(bookinfo.getPrice()));
			}else {//非免费
				book_subscribe.setText("订阅");
				book_price.setText("￥"+String.valueOf(bookinfo.getPrice()));
			}
		}else {
			// For a bought book the price is INVISIBLE rather than GONE, so it still takes up its
			// space in the layout.
			book_price.setVisibility(View.INVISIBLE);
		}
		ImageLoad load = new ImageLoad();
		load.loadImage(this,book_image,bookinfo.getTushu_cover());
	}
	private void setDatatoView(BookInfoBean bookinfo){
		if(bookinfo != null){
			tv_intro.setVisibility(View.VISIBLE);
			tv_intro.setText(bookinfo.getTushu_desc());
		}
	}
	private void setDatatoView(AlbumBean albumBean){
		if(albumBean != null){
			tv_intro.setVisibility(View.VISIBLE);
			tv_intro.setText(albumBean.getContent());
			// The album cover is forced to a 90dp square, converted to pixels for the screen
			// density; the book cover keeps its layout size.
			ViewGroup.LayoutParams params = book_image.getLayoutParams();
			params.height = DensityUtil.dip2px(this,90f);
			params.width = DensityUtil.dip2px(this,90f);
			book_image.setLayoutParams(params);
		}
	}
	@Override
	public void onClick(View v) {
		// The header close image and the back layout share one branch; every other id, including
		// the subscribe button, does nothing here.
		switch (v.getId()) {
		case R.id.book_act_header_left:
		case R.id.book_activity_back:
			finish();
			break;

		default:
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name passed to onPageStart must match the one passed to onPageEnd in onPause,
		// or the analytics pairing breaks.
		MobclickAgent.onPageStart("BookIntroduceActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookIntroduceActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
