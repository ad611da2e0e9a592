/*
 * Lists card recharge offers, each row showing the card amount, an optional bonus and the price in
 * yuan. getView inflates a new row on every call rather than reusing convertView, and it hides the
 * divider on the final row.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.CardRechageInfo;

import java.util.ArrayList;

public class CardRechageInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<CardRechageInfo> cardRechageInfoArrayList;

    public CardRechageInfoAdapter(Context context,ArrayList<CardRechageInfo> cardRechageInfoArrayList) {
        this.cardRechageInfoArrayList=cardRechageInfoArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cardRechageInfoArrayList==null?0:cardRechageInfoArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing.
        return cardRechageInfoArrayList!=null&&position<=cardRechageInfoArrayList.size()-1?
                cardRechageInfoArrayList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardRechageInfo cardRechageInfo=cardRechageInfoArrayList.get(position);
        View view = inflater.inflate(R.layout.item_list_recharge,null);
        TextView textView = (TextView) view.findViewById(R.id.txt_recharg_card);
        // Counts are cast to int, so any fractional part is dropped; 10.0 shows as 10.
        textView.setText("购买"+(int)cardRechageInfo.getCardCount()+"精华卡");
        TextView rewwardView = (TextView) view.findViewById(R.id.txt_reward_count);
        // Rows without a positive bonus hide the bonus line entirely.
        if (cardRechageInfo.getRewardCount()>0){
            rewwardView.setText("(送"+(int)cardRechageInfo.getRewardCount()+"精华卡)");
        }else {
            rewwardView.setVisibility(View.GONE);
        }
        TextView priceView = (TextView) view.findViewById(R.id.txt_yrm_price);
        priceView.setText("￥"+cardRechageInfo.getRMBPrice());
        // The last row has no bottom divider.
        if(position == cardRechageInfoArrayList.size()-1){
            view.findViewById(R.id.view_line).setVisibility(View.GONE);
        }
        return view;
    }
}
