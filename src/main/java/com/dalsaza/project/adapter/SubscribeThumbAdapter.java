/*
 * Shows a list of SpecialMsgBean entries as a cover image plus title. Items flagged isTempAdd
 * become an "add books" entry with a fixed image and an empty title. getView always hides the pay
 * badge, whether the row is new or reused. Covers are loaded through ImageLoad at a fixed size.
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
import com.dalsaza.project.entity.SpecialMsgBean;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.img.ImageLoad;

import java.util.ArrayList;

/**
 * 各种专题
 */

public class SubscribeThumbAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SpecialMsgBean> dataSource;

    public SubscribeThumbAdapter(Context context, ArrayList<SpecialMsgBean> dataSource) {
        this.dataSource = dataSource;
        this.context = context;

    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list and the list size otherwise; the empty check gives
        // the same result as size().
        return dataSource == null || dataSource.size() == 0 ? 0 : dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is null or empty; an index outside a non-empty list
        // still reaches List.get.
        return (dataSource == null || dataSource.size() == 0) ? null : dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_my_subscribe, null);
            holder.w_book_pic = (ImageView) convertView.findViewById(R.id.listen_fragment_iv);
            holder.w_book_name = (TextView) convertView.findViewById(R.id.listen_fragment_tv_name);
            holder.listen_fragment_iv_pay = (ImageView) convertView.findViewById(R.id.listen_fragment_iv_pay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.listen_fragment_iv_pay.setVisibility(View.GONE);
        }
        // Hides the badge on every bind, not only on reuse, so this adapter never shows it.
        holder.listen_fragment_iv_pay.setVisibility(View.GONE);
        final SpecialMsgBean booksBean = dataSource.get(position);
        // Real items load their cover and title. Only the placeholder entry switches to the local
        // add_books image, so a recycled view cannot keep a previous cover on the add entry.
        if (!booksBean.isTempAdd) {
            holder.w_book_pic.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoad imgLoad = new ImageLoad();
            // Requests the cover at 54 × 72 dp, each side converted to pixels for the current
            // screen.
            imgLoad.setImageSize(SystemUtil.dip2px(context,54), SystemUtil.dip2px(context, 72));
            imgLoad.loadImage(context, holder.w_book_pic, booksBean.getTushu_cover());
            holder.w_book_name.setText(booksBean.getTitle());
        } else {
            holder.w_book_pic.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.w_book_name.setText("");
            holder.w_book_pic.setImageResource(R.mipmap.add_books);
            holder.w_book_pic.setTag(null);
        }

        return convertView;
    }

    class ViewHolder {
        private TextView w_book_name;
        private ImageView w_book_pic;
        private ImageView listen_fragment_iv_pay;
    }
}
