/*
 * Renders a mixed feed of HomeItem rows in item_learning, where an item with a nativeResponse is a
 * native ad and any other item is regular content. getView recycles rows through the Holder tag
 * and resets the cover image, its tag, its background and the row click listener. It then fills ad
 * rows through initYoudaoData and content rows inline, attaching initItemOnClick to content rows.
 * Content clicks branch on type_id to open an in-app web page, the system browser, a practice
 * screen or a book screen. Types 0 and 3 also report the click through clickPickedAlbum. The
 * context must be an Activity for the practice transition and the HTTP request.
 */
package com.dalsaza.project.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.activity.BannerWebViewActivity;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.activity.PricticeActivity;
import com.dalsaza.project.entity.HomeItem;
import com.dalsaza.project.util.Holder;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.youdao.sdk.nativeads.ImageService;
import com.youdao.sdk.nativeads.NativeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearningAdapter extends BaseAdapter {

    private ArrayList<HomeItem> dataSource;
    private LayoutInflater inflater;
    private Context context;
    /**
     * URLs starting with this prefix open in BannerWebViewActivity. Any other URL is handed to an
     * ACTION_VIEW intent.
     */
    private final String URL_START = "http://m.portal.example";

    public LearningAdapter(LayoutInflater inflater, ArrayList<HomeItem> dataSource, Context context) {
        this.inflater = inflater;
        this.dataSource = dataSource;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataSource != null ? dataSource.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only the upper bound is checked: a position past the end returns null, but a negative
        // position still throws from get.
        return dataSource != null && position < dataSource.size() ? dataSource.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // dataSource is read without a null check, which relies on getCount returning zero when it
        // is null.
        final HomeItem homeItem = dataSource.get(position);
        Holder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_learning, parent, false);
            holder = new Holder();
            holder.image_book_cover = (ImageView) convertView.findViewById(R.id.image_book_cover);
            holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.txt_book_tag = (TextView) convertView.findViewById(R.id.txt_book_tag);
            holder.txt_receiveCount = (TextView) convertView.findViewById(R.id.txt_receiveCount);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The reset is needed because rows are reused. An ad row sets its cover as a background
        // and tags it with its NativeResponse. Without clearing them, a content row would keep the
        // old bitmap, background, tag or ad click handler.
        holder.image_book_cover.setImageBitmap(null);
        holder.image_book_cover.setTag(null);
        holder.image_book_cover.setBackgroundResource(0);
        convertView.setOnClickListener(null);
        if (homeItem.nativeResponse != null) {//展示youdaoAd
            initYoudaoData(homeItem.nativeResponse, convertView, holder);
        } else {//展示home界面
            // When img is empty no load starts, and the cover stays blank from the reset above.
            if (!TextUtils.isEmpty(homeItem.img)) {
                ImageLoad imageLoad = new ImageLoad();
                imageLoad.setImageSize(SystemUtil.dip2px(context, 60));
                imageLoad.loadImage(context, holder.image_book_cover, homeItem.img, 0, false, true);
            }
            if (!TextUtils.isEmpty(homeItem.title)) {
                holder.txt_title.setText(homeItem.title);
            } else {
                holder.txt_title.setText("");
            }
            if (!TextUtils.isEmpty(homeItem.type_name)) {
                holder.txt_book_tag.setText(homeItem.type_name);
                holder.txt_book_tag.setVisibility(View.VISIBLE);
                // type_id 0 gets the red tag style, and every other type gets the gray one.
                if (homeItem.type_id == 0) {
                    holder.txt_book_tag.setBackgroundResource(R.drawable.learning_coner_red_gb);
                    holder.txt_book_tag.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
                } else {
                    holder.txt_book_tag.setBackgroundResource(R.drawable.learning_coner_bg);
                    holder.txt_book_tag.setTextColor(context.getResources().getColor(R.color.gray_coner_bg));
                }
            } else {
                holder.txt_book_tag.setText("");
                holder.txt_book_tag.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(homeItem.clickNum)) {
                // The count is followed by "人已订阅" (people subscribed), so "25" shows as "25人已订阅".
                holder.txt_receiveCount.setText(homeItem.clickNum + "人已订阅");
            } else {
                holder.txt_receiveCount.setText("");
            }
            initItemOnClick(convertView, homeItem, holder);
        }
        return convertView;
    }


    /**
     * Requests a single image, preferring the icon URL and falling back to the main image URL.
     * Before the request starts, the cover view is tagged with this NativeResponse so the
     * asynchronous callback can tell whether the row has since been rebound.
     */
    private void initYoudaoData(final NativeResponse nativeResponse, View rootView, final Holder holder) {
        final List<String> imageUrls = new ArrayList<String>();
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
        holder.image_book_cover.setTag(nativeResponse);
        ImageService.get(context, imageUrls, new ImageService.ImageServiceListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(Map<String, Bitmap> bitmaps) {
                // If the row was recycled in the meantime, its tag is null or another response, so
                // the bitmap is dropped instead of appearing on the wrong item.
                if (holder.image_book_cover.getTag() != nativeResponse) {
                    return;
                }
                if (nativeResponse.getIconImageUrl() != null || nativeResponse.getMainImageUrl() != null) {

                    // Looks up the icon URL first and then the main URL, matching the order used
                    // when the request list was built.
                    Bitmap bitMap = bitmaps.get(nativeResponse.getIconImageUrl());
                    if (bitMap == null) {
                        bitMap = bitmaps.get(nativeResponse.getMainImageUrl());
                    }
                    if (bitMap != null) {
                        holder.image_book_cover.setBackground(new BitmapDrawable(bitMap));
                        holder.image_book_cover.setVisibility(View.VISIBLE);
                        // The impression is recorded only once a bitmap is actually shown, not
                        // when the row is bound.
                        nativeResponse.recordImpression(holder.image_book_cover);
                    }
                }
            }

            @Override
            public void onFail() {
                if (holder.image_book_cover.getTag() != nativeResponse) {
                    return;
                }
                // On failure the launcher icon is set as the image, while success sets the bitmap
                // as the background.
                holder.image_book_cover.setImageResource(R.mipmap.ic_launcher);
            }
        });
        // Ad rows always show the gray tag labelled "推广" (promotion) and no subscriber count.
        holder.txt_book_tag.setText("推广");
        holder.txt_book_tag.setVisibility(View.VISIBLE);
        holder.txt_book_tag.setBackgroundResource(R.drawable.learning_coner_bg);
        holder.txt_book_tag.setTextColor(context.getResources().getColor(R.color.gray_coner_bg));
        holder.txt_receiveCount.setText("");
    }

    private void initItemOnClick(View contentView, final HomeItem homeItem, final Holder holder) {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Types 0 and 3 open the item's URL, if it has one, and then report the click.
                if (homeItem.type_id == 0 || homeItem.type_id == 3) {
                    if (homeItem != null && !TextUtils.isEmpty(homeItem.url)) {
                        if (homeItem.url.startsWith(URL_START)) {
                            Intent it = new Intent(context,
                                    BannerWebViewActivity.class);
                            it.putExtra("url", homeItem.url);
                            it.putExtra("title", homeItem.title);
                            it.putExtra("picUrl", homeItem.img);
                            context.startActivity(it);
                        } else {
                            if (!homeItem.url.contains("http://") && !homeItem.url.contains("https://")) {
                                homeItem.url = "http://" + homeItem.url;
                            }
                            Uri uri = Uri.parse(homeItem.url);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            context.startActivity(intent);

                        }
                    }
                    // The click is reported even when url is empty and nothing was opened.
                    clickPickedAlbum(homeItem.auto_id + "");
                } else if (homeItem.type_id == 1) {
                    // Type 1 opens the practice screen with FLAG set to true and auto_id passed as
                    // a string pid.
                    Intent intent = new Intent(context, PricticeActivity.class);
                    intent.putExtra("FLAG", true);
                    intent.putExtra("pid", homeItem.auto_id + "");
                    context.startActivity(intent);
                    // 设置切换动画，从右边进入
                    ((Activity) context).overridePendingTransition(R.anim.right_to_left, 0);
                } else if (homeItem.type_id == 2) {
                    // Type 2 opens the book screen with auto_id as tushu_id. Any other type_id
                    // does nothing on click.
                    Intent books = new Intent(context, BookActivity.class);
                    books.putExtra("tushu_id", homeItem.auto_id + "");
                    context.startActivity(books);
                }
            }
        });
    }

    /**
     * Sends a GET to URLS.CLICK_PICKED_ALBUM with auto_id and the "eetk" cookie taken from
     * MyApplication. Both callbacks are empty, so the result, success or failure, never reaches
     * the UI.
     */
    private void clickPickedAlbum(String auto_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("auto_id", auto_id);
        // The context is cast to Activity here and in the type 1 branch, so a non-Activity context
        // throws ClassCastException.
        AsyncHttp asyncHttp = AsyncHttp.getInstance((Activity) context);
        asyncHttp.addCookie("eetk", MyApplication.getCookies());
        asyncHttp.get(URLS.CLICK_PICKED_ALBUM, null, params, null, new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
            }
        });
    }

}
