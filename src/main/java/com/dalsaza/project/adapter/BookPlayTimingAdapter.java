/*
 * Lists the sleep-timer choices for playback and marks the one matching the player's current
 * timing mode. The constructor pairs each label in keys with the value at the same index in
 * values, and keeps the matching entry in selected_data. getView inflates a fresh row every time
 * and shows the selected or unselected icon from each entry's flag.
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
import com.dalsaza.project.util.audioplay.BookAudioPlayManager;

import java.util.ArrayList;

public class BookPlayTimingAdapter extends BaseAdapter {
    private ArrayList<TimingData> data;
    /**
     * Paired by index with keys, so the two arrays must stay the same length and order. The timed
     * entries are durations in milliseconds, e.g. 10 * 60 * 1000 = 600000 for ten minutes.
     */
    private int[] values = new int[]{-1, -1653, 10 * 60 * 1000, 15 * 60 * 1000, 20 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 90 * 60 * 1000};
    private String[] keys = new String[]{"不开启", "播放完本章", "10分钟后","15分钟后", "20分钟后", "30分钟后","60分钟后", "90分钟后"};
    private LayoutInflater layoutInflater;
    /**
     * Stays null when the player's timing mode matches none of the values.
     */
    private TimingData selected_data;

    public TimingData getSelected_data() {
        return selected_data;
    }

    public BookPlayTimingAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        initData();
    }

    private void initData(){
        data = new ArrayList<>();
        // Looping over values.length and indexing keys with the same i relies on the two arrays
        // being equally long.
        for (int i = 0 ; i < values.length ; i++){
            TimingData timingData = new TimingData();
            timingData.key = keys[i];
            timingData.value = values[i];
            // The match is taken once, when the adapter is built; later changes to the player's
            // mode are not reflected until a new adapter is created. Since the values are
            // distinct, at most one entry is marked.
            if(timingData.value==BookAudioPlayManager.getInstance().getTiming_model()){
                timingData.selected = true;
                selected_data = timingData;
            }
            data.add(timingData);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TimingData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TimingData timingData = data.get(i);
        // Every call inflates a new row and ignores the recycled view; with eight fixed entries
        // this only costs a few extra layouts.
        View itemView = layoutInflater.inflate(R.layout.item_timing_model, null);
        TextView text_key = (TextView) itemView.findViewById(R.id.text_key);
        ImageView image_select = (ImageView) itemView.findViewById(R.id.image_select);
        text_key.setText(timingData.key);
        if(timingData.selected){
            image_select.setImageResource(R.mipmap.icon_xianzeshanchu);
        }else{
            image_select.setImageResource(R.mipmap.icon_xianzeshanchuweixuan);
        }
        return itemView;
    }

    /**
     * Label, timing value and a selected flag for one choice; value and selected are public so
     * callers can read and change them directly.
     */
    public class TimingData {
        String key;
        public int value;
        public boolean selected;
    }
}
