/*
 * Shows each HotKey's title as one tag view from item_search_tag.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.HotKey;

import java.util.List;

/**
 * 搜索页的热门搜索标签。列表由调用方填充后再 notifyDataSetChanged。
 */
public class SearchTagAdapter extends BaseAdapter {
    private List<HotKey> datas;
    private Context context;

    /**
     * The list comes first in the argument order, then the context.
     */
    public SearchTagAdapter(List<HotKey> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows no tags.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public HotKey getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, but with no holder the text view is looked up again on every
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_tag, null);
        }
        TextView text_tag = (TextView) convertView.findViewById(R.id.text_tag);
        // Only the title is shown; cate_id is not read here.
        text_tag.setText(datas.get(position).getTitle());
        return convertView;
    }
}
