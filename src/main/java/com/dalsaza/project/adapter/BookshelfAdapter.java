/*
 * Feeds a bookshelf list with the user's books plus one trailing add tile. setData appends an
 * empty SpecialMsgBean to the list it receives and refreshes the list. getView then draws every
 * position before the last as a cover and title, and the last as the add_books image. Tapping a
 * book opens BookActivity with its auto_id, while tapping the trailing tile calls
 * ListenFragment.listFragment.subTobook().
 */
package com.dalsaza.project.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.entity.SpecialMsgBean;
import com.dalsaza.project.fragment.ListenFragment;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.img.ImageLoad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架
 */
public class BookshelfAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the shelf entries; after setData its last element is always the blank add entry.
	 */
	private List<SpecialMsgBean> my_books;

	public BookshelfAdapter(Context context) {
		this.mContext = context;

	}
	/**
	 * 设置数据并通知更新listView，末尾追加一个空项作为添加按钮
	 */
	public void setData(List<SpecialMsgBean> data){
		// The blank entry is added to the caller's own list, so calling setData twice with the
		// same list leaves two blanks at the end.
		if (data == null) {
			my_books = new ArrayList<>();
		}else {
			my_books=data;
		}
		my_books.add(new SpecialMsgBean());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Stays zero until setData has been called.
		return my_books == null ? 0 : my_books.size();
	}

	@Override
	public Object getItem(int position) {
		return my_books.get(position) == null ? 0 : (Serializable)my_books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SpecialMsgBean booksBean = my_books.get(position);

		ViewHolder viewHolder ;
		//检测复用的view是否为空
		if (convertView == null) {
			viewHolder = new ViewHolder();
			//写的是xml中的item布局(也就是每一页里显示的东西) 通过代码转化成view
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listen_fragement_item, null);
			//从item布局中拿到所有控件
			viewHolder.w_book_pic = (ImageView) convertView.findViewById(R.id.listen_fragment_iv);
			viewHolder.w_book_name = (TextView) convertView.findViewById(R.id.listen_fragment_tv_name);

			//把每个子布局设置一个Tag
			convertView.setTag(viewHolder);
		} else {
			//得到viewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A count of 1 means only the add entry exists, so the else branch draws just that. For
		// example, two books give a count of 3: positions 0 and 1 show covers and position 2 shows
		// the add image.
		if(getCount() >1){
			if (position < my_books.size()-1) {
				viewHolder.w_book_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoad lo=new ImageLoad();
				// Covers are requested at 90 by 120 dp, converted to pixels for the device.
				lo.setImageSize(SystemUtil.dip2px(mContext, 90), SystemUtil.dip2px(mContext, 120));
				lo.loadImage(mContext, viewHolder.w_book_pic, booksBean.getTushu_cover());
				viewHolder.w_book_name.setText(booksBean.getTitle());
			} else {
				// Scale type, text and image are all reset because a recycled row may still carry
				// a book's cover and title.
				viewHolder.w_book_name.setText("");
				viewHolder.w_book_pic.setScaleType(ImageView.ScaleType.FIT_XY);
				viewHolder.w_book_pic.setImageResource(R.mipmap.add_books);
			}
		}else {
			viewHolder.w_book_pic.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.w_book_name.setText("");
			viewHolder.w_book_pic.setImageResource(R.mipmap.add_books);
		}

		// A new listener is set on each bind so it captures this row's position and bean.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//书架中有书，点击书的图片跳转到详情页面
				if (my_books != null && my_books.size() != 0) {
					// The last position is the blank add entry appended by setData.
					if (position == my_books.size() - 1) {
						ListenFragment.listFragment.subTobook();
					} else {
						Intent books = new Intent(mContext,BookActivity.class);
						books.putExtra("tushu_id", booksBean.getAuto_id());
						mContext.startActivity(books);
					}
				}else {
					//根本没有数据 直接作为添加的按钮处理
					ListenFragment.listFragment.subTobook();
				}
			}
		});

		return convertView;
	}

	/**
	 * 创建一个内部类用于优化listview
	 * 减少每页刷新时findViewById的调用
	 *
	 */
	class ViewHolder{
		private TextView w_book_name;
		private ImageView w_book_pic;
	}
}
