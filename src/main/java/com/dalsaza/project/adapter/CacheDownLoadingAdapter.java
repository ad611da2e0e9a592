/*
 * Binds chapter download entries to list rows showing a cover, a title, a state label and a
 * progress bar, with an optional batch-delete mode. getView reads the state code to pick the label
 * and, for codes 1, 2 and 4, calls initProgress to format downloaded versus total size from the
 * entry's size string and percentage. Covers come from the bookCovers map keyed by each entry's
 * auto_id, so setBookCovers must be called before rows are bound. Delete mode shows a select icon
 * on each row; tapping it flips the entry's selected flag and redraws, and leaving delete mode
 * clears every flag.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.util.img.ImageLoad;

import java.util.HashMap;
import java.util.List;

public class CacheDownLoadingAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list passed to the constructor is used directly, so removeItem and the selection flags
     * change the caller's objects.
     */
    private List<BookChaptersBean> data;
    /**
     * Cover URLs keyed by chapter auto_id, read in getView for every row.
     */
    private HashMap<Integer,String> bookCovers;

    /**是否呈现删除批量按钮*/
    private boolean isDeleteModel;

    public CacheDownLoadingAdapter(Context mcontext,List<BookChaptersBean> data) {
        this.context = mcontext;
        this.data = data;
    }

    public void setBookCovers(HashMap<Integer, String> bookCovers) {
        this.bookCovers = bookCovers;
    }

    public boolean isDeleteModel() {
        return isDeleteModel;
    }

    public void setDeleteModel(boolean deleteModel) {
        isDeleteModel = deleteModel;
        // Turning delete mode off clears every selection so old picks do not reappear next time;
        // data must be non-null here.
        if(!isDeleteModel){
            for (BookChaptersBean bean : data){
                bean.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    @Override
    public BookChaptersBean getItem(int position) {
        // Returns null for a missing or empty list; otherwise an out-of-range position throws from
        // List.get.
        return data != null && data.size() > 0 ? data.get(position) : null;
    }

    public void removeItem(int position) {
        // After a removal, later items move up by one, so callers must use the shifted positions.
        if (data != null && data.size() > 0) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_cache_downloading,null);
            // the holder attaches itself to the view as its tag
            new ViewHolder(convertView);
        }
        // This works for both new and recycled views because the ViewHolder constructor stores
        // itself as the tag.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.text_download_book_size.setVisibility(View.VISIBLE);
        holder.text_download_state.setVisibility(View.VISIBLE);
        final BookChaptersBean downloadObject = getItem(position);
        holder.text_download_chapter_name.setText(downloadObject.getTitle());
        // Progress and the pause overlay are reset first so a recycled row does not keep another
        // entry's values; only state 4 turns the overlay back on.
        holder.pb_progressbar_download.setProgress(0);
        holder.image_cover_dive.setVisibility(View.GONE);
        switch (downloadObject.getState()){
            case 1:
                holder.text_download_state.setText("下载中");
                initProgress(holder, downloadObject);
                break;
            case 2:
                holder.text_download_state.setText("等待下载");
                initProgress(holder, downloadObject);
                break;
            case 4:
                holder.text_download_state.setText("暂停下载");
                initProgress(holder, downloadObject);
                holder.image_cover_dive.setVisibility(View.VISIBLE);
                break;
        }
        // A chapter whose auto_id has no key in the map passes null to ImageLoad.
        new ImageLoad().loadImage(context,holder.image_left,bookCovers.get(downloadObject.getAuto_id()));
        if(isDeleteModel){
            // In delete mode the icon shows whether this entry is currently selected.
            if(downloadObject.isSelected()){
                holder.image_select.setImageResource(R.mipmap.icon_xianzeshanchu);
            }else {
                holder.image_select.setImageResource(R.mipmap.icon_xianzeshanchuweixuan);
            }
            holder.image_select.setVisibility(View.VISIBLE);
        }else {
            holder.image_select.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so it toggles the bean at this row; the full
        // redraw then updates the icon.
        holder.image_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadObject.setSelected(!downloadObject.isSelected());
                notifyDataSetChanged();

            }
        });
        return convertView;
    }
    /**
     * 下载进度
     * @param holder
     * @param downloadObject
     */
    private void initProgress(ViewHolder holder, BookChaptersBean downloadObject) {
        // end_str holds the last character of the size string, which is treated as its unit.
        String end_str = "";
        String audio_size_fmt = downloadObject.getAudio_size_fmt();
        if (!TextUtils.isEmpty(audio_size_fmt)) {
            end_str = downloadObject.getAudio_size_fmt().substring(
                    audio_size_fmt.length() - 1);
        }

        // Every occurrence of the unit character is removed before parsing. An empty or null size
        // string counts as zero.
        double total = TextUtils.isEmpty(audio_size_fmt) ? 0
                : Double.valueOf(audio_size_fmt.replace(end_str, ""));
        // Progress is treated as a percentage from 0 to 100. For a size string of 12.5M and
        // progress 40, end_str is M, total is 12.5 and shu is 5.0, so the text reads 5.00M/12.50M.
        double shu = downloadObject.getProgress() * total / 100;
        String total_str = String.format("%.2f", total);
        String shu_str = String.format("%.2f", shu);
        holder.text_download_book_size.setText(shu_str + end_str + "/"
                + total_str + end_str);
        holder.text_download_book_size.setVisibility(View.VISIBLE);
        holder.pb_progressbar_download.setProgress(downloadObject.getProgress());

    }

    /**
     * Holds a row's views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder{
        ImageView image_cover_dive;
        ImageView image_select;
        ImageView image_left;
        TextView text_download_chapter_name;
        TextView text_download_state;
        TextView text_download_book_size;
        ProgressBar pb_progressbar_download;

        public ViewHolder(View view) {
            image_cover_dive = (ImageView) view.findViewById(R.id.image_cover_dive);
            image_select = (ImageView) view.findViewById(R.id.image_select);
            image_left = (ImageView) view.findViewById(R.id.image_left);
            text_download_chapter_name = (TextView) view.findViewById(R.id.text_download_chapter_name);
            text_download_state = (TextView) view.findViewById(R.id.text_download_state);
            text_download_book_size = (TextView) view.findViewById(R.id.text_download_book_size);
            pb_progressbar_download = (ProgressBar) view.findViewById(R.id.pb_progressbar_download);
            view.setTag(this);
        }
    }
}
