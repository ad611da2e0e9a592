/*
 * Builds a scrolling list of category sections from CateGoryOne entries, where each entry is
 * either a titled grid of sub-categories or an ad. A normal entry gets its own CateGoryTwoAdapter
 * inside a MyGridView, and tapping a grid cell opens BookCategoryListActivity with that
 * sub-category's id and title. An ad entry becomes an AdView. Closing that AdView removes the
 * entry from the shared data list, and the AdView hides itself when its request returns no ad.
 */
package com.dalsaza.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BookCategoryListActivity;
import com.dalsaza.project.entity.AdInfo;
import com.dalsaza.project.entity.CateGoryOne;
import com.dalsaza.project.entity.CateGoryTwo;
import com.dalsaza.project.view.AdView;
import com.dalsaza.project.view.MyGridView;

import java.util.List;

public class ContentClassificationAdapter extends BaseAdapter {
    private List<CateGoryOne> data;
    private Context context;

    public ContentClassificationAdapter(Context context, List<CateGoryOne> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows. getView reads data without a null check, so it
        // runs only when this returns more than zero.
        return data == null || data.size() == 0 ? 0 : data.size();
    }

    @Override
    public CateGoryOne getItem(int i) {
        // Returns null for a null or empty list. Otherwise an out-of-range index throws from
        // List.get.
        return  data == null || data.size() == 0 ? null : data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // convertView is ignored. Each call inflates a new section or builds a new AdView, so
        // every bind also creates a new nested grid adapter.
        View newView;
        final CateGoryOne cateGory=data.get(i);
        if(!cateGory.isAd()){
            newView = LayoutInflater.from(context).inflate(R.layout.item_cate_gory, null);
            TextView text_category_name = (TextView) newView.findViewById(R.id.text_category_name);
            MyGridView grid_books = (MyGridView) newView.findViewById(R.id.grid_books);
            text_category_name.setText(cateGory.getTitle());
            CateGoryTwoAdapter cateGoryTwoAdapter = new CateGoryTwoAdapter(context, cateGory.getData());
            grid_books.setAdapter(cateGoryTwoAdapter);
            grid_books.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The adapter is read back from the clicked grid rather than captured, so the
                    // item always comes from the adapter the grid holds when it is tapped.
                    CateGoryTwoAdapter cateGoryTwoAdapter = (CateGoryTwoAdapter) adapterView.getAdapter();
                    CateGoryTwo cateGoryTwo = cateGoryTwoAdapter.getItem(i);
                    Intent intent = new Intent(
                            context,
                            BookCategoryListActivity.class);
                    intent.putExtra("cate_id", cateGoryTwo.getCate_id());
                    intent.putExtra("cate_name", cateGoryTwo.getTitle());
                    context.startActivity(intent);
                }
            });
        }else {
            final AdView adView=new AdView(context);
            adView.setCloseModel(new AdView.CloseInterface() {
                @Override
                public void close() {
                    // Removes the entry from the same list the constructor received, so the
                    // caller's list is changed in place. After the redraw, getCount is one lower
                    // and the following sections move up.
                    data.remove(cateGory);
                    notifyDataSetChanged();
                }
            });
            adView.initData(1, false);
            adView.setHttpResult(new AdView.HttpResult() {
                @Override
                public void setResult(AdInfo adInfo) {
                    // A null AdInfo hides the view with GONE so the missing ad takes no space. The
                    // ad entry itself stays in data.
                    if (adInfo == null) {
                        adView.setVisibility(View.GONE);
                    }
                }
            });
            newView=adView;
        }
        return newView;
    }

    class ViewHolder {
        TextView text_category_name;
        MyGridView grid_books;
    }
}
