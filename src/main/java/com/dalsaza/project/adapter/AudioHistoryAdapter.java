/*
 * Binds a list of BookPlaySeekInfo history records to rows showing chapter title, cover, size text
 * and how much has been played. A delete mode, switched by setDeleteModel, shows a select icon on
 * each row; tapping it flips that record's selected flag. Leaving the mode clears the flags again
 * as rows are drawn. Rows that share a non-empty getItem() label show that label in a header on
 * only one row, tracked in time_tags. notifyDataSetChanged empties that map, so each refresh works
 * out the headers again from the current data.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.BookPlaySeekInfo;
import com.dalsaza.project.util.img.ImageLoad;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AudioHistoryAdapter extends BaseAdapter {
    private Context context;

    //是否是删除状态
    private boolean isDeleteModel;

    /**
     * 是否是删除模式
     *
     * @return
     */
    public boolean isDeleteModel() {
        return isDeleteModel;
    }


    /**
     * 设置是否是删除状态
     *
     * @param deleteModel
     */
    public void setDeleteModel(boolean deleteModel) {
        // Refreshing redraws every visible row, so the select icons appear or disappear together;
        // turning the mode off also clears each drawn record's selected flag in getView.
        isDeleteModel = deleteModel;
        notifyDataSetChanged();
    }

    /**
     * The constructor keeps the caller's list itself, so removeItem and the selection flags change
     * the caller's records too.
     */
    private List<BookPlaySeekInfo> data;

    /**
     * 删除单条历史
     *
     * @param position
     */
    public void removeItem(int position) {
        // The guard only rejects a null or empty list; position must still be within 0..size-1.
        if (data != null && data.size() > 0) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows, so getView is not asked to draw
        // from a missing list.
        return (data == null || data.size() == 0) ? 0 : data.size();
    }

    @Override
    public BookPlaySeekInfo getItem(int position) {
        return (data == null || data.size() == 0) ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AudioHistoryAdapter(Context context, List<BookPlaySeekInfo> data) {
        this.context = context;
        this.data = data;
        // time_tags is created here rather than where it is declared, and getView reads it without
        // a null check, so it must exist before the first row is drawn.
        time_tags = new HashMap<>();
    }


    /**
     * Maps each header label (item.getItem()) to the auto_id of the row that claimed the header
     * for that label since the last refresh.
     */
    private HashMap<String, Integer> time_tags;

    @Override
    public void notifyDataSetChanged() {
        // Emptying the map before every refresh lets header ownership be rebuilt from the current
        // data; otherwise an id registered before a removal would keep that label's header hidden
        // on the remaining rows.
        if (time_tags != null && time_tags.size() > 0) {
            time_tags.clear();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // The ViewHolder constructor stores itself as the view's tag, so the getTag call below
            // works for both freshly inflated and recycled rows.
            convertView = View.inflate(context, R.layout.item_download_audio, null);
            vh = new ViewHolder(convertView);
        }
        vh = (ViewHolder) convertView.getTag();
        // The header starts hidden on every bind and is shown again only by the label checks
        // further down.
        vh.linear_time.setVisibility(View.GONE);
        final BookPlaySeekInfo item = getItem(position);
        vh.text_title.setText(item.getChapter_title());

        // Locale.US fixes the decimal separator to a dot so Double.valueOf can parse the text
        // back; e.g. a percent of 0.5 becomes 50.0, is formatted as "50.00" and is shown as
        // "已播放至50.0%".
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        final double percent = Double.valueOf(df.format(item.getPercent() * 100.0));

        vh.text_audio_size.setText("已播放至" + percent + "%");
        vh.text_zhangjie.setText(item.getAudio_file_size());
        ImageLoad imageLoad = new ImageLoad();
        imageLoad.loadImage(context, vh.book_act_iv_book, item.getBook_cover());
        if (isDeleteModel) {
            // The selected and unselected delete icons mirror the record's own selected flag,
            // which is kept on the data so it survives row recycling.
            if (item.isSelected()) {
                vh.image_select.setImageResource(R.mipmap.icon_xianzeshanchu);
            } else {
                vh.image_select.setImageResource(R.mipmap.icon_xianzeshanchuweixuan);
            }
            vh.image_select.setVisibility(View.VISIBLE);
        } else {
            // Outside delete mode any leftover selection is dropped, so entering the mode again
            // starts with nothing selected.
            item.setSelected(false);
            vh.image_select.setVisibility(View.GONE);
        }
        vh.image_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag and refreshing redraws the icon; the listener is set even when
                // the icon is hidden.
                item.setSelected(!item.isSelected());
                notifyDataSetChanged();
            }
        });


        boolean isExsit = false;
        // Looks for this row's non-empty label among the labels already claimed since the last
        // refresh.
        for (String value : time_tags.keySet()) {
            if (!TextUtils.isEmpty(item.getItem()) && !TextUtils.isEmpty(value)) {
                if (value.equals(item.getItem())) {
                    isExsit = true;
                    break;
                }
            }
        }

        // The first row drawn with a given label claims the header by storing its auto_id; later
        // rows with the same label hide it.
        if (!isExsit) {
            if (!TextUtils.isEmpty(item.getItem())) {
                vh.text_time.setText(item.getItem());
                time_tags.put(item.getItem(), item.getAuto_id());
                vh.linear_time.setVisibility(View.VISIBLE);
            } else {
                vh.linear_time.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(item.getItem())) {
                // When a row is drawn again, for example after scrolling back, only the row whose
                // auto_id claimed the label shows the header again.
                if (item.getAuto_id() == time_tags.get(item.getItem())) {
                    vh.text_time.setText(item.getItem());
                    time_tags.put(item.getItem(), item.getAuto_id());
                    vh.linear_time.setVisibility(View.VISIBLE);
                } else {
                    vh.linear_time.setVisibility(View.GONE);
                }
            } else {
                vh.linear_time.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView text_time;
        LinearLayout linear_time;
        ImageView book_act_iv_book;
        TextView text_title;
        TextView text_zhangjie;
        TextView text_audio_size;
        ImageView image_select;

        public ViewHolder(View view) {
            text_time = (TextView) view.findViewById(R.id.text_time);
            linear_time = (LinearLayout) view.findViewById(R.id.linear_time);
            book_act_iv_book = (ImageView) view.findViewById(R.id.book_act_iv_book);
            text_title = (TextView) view.findViewById(R.id.text_title);
            text_zhangjie = (TextView) view.findViewById(R.id.text_zhangjie);
            text_audio_size = (TextView) view.findViewById(R.id.text_audio_size);
            image_select = (ImageView) view.findViewById(R.id.image_select);
            view.setTag(this);
        }
    }
}
