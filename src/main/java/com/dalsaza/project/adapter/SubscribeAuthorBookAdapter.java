/*
 * Supplies the rows of a subscribed-authors list. Each row shows the author's name, a round head
 * image, an optional time label and a nested list of that author's chapters. getView binds the
 * SubAuthorBookBean at the requested position. It also creates or refills a
 * SubcribeAuthorBookChapterAdapter for the nested AllItemListView, and a tap on a nested item
 * opens BookActivity with that item's tushu_id. The Context given to the constructor is kept and
 * used for image loading, building the nested adapters and starting the activity.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.entity.SubAuthorBookBean;
import com.dalsaza.project.entity.SubAuthorChater;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.view.AllItemListView;
import com.dalsaza.project.view.RoundImageView;

import java.util.List;

/**
 * 我的订阅
 */

public class SubscribeAuthorBookAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<SubAuthorBookBean> dataSource;
    private int headWidth;
    private Context context;

    public SubscribeAuthorBookAdapter(Context context, List<SubAuthorBookBean> dataSource) {
        layoutInflater = LayoutInflater.from(context);
        this.dataSource = dataSource;
        // Converts 45 dp to pixels once, so each head image load reuses the same size instead of
        // converting on every bind.
        this.headWidth = UIUtils.dip2px(45, context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataSource != null ? dataSource.size() : 0;
    }

    @Override
    public SubAuthorBookBean getItem(int position) {
        return dataSource != null ? dataSource.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads dataSource directly, so getView needs a non-null list; getCount returns 0 for a
        // null list, so no rows are requested in that case.
        SubAuthorBookBean subAuthorBookBean = dataSource.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_subauthor_book, null);
            holder = new ViewHolder();
            holder.linear_time = convertView.findViewById(R.id.linear_time);
            holder.text_time = convertView.findViewById(R.id.text_time);
            holder.text_title = convertView.findViewById(R.id.text_title);
            holder.book_act_iv_book = convertView.findViewById(R.id.book_act_iv_book);
            holder.all_books = convertView.findViewById(R.id.all_books);
            convertView.setTag(holder);
            // A new row gets a nested adapter only when the author has at least one chapter.
            // Otherwise the nested list stays without an adapter until a later reuse reaches the
            // null-adapter branch below.
            if (subAuthorBookBean.getChapter_list() != null && subAuthorBookBean.getChapter_list().size() > 0){
                SubcribeAuthorBookChapterAdapter adapter = new SubcribeAuthorBookChapterAdapter(context,subAuthorBookBean.getChapter_list());
                holder.all_books.setAdapter(adapter);
            }
        }else {
            holder = (ViewHolder) convertView.getTag();
            // On reuse, an adapter is built only if none was set when the row was inflated.
            // Otherwise the existing one gets the new chapter list through setNewData, so each row
            // keeps a single nested adapter across reuses.
            if (holder.all_books.getAdapter() == null){
                SubcribeAuthorBookChapterAdapter adapter = new SubcribeAuthorBookChapterAdapter(context,subAuthorBookBean.getChapter_list());
                holder.all_books.setAdapter(adapter);
            }else {
                SubcribeAuthorBookChapterAdapter adapter = (SubcribeAuthorBookChapterAdapter) holder.all_books.getAdapter();
                adapter.setNewData(subAuthorBookBean.getChapter_list());
            }
        }
        holder.text_title.setText(subAuthorBookBean.getAuthor_name());

        ImageLoad imgLoad = new ImageLoad();
        imgLoad.setImageSize(headWidth);
        imgLoad.loadImage(context, holder.book_act_iv_book, subAuthorBookBean.getAuthor_head());

        if (!TextUtils.isEmpty(subAuthorBookBean.getTime_tag())){
            holder.text_time.setText(subAuthorBookBean.getTime_tag());
            holder.linear_time.setVisibility(View.VISIBLE);
        }else {
            holder.linear_time.setVisibility(View.GONE);
        }

        // The click listener is set again on every bind. It looks up the item through
        // parent.getAdapter() at click time, so it sees the chapter list most recently passed to
        // setNewData rather than the one present at inflation.
        holder.all_books.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubAuthorChater book = (SubAuthorChater) parent.getAdapter().getItem(position);
                Intent subIntent = new Intent(context,BookActivity.class);
                // The book id is concatenated with an empty string so the extra is stored as a
                // String.
                subIntent.putExtra("tushu_id", book.getTushu_id()+"");
                context.startActivity(subIntent);
            }

        });


        return convertView;
    }

    /**
     * Caches the five views found at inflation; it is stored as the row's tag so reused rows skip
     * findViewById.
     */
    class ViewHolder {
        LinearLayout linear_time;
        TextView text_time;
        TextView text_title;
        RoundImageView book_act_iv_book;
        AllItemListView all_books;

    }

}
