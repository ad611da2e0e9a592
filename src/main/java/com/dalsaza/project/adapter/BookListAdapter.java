/*
 * Shows a book list as rows of up to three covers, with one advertisement row mixed in.
 * addDataSource splits each incoming batch into JSSpecialMsgBean groups of three and appends them.
 * On the first batch after construction or clearData it also inserts a single ad row, and the
 * isAddAD flag stops further ads until clearData resets it. getView draws a book group into three
 * fixed slots that open BookActivity when tapped, or shows an AdView whose close callback removes
 * that ad row from the list.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.entity.JSSpecialMsgBean;
import com.dalsaza.project.entity.SpecialMsgBean;
import com.dalsaza.project.view.AdView;
import com.mob.tools.gui.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends BaseAdapter {
    private ArrayList<JSSpecialMsgBean> dataSource;
    private LayoutInflater layoutInflater;
    /**
     * True once an ad row has been placed in the current list; clearData resets it, and closing
     * the ad does not, so a closed ad is not put back by later loads.
     */
    private boolean isAddAD;
    private Context context;

    /**
     * Empties the rows and allows the next addDataSource call to insert a fresh ad row.
     */
    public void clearData() {
        dataSource.clear();
        isAddAD = false;
        notifyDataSetChanged();
    }

    /**
     * Each batch is grouped on its own, so a batch whose size is not a multiple of three leaves a
     * short row, and the next batch starts a new row rather than filling it.
     */
    public void addDataSource(List<SpecialMsgBean> books) {
        if (books != null && books.size() > 0) {
            // The row count is the size divided by three, rounded up; e.g. 7 books give 7/3 = 2
            // plus 1 for the remainder, so 3 rows holding 3, 3 and 1 books.
            int count = books.size() / 3;
            if (books.size() % 3 > 0) {
                count = count + 1;
            }

            for (int i = 0; i < count; i++) {
                JSSpecialMsgBean jsSpecialMsgBean = new JSSpecialMsgBean();
                ArrayList<SpecialMsgBean> values = new ArrayList<>();
                // Indices past the end of books are skipped, so a short final group is never padded
                // with nulls.
                for (int n = i * 3; n < (i + 1) * 3; n++) {
                    if (n < books.size()) {
                        values.add(books.get(n));
                    }
                }
                jsSpecialMsgBean.setData(values);
                dataSource.add(jsSpecialMsgBean);
            }

            // An ad is inserted only once per cleared list, and only when there is at least one
            // row to place it near.
            if (!isAddAD) {
                if (dataSource.size() > 0) {
                    JSSpecialMsgBean jsSpecialMsgBean = new JSSpecialMsgBean();
                    jsSpecialMsgBean.setAd(true);
                    // With more than two rows the ad goes in as the third row; e.g. 7 books give
                    // rows A, B, C, and the list becomes A, B, ad, C. With one or two rows it is
                    // appended, so it is still third when there are two rows and second when there
                    // is one.
                    if (dataSource.size() > 2) {
                        dataSource.add(2, jsSpecialMsgBean);
                    } else {
                        dataSource.add(jsSpecialMsgBean);
                    }
                    isAddAD = true;
                }
            }

            // Refreshes only when the batch had books; an empty or null batch leaves the list and
            // ad flag unchanged.
            notifyDataSetChanged();
        }
    }


    public BookListAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        // The list is created here, so the null checks in getCount and getItem never find it null
        // through this constructor.
        dataSource = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return dataSource != null ? dataSource.size() : 0;
    }

    @Override
    public JSSpecialMsgBean getItem(int position) {
        return dataSource != null ? dataSource.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final JSSpecialMsgBean jsSpecialMsgBean = dataSource.get(i);
        final ViewHolder viewHolder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_book_list, null, false);
            viewHolder = new ViewHolder();
            viewHolder.ad_book_list_item = (AdView) view.findViewById(R.id.ad_item);
            viewHolder.linear_book_one = (LinearLayout) view.findViewById(R.id.linear_book_one);
            viewHolder.linear_book_two = (LinearLayout) view.findViewById(R.id.linear_book_two);
            viewHolder.linear_book_three = (LinearLayout) view.findViewById(R.id.linear_book_three);
            viewHolder.linear_book_content = (LinearLayout) view.findViewById(R.id.linear_book_content);
            viewHolder.listen_fragment_iv_one = (AsyncImageView) view.findViewById(R.id.listen_fragment_iv_one);
            viewHolder.listen_fragment_iv_two = (AsyncImageView) view.findViewById(R.id.listen_fragment_iv_two);
            viewHolder.listen_fragment_iv_three = (AsyncImageView) view.findViewById(R.id.listen_fragment_iv_three);
            viewHolder.listen_fragment_tv_name_one = (TextView) view.findViewById(R.id.listen_fragment_tv_name_one);
            viewHolder.listen_fragment_tv_name_two = (TextView) view.findViewById(R.id.listen_fragment_tv_name_two);
            viewHolder.listen_fragment_tv_name_three = (TextView) view.findViewById(R.id.listen_fragment_tv_name_three);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            // A recycled row may have shown an ad or a different book group, so everything is
            // reset first; empty slots stay INVISIBLE rather than GONE, keeping the remaining
            // covers in their column positions.
            viewHolder.ad_book_list_item.setVisibility(View.GONE);
            viewHolder.linear_book_content.setVisibility(View.GONE);
            viewHolder.linear_book_one.setVisibility(View.INVISIBLE);
            viewHolder.linear_book_two.setVisibility(View.INVISIBLE);
            viewHolder.linear_book_three.setVisibility(View.INVISIBLE);
        }

        // A book row fills one slot for each book it holds, in order; a group of one or two books
        // leaves the later slots hidden.
        if (!jsSpecialMsgBean.isAd()) {
            if (jsSpecialMsgBean.getData() != null && jsSpecialMsgBean.getData().size() > 0) {
                for (int index = 0; index < jsSpecialMsgBean.getData().size(); index++) {
                    final SpecialMsgBean specialMsgBean = jsSpecialMsgBean.getData().get(index);
                    // A null entry leaves its slot hidden, the same as a missing book.
                    if (specialMsgBean != null) {
                        switch (index) {
                            case 0:
                                viewHolder.listen_fragment_iv_one.setScaleType(ImageView.ScaleType.FIT_XY);
                                // The cover is loaded from the book's cover address, with the
                                // medium placeholder shown until it arrives.
                                viewHolder.listen_fragment_iv_one.execute(specialMsgBean.getTushu_cover(), R.mipmap.product_placeholder_medium);
                                viewHolder.listen_fragment_tv_name_one.setText(specialMsgBean.getTitle());
                                viewHolder.linear_book_one.setVisibility(View.VISIBLE);
                                viewHolder.linear_book_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context,
                                                BookActivity.class);
                                        // BookActivity receives the book's auto_id as a string
                                        // extra named "tushu_id".
                                        intent.putExtra("tushu_id", String.valueOf(specialMsgBean.getAuto_id()));
                                        context.startActivity(intent);
                                    }
                                });
                                break;
                            case 1:
                                viewHolder.listen_fragment_iv_two.setScaleType(ImageView.ScaleType.FIT_XY);
                                viewHolder.listen_fragment_iv_two.execute(specialMsgBean.getTushu_cover(), R.mipmap.product_placeholder_medium);
                                viewHolder.listen_fragment_tv_name_two.setText(specialMsgBean.getTitle());
                                viewHolder.linear_book_two.setVisibility(View.VISIBLE);
                                viewHolder.linear_book_two.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context,
                                                BookActivity.class);
                                        intent.putExtra("tushu_id", String.valueOf(specialMsgBean.getAuto_id()));
                                        context.startActivity(intent);
                                    }
                                });
                                break;
                            case 2:
                                viewHolder.listen_fragment_iv_three.setScaleType(ImageView.ScaleType.FIT_XY);
                                viewHolder.listen_fragment_iv_three.execute(specialMsgBean.getTushu_cover(), R.mipmap.product_placeholder_medium);
                                viewHolder.listen_fragment_tv_name_three.setText(specialMsgBean.getTitle());
                                viewHolder.linear_book_three.setVisibility(View.VISIBLE);
                                viewHolder.linear_book_three.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context,
                                                BookActivity.class);
                                        intent.putExtra("tushu_id", String.valueOf(specialMsgBean.getAuto_id()));
                                        context.startActivity(intent);
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The content block is shown only when the group has at least one entry, so an
                // empty group draws as a blank row.
                viewHolder.linear_book_content.setVisibility(View.VISIBLE);
            }
        } else if (jsSpecialMsgBean.isAd()) {
            // The AdView is set up again on every bind, so a recycled row that used to hold books
            // can show the ad.
            viewHolder.ad_book_list_item.initData(1, true);
            viewHolder.ad_book_list_item.setVisibility(View.VISIBLE);
            viewHolder.ad_book_list_item.setCloseModel(new AdView.CloseInterface() {
                @Override
                public void close() {
                    // Removes this ad bean by identity and refreshes, which collapses the ad row;
                    // isAddAD stays true, so no ad comes back until clearData.
                    dataSource.remove(jsSpecialMsgBean);
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }


    /**
     * Holds the ad view, the content block and the three slot layouts with their cover and title
     * views, found once per inflated row.
     */
    class ViewHolder {
        LinearLayout linear_book_content;
        AsyncImageView listen_fragment_iv_one;
        LinearLayout linear_book_one;
        TextView listen_fragment_tv_name_one;
        AsyncImageView listen_fragment_iv_two;
        LinearLayout linear_book_two;
        TextView listen_fragment_tv_name_two;
        AsyncImageView listen_fragment_iv_three;
        LinearLayout linear_book_three;
        TextView listen_fragment_tv_name_three;
        AdView ad_book_list_item;
    }

}
