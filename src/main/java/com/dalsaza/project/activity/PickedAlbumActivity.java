/*
 * Shows a paged list of albums fetched from a server, with pull-to-refresh and load-more driven by
 * a swipe layout. onCreate binds the views and listeners, then initData wires the adapter to the
 * shared dataSource list and requests page 1. getPickedAlbumData sends the page number held in
 * currentIndex and, on success, appends the parsed items to dataSource. onRefresh resets
 * currentIndex to 1 and clears the list before fetching, while onLoadMore increments it first and
 * the callbacks roll it back when the page fails. Tapping an item reports the click to the server
 * and opens its URL either in an in-app web view or through an external viewer.
 */
package com.dalsaza.project.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.PickedAlbumAdapter;
import com.dalsaza.project.entity.PickedAlbumItem;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.view.swipetoloadlayout.OnLoadMoreListener;
import com.dalsaza.project.view.swipetoloadlayout.OnRefreshListener;
import com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickedAlbumActivity extends BaseActivity implements OnRefreshListener,OnLoadMoreListener {

    /**
     * Prefix that decides whether an item URL opens in the in-app web view rather than through an
     * external ACTION_VIEW intent.
     */
    private final String URL_START = "http://m.learning.example";
    private ImageView menu_left;
    private ListView swipe_target;
    private SwipeToLoadLayout swipeToLoadLayout;
    private PickedAlbumAdapter pickedAlbumAdapter;
    private ArrayList<PickedAlbumItem> dataSource;
    /**
     * One-based number of the last page requested; onRefresh, onLoadMore and the response
     * callbacks keep it in step with what dataSource holds.
     */
    private int currentIndex = 1;

    // 首次加载数据的状态
    private final int status_init = 0;
    // 下拉刷新数据的状态
    private final int status_refresh = 1;
    // 加载下一页数据的状态
    private final int status_loadMore = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picked_album);
        // initView must run before initData, because initData sets listeners and the adapter on
        // the views that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        menu_left = (ImageView) findViewById(R.id.menu_left);
        swipe_target = (ListView)findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    private void initData() {
        menu_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter keeps this same list instance, so later add and clear calls on dataSource
        // only need notifyDataSetChanged to show up.
        dataSource = new ArrayList<PickedAlbumItem>();
        pickedAlbumAdapter = new PickedAlbumAdapter(dataSource,this);
        swipe_target.setAdapter(pickedAlbumAdapter);
        getPickedAlbumData(status_init);

        swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id of the clicked row is used as the index into dataSource.
                PickedAlbumItem pickedAlbumItem = dataSource.get((int) id);
                // The click report is sent before any navigation, and its result is ignored.
                clickPickedAlbum(""+pickedAlbumItem.auto_id);
                if (pickedAlbumItem != null && !TextUtils.isEmpty(pickedAlbumItem.url)) {
                    // Example: a URL beginning with the prefix goes to BannerWebViewActivity with
                    // its title and picture extras; any other URL is opened by whatever app
                    // handles ACTION_VIEW.
                    if (pickedAlbumItem.url.startsWith(URL_START)) {
                        Intent intent = new Intent(PickedAlbumActivity.this, BannerWebViewActivity.class);
                        intent.putExtra("url", pickedAlbumItem.url);
                        intent.putExtra("title", pickedAlbumItem.name);
                        intent.putExtra("picUrl", pickedAlbumItem.picUrl);
                        startActivity(intent);
                    } else {
                        if (!pickedAlbumItem.url.contains("http://") && !pickedAlbumItem.url.contains("https://")) {
                            pickedAlbumItem.url = "http://" + pickedAlbumItem.url;
                        }
                        Uri uri = Uri.parse(pickedAlbumItem.url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Fire-and-forget GET that reports a click on the album with the given id; both callbacks are
     * empty, so a failure is silent.
     */
    private void clickPickedAlbum(String auto_id) {
        Map<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("auto_id", auto_id);
        asyncHttp.get(URLS.CLICK_PICKED_ALBUM, null,
                mHashMap, null, new AsyncHttpResponseClazz() {

                    @Override
                    public void onSuccess(List<String> cookies, Object data) {
                    }

                    @Override
                    public void onFailer(List<String> cookies, String errorMsg) {
                    }
                });
    }

    /**
     * 分页获取精品专辑数据
     * @param status 请求网络的状态 如：初始化时status为status_init
     */
    private void getPickedAlbumData(final int status) {
        // The blocking loading indicator appears only for the first load of page 1; refresh and
        // load-more rely on the swipe layout's own indicators.
        if (status == status_init && currentIndex == 1) {
            showLoading();
        }
        Map<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("pageNo", "" + currentIndex);
        asyncHttp.get(URLS.GET_PICKED_ALBUM, null,
                mHashMap, null, new AsyncHttpResponseClazz() {

                    @Override
                    public void onSuccess(List<String> cookies, Object data) {
                        dismissLoading();
                        boolean isSuccess = false;
                        String msg = "";
                        // For load-more, the first visible row is remembered before items are
                        // appended, so the list can be scrolled to just past it afterwards.
                        int oldIndex = 0;
                        if (status_loadMore == status) {
                            oldIndex = swipe_target.getFirstVisiblePosition();
                        }
                        if (data != null && !TextUtils.isEmpty(data.toString()))
                        {
                            try {
                                JSONObject jsonObject = new JSONObject(data.toString());
                                // Errcode 0 means success; any other code leaves isSuccess false,
                                // and Msg is then toasted if it is not empty.
                                int errcode = jsonObject.optInt("Errcode");
                                msg = jsonObject.optString("Msg");
                                if (errcode == 0) {
                                    JSONObject jsonData = jsonObject.getJSONObject("data");
                                    int page_no = jsonData.optInt("page_no");
                                    JSONArray record_rs = jsonData.getJSONArray("record_rs");
                                    // An empty record_rs also counts as failure, so a load-more
                                    // past the last page decrements currentIndex back and appends
                                    // nothing.
                                    if (record_rs != null && record_rs.length() > 0) {
                                        isSuccess = true;
                                        // Items are appended only when the server's page_no
                                        // matches the requested page. Example: requesting page 3
                                        // and getting page_no 2 sets currentIndex to 2 and adds
                                        // nothing, while isSuccess stays true.
                                        if (page_no == currentIndex && (currentIndex == 1 || currentIndex > 1)) {
                                            for (int i = 0; i < record_rs.length(); i++) {
                                                PickedAlbumItem pickedAlbumItem = new PickedAlbumItem();
                                                JSONObject obj = record_rs.getJSONObject(i);
                                                pickedAlbumItem.auto_id = obj.optInt("auto_id");
                                                pickedAlbumItem.clickNum = obj.optString("clickNum");
                                                pickedAlbumItem.name = obj.optString("Name");
                                                pickedAlbumItem.picUrl = obj.optString("PicUrl");
                                                pickedAlbumItem.url = obj.optString("Url");
                                                dataSource.add(pickedAlbumItem);
                                            }
                                            pickedAlbumAdapter.notifyDataSetChanged();
                                        } else {
                                            currentIndex = page_no;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed body or a missing data or record_rs key lands here
                                // and is treated as a failed page.
                                e.printStackTrace();
                                isSuccess = false;
                            }
                        }
                        if (!isSuccess) {
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(PickedAlbumActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            // Undoes the increment done in onLoadMore, so the next load-more asks
                            // for the same page again; the floor of 1 keeps the index from
                            // reaching 0.
                            if (status == status_loadMore && currentIndex > 1) {
                                currentIndex--;
                            }
                        }

                        // Each status must stop its own swipe indicator, or the refreshing or
                        // loading-more state stays on screen.
                        if (status == status_refresh) {
                            swipeToLoadLayout.setRefreshing(false);
                        } else if(status == status_loadMore) {
                            swipeToLoadLayout.setLoadingMore(false);
                            if (isSuccess) {
                                // Example: if row 10 was first visible before loading, the list
                                // jumps to row 12.
                                swipe_target.setSelection(oldIndex + 2);
                            }
                        }
                    }

                    @Override
                    public void onFailer(List<String> cookies, String errorMsg) {
                        // On a network failure the message is toasted for every status, and only
                        // load-more rolls back currentIndex.
                        dismissLoading();
                        Toast.makeText(PickedAlbumActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        if (status == status_refresh) {
                            swipeToLoadLayout.setRefreshing(false);
                        } else if(status == status_loadMore) {
                            swipeToLoadLayout.setLoadingMore(false);
                            if (currentIndex > 1) {
                                currentIndex--;
                            }
                        }
                    }
                });
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // The page index is reset and the list cleared and redrawn before the request, so the
        // fetched page 1 replaces the old rows rather than following them.
        currentIndex = 1;
        dataSource.clear();
        pickedAlbumAdapter.notifyDataSetChanged();
        getPickedAlbumData(status_refresh);
    }

    // 加载下一页
    @Override
    public void onLoadMore() {
        // The index is advanced before the request, since getPickedAlbumData reads currentIndex
        // for pageNo.
        currentIndex++;
        getPickedAlbumData(status_loadMore);
    }
}
