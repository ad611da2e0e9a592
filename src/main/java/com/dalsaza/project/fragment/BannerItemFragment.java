/*
 * Shows one carousel banner image. When tapped, it opens the screen that the banner's type
 * selects: a web page, a book, or a practice screen. setBanner must supply the BannerItem before
 * the view is created, because onCreateView loads its picture and onClick reads it later. Book and
 * practice ids are cut out of the banner URL by valueAfter. getInstance hands out one shared
 * instance, so a later setBanner on it replaces the item for every caller holding it.
 */
package com.dalsaza.project.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BannerWebViewActivity;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.activity.PricticeActivity;
import com.dalsaza.project.entity.BannerItem;
import com.dalsaza.project.util.img.ImageLoad;

import java.io.Serializable;

@SuppressLint("ValidFragment")
public class BannerItemFragment extends Fragment implements View.OnClickListener, Serializable {
    private final String URL_START = "http://m.sample.example";
    /**
     * Holder for getInstance; it is created on the first call and returned unchanged after that.
     */
    private static BannerItemFragment bif = null;
    private static final long serialVersionUID = 1L;
    /**
     * Static, so each onCreateView, on any instance, replaces it with the most recently inflated
     * image view.
     */
    public static ImageView ad_img;
    private BannerItem bannerItem;

    public static BannerItemFragment getInstance() {
        if (bif == null)
            bif = new BannerItemFragment();
        return bif;
    }

    /**
     * 设置要显示的轮播项对象
     */
    public void setBanner(BannerItem bannerItem) {
        this.bannerItem = bannerItem;
    }

    /**
     * Takes the text from just after the first occurrence of key up to the last '&' in the whole
     * URL. If that '&' lies before the key's end, or there is none, the text runs to the end. When
     * key is absent, indexOf gives -1, so start becomes key.length() - 1.
     */
    private static String valueAfter(String url, String key) {
        int start = url.indexOf(key) + key.length();
        int end = url.lastIndexOf("&");
        return url.substring(start, end < start ? url.length() : end);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_banner_item, container, false);

        ad_img = (ImageView) v.findViewById(R.id.banner_img);

        ad_img.setOnClickListener(this);


        // A failure while starting the image load is only printed, and the view is still returned
        // without the picture.
        try {
            if (bannerItem != null && bannerItem.getPicUrl() != null) {
                new ImageLoad().loadImage(getActivity(), ad_img, bannerItem.getPicUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        Log.e("test", "action in 69 ++++++++bannerItem is " + bannerItem);
        // Without an item, or with a type other than 1, 2 or 3, a tap does nothing.
        if (bannerItem != null) {
                /*
                 * 1 表示 网页
                 * 2 表示 图书
                 * 3 表示 听课
                 */

            switch (bannerItem.getType()) {
                case 1:
                    Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                    intent.putExtra("url", bannerItem.getUrl().trim());
                    startActivity(intent);
                    break;
                case 2:
                    String id = null;
                    if (!TextUtils.isEmpty(bannerItem.getUrl())) {
                        // The id is the text after "tushu_id=" (9 characters) up to the last '&',
                        // or to the end when no '&' follows it.
                        // For example, "a?tushu_id=42&b=1" gives "42". An empty id opens nothing.
                        id = valueAfter(bannerItem.getUrl(), "tushu_id=");
                        if (!TextUtils.isEmpty(id)) {
                            Intent intentBook = new Intent(getActivity(), BookActivity.class);
                            intentBook.putExtra("tushu_id", id);
                            startActivity(intentBook);
                            getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
                        }
                    }

                    break;
                case 3:
                    // id is declared under case 2 but lives in the whole switch block, so case 3
                    // assigns it again instead of declaring it.
                    id = null;
                    if (!TextUtils.isEmpty(bannerItem.getUrl())) {
                        // The id is the text after "Id=" (3 characters) up to the last '&', or to
                        // the end when no '&' follows it. For example, "p?Id=7&t=2" gives "7".
                        id = valueAfter(bannerItem.getUrl(), "Id=");
                        if (!TextUtils.isEmpty(id)) {
                            // The practice screen takes the id under the "pid" extra, whereas the
                            // book screen uses "tushu_id".
                            Intent intentPractice = new Intent(getActivity(), PricticeActivity.class);
                            intentPractice.putExtra("pid", id);
                            startActivity(intentPractice);
                            getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);

                        }
                    }

                    break;
            }

        }

    }


}
