/*
 * Binds a list of recommendation rows into one reusable row layout. Each row comes from a
 * RecommendBookCategoryBean, and the layout has three sections: a book category with up to three
 * books, an author category with up to five authors, and a Youdao native ad. getView picks the
 * section from the bean, hides the other two, fills the chosen one, and wires its taps to start
 * activities with IDs taken from the bean. A recycled row is found through the ViewHolder stored
 * as its tag, and its book and author slots are hidden first, so only slots the new bean fills
 * become visible. Ad images load asynchronously through ImageService. The NativeResponse placed as
 * the cover's tag lets a late callback tell whether the row still shows that ad.
 */
package com.dalsaza.project.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.activity.BookAuthorIntrolActivity;
import com.dalsaza.project.activity.BookCategoryListActivity;
import com.dalsaza.project.activity.RecommendAuthorSubscribeActivity;
import com.dalsaza.project.entity.RecommendBook;
import com.dalsaza.project.entity.RecommendBookCategoryBean;
import com.mob.tools.gui.AsyncImageView;
import com.youdao.sdk.nativeads.ImageService;
import com.youdao.sdk.nativeads.NativeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListenBookAdapter extends BaseAdapter{

    private Context context;
    /**
     * Kept as passed in; the adapter only reads from it.
     */
    private List<RecommendBookCategoryBean> data_list;

    public ListenBookAdapter(List<RecommendBookCategoryBean> data_list,Context context){

        this.data_list = data_list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        return data_list != null && data_list.size() != 0 ? data_list.size() : 0;
    }

    @Override
    public RecommendBookCategoryBean getItem(int position) {
        // Returns null when the list is null or empty; otherwise position must be within the
        // list's range.
        return data_list != null && data_list.size() != 0 ? data_list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row kind comes from the bean. No ad and a non-zero cate_id gives a book category. No ad
     * and a cate_id of 0 gives an author category. Any bean with a NativeResponse gives an ad,
     * whatever its cate_id. For example, cate_id 7 with no ad shows books, while cate_id 7 with an
     * ad shows the ad.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A fresh row inflates the layout and caches every child lookup in a ViewHolder, so
        // recycled rows skip findViewById.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_book_category,null);
            viewHolder = new ViewHolder();

            //书籍分类
            viewHolder.linear_book_content = (LinearLayout) convertView.findViewById(R.id.linear_book_content);
            //广告根布局
            viewHolder.linear_ad_root = (LinearLayout) convertView.findViewById(R.id.linear_ad_root);

            //作者分类
            viewHolder.linear_author_content = (LinearLayout) convertView.findViewById(R.id.linear_author_content);

            //分类标题
            viewHolder.text_category_name = (TextView) convertView.findViewById(R.id.text_category_name);
            //作者标题
            viewHolder.text_author_name = (TextView) convertView.findViewById(R.id.text_author_name);

            //书籍分类三张书名字
            viewHolder.listen_fragment_tv_name_one = (TextView) convertView.findViewById(R.id.listen_fragment_tv_name_one);
            viewHolder.listen_fragment_tv_name_two = (TextView) convertView.findViewById(R.id.listen_fragment_tv_name_two);
            viewHolder.listen_fragment_tv_name_three = (TextView) convertView.findViewById(R.id.listen_fragment_tv_name_three);

            // Author slots are added in the order one to five, so index j in author_list matches
            // case j of the switch that finds each slot's child views.
            viewHolder.author_list.add((LinearLayout) convertView.findViewById(R.id.linear_author_one));
            viewHolder.author_list.add((LinearLayout) convertView.findViewById(R.id.linear_author_two));
            viewHolder.author_list.add((LinearLayout) convertView.findViewById(R.id.linear_author_three));
            viewHolder.author_list.add((LinearLayout) convertView.findViewById(R.id.linear_author_four));
            viewHolder.author_list.add((LinearLayout) convertView.findViewById(R.id.linear_author_five));
            //作者分类更多
            viewHolder.linear_author_more = (LinearLayout) convertView.findViewById(R.id.linear_author_more);


            //更多
            viewHolder.linear_more = (LinearLayout) convertView.findViewById(R.id.linear_more);

            //书籍分类三个图片控件
            viewHolder.listen_fragment_iv_one = (AsyncImageView) convertView.findViewById(R.id.listen_fragment_iv_one);
            viewHolder.listen_fragment_iv_two = (AsyncImageView) convertView.findViewById(R.id.listen_fragment_iv_two);
            viewHolder.listen_fragment_iv_three = (AsyncImageView) convertView.findViewById(R.id.listen_fragment_iv_three);

            viewHolder.linear_book_one = (LinearLayout) convertView.findViewById(R.id.linear_book_one);
            viewHolder.linear_book_two = (LinearLayout) convertView.findViewById(R.id.linear_book_two);
            viewHolder.linear_book_three = (LinearLayout) convertView.findViewById(R.id.linear_book_three);



            //有道广告图片控件
            viewHolder.image_book_cover = (ImageView) convertView.findViewById(R.id.image_book_cover);
            //书籍标签
            viewHolder.txt_book_tag = (TextView) convertView.findViewById(R.id.txt_book_tag);
            //标题
            viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);

            convertView.setTag(viewHolder);
        }else {
            // A recycled row may still show slots from the bean it last displayed. Hiding every
            // book and author slot here means a bean with fewer books or authors leaves the extra
            // slots hidden instead of showing stale entries.
            viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.listen_fragment_tv_name_one.setTag(null);
            viewHolder.listen_fragment_tv_name_two.setTag(null);
            viewHolder.listen_fragment_tv_name_three.setTag(null);

            viewHolder.linear_book_one.setVisibility(View.GONE);
            viewHolder.linear_book_two.setVisibility(View.GONE);
            viewHolder.linear_book_three.setVisibility(View.GONE);

            //作者布局隐藏
            for (int n = 0; n < viewHolder.author_list.size(); n++){
                    viewHolder.author_list.get(n).setVisibility(View.GONE);
            }
        }

        // A null bean skips all binding, and the row is returned as reset above.
        final RecommendBookCategoryBean bean = data_list.get(position);

        if (bean != null){

            //书籍分类
            if (bean.getNativeResponse() == null && bean.getCate_id() != 0){

                // Book category branch: only the book section is shown.
                viewHolder.linear_book_content.setVisibility(View.VISIBLE);
                viewHolder.linear_author_content.setVisibility(View.GONE);
                viewHolder.linear_ad_root.setVisibility(View.GONE);

                //更新数据
                viewHolder.text_category_name.setText(bean.getTitle());

                // The listener captures this bean, so tapping More opens the category list with
                // this row's cate_id and title. Rebinding a recycled row replaces the listener
                // with one for the new bean.
                viewHolder.linear_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent intent = new Intent(context, BookCategoryListActivity.class);
                        intent.putExtra("cate_id",bean.getCate_id());
                        intent.putExtra("cate_name",bean.getTitle());
                        context.startActivity(intent);
                    }
                });


                // Every record is looped over, but only indexes 0, 1 and 2 fill a slot. With five
                // records three slots show; with two records the third slot stays hidden.
                ArrayList<RecommendBook> books = bean.getData().getRecord_rs();

                for (int i_position = 0; i_position < books.size(); i_position++){

                    if (i_position == 0){

                        final RecommendBook recommendBookOne = bean.getData().getRecord_rs().get(0);

                        if (viewHolder.listen_fragment_iv_one != null && recommendBookOne != null){
                            viewHolder.listen_fragment_iv_one.execute(recommendBookOne.getTushu_cover(), R.mipmap.product_placeholder_medium);

                        }
                        viewHolder.listen_fragment_tv_name_one.setText(recommendBookOne.getTitle());


                        // Book taps open the book page and pass auto_id as a String under
                        // tushu_id.
                        viewHolder.linear_book_one.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(context, BookActivity.class);
                                intent.putExtra("tushu_id",String.valueOf(recommendBookOne.getAuto_id()));
                                context.startActivity(intent);
                            }
                        });

                        // Each slot is made visible only after it is filled, matching the reset
                        // that hid it on recycling.
                        viewHolder.linear_book_one.setVisibility(View.VISIBLE);

                    }else if (i_position == 1){

                        final RecommendBook recommendBookTwo = bean.getData().getRecord_rs().get(1);

                        viewHolder.listen_fragment_iv_two.execute(recommendBookTwo.getTushu_cover(),R.mipmap.product_placeholder_medium);
                        viewHolder.listen_fragment_tv_name_two.setText(recommendBookTwo.getTitle());

                        //设置点击事件
                        viewHolder.linear_book_two.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(context, BookActivity.class);
                                intent.putExtra("tushu_id",String.valueOf(recommendBookTwo.getAuto_id()));
                                context.startActivity(intent);
                            }
                        });

                        viewHolder.linear_book_two.setVisibility(View.VISIBLE);
                    }else if (i_position == 2){

                        final RecommendBook recommendBookThree = bean.getData().getRecord_rs().get(2);

                        viewHolder.listen_fragment_iv_three.execute(recommendBookThree.getTushu_cover(),R.mipmap.product_placeholder_medium);

                        viewHolder.listen_fragment_tv_name_three.setText(recommendBookThree.getTitle());

                        //设置点击事件
                        viewHolder.linear_book_three.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(context, BookActivity.class);
                                intent.putExtra("tushu_id",String.valueOf(recommendBookThree.getAuto_id()));
                                context.startActivity(intent);
                            }
                        });

                        viewHolder.linear_book_three.setVisibility(View.VISIBLE);
                    }
                }

            }else if (bean.getNativeResponse() == null && bean.getCate_id() == 0){

                //作者分类
                viewHolder.linear_book_content.setVisibility(View.GONE);
                // Author category branch, taken when cate_id is 0 and there is no ad.
                viewHolder.linear_author_content.setVisibility(View.VISIBLE);
                viewHolder.linear_ad_root.setVisibility(View.GONE);

                viewHolder.text_author_name.setText(bean.getTitle());

                ArrayList<RecommendBook> authors = bean.getData().getRecord_rs();

                // count is the smaller of the number of author records and the five slots. Three
                // authors give a count of 3 and leave slots four and five hidden; seven authors
                // give a count of 5, and the last two are not shown.
                int count;
                if (authors.size() < viewHolder.author_list.size()){
                    count = authors.size();
                }else {
                    count = viewHolder.author_list.size();
                }

                for (int j = 0; j < count; j++){

                    final RecommendBook recommendBook = authors.get(j);
                    LinearLayout linearLayout = viewHolder.author_list.get(j);

                    AsyncImageView asyncImageView = null;
                    TextView textView_name = null;
                    TextView textView_count = null;
                    TextView textView_author_introl = null;

                    // Each slot's image and text views are found inside that slot by its own ids.
                    // j stays within 0 to 4 because count never exceeds author_list's size.
                    switch (j){
                        case 0:
                            asyncImageView = (AsyncImageView) linearLayout.findViewById(R.id.listen_fragment_author_one);
                            textView_name = (TextView) linearLayout.findViewById(R.id.text_author_name_one);
                            textView_count = (TextView) linearLayout.findViewById(R.id.text_author_name_subscribe_one);
                            textView_author_introl = (TextView) linearLayout.findViewById(R.id.listen_fragment_author_name_one);

                            break;

                        case 1:
                            asyncImageView = (AsyncImageView) linearLayout.findViewById(R.id.listen_fragment_author_two);
                            textView_name = (TextView) linearLayout.findViewById(R.id.text_author_name_two);
                            textView_count = (TextView) linearLayout.findViewById(R.id.text_author_name_subscribe_two);
                            textView_author_introl = (TextView) linearLayout.findViewById(R.id.listen_fragment_author_name_two);
                            break;
                        case 2:
                            asyncImageView = (AsyncImageView) linearLayout.findViewById(R.id.listen_fragment_author_three);
                            textView_name = (TextView) linearLayout.findViewById(R.id.text_author_name_three);
                            textView_count = (TextView) linearLayout.findViewById(R.id.text_author_name_subscribe_three);
                            textView_author_introl = (TextView) linearLayout.findViewById(R.id.listen_fragment_author_name_three);

                            break;
                        case 3:
                            asyncImageView = (AsyncImageView) linearLayout.findViewById(R.id.listen_fragment_author_four);
                            textView_name = (TextView) linearLayout.findViewById(R.id.text_author_name_four);
                            textView_count = (TextView) linearLayout.findViewById(R.id.text_author_name_subscribe_four);
                            textView_author_introl = (TextView) linearLayout.findViewById(R.id.listen_fragment_author_name_four);

                            break;
                        case 4:
                            asyncImageView = (AsyncImageView) linearLayout.findViewById(R.id.listen_fragment_author_five);
                            textView_name = (TextView) linearLayout.findViewById(R.id.text_author_name_five);
                            textView_count = (TextView) linearLayout.findViewById(R.id.text_author_name_subscribe_five);
                            textView_author_introl = (TextView) linearLayout.findViewById(R.id.listen_fragment_author_name_five);

                            break;
                    }

                    // A null author record leaves its slot hidden, so the visible slots can have
                    // gaps.
                    if (recommendBook != null){

                        asyncImageView.execute(recommendBook.getAuthor_head(),R.mipmap.product_placeholder_medium);

                        textView_name.setText(recommendBook.getAuthor_name());
                        // The subscriber count is followed by the fixed suffix 人订阅.
                        textView_count.setText(recommendBook.getSubscribe_num()+"人订阅");
                        textView_author_introl.setText(recommendBook.getIntroduce());

                        linearLayout.setVisibility(View.VISIBLE);

                        //设置点击事件

                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intentAuthor = new Intent(context, BookAuthorIntrolActivity.class);
                                // author_id is passed as the value of getAuto_id without turning
                                // it into a String, unlike the book taps.
                                intentAuthor.putExtra("author_id", recommendBook.getAuto_id());
                                context.startActivity(intentAuthor);
                            }
                        });

                    }
                }

                //设置更多
                viewHolder.linear_author_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // More opens the author subscription list with no extras, so it does not
                        // depend on this bean.
                        Intent intent = new Intent(context, RecommendAuthorSubscribeActivity.class);
                        context.startActivity(intent);
                    }
                });
            }else {

                // Any bean carrying a NativeResponse lands here, and only the ad section is shown
                // and filled.
                viewHolder.linear_book_content.setVisibility(View.GONE);
                viewHolder.linear_author_content.setVisibility(View.GONE);
                viewHolder.linear_ad_root.setVisibility(View.VISIBLE);

                //处理有道广告
                initYoudaoData(bean.getNativeResponse(),viewHolder.linear_ad_root,viewHolder);
            }

        }

        return convertView;
    }


    /**
     * Cached child views of one inflated row, stored as the row's tag. author_list holds the five
     * author slots in display order.
     */
    class ViewHolder{

        //总的书籍分类
        LinearLayout linear_book_content;

        //总的广告布局
        LinearLayout linear_ad_root;

        //总的作者分类
        LinearLayout linear_author_content;

        //分类标题
        TextView text_category_name;
        //作者标题
        TextView text_author_name;

        //书籍三张书名字控件
        TextView listen_fragment_tv_name_one;
        TextView listen_fragment_tv_name_two;
        TextView listen_fragment_tv_name_three;

        //作者分类里面五个
        ArrayList<LinearLayout> author_list = new ArrayList<LinearLayout>();

        //更多
        LinearLayout linear_more;
        //作者更多
        LinearLayout linear_author_more;

        //书籍
        LinearLayout linear_book_one;
        LinearLayout linear_book_two;
        LinearLayout linear_book_three;

        //三张书的图片控件
        AsyncImageView listen_fragment_iv_one;
        AsyncImageView listen_fragment_iv_two;
        AsyncImageView listen_fragment_iv_three;

        //有道广告图片控件
        ImageView image_book_cover;
        //书籍标签
        TextView txt_book_tag;
        //标题
        TextView txt_title;

    }



    /**
     * Fills the ad section from a NativeResponse. The title is set at once, taps on the root go to
     * handleClick, and one image is requested asynchronously. The request list holds a single URL:
     * the icon if it is non-null, otherwise the main image.
     */
    private void initYoudaoData(final NativeResponse nativeResponse, View rootView, final ViewHolder holder) {

        List<String> imageUrls = new ArrayList<String>();
        if (nativeResponse.getIconImageUrl() != null) {
            imageUrls.add(nativeResponse.getIconImageUrl());
        } else {
            imageUrls.add(nativeResponse.getMainImageUrl());
        }

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nativeResponse.handleClick(v);
            }

        });
        String title = nativeResponse.getTitle();
        holder.txt_title.setText(title);
        // Tagging the cover with this response marks which ad the row currently shows; both
        // callbacks compare against it.
        holder.image_book_cover.setTag(nativeResponse);


        // The callback may arrive after the row was recycled for another ad. The identity check
        // against the tag drops results meant for an earlier response.
        ImageService.get(context, imageUrls, new ImageService.ImageServiceListener() {
            @Override
            @TargetApi(19)
            public void onSuccess(Map<String, Bitmap> bitmaps) {
                if (holder.image_book_cover.getTag() != nativeResponse) {
                    return;
                }
                if (nativeResponse.getIconImageUrl() != null || nativeResponse.getMainImageUrl() != null) {
                    // The bitmap is looked up by icon URL first and then by main URL, the same
                    // order used to build the request list.
                    Bitmap bitMap = bitmaps.get(nativeResponse.getIconImageUrl());
                    if (bitMap == null) {
                        bitMap = bitmaps.get(nativeResponse.getMainImageUrl());
                    }
                    if (bitMap != null) {
                        holder.image_book_cover.setBackground(new BitmapDrawable(bitMap));
                        holder.image_book_cover.setVisibility(View.VISIBLE);
                        // The impression is recorded only once an image has been shown, so an ad
                        // whose image never loads is not reported here.
                        nativeResponse.recordImpression(holder.image_book_cover);
                    }
                }
            }

            @Override
            public void onFail() {
                if (holder.image_book_cover.getTag() != nativeResponse) {
                    return;
                }
                // On failure the launcher icon is set as the image content, which is separate from
                // the background used on success.
                holder.image_book_cover.setImageResource(R.mipmap.ic_launcher);
            }
        });
        // Ad rows always show the fixed label 推广.
        holder.txt_book_tag.setText("推广");
    }
}
