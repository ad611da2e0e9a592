/*
 * Builds the subscribed-authors screen: a rotating banner on top, a grid of up to five followed
 * authors and a list of their new chapters. initData sends the banner request and the
 * author/chapter request independently. It then creates the grid adapter and wires grid taps to
 * the author intro page and the right header area to the full subscription list. A banner reply
 * builds one BannerItemFragment per image ad and starts a single-thread scheduler. Every four
 * seconds the scheduler works out the next index in currentItem and posts to a Handler, which
 * moves the ViewPager. onDestroy shuts the scheduler down.
 */
package com.dalsaza.project.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BookAuthorIntrolActivity;
import com.dalsaza.project.activity.MySubcribeAuthorListActivity;
import com.dalsaza.project.adapter.BannerAdapter;
import com.dalsaza.project.adapter.SubscribeAuthorAdapter;
import com.dalsaza.project.adapter.SubscribeAuthorBookAdapter;
import com.dalsaza.project.entity.AuthorSubcribeInfo;
import com.dalsaza.project.entity.Banner;
import com.dalsaza.project.entity.BannerItem;
import com.dalsaza.project.entity.SubAuthorBookBean;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.businesslogic.BannerRequest;
import com.dalsaza.project.util.net.businesslogic.SubcribeAuthorNet;
import com.dalsaza.project.util.net.parse.ParserArray;
import com.dalsaza.project.view.MyGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubcribeAuthorFragment extends NewBaseFragment {
    private ViewPager viewpager_top_ad;
    private BannerAdapter adAdapter;
    /**
     * The current banner ads; ScrollTask reads its size to decide when to wrap to the first page.
     */
    private List<BannerItem> arrlist;
    private List<BannerItemFragment> bannerFragments;
    private MyGridView grid_sublist;
    private SubscribeAuthorAdapter subscribeAuthorAdapter;
    private SubscribeAuthorBookAdapter adapter;
    private RelativeLayout relay_nosubscribe;
    private ListView list_subauthor_content;
    /**
     * Written by the scheduler thread in ScrollTask and read by the Handler when it moves the
     * pager.
     */
    private int currentItem = 0; // 当前图片的索引号
    private LinearLayout linear_right;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.fragment_subscribe_author);
    }

    @Override
    void initData() {
        BannerRequest bannerRequest = new BannerRequest(activity);
        bannerRequest.requestBanner(new AsyncHttpResponseClazz() {
            @Override
            public void onFailer(List<String> cookies, String errorMsg) {

            }

            @Override
            public void onSuccess(List<String> cookies, Object data) {
                // A reply after the fragment is gone starts no executor, as onDestroy has passed.
                if (!isAdded()) {
                    return;
                }
                // Unlike the author request, this reply arrives already parsed as a Banner object.
                Banner banner = (Banner) data;
                updateViewBanner(banner);
                // Rotation starts only after the pager has its new adapter, so the first scroll
                // has pages to move to.
                startAd();
            }
        });

        SubcribeAuthorNet subcribeAuthorNet = new SubcribeAuthorNet(activity);
        subcribeAuthorNet.getSubAuthorAndBook(new AsyncHttpResponseClazz() {
            @Override
            public void onFailer(List<String> cookies, String errorMsg) {

            }

            @Override
            public void onSuccess(List<String> cookies, Object data) {
                // The body is expected as
                // {"header":{"code","msg"},"data":{"author_list":[...],"new_chapters":[...]}}; any
                // parse error is caught below and abandons the rest of the update.
                if (data != null && !TextUtils.isEmpty(data.toString())) {
                    try {
                        JSONObject root = new JSONObject(data.toString());
                        JSONObject header = root.getJSONObject("header");
                        int code = header.optInt("code");
                        String errormsg = header.optString("msg");
                        if (code == 0) {
                            JSONObject json_data = root.getJSONObject("data");
                            if (json_data != null) {
                                // getJSONArray throws when the key is missing, so a reply without
                                // author_list also skips the chapter list.
                                JSONArray author_list = json_data.getJSONArray("author_list");
                                if (author_list != null && author_list.length() > 0) {
                                    ParserArray parserArray = new ParserArray();
                                    List<AuthorSubcribeInfo> list = (List<AuthorSubcribeInfo>) parserArray.parse(author_list.toString(), AuthorSubcribeInfo.class);
                                    if (list != null && list.size() > 0) {
                                        // At most five authors are shown, for example seven parsed
                                        // authors become the first five.
                                        if (list.size() > 5) {
                                            list = list.subList(0, 5);
                                        }
                                        // Relies on subscribeAuthorAdapter having been created at
                                        // the end of initData before this reply is delivered.
                                        subscribeAuthorAdapter.setData(list);
                                        // The no-subscription placeholder is hidden when authors
                                        // parsed and shown when the parsed list is empty. An empty
                                        // author_list array skips both branches and leaves the
                                        // grid as it was.
                                        relay_nosubscribe.setVisibility(View.GONE);
                                    } else {
                                        subscribeAuthorAdapter.clearData();
                                        relay_nosubscribe.setVisibility(View.VISIBLE);
                                    }
                                }

                                // Each element is an object whose first key is a time tag mapping
                                // to an array of books. Every non-empty group goes into the one
                                // list, in the order sent.
                                JSONArray new_chapters_array = json_data.getJSONArray("new_chapters");
                                if (new_chapters_array != null && new_chapters_array.length() > 0) {
                                    List<SubAuthorBookBean> all_list = new ArrayList<SubAuthorBookBean>();
                                    for (int i = 0; i < new_chapters_array.length(); i++) {
                                        JSONObject object = new_chapters_array.getJSONObject(i);
                                        Iterator<String> ite = object.keys();
                                        // An element with no keys makes next() throw; the catch
                                        // below then drops the whole chapter list.
                                        String key = ite.next();
                                        if (!TextUtils.isEmpty(key)) {
                                            JSONArray array_books = object.getJSONArray(key);
                                            if (array_books != null && array_books.length() > 0) {
                                                ParserArray parserArray = new ParserArray();
                                                List<SubAuthorBookBean> data_list = (List<SubAuthorBookBean>) parserArray.parse(object.getString(key), SubAuthorBookBean.class);
                                                if (data_list != null && data_list.size() > 0) {
                                                    // Only the first book of each group carries the time
                                                    // tag, so the adapter can mark where a group starts.
                                                    // For a group of three books under one key, the
                                                    // first gets the tag and the other two get none.
                                                    data_list.get(0).setTime_tag(key);
                                                    all_list.addAll(data_list);
                                                }
                                            }
                                        }
                                    }
                                    // The chapter list is replaced only when new_chapters is
                                    // non-empty; an empty array keeps whatever was shown before.
                                    adapter = new SubscribeAuthorBookAdapter(activity, all_list);
                                    list_subauthor_content.setAdapter(adapter);

                                }

                            }
                        } else {
                            // optString yields an empty string when msg is absent, so this toast
                            // may show no text.
                            Toast.makeText(activity, errormsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });


        subscribeAuthorAdapter = new SubscribeAuthorAdapter(activity);
        grid_sublist.setAdapter(subscribeAuthorAdapter);
        grid_sublist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentAuthor = new Intent(activity, BookAuthorIntrolActivity.class);
                // The author's auto id is passed as the "author_id" extra to the intro page.
                intentAuthor.putExtra("author_id", subscribeAuthorAdapter.getItem(position).getAuto_id());
                startActivity(intentAuthor);
            }
        });

        linear_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MySubcribeAuthorListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    void initView(View view, @Nullable Bundle savedInstanceState) {
        viewpager_top_ad = (ViewPager) view.findViewById(R.id.viewpager_top_ad);
        // The banner height is 11/24 of the screen width. For example, a width of 1080 px gives a
        // unit of 45 and a height of 495 px.
        int widthUnit = UIUtils.getScreenWidth(getActivity()) / 24;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, widthUnit * 11);
        viewpager_top_ad.setLayoutParams(linearParams);
        grid_sublist = (MyGridView) view.findViewById(R.id.grid_sublist);
        relay_nosubscribe = (RelativeLayout) view.findViewById(R.id.relay_nosubscribe);
        list_subauthor_content = (ListView) view.findViewById(R.id.list_subauthor_content);
        linear_right = (LinearLayout) view.findViewById(R.id.linear_right);

    }

    private void updateViewBanner(Banner banner) {
        if (arrlist != null) {
            // Any earlier ad list is emptied before it is replaced by the new banner's list.
            arrlist.removeAll(arrlist);
        }
        arrlist = banner.getImageAds();
        bannerFragments = new ArrayList<BannerItemFragment>();
        // One page fragment is created per image ad, in the order the banner lists them.
        for (int i = 0; i < arrlist.size(); i++) {
            BannerItemFragment bif = new BannerItemFragment();
            bif.setBanner(arrlist.get(i));
            bannerFragments.add(bif);
        }
        // The pages are fragments nested in this one, so they are managed by the child fragment
        // manager.
        adAdapter = new BannerAdapter(getChildFragmentManager(), bannerFragments);
        viewpager_top_ad.setAdapter(adAdapter);
        adAdapter.notifyDataSetChanged();
    }

    private void startAd() {
        // Each call creates a new executor and stores it in the field that onDestroy shuts down.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 每四秒钟切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
    }

    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // With three ads, index 2 wraps to 0. Otherwise the next index is one past the pager's
            // actual position, so a manual swipe is followed from where the user left it.
            if (currentItem + 1 >= arrlist.size()) {
                currentItem = 0;
            } else {
                currentItem = viewpager_top_ad.getCurrentItem() + 1;
            }
            // This task runs on the scheduler's thread, so the page change is handed to the
            // Handler instead of touching the view here.
            handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
        }
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the fragment, and
     * setCurrentItem runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (viewpager_top_ad != null) {
                viewpager_top_ad.setCurrentItem(currentItem);
            }
        }
    };

    private ScheduledExecutorService scheduledExecutorService;

    @Override
    public void onDestroy() {
        if (scheduledExecutorService != null) {
            // shutdown stops later runs; a run already under way still finishes and posts its
            // message.
            scheduledExecutorService.shutdown();
        }
        super.onDestroy();
    }
}
