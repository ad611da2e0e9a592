/*
 * Runs a discovery screen from three separate requests: banner ads, discovery content (today's
 * product plus two product grids) and a version check. Each request fills its own views from its
 * success callback. A failed request hides the scroll content and shows a retry button, which
 * sends all three requests again. Pull-to-refresh sends the banner and discovery requests again
 * after two seconds. Banner pages move on by themselves: a single-thread scheduled executor posts
 * an empty message to a main-thread Handler, which advances the ViewPager and wraps back to the
 * first page.
 */
package com.dalsaza.project.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.PricticeActivity;
import com.dalsaza.project.adapter.BannerAdapter;
import com.dalsaza.project.adapter.DiscoverAdapter;
import com.dalsaza.project.entity.Banner;
import com.dalsaza.project.entity.BannerItem;
import com.dalsaza.project.entity.Discroy;
import com.dalsaza.project.entity.DiscroyItem;
import com.dalsaza.project.entity.VersionBean;
import com.dalsaza.project.util.DownLoadAPK;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.dalsaza.project.view.CirclePageIndicator;
import com.dalsaza.project.view.MyGridView;
import com.pulltorefresh.library.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class New_DiscoverFragment extends NewBaseFragment implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Banner items from the latest banner response. The handler also uses its size to decide when
     * to wrap back to the first page. It is null until the first banner success.
     */
    private List<BannerItem> arrlist;

    private BannerAdapter adAdapter;
    private ViewPager bannerPagers;
    private List<BannerItemFragment> bannerFragments;
    /**
     * Drives ScrollTask. startAd replaces it on every banner success, and onDestroy shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private MyGridView gv_essence;
    private MyGridView gv_weekHot;

    /**
     * Both lists are null until the first discovery success. The version-check failure callback
     * uses essences == null to mean no content has been shown yet.
     */
    private List<DiscroyItem> essences;
    private List<DiscroyItem> hots;

    private DiscroyItem today_pro;
    private TextView today_hot_product_title;
    private TextView today_hot_product_category;
    private ImageView product_icon;
    private RelativeLayout today_update_product;

    public PullToRefreshView mPullToRefreshView;
    public ScrollView sv;
    private CirclePageIndicator cpi;
    private Button tryagain;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.fragment_discover);
    }



    /**
     * new apk
     */
    private void showUpdateDialog(final String apkUrl, String desc,
                                  final String is_Update) {
        // Exceptions from building or showing the dialog are printed and swallowed, so a failed
        // prompt never reaches the caller.
        try {
            new AlertDialog.Builder(getActivity())
                    .setTitle("\u5347\u7ea7\u63d0\u793a")
                    .setMessage(desc)
                    .setPositiveButton("\u5347\u7ea7",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Building DownLoadAPK with the URL and icon is the whole
                                    // action; the instance is not kept.
                                    new DownLoadAPK(getActivity(), apkUrl,
                                            R.drawable.ic_launcher_pdf);
                                }
                            })
                    .setNegativeButton("\u53d6\u6d88",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // For any value other than "1" or "2", the listener does
                                    // nothing of its own.
                                    if ("1".equals(is_Update)) {
                                        // "1": just close the dialog
                                        arg0.cancel();
                                    } else if ("2".equals(is_Update)) {
                                        // "2": the update is required, so quit the app
                                        System.exit(0);
                                    }
                                }
                            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upgrade
     */
    private void requestDownLoadApk(String url) {

        // The version check uses the same singleton client as the other requests.
        AsyncHttp asyncHttp = AsyncHttp.getInstance(getActivity());
        asyncHttp.get(url, new VersionBean(), new ParserObjcet(),
                new AsyncHttpResponseClazz() {
                    @Override
                    public void onSuccess(List<String> cookies, Object data) {
                        VersionBean versionBean = (VersionBean) data;
                        // The reply can arrive after the fragment has left its activity.
                        // getActivity() is then null, and the version comparison below would need
                        // it.
                        if (getActivity() == null) {
                            return;
                        }
                        // The literal string "null" from the server means there is no version to
                        // compare. A non-numeric version ends the check silently.
                        if (!"null".equals(versionBean.getApp_ver())) {
                            int appVer;
                            try {
                                appVer = Integer.parseInt(versionBean.getApp_ver());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // Upgrade
                            if (appVer > SystemUtil
                                    .getVersionCode(getActivity())) {
                                // No dialog when getIs_update() is "0"
                                if (!"0".equals(versionBean.getIs_update())) {
                                    showUpdateDialog(versionBean.getApp_url(),
                                            versionBean.getApp_desc(),
                                            versionBean.getIs_update());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailer(List<String> cookies, String errorMsg) {
                        // Only an empty screen shows the retry button. Once discovery content has
                        // loaded, a failed version check leaves the screen alone.
                        if (essences == null) {
                            if (sv.getVisibility() != View.GONE) {
                                sv.setVisibility(View.GONE);
                            }
                            dismissLoading();
                            tryagain.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pullToRefreshView1:
                // Tapping the refresh view stores the current time as its last-updated text.
                mPullToRefreshView.setLastUpdated(new Date().toString());
                break;
            case R.id.today_update_product:// New product
                // updateView stores today's product ID as this tag. It stays null until the first
                // discovery success, so taps before that do nothing.
                if ((String) today_hot_product_title.getTag() != null) {
                    Intent intent = new Intent(getActivity(),PricticeActivity.class);
                    intent.putExtra("FLAG", true);
                    intent.putExtra("pid", (String) today_hot_product_title
                            .getTag());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_to_left,
                            R.anim.left_to_right);
                }

                break;
            case R.id.tryagain:// Reload the Internet requests
                // Retry sends the version check again as well as both content requests, unlike
                // pull-to-refresh.
                showLoading();
                tryagain.setVisibility(View.GONE);
                requestDiscovery(URLS.DISCOVER);
                requestBanner(URLS.Banner);
                requestDownLoadApk(URLS.DOWNLOAD_APK);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        showLoading();
        // The requests go out after 2000 ms. The header is marked complete right after they are
        // sent, not when their replies arrive.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestDiscovery(URLS.DISCOVER);
                requestBanner(URLS.Banner);
                // The first call passes a label ending in the current local time. The second call
                // passes no argument.
                mPullToRefreshView.onHeaderRefreshComplete("\u66f4\u65b0\u4e8e:"
                        + new Date().toLocaleString());
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 2000);
    }

    @Override
    void initData() {
        lazyLoad();
    }

    @Override
    void initView(View view, @Nullable Bundle savedInstanceState) {
        setViews(view);
    }

    /*
     * Starts the banner auto-scroll
     */
    private void startAd() {
        // Every banner success calls startAd. Stopping the old executor first keeps a single
        // ticker, so repeated refreshes do not stack timers and speed up the scroll.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 1 second, then one every 3 seconds.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
                TimeUnit.SECONDS);
    }

    @Override
    public void onResume() {
        super.onResume();
        //umeng
        MobclickAgent.onPageStart("DiscoverFragment");
    }

    /**
     * Finds the views and wires their listeners. Every network callback uses sv, tryagain and the
     * grids, so these fields must be set before any reply arrives.
     */
    private void setViews(View v) {
        today_update_product = (RelativeLayout) v
                .findViewById(R.id.today_update_product);
        today_update_product.setOnClickListener(this);

        gv_essence = (MyGridView) v.findViewById(R.id.review_products);
        gv_weekHot = (MyGridView) v.findViewById(R.id.week_hot);

        gv_essence.setOnItemClickListener(gv_essenceListener);
        gv_weekHot.setOnItemClickListener(gv_weekHotListener);

        today_hot_product_title = (TextView) v.findViewById(R.id.product_title);
        product_icon = (ImageView) v.findViewById(R.id.product_icon);

        today_hot_product_category = (TextView) v
                .findViewById(R.id.product_category);

        sv = (ScrollView) v.findViewById(R.id.sv);
        bannerPagers = (ViewPager) v.findViewById(R.id.banner);
        mPullToRefreshView = (PullToRefreshView) v
                .findViewById(R.id.pullToRefreshView1);
        mPullToRefreshView.setOnClickListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        tryagain = (Button) v.findViewById(R.id.tryagain);
        tryagain.setOnClickListener(this);
        cpi = (CirclePageIndicator) v
                .findViewById(R.id.circlePageIndicator1);
        cpi.setFillColor(getActivity().getResources().getColor(
                R.color.discover_actionbar_color));
    }



    private AdapterView.OnItemClickListener gv_essenceListener = new AdapterView.OnItemClickListener() {// Exquisite

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The position comes from a grid whose adapter was built from this same list in
            // updateView.
            if (essences.size() > 0) {
                DiscroyItem product = essences.get(position);
                String pid = String.valueOf(product.getPid());
                if (pid != null) {

                    Intent intent = new Intent(getActivity(), PricticeActivity.class);
                    intent.putExtra("FLAG", true);
                    intent.putExtra("pid", pid);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_to_left, 0);
                }
            }
        }
    };

    /**
     * Does the same as the essence listener, but for the weekly hot list.
     */
    private AdapterView.OnItemClickListener gv_weekHotListener = new AdapterView.OnItemClickListener() {// This week is hot

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (hots.size() > 0) {
                DiscroyItem product = hots.get(position);
                String pid = String.valueOf(product.getPid());
                if (pid != null) {

                    Intent intent = new Intent(getActivity(), PricticeActivity.class);
                    intent.putExtra("FLAG", true);
                    intent.putExtra("pid", pid);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_to_left, 0);
                }
            }
        }
    };

    /**
     * Runs on each discovery success. It hides retry, shows the scroll content, binds today's
     * product and rebuilds both grid adapters from the new lists.
     */
    private void updateView(Discroy discroy) {

        if (tryagain.getVisibility() != View.GONE) {
            tryagain.setVisibility(View.GONE);
        }

        if (sv.getVisibility() == View.GONE) {
            sv.setVisibility(View.VISIBLE);
        }

        today_pro = discroy.getToday();
        today_hot_product_title.setText(today_pro.getTitle1());
        // onClick reads this tag to open today's product.
        today_hot_product_title.setTag(today_pro.getPid());
        today_hot_product_category.setText(today_pro.getTitle2());

        hots = discroy.getHot();
        gv_weekHot.setAdapter(new DiscoverAdapter(getActivity(), hots));

        essences = discroy.getEssence();
        gv_essence.setAdapter(new DiscoverAdapter(getActivity(),
                essences));

        // Loads today's product image into the icon view.
        new ImageLoad().loadImage(getActivity(), product_icon,
                today_pro.getImg());


        gv_weekHot.setFocusable(true);
        gv_essence.setFocusable(true);

    }

    /**
     * Uses reflection to null the support Fragment's private child manager field. The banner pages
     * live in that manager, and after this a later attach builds a new one. If the field is
     * missing, the reflection error is rethrown unchecked and crashes the app.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void requestDiscovery(String url) {
        // Discovery also shows the loading view. Its success callback dismisses it after the views
        // are filled.
        showLoading();

        AsyncHttp asyncHttp = AsyncHttp.getInstance(getActivity());
        asyncHttp.get(url, new Discroy(), new ParserObjcet(),
                new AsyncHttpResponseClazz() {
                    @Override
                    public void onSuccess(List<String> cookies, Object data) {

                        // The parsed object is cast straight to Discroy and handed to updateView.
                        Discroy discroy = (Discroy) data;
                        updateView(discroy);
                        dismissLoading();

                    }

                    @Override
                    public void onFailer(List<String> cookies, String errorMsg) {
                        if (sv.getVisibility() != View.GONE) {
                            sv.setVisibility(View.GONE);
                        }
                        dismissLoading();
                        tryagain.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Data loading
     * */
    private void lazyLoad() {
        // All three requests run at once and can finish in any order. Each success or failure
        // dismisses the loading view on its own.
        requestBanner(URLS.Banner);
        requestDiscovery(URLS.DISCOVER);
        requestDownLoadApk(URLS.DOWNLOAD_APK);
    }

    /**
     * Network data request
     */
    private void requestBanner(String url) {

        AsyncHttp asyncHttp = AsyncHttp.getInstance(getActivity());
        asyncHttp.get(url, new Banner(), new ParserObjcet(),
                new AsyncHttpResponseClazz() {

                    @Override
                    public void onSuccess(List<String> cookies, Object data) {
                        // A reply after the fragment is gone starts no executor, as onDestroy has passed.
                        if (!isAdded()) {
                            return;
                        }
                        Banner banner = (Banner) data;
                        updateViewBanner(banner);
                        dismissLoading();
                        // The ticker starts only after the adapter is set, so each tick has pages
                        // to move through.
                        startAd();

                    }

                    @Override
                    public void onFailer(List<String> cookies, String errorMsg) {
                        if (sv.getVisibility() != View.GONE) {
                            sv.setVisibility(View.GONE);
                        }
                        tryagain.setVisibility(View.VISIBLE);
                        dismissLoading();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Stop the executor first so no new messages arrive, then drop those already queued.
        // Nulling bannerPagers makes any message still handled return early.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        handler.removeCallbacksAndMessages(null);
        if (bannerPagers != null) {
            bannerPagers = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the executor's thread and only posts a message. The ViewPager is changed on the
     * handler's thread.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            handler.obtainMessage().sendToTarget();// Switch

        }

    }

    /**
     * The index the auto-scroll last set. It is compared against arrlist's size to decide when to
     * wrap.
     */
    private int currentItem = 0;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (bannerPagers == null || arrlist == null) {
                return;
            }
            // Example with 3 banners: starting at page 0, ticks set pages 1 and then 2. At 2, 2 +
            // 1 >= 3, so the next tick goes back to 0.
            if (currentItem + 1 >= arrlist.size()) {
                currentItem = 0;
            } else {
                currentItem = bannerPagers.getCurrentItem() + 1;
            }
            bannerPagers.setCurrentItem(currentItem);
        }
    };

    private void updateViewBanner(Banner banner) {

        if (arrlist != null) {
            // Empties the old list before its reference is replaced by the new response's list.
            arrlist.removeAll(arrlist);
        }
        arrlist = banner.getImageAds();
        bannerFragments = new ArrayList<>();

        // Builds one page fragment for each banner item, in the order of the list.
        for (int i = 0; i < arrlist.size(); i++) {
            BannerItemFragment bif = new BannerItemFragment();
            bif.setBanner(arrlist.get(i));
            bannerFragments.add(bif);
        }

        // The pages are nested fragments, so they belong to this fragment's child manager.
        adAdapter = new BannerAdapter(getChildFragmentManager(), bannerFragments);

        bannerPagers.setAdapter(adAdapter);
        cpi.setViewPager(bannerPagers);
        adAdapter.notifyDataSetChanged();

    }

}
