/*
 * Shows one author's profile page. onCreate inflates a header view into a parallax scroll
 * container, reads author_id from the launching intent and, when it is present, fetches the author
 * from the server. A successful response is parsed into the shared authorInfo field, and
 * initDataToView then renders it: phone row, subscriber count, name, a background image loaded off
 * the main thread, up to five books in a grid, the introduction and a subscribe button. The
 * subscribe button sends a request with the current is_subscribe state and, on success, flips that
 * state locally and broadcasts it. finish returns the current is_subscribe value as the activity
 * result.
 */
package com.dalsaza.project.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.adapter.AuthorBookAdapter;
import com.dalsaza.project.entity.AuthorBook;
import com.dalsaza.project.entity.AuthorCommen;
import com.dalsaza.project.entity.AuthorInfo;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.img.ImageCacheUtil;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.businesslogic.SubcribeAuthorNet;
import com.dalsaza.project.util.net.parse.ParserArray;
import com.dalsaza.project.view.MyGridView;
import com.dalsaza.project.view.ParallaxScollView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most click handlers read authorInfo, which stays null until a fetch returns header code 0 and
 * the data array can be read.
 */
public class BookAuthorIntrolActivity extends BaseActivity {

    private ImageView book_act_header_left;
    private AuthorInfo authorInfo;
    private TextView text_author_name, text_dingyue_count, txt_all_subcount, text_introl, text_sub_author, text_tell_number;
    private LinearLayout linear_nosubscribe, linear_author_book;
    private MyGridView grid_sublist;
    /**
     * Set from the intent extra "author_id", with -1 when the extra is missing; -1 skips the
     * request, so the screen is never filled.
     */
    private int author_id;
    private ParallaxScollView pullzoom_scroll;
    private RelativeLayout w_sub_title, relayout_tell;
    private RelativeLayout head;
    private AuthorBookAdapter authorBookAdapter;
    private View view_tell_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_authorintrol);
        book_act_header_left = (ImageView) findViewById(R.id.book_act_header_left);
        pullzoom_scroll = (ParallaxScollView) findViewById(R.id.pullzoom_scroll);
        // The header is inflated without a parent and later added to pullzoom_scroll, so every
        // profile widget is looked up on view rather than on the activity.
        View view = LayoutInflater.from(this).inflate(R.layout.profile_author_head, null);
        view_tell_line = view.findViewById(R.id.view_tell_line);
        linear_nosubscribe = (LinearLayout) view.findViewById(R.id.linear_nosubscribe);
        text_author_name = (TextView) view.findViewById(R.id.text_author_name);
        text_dingyue_count = (TextView) view.findViewById(R.id.text_dingyue_count);
        w_sub_title = (RelativeLayout) view.findViewById(R.id.w_sub_title);
        txt_all_subcount = (TextView) view.findViewById(R.id.txt_all_subcount);
        text_introl = (TextView) view.findViewById(R.id.text_introl);
        text_sub_author = (TextView) view.findViewById(R.id.text_sub_author);
        grid_sublist = (MyGridView) view.findViewById(R.id.grid_sublist);
        linear_author_book = (LinearLayout) view.findViewById(R.id.linear_author_book);
        head = (RelativeLayout) view.findViewById(R.id.relayout_head);
        relayout_tell = (RelativeLayout) view.findViewById(R.id.relayout_tell);
        text_tell_number = (TextView) view.findViewById(R.id.text_tell_number);

        // head is registered as the parallax image before the header is added, using a zoom ratio
        // of 2; initDataToView later puts the author image on its background.
        pullzoom_scroll.setZoomRatio(2);
        pullzoom_scroll.setParallaxImageView(head);
        pullzoom_scroll.addView(view);
        Intent intent = getIntent();
        if (intent != null) {
            author_id = intent.getIntExtra("author_id", -1);
            // Loading is shown only when a request actually goes out; both of getAuthorInfo's
            // callbacks dismiss it.
            if (author_id != -1) {
                showLoading();
                getAuthorInfo();
            }

        }
        w_sub_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the author has loaded are ignored, because the next screen needs the
                // author's auto_id.
                if (authorInfo == null) {
                    return;
                }
                Intent intent_author = new Intent(baseContext, AuthorBookListActivity.class);
                intent_author.putExtra("author_id", authorInfo.getAuto_id());
                startActivity(intent_author);
            }
        });

        grid_sublist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(baseContext, BookActivity.class);
                // tushu_id is passed as a string built from the book's auto_id; position indexes
                // the adapter's list, which holds at most five books.
                intent.putExtra("tushu_id", "" + authorBookAdapter.getItem(position).getAuto_id());
                startActivity(intent);
            }
        });
        book_act_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        relayout_tell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number comes from text_tell_number, which initDataToView fills from the
                // author's mobile; ACTION_DIAL only opens the dialer with the number and places no
                // call.
                Uri data = Uri.parse("tel:" + text_tell_number.getText());
                intent.setData(data);
                startActivity(intent);
            }
        });
    }


    /**
     * Sends author_id as a query parameter to URLS.AUTHOR_INFO. On header code 0 it builds
     * authorInfo from the first element of the data array and renders it; on any other code it
     * shows the header msg as a toast if msg is non-empty.
     */
    private void getAuthorInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("author_id", "" + author_id);
        AsyncHttp.getInstance(BookAuthorIntrolActivity.this).get(URLS.AUTHOR_INFO, null, params, null, new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> headers, Object data) {
                dismissLoading();
                // A null or empty body is ignored once loading is dismissed, so authorInfo stays
                // null.
                if (data != null && !TextUtils.isEmpty(data.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        JSONObject jsonObject_header = jsonObject.getJSONObject("header");
                        int code = jsonObject_header.optInt("code");
                        String msg = jsonObject_header.optString("msg");
                        if (code == 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Only the first entry of the data array is used; any further entries
                            // are ignored.
                            JSONObject data_json = jsonArray.getJSONObject(0);
                            // authorInfo is assigned only after the data array has been read, so
                            // an empty or malformed array leaves it unset.
                            authorInfo = new AuthorInfo();
                            authorInfo.setBookCount(data_json.optInt("bookNum"));
                            authorInfo.setAuto_id(data_json.optInt("auto_id"));
                            authorInfo.setAuthor_head(data_json.optString("author_head"));
                            authorInfo.setAuthor_name(data_json.optString("author_name"));
                            authorInfo.setIntroduce(data_json.optString("introduce"));
                            authorInfo.setStatus(data_json.optInt("status"));
                            authorInfo.setRecommend(data_json.optInt("recommend"));
                            authorInfo.setSubscribe_num(data_json.optInt("subscribe_num"));
                            authorInfo.setIs_subscribe(data_json.optInt("is_subscribe"));
                            authorInfo.setMobile(data_json.optString("mobile"));

                            // book_list and comment_list are read as JSON text and parsed into
                            // entity lists by ParserArray; optString returns an empty string for a
                            // missing key, and the list is then left unset.
                            String json_book_list = data_json.optString("book_list");
                            if (!TextUtils.isEmpty(json_book_list)) {
                                ParserArray parserArray = new ParserArray();
                                List<AuthorBook> books = (List<AuthorBook>) parserArray.parse(json_book_list, AuthorBook.class);
                                if (books != null) {
                                    authorInfo.setBook_list(books);
                                }
                            }
                            String json_comment_list = data_json.optString("comment_list");
                            if (!TextUtils.isEmpty(json_comment_list)) {
                                ParserArray parserArray = new ParserArray();
                                List<AuthorCommen> commens = (List<AuthorCommen>) parserArray.parse(json_comment_list, AuthorCommen.class);
                                if (commens != null) {
                                    authorInfo.setComment_list(commens);
                                }
                            }
                            // Rendering happens only after every field has been set, so
                            // initDataToView sees a complete authorInfo.
                            initDataToView();
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(baseContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Any JSON error, such as a missing header or data key, is printed, and
                        // the screen stays unfilled.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailer(List<String> headers, String errorMsg) {
                // A failure only hides the loading indicator; the user sees no message.
                dismissLoading();
            }
        });
    }

    /**
     * Every call to finish goes through this override, including the header's back arrow, so the
     * result is always RESULT_OK; is_subscribe is left out when the author never loaded.
     */
    @Override
    public void finish() {
        Intent intent1 = new Intent(baseContext, BookActivity.class);
        if (authorInfo != null) {
            intent1.putExtra("is_subscribe", authorInfo.getIs_subscribe());
        }
        setResult(Activity.RESULT_OK, intent1);
        super.finish();
    }

    /**
     * Fills the header from authorInfo and wires the subscribe button; it is called only from the
     * success path in getAuthorInfo.
     */
    private void initDataToView() {
        if (authorInfo != null) {
            // The phone row and its divider line are shown or hidden together, depending on
            // whether a mobile number is present.
            if (!TextUtils.isEmpty(authorInfo.getMobile())) {
                text_tell_number.setText(authorInfo.getMobile());
                relayout_tell.setVisibility(View.VISIBLE);
                view_tell_line.setVisibility(View.VISIBLE);
            } else {
                relayout_tell.setVisibility(View.GONE);
                view_tell_line.setVisibility(View.GONE);
            }

            // The subscriber count is followed by a fixed label; for example, 12 gives "12 人订阅".
            text_dingyue_count.setText(authorInfo.getSubscribe_num() + " 人订阅");
            text_author_name.setText(authorInfo.getAuthor_name());
            if (!TextUtils.isEmpty(authorInfo.getAuthor_head())) {
                // Looks up the image in the local image cache under a name derived from the URL.
                // On a miss it downloads the image to a file and decodes it sized to the screen
                // width by 180 dp in pixels.
                new AsyncTask<String, Integer, Drawable>() {
                    @Override
                    protected Drawable doInBackground(String... params) {
                        String str_url_image = params[0];
                        BitmapDrawable drawable = null;
                        ImageLoad imageLoad = new ImageLoad();
                        Bitmap bitmap = null;
                        ImageCacheUtil fileUtil = new ImageCacheUtil();
                        String imageurl_name = imageLoad.createSaveName(str_url_image, false, false, false);
                        bitmap = fileUtil.getBitmap(imageurl_name);
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(bitmap);

                        } else {
                            File file = imageLoad.getBitmapFormUrl(fileUtil, str_url_image);
                            if (file != null) {
                                bitmap = imageLoad.decodeSampledBitmapFromFile(file.getAbsolutePath(), UIUtils.getScreenWidth(baseContext), UIUtils.dip2px(180, baseContext));
                            }
                            if (bitmap != null) {
                                drawable = new BitmapDrawable(bitmap);
                            }
                        }
                        return drawable;
                    }

                    @Override
                    protected void onPostExecute(Drawable drawable) {
                        // When neither the cache nor the download yields a bitmap, the drawable is
                        // null and head keeps its existing background.
                        if (drawable != null) {
                            head.setBackgroundDrawable(drawable);
                        }

                        super.onPostExecute(drawable);
                    }
                }.execute(authorInfo.getAuthor_head());
            }
        }
        // The total comes from bookNum rather than from the list size; for example, 12 gives
        // "全部12册" even when the grid shows only five books.
        txt_all_subcount.setText("全部" + authorInfo.getBookCount() + "册");
        if (authorInfo.getBook_list() != null) {
            if (authorInfo.getBook_list().size() > 0) {
                List<AuthorBook> list;
                // The grid is capped at five books; with eight books, subList(0, 5) shows indices
                // 0 to 4, and the full list is reached through w_sub_title.
                if (authorInfo.getBook_list().size() > 5) {
                    list = authorInfo.getBook_list().subList(0, 5);
                } else {
                    list = authorInfo.getBook_list();
                }
                authorBookAdapter = new AuthorBookAdapter(list, baseContext);
                grid_sublist.setAdapter(authorBookAdapter);
                // When there are books, the empty-state view is hidden and the grid section is
                // shown; when there are none, the whole book section is hidden.
                linear_nosubscribe.setVisibility(View.GONE);
                grid_sublist.setVisibility(View.VISIBLE);
                linear_author_book.setVisibility(View.VISIBLE);
            } else {
                linear_author_book.setVisibility(View.GONE);
            }
        } else {
            linear_author_book.setVisibility(View.GONE);
        }
        text_introl.setText(authorInfo.getIntroduce());
        // Only the values 0 and 1 restyle the button; any other value leaves the layout's
        // defaults.
        switch (authorInfo.getIs_subscribe()) {
            case 0:
                text_sub_author.setText("订 阅");
                text_sub_author.setBackgroundResource(R.drawable.bg_no_sub_author);
                text_sub_author.setTextColor(getResources().getColor(R.color.black));
                break;
            case 1:
                text_sub_author.setText("已订阅");
                text_sub_author.setBackgroundResource(R.drawable.bg_sub_author);
                text_sub_author.setTextColor(getResources().getColor(R.color.white));
                break;
        }

        text_sub_author.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-out users are sent to LoginActivity and no request is made.
                if (!MyApplication.getLoginState()) {
                    startActivity(new Intent(BookAuthorIntrolActivity.this, LoginActivity.class));
                    return;
                }
                SubcribeAuthorNet subcribeAuthorNet = new SubcribeAuthorNet(baseContext);
                boolean flag = false;
                // flag is true only when is_subscribe is 1; it is passed to actionSubcribe
                // together with the author's auto_id.
                switch (authorInfo.getIs_subscribe()) {
                    case 0:
                        flag = false;
                        break;
                    case 1:
                        flag = true;
                        break;
                }
                subcribeAuthorNet.actionSubcribe(flag, authorInfo.getAuto_id(), new AsyncHttpResponseClazz() {
                    @Override
                    public void onSuccess(List<String> headers, Object data) {
                        if (data != null && !TextUtils.isEmpty(data.toString())) {
                            try {
                                JSONObject jsonObject = new JSONObject(data.toString());
                                JSONObject jsonObject_header = jsonObject.getJSONObject("header");
                                int code = jsonObject_header.optInt("code");
                                if (code == 0) {
                                    String msg = jsonObject.optString("data");
                                    // Local state flips only when the header code is 0 and data
                                    // equals "success"; the button is then restyled with the same
                                    // styles initDataToView uses for the new value.
                                    if ("success".equals(msg)) {
                                        switch (authorInfo.getIs_subscribe()) {
                                            case 0:
                                                authorInfo.setIs_subscribe(1);
                                                text_sub_author.setText("已订阅");
                                                text_sub_author.setBackgroundResource(R.drawable.bg_sub_author);
                                                text_sub_author.setTextColor(getResources().getColor(R.color.white));
                                                break;
                                            case 1:
                                                authorInfo.setIs_subscribe(0);
                                                text_sub_author.setText("订 阅");
                                                text_sub_author.setBackgroundResource(R.drawable.bg_no_sub_author);
                                                text_sub_author.setTextColor(getResources().getColor(R.color.black));
                                                break;
                                        }
                                        // The broadcast carries author_id and the new
                                        // is_subscribe; finish returns the same updated value.
                                        Intent intent = new Intent();
                                        intent.putExtra("author_id", authorInfo.getAuto_id());
                                        intent.putExtra("is_subscribe", authorInfo.getIs_subscribe());
                                        SystemUtil.sendSubscribeAuthorBroadCast(baseContext, intent);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Logged on every success callback, including those that did not change
                        // the subscription.
                        Log.e("test", "onSuccess data is " + data);
                    }

                    @Override
                    public void onFailer(List<String> headers, String errorMsg) {
                        Log.e("test", "onFailer errorMsg is " + errorMsg);
                    }
                });

            }
        });


    }
}
