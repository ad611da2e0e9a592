/*
 * Binds ProductInfo items to reviewed_item rows that show image, publish time, title and category
 * name, recycling row views through a ViewHolder. The adapter only reads the list it was given and
 * never adds or removes items.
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
import com.dalsaza.project.entity.ProductInfo;
import com.dalsaza.project.util.img.ImageLoad;

import java.util.List;

/**
 * 练习内容列表（分类下的内容、我的收藏），行布局与 CollectAdapter 相同：
 * 图片、发布时间、标题、分类名。列表由调用方填充后再 notifyDataSetChanged。
 */
public class ProductListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProductInfo> mList;
    /**
     * 我的收藏页传 true
     */
    private boolean isCollect;

    /**
     * The two-argument form is the same as passing false for isCollect.
     */
    public ProductListAdapter(Context context, List<ProductInfo> list) {
        this(context, list, false);
    }

    public ProductListAdapter(Context context, List<ProductInfo> list, boolean isCollect) {
        this.mContext = context;
        this.mList = list;
        this.isCollect = isCollect;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ProductInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not an id field of ProductInfo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its four views are looked up only when nothing is recycled;
        // otherwise the holder in the tag is used.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.reviewed_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.publish_time = (TextView) convertView.findViewById(R.id.publish_time);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.category = (TextView) convertView.findViewById(R.id.category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each bind, so a recycled row shows no leftovers from its previous
        // item.
        ProductInfo info = mList.get(position);
        holder.title.setText(info.getTitle());
        holder.category.setText(info.getCategoryName());
        holder.publish_time.setText(info.getPublishTime());
        // The image load starts with a new ImageLoad per bind.
        new ImageLoad().loadImage(mContext, holder.image, info.getImageUrl());
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        ImageView image;
        TextView publish_time;
        TextView title;
        TextView category;
    }
}
