/*
 * Shows search results as book rows with a cover, title, optional author and chapter count, mixing
 * in advertisement rows. Each SearchResultModel flagged as an ad gets a newly built AdView whose
 * tag is null. Book rows reuse a recycled view only when its tag holds a ViewHolder. That tag
 * check keeps a recycled ad view from being cast and filled in as a book row.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.SearchResultModel;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.view.AdView;

import java.util.ArrayList;

public class BookSearchResultAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<SearchResultModel> data;

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so getView never reads a result that
        // is not there.
        return (data == null || data.size() == 0) ? 0 : data.size();
    }

    @Override
    public SearchResultModel getItem(int position) {
        return (data == null || data.size() == 0) ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public BookSearchResultAdapter(ArrayList<SearchResultModel> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SearchResultModel item = getItem(position);
        // Book rows and ad rows use different views, so recycling rules differ between the two
        // branches.
        if (!item.isAd()) {
            ViewHolder vh = null;
            if (convertView != null) {
                // A recycled view with no tag is an ad view from the other branch, so a book
                // layout is inflated in its place.
                if (convertView.getTag() != null) {
                    vh = (ViewHolder) convertView.getTag();
                } else {
                    convertView = View.inflate(context, R.layout.item_search_result, null);
                    vh = new ViewHolder(convertView);
                }
            } else {
                convertView = View.inflate(context, R.layout.item_search_result, null);
                vh = new ViewHolder(convertView);
            }
            // The ViewHolder constructor sets itself as the view's tag, so this read works for new
            // and reused views alike.
            vh = (ViewHolder) convertView.getTag();
            vh.book_act_iv_book.setTag(null);
            vh.text_title.setText(item.getTitle());
            // An empty or null author hides the author line, so the title is not followed by a
            // blank line.
            if (!TextUtils.isEmpty(item.getAuthor())) {
                vh.text_auother.setText(item.getAuthor());
                vh.text_auother.setVisibility(View.VISIBLE);
            } else {
                vh.text_auother.setVisibility(View.GONE);
            }
            // The chapter count is wrapped in the fixed text, e.g. a chapter_num of 12 shows
            // "共12节".
            vh.text_zhangjie.setText("共" + item.getChapter_num() + "节");
            ImageLoad imageLoad = new ImageLoad();
            imageLoad.loadImage(context, vh.book_act_iv_book, item.getTushu_cover());
        } else {
            // A new AdView is built for each ad row and never taken from the recycled view.
            AdView adView = new AdView(context);
            adView.initData(4,false);
            convertView = adView;
            // Clearing the tag marks this view as an ad so the book branch will not reuse it.
            convertView.setTag(null);
        }
        return convertView;
    }

    /**
     * text_audio_size and image_select are looked up here but not set in this adapter's getView.
     */
    class ViewHolder {
        ImageView book_act_iv_book;
        TextView text_title;
        TextView text_zhangjie;
        TextView text_audio_size;
        ImageView image_select;
        TextView text_auother;

        public ViewHolder(View view) {
            book_act_iv_book = (ImageView) view.findViewById(R.id.book_act_iv_book);
            text_title = (TextView) view.findViewById(R.id.text_title);
            text_zhangjie = (TextView) view.findViewById(R.id.text_zhangjie);
            text_audio_size = (TextView) view.findViewById(R.id.text_audio_size);
            image_select = (ImageView) view.findViewById(R.id.image_select);
            text_auother = (TextView) view.findViewById(R.id.text_auother);
            view.setTag(this);
        }
    }
}
