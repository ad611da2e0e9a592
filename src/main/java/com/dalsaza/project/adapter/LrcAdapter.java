/*
 * Shows lyric lines, each with an English and a Chinese text, and highlights the line whose time
 * span contains the current playback time. Callers push state through setTime, setLanguageModel,
 * setNightModel, setCurrent_fount and setData. Each setter stores its value and notifies
 * observers, so visible rows are bound again with it. getView hides blank texts, strips newlines,
 * picks highlight or normal colours from the time and night mode, applies the font size, and
 * finally sets which language views are visible.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.LrcInfo;

import java.util.List;

public class LrcAdapter extends BaseAdapter {


    /**
     * The current position, compared with each LrcInfo's time in the same unit; starts at 0.
     */
    private int time;

    /**
     * Text size passed to setTextSize, which treats it as scaled pixels; it starts equal to
     * text_size_middle.
     */
    private int current_fount = 13;

    /**
     * One of the three LanguageModel constants. Any other value leaves visibility as set by the
     * blank-text checks.
     */
    private int showLanguageModel = 0;
    public static final int LanguageModelAll = 0;
    public static final int LanguageModelChinese = 1;
    public static final int LanguageModelEnglish = 2;

    private boolean isNightModel = false;

    public static final int text_size_small = 11;

    public static final int text_size_middle = 13;

    public static final int text_size_large = 16;


    public boolean isNightModel() {
        return isNightModel;
    }

    /**
     * 是否是夜间模式
     *
     * @param nightModel
     */
    public void setNightModel(boolean nightModel) {
        isNightModel = nightModel;
        notifyDataSetChanged();
    }

    /**
     * Expects LanguageModelAll, LanguageModelChinese or LanguageModelEnglish.
     */
    public void setLanguageModel(int isShowEngish) {

        showLanguageModel = isShowEngish;
        notifyDataSetChanged();
    }

    public int getCurrent_fount() {
        return current_fount;
    }

    public void setCurrent_fount(int current_fount) {
        this.current_fount = current_fount;
        notifyDataSetChanged();
    }

    public int getShowLanguageModel() {
        return showLanguageModel;
    }

    private List<LrcInfo> lrcInfoList;
    private Context context;

    public LrcAdapter(Context context, List<LrcInfo> lrcInfoList) {
        this.context = context;
        this.lrcInfoList = lrcInfoList;
    }

    /**
     * 填充数据
     *
     * @param lrcInfoList
     */
    public void setData(List<LrcInfo> lrcInfoList) {
        this.lrcInfoList = lrcInfoList;
        notifyDataSetChanged();
    }

    /**
     * 更新时间
     *
     * @param time
     */
    public void setTime(int time) {
        // Called as playback advances. The rebinding it triggers makes getView recompute which row
        // is highlighted.
        this.time = time;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return lrcInfoList == null ? 0 : lrcInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return lrcInfoList != null ? lrcInfoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Reads the list directly, so the list must be non-null and position within its range.
        LrcInfo lrcInfo = lrcInfoList.get(position);

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lrc_item, null);
            holder = new ViewHolder();

            holder.w_lrc_en = (TextView) convertView.findViewById(R.id.w_lrc_en);
            holder.w_lrc_cn = (TextView) convertView.findViewById(R.id.w_lrc_cn);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // A null or whitespace-only text hides its view and clears it. Otherwise the text is shown
        // with its line breaks removed.
        if (lrcInfo.getLrcStr_en() != null && !"".equals(lrcInfo.getLrcStr_en().trim())){

            holder.w_lrc_en.setVisibility(View.VISIBLE);
            holder.w_lrc_en.setText(lrcInfo.getLrcStr_en().replace("\n",""));
        }else {

            holder.w_lrc_en.setVisibility(View.GONE);
            holder.w_lrc_en.setText("");
        }
        if (lrcInfo.getLrcStr_cn() != null && !"".equals(lrcInfo.getLrcStr_cn().trim())){

            holder.w_lrc_cn.setVisibility(View.VISIBLE);
            holder.w_lrc_cn.setText(lrcInfo.getLrcStr_cn().replace("\n",""));
        }else {

            holder.w_lrc_cn.setVisibility(View.GONE);
            holder.w_lrc_cn.setText("");

        }

        if (position < lrcInfoList.size()){
            // A row is current when time is at or after its own start and before the next row's
            // start. With starts of 0, 5000 and 9000 and a time of 6000, only the second row
            // matches.
            if (position < lrcInfoList.size() - 1){

                LrcInfo nextLrcInfo = lrcInfoList.get(position+1);
                if (time >= lrcInfo.getTime() && time < nextLrcInfo.getTime()){

                    // In Chinese mode the Chinese text takes the highlight. In the other modes,
                    // All included, only the English text does.
                    if (showLanguageModel == LanguageModelChinese){
                        if (isNightModel){
                            holder.w_lrc_cn.setTextColor(Color.parseColor("#ff6600"));
                        }else {
                            holder.w_lrc_cn.setTextColor(context.getResources().getColor(R.color.new_orange));
                        }

                    }else {
                        if (isNightModel){
                            holder.w_lrc_en.setTextColor(Color.parseColor("#ff6600"));
                        }else {
                            holder.w_lrc_en.setTextColor(context.getResources().getColor(R.color.new_orange));
                        }
                    }
                }else {

                    // Rows that are not current get the normal grey on both texts, a lighter grey
                    // at night.
                    if (isNightModel){
                        holder.w_lrc_en.setTextColor(Color.parseColor("#bcbcbc"));
                        holder.w_lrc_cn.setTextColor(Color.parseColor("#bcbcbc"));
                    }else {
                        holder.w_lrc_en.setTextColor(Color.parseColor("#505856"));
                        holder.w_lrc_cn.setTextColor(Color.parseColor("#505856"));
                    }

                }
            }else if (position == lrcInfoList.size() - 1){


                // The last row has no successor, so it stays current for every time at or after
                // its start.
                if (time >= lrcInfo.getTime()){

                    if (showLanguageModel == LanguageModelChinese){
                        if (isNightModel){
                            holder.w_lrc_cn.setTextColor(Color.parseColor("#ff6600"));
                        }else {
                            holder.w_lrc_cn.setTextColor(context.getResources().getColor(R.color.new_orange));
                        }
                    }else {
                        if (isNightModel){
                            holder.w_lrc_en.setTextColor(Color.parseColor("#ff6600"));
                        }else {
                            holder.w_lrc_en.setTextColor(context.getResources().getColor(R.color.new_orange));
                        }
                    }
                }else {

                    if (isNightModel){
                        holder.w_lrc_en.setTextColor(Color.parseColor("#bcbcbc"));
                        holder.w_lrc_cn.setTextColor(Color.parseColor("#bcbcbc"));
                    }else {
                        holder.w_lrc_en.setTextColor(Color.parseColor("#505856"));
                        holder.w_lrc_cn.setTextColor(Color.parseColor("#505856"));
                    }
                }

            }

        }

        holder.w_lrc_en.setTextSize(current_fount);
        holder.w_lrc_cn.setTextSize(current_fount);

        // Runs last and overrides the earlier blank-text hiding. In All mode both views are made
        // visible even when one of them is empty.
        switch (showLanguageModel){

            case LanguageModelAll:
                holder.w_lrc_en.setVisibility(View.VISIBLE);
                holder.w_lrc_cn.setVisibility(View.VISIBLE);
                break;
            case LanguageModelChinese:
                holder.w_lrc_en.setVisibility(View.GONE);
                holder.w_lrc_cn.setVisibility(View.VISIBLE);
                break;
            case LanguageModelEnglish:
                holder.w_lrc_en.setVisibility(View.VISIBLE);
                holder.w_lrc_cn.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }




    /**
     * Holds the two lyric text views of one row and is stored as the row's tag.
     */
    static class ViewHolder {

        LinearLayout linear_item;

        TextView w_lrc_en;
        TextView w_lrc_cn;
    }
}
