/*
 * Shows a list of recommended apps fetched from the server and opens a chosen app's link in a
 * viewer. On start, init wires the views. While the adapter holds nothing, it also calls
 * accessServer with interface number 12, the number getResponse switches on to build the request.
 * onReceiveData adds the returned apps to the adapter, then messages recomendListHandler to swap
 * the wait view for the list.
 */
package com.js.yingyukouyujinghua;

import adapter.RecommendAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.json.request.GetAppRequest;
import com.dalsaza.project.json.response.GetAppResponse;

import java.util.ArrayList;
import java.util.List;

import util.MyLogger;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {
    MyLogger logger = MyLogger.getLogger("RecommendFragment");

    TextView mBarTitle;
    ImageView showLeft;

    ListView mList;

    RecommendAdapter mAdapter;
    View wait;
    List<Appendable> mAppList = new ArrayList<Appendable>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recommend);

        init();
    }

    private void init() {
        showLeft = (ImageView) findViewById(R.id.menu_left);

        mList = (ListView) findViewById(R.id.list_recommend);

        wait = findViewById(R.id.wait);
        mBarTitle = (TextView) findViewById(R.id.title_center);
        mBarTitle.setText("应用推荐");

        mAdapter = new RecommendAdapter(this, mAppList);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(onItemClickListener);

		showLeft.setOnClickListener(this);

        // Load the recommended app list only when nothing is shown yet
        if (mAdapter.getCount() == 0) {
            accessServer(12);
        } else {
            wait.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }
        wait.setOnClickListener(this);
    }

    @Override
    protected Object getResponse(int interfaceNO) {
        Object obj = null;
        switch (interfaceNO) {
            case 12:
                // Builds a request only for interface 12; any other number leaves obj null and
                // returns it.
                GetAppRequest request = new GetAppRequest(1);
                obj = mJsonFactory.getData("http://api.speakapp.example/ad/app",
                        request, interfaceNO);
                break;
        }
        return obj;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_left:
                // Opens the settings screen and finishes this one, so going back does not return
                // here.
                Intent intent2 = new Intent(RecommendActivity.this, SettingActivity.class);
                startActivity(intent2);
                finish();
                break;
            // The wait view doubles as a retry button: a tap requests the list again only while
            // the adapter is still empty, so a tap after a successful load does nothing.
            case R.id.wait:
                if (mAdapter.getCount() == 0) {
                    accessServer(12);
                }
                break;
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the activity;
     * a what of 1 is the only code it acts on.
     */
    Handler recomendListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                wait.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mAdapter.getItem(position) != null) {
                Uri content_url = Uri.parse(mAdapter.getItem(position).Url);
                // An empty link opens nothing; otherwise a VIEW intent hands the link to whatever
                // app handles it.
                if (!content_url.toString().equals("")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onReceiveData(Object obj) {
        if (obj instanceof GetAppResponse) {
            GetAppResponse recommendResponse = (GetAppResponse) obj;
            // A null app list leaves the adapter and the wait view as they are, so the user can
            // still tap to retry.
            if (recommendResponse != null && recommendResponse.getAppList() != null) {
                List list = recommendResponse.getAppList();
                mAdapter.addAll(list);
                mAdapter.notifyDataSetChanged();
                recomendListHandler.sendEmptyMessage(1);

            }
        }
        // Passed on whatever type obj is, including when it was not a GetAppResponse.
        sendBackMessage(0x01, obj);
    }
}
