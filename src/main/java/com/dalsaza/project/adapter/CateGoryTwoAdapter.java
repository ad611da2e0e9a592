/*
 * Lists second-level category items, each shown as a cover image loaded at 70 by 49 dp and a
 * title. The items live in the list given to the constructor. addNewData replaces that list's
 * contents in place and redraws.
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
import com.dalsaza.project.entity.CateGoryTwo;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.img.ImageLoad;

import java.util.List;

public class CateGoryTwoAdapter extends BaseAdapter {
    private Context context;
    List<CateGoryTwo> data;

    public CateGoryTwoAdapter(Context context, List<CateGoryTwo> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Clears and refills the constructor's list object itself, so data must be non-null and the
     * caller's list changes too. A null newData leaves the adapter empty.
     */
    public void addNewData(List<CateGoryTwo> newData) {
        data.clear();
        if (newData != null) {
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.data != null && data.size() != 0 ? data.size() : 0;
    }

    @Override
    public CateGoryTwo getItem(int i) {
        // Gives null when the list is null or empty.
        return this.data != null && data.size() != 0 ? data.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_cate_gory_two,null);
            viewHolder = new ViewHolder();
            viewHolder.image_book_cover=(ImageView)view.findViewById(R.id.image_book_cover);
            viewHolder.text_book_name=(TextView)view.findViewById(R.id.text_book_name);
            view.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // A null item leaves the recycled row showing whatever it showed before.
        CateGoryTwo cateGoryTwo = data.get(i);
        if (cateGoryTwo!=null){
            ImageLoad imageLoad = new ImageLoad();
            // The dp sizes are turned into pixels for this screen before the image is loaded.
            imageLoad.setImageSize(UIUtils.dip2px(70,context),UIUtils.dip2px(49,context));
            imageLoad.loadImage(context, viewHolder.image_book_cover, cateGoryTwo.getUrl());
            viewHolder.text_book_name.setText(cateGoryTwo.getTitle());
        }
        return view;
    }

    class ViewHolder{

        ImageView image_book_cover;
        TextView text_book_name;
    }
}
