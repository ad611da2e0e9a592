/*
 * Binds a list of Category objects to rows that show only each category's name. Row views are
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.Category;

import java.util.List;

/**
 * 口语练习的分类列表，每行显示分类名
 */
public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private List<Category> data;

    public CategoryAdapter(Context context, List<Category> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem and getView are never reached.
        return data == null ? 0 : data.size();
    }

    @Override
    public Category getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not Category.getID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, null);
            holder = new ViewHolder();
            holder.text_category_name = (TextView) convertView.findViewById(R.id.text_category_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is set on every bind because a recycled row still shows the previous category's
        // name.
        holder.text_category_name.setText(data.get(position).getName());
        return convertView;
    }

    class ViewHolder {
        TextView text_category_name;
    }
}
