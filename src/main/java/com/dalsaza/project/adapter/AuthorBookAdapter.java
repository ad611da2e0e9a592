/*
 * Shows one author's books as rows with a cover scaled to a 54×72 dp box and the book title.
 * getView takes each AuthorBook straight from the list passed to the constructor, reuses a
 * ViewHolder stored as the row's tag, and always hides the row's pay badge.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.AuthorBook;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.img.ImageLoad;

import java.util.List;

public class AuthorBookAdapter extends BaseAdapter {
    private Context context;
    private List<AuthorBook> dataSource;
    private LayoutInflater layoutInflater;
    public AuthorBookAdapter(List<AuthorBook> data, Context context) {
        this.dataSource = data;
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, which keeps getView, which reads the list without a check,
        // from being called.
        return dataSource != null ? dataSource.size() : 0;
    }

    @Override
    public AuthorBook getItem(int position) {
        return dataSource != null ? dataSource.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list is read directly here; the null case is already excluded by getCount returning
        // zero.
        AuthorBook booksBean = dataSource.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A new row builds its holder once and stores it as the tag, so recycled rows skip the
            // findViewById lookups.
            convertView = layoutInflater.inflate(R.layout.item_my_subscribe, null);
            viewHolder.w_book_pic = (ImageView) convertView.findViewById(R.id.listen_fragment_iv);
            viewHolder.w_book_name = (TextView) convertView.findViewById(R.id.listen_fragment_tv_name);
            viewHolder.listen_fragment_iv_pay = (ImageView) convertView.findViewById(R.id.listen_fragment_iv_pay);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.listen_fragment_iv_pay.setVisibility(View.GONE);
        }
        // The pay badge is hidden on every bind, new or recycled, so no row of this list ever
        // shows it.
        viewHolder.listen_fragment_iv_pay.setVisibility(View.GONE);
        viewHolder.w_book_pic.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoad imageLoad = new ImageLoad();
        // The target size is given in dp and turned into pixels for the current screen, so the
        // cover is loaded at the 54×72 dp box it fills with FIT_XY.
        imageLoad.setImageSize(SystemUtil.dip2px(context,54),SystemUtil.dip2px(context,72));
        imageLoad.loadImage(context, viewHolder.w_book_pic, booksBean.getTushu_cover());
        viewHolder.w_book_name.setText(booksBean.getTitle());
        return convertView;
    }


    /**
     * Holds the three views looked up once per inflated row.
     */
    class ViewHolder {
        private ImageView listen_fragment_iv_pay;
        private TextView w_book_name;
        private ImageView w_book_pic;
    }
}
