/*
 * Shows each audio entry as an English phrase, a Chinese phrase and an offline marker, recycling
 * rows through a holder kept in the view tag.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.AudioInfo;

import java.util.List;

public class PriticeAdapter extends BaseAdapter{  
    private List<AudioInfo> audioList;  
    private Context context;
    public PriticeAdapter(Context context, List<AudioInfo> audioList) {   
        super();  
        this.context=context;
        this.audioList = audioList;  
    }   
  
    public int getCount() {   
        return audioList == null ? 0 : audioList.size();
    }   
    
    /**
     * Unlike getCount, this reads the list directly, so it needs a non-null list and a valid
     * position.
     */
    public Object getItem(int position) {   
        return audioList.get(position);  
    }   
  
    public long getItemId(int id) {   
        return id;  
    }   
  
    public View getView(int position, View convertView, ViewGroup parent) {   
        Viewholder holder;  
        if (convertView == null) {   
            holder = new Viewholder();  
            // Inflated without a parent, so the row root's layout parameters are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.prictice_item_layout, null);
            holder.en = (TextView) convertView.findViewById(R.id.item_en);
            holder.ch = (TextView) convertView.findViewById(R.id.item_ch);
            holder.txt_mark_offline = (TextView) convertView.findViewById(R.id.txt_mark_offline);
            convertView.setTag(holder);
        } else {   
            holder =(Viewholder)convertView.getTag() ;  
        }   
        AudioInfo am = audioList.get(position);  
        holder.en.setText(am.getPhraseEN());
        holder.ch.setText(am.getPhraseCN());  

        // Visibility is set in both branches because a recycled row keeps whatever visibility the
        // previous item left.
        if(am.isOffline()){//显示离线标记
        	holder.txt_mark_offline.setVisibility(View.VISIBLE);
        }else{
        	holder.txt_mark_offline.setVisibility(View.GONE);
        }
  
        return convertView;   
    }   
    /**
     * Holds the three text views found once at inflation, so later binds skip the view lookups.
     */
    public class Viewholder {   
        TextView en,ch;
        TextView txt_mark_offline;
    }  
}
