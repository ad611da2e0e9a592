/*
 * Shows SpecialMsgBean books as a cover loaded through AsyncImageView plus a title. Two modes are
 * chosen at construction by isMine. In the isMine mode the badge is hidden and isTempAdd items
 * become an "add books" entry. In the other mode a badge shows a free tag when the price is 0, or
 * a special-price tag when is_cut is "1". setShowFree(false) stops getView from making either tag
 * visible.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.SpecialMsgBean;
import com.mob.tools.gui.AsyncImageView;

import java.util.ArrayList;

public class WelfareAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stays false with the two-argument constructor; only the three-argument constructor can
     * switch a list into the isMine mode.
     */
    private boolean isMine = false;
    /**
     * Defaults to true. When false, getView never makes the badge visible itself, so only a tag
     * already showing on a new row's layout could remain.
     */
    private boolean isShowFree = true;

    private ArrayList<SpecialMsgBean> dataSource;

    public WelfareAdapter(Context context, ArrayList<SpecialMsgBean> dataSource) {
        this.dataSource = dataSource;
        this.context = context;
        this.isMine = false;
    }

    public WelfareAdapter(Context context, ArrayList<SpecialMsgBean> dataSource, boolean isMine) {
        this.isMine = isMine;
        this.dataSource = dataSource;
        this.context = context;

    }

    /**
     * Affects only rows bound after the call; rows already on screen change only once the list
     * refreshes them.
     */
    public void setShowFree(boolean showFree) {
        isShowFree = showFree;
    }

    @Override
    public int getCount() {
        return dataSource == null || dataSource.size() == 0 ? 0 : dataSource.size();
    }

    @Override
    public Object getItem(int position) {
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
                    R.layout.listen_fragement_item, null);
            holder.w_book_pic = (AsyncImageView) convertView.findViewById(R.id.listen_fragment_iv);
            holder.w_book_name = (TextView) convertView.findViewById(R.id.listen_fragment_tv_name);
            holder.listen_fragment_iv_pay = (ImageView) convertView.findViewById(R.id.listen_fragment_iv_pay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A reused row starts with the badge hidden. The non-isMine branch only turns it on in
            // some cases and would otherwise keep the previous row's badge.
            holder.listen_fragment_iv_pay.setVisibility(View.GONE);
        }
        final SpecialMsgBean booksBean = dataSource.get(position);
        if (isMine) {
            holder.listen_fragment_iv_pay.setVisibility(View.GONE);
            if (!booksBean.isTempAdd) {
                holder.w_book_pic.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.w_book_pic.execute(booksBean.getTushu_cover(), R.mipmap.product_placeholder_medium);
                holder.w_book_name.setText(booksBean.getTitle());
            } else {
                holder.w_book_pic.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.w_book_name.setText("");
                holder.w_book_pic.setImageResource(R.mipmap.add_books);
                holder.w_book_pic.setTag(null);
            }
        } else {
            holder.w_book_pic.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.w_book_pic.execute(booksBean.getTushu_cover(), R.mipmap.product_placeholder_medium);
            holder.w_book_name.setText(booksBean.getTitle());

            // A null or empty price counts as 0. For example, "" or "0.00" both give 0 and take
            // the free-tag path, while "12.5" goes on to the is_cut check. A non-numeric price
            // makes Float.valueOf throw NumberFormatException.
            float wPrice = 0;
            if (!TextUtils.isEmpty(booksBean.getPrice()))
                wPrice = Float.valueOf(booksBean.getPrice());
            if (wPrice == 0) {
                if (isShowFree) {
                    holder.listen_fragment_iv_pay.setImageResource(R.mipmap.cut_tag);
                    holder.listen_fragment_iv_pay.setVisibility(View.VISIBLE);
                }
            } else {
                // For a non-zero price, getIs_cut must return non-null because equals is called on
                // it. Only the exact string "1" shows the special-price tag.
                if (booksBean.getIs_cut().equals("1")) {
                    if (isShowFree) {
                        holder.listen_fragment_iv_pay.setVisibility(View.VISIBLE);
                        holder.listen_fragment_iv_pay.setImageResource(R.mipmap.tejia_3x);
                    }
                } else {
                    // A priced item that is not cut always hides the badge, whatever isShowFree
                    // is.
                    holder.listen_fragment_iv_pay.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    class ViewHolder {
        private TextView w_book_name;
        private AsyncImageView w_book_pic;
        private ImageView listen_fragment_iv_pay;
    }
}
