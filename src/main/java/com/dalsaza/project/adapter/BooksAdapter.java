/*
 * Shows a store page as a list of sections, each with a title and a grid of that section's books.
 * getView puts the section's title into the row and then attaches a new WelfareAdapter built from
 * the section's data to the row's MyGridView. setData must be given a non-null list before the
 * list is drawn, because getCount and getItem read it without a null check. setData does not
 * refresh, so callers need to call notifyDataSetChanged after it.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.BookSpecialBean;
import com.dalsaza.project.view.MyGridView;

import java.util.HashMap;
import java.util.List;

public class BooksAdapter extends BaseAdapter {

    private HashMap<Integer, Boolean> dataCache;
    private List<BookSpecialBean> mBookSpecialBeans;
    private Context mContext;

    public BooksAdapter(Context context) {
        this.mContext = context;
        dataCache = new HashMap<Integer, Boolean>();
    }

    @Override
    public int getCount() {
        // Both branches return the same size; this reads mBookSpecialBeans directly, which is why
        // setData has to come first.
        return mBookSpecialBeans.size() == 0 ? 0 : mBookSpecialBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mBookSpecialBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the section title and its grid, found once per inflated row.
     */
    class ViewHolder {
        private TextView title;
        private MyGridView mgrid;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row builds its holder once and keeps it as the tag; recycled rows reuse it and
            // are refilled by addView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listen_frag_bookstore_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.frag_bookstore_tv_recommend);
            viewHolder.mgrid = (MyGridView) convertView.findViewById(R.id.frag_gridview_express);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // Filling happens on every bind, so a recycled row always shows the section at its current
        // position.
        addView(viewHolder.title, viewHolder.mgrid, position);
        return convertView;
    }


    public void setData(List<BookSpecialBean> bookSpecial) {
        // Only the reference is replaced; the list shows the new sections after the caller
        // triggers a refresh.
        this.mBookSpecialBeans = bookSpecial;
    }

    /**
     * Sets the section title first, then builds the section's book grid.
     */
    private void addView(TextView textview, MyGridView myGridView, int position) {
        BookSpecialBean bookSpecialBean = mBookSpecialBeans.get(position);
        textview.setText(bookSpecialBean.getTitle());
        setDatatoView(bookSpecialBean, myGridView);
    }




    private void setDatatoView(BookSpecialBean bookSpecialBean, MyGridView myGridView) {

        // A recycled row still holds the grid of another section, so the adapter is set each time.
        myGridView.setAdapter(new WelfareAdapter(mContext, bookSpecialBean.getData()));

    }


}
