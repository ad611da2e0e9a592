/*
 * Binds a list of CollectInfo records to rows of the reviewed_item layout, showing each record's
 * image, title, category and a month/day label. getView hands the record's publish time to
 * splitTime, which writes the parts into the shared _year, _month and _date fields, and then reads
 * them straight back. The split and the read therefore have to stay together inside one getView
 * call.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.CollectInfo;
import com.dalsaza.project.util.img.ImageLoad;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseAdapter {
    /**
     * The constructor replaces this list with the caller's list reference, so later changes to
     * that list appear after notifyDataSetChanged.
     */
    public List<CollectInfo> mList = new ArrayList<CollectInfo>();
    Context mContext;
    private CollectInfo collectModel;
    private String _year;
    private String _month;
    private String _date;
    Bitmap bitmap1 = null;

    public CollectAdapter(Context context, List<CollectInfo> list) {
        this.mContext = context;
        mList = list;
    }

    /**
     * Splits on "-" and keeps only the first three parts as year, month and day. For example,
     * "1-2-3" stores "1", "2" and "3", and any parts after the third are ignored. An empty string,
     * or one with fewer than three parts, stores fixed fallback strings instead. A null time
     * throws NullPointerException at length().
     */
    public void splitTime(String time) {
        if (time.length() > 0) {
            if (time.split("-").length >= 3) {
                _year = time.split("-")[0];
                _month = time.split("-")[1];
                _date = time.split("-")[2];
            } else {
                _year = "8888";
                _month = "88";
                _date = "08";
            }
        } else {
            _year = "8888";
            _month = "88";
            _date = "08";
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycled rows reuse the ViewHolder kept in their tag, so findViewById runs only once for
        // each inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.reviewed_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.publish_time = (TextView) convertView.findViewById(R.id.publish_time);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.category = (TextView) convertView.findViewById(R.id.category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        collectModel = mList.get(position);
        splitTime(collectModel.getPublishTime());
        // Repeats the three-part check, so the fallback values from splitTime are never displayed.
        // An empty or short time shows "00/00", while "1-2-3" shows "2月3日".
        if (collectModel.getPublishTime().split("-").length >= 3) {
            holder.publish_time.setText(_month + "月" + _date + "日");
        } else {
            holder.publish_time.setText("00/00");
        }
        holder.title.setText(collectModel.getTitle());
        holder.category.setText(collectModel.getCategoryName());
       // A new ImageLoad is created for every bind and loads the record's image URL into the row's
       // ImageView.
       ImageLoad imageLoad=new ImageLoad();
        imageLoad.loadImage(this.mContext,holder.image,collectModel.getImageUrl());
        return convertView;
    }

    /**
     * Holds the four child views of one inflated row, so a rebind needs no view lookups.
     */
    static class ViewHolder {
        ImageView image;
        TextView publish_time;
        TextView title;
        TextView category;
    }
}
