/*
 * Fills grid cells from DiscroyItem objects. Each cell shows the item's img as a picture, title1
 * as the title and title2 as the line under it. Cells are recycled with a ViewHolder kept in the
 * view tag, and each bind starts a fresh ImageLoad for the picture.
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
import com.dalsaza.project.entity.DiscroyItem;
import com.dalsaza.project.util.img.ImageLoad;

import java.util.List;

/**
 * 发现页的本周热门、精华推荐格子：图片、标题、副标题
 */
public class DiscoverAdapter extends BaseAdapter {
    private Context context;
    private List<DiscroyItem> data;

    public DiscoverAdapter(Context context, List<DiscroyItem> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return data == null ? 0 : data.size();
    }

    @Override
    public DiscroyItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are found only once per inflated cell; recycled cells reuse the holder from their
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discover, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.category = (TextView) convertView.findViewById(R.id.category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DiscroyItem item = data.get(position);
        // title1 and title2 are rewritten on every bind so that a recycled cell never keeps the
        // last item's text.
        holder.title.setText(item.getTitle1());
        holder.category.setText(item.getTitle2());
        // A new ImageLoad is created for every bind, including each time a recycled cell gets a
        // new item.
        new ImageLoad().loadImage(context, holder.image, item.getImg());
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView title;
        TextView category;
    }
}
