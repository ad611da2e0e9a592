/*
 * Loads one practice item by the "pid" intent extra and shows its title, summary, background image
 * and list of audio clips. The user can share it, collect or un-collect it in a local database, or
 * open a clip in SpeekingActivity. getData reads the intent extras and calls requestPricticeById,
 * whose success callback passes the parsed Prictice to updateView; updateView stores it in the
 * prictice and audioslist fields, which initData, isCollected, the click handlers and
 * onSaveInstanceState all read. After the activity is recreated, onCreate restores prictice from
 * the saved bundle through recoveryData instead of fetching it again, falling back to getData when
 * nothing was saved. A failed request hides the content and shows a retry button that repeats the
 * same request.
 */
package com.dalsaza.project.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.adapter.PriticeAdapter;
import com.dalsaza.project.db.CollectionInfoDao;
import com.dalsaza.project.dbmodle.CollectDbModel;
import com.dalsaza.project.entity.AudioInfo;
import com.dalsaza.project.entity.Prictice;
import com.dalsaza.project.util.FileUtil;
import com.dalsaza.project.util.ShareUtils;
import com.dalsaza.project.util.StringUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.dalsaza.project.view.PlayBottomView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PricticeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private PlayBottomView play_bottom;
    private LinearLayout collect;
    private RelativeLayout prctice_rl;
    private ImageView collect_icon;
    private ProgressBar pb3;
    private Button tryagain;
    /**
     * Clip list of the current item; it is passed to the adapter and, as a Serializable extra, to
     * SpeekingActivity when a row is tapped.
     */
    private List<AudioInfo> audioslist;
    private ImageView share;
    private ImageView iv_background;
    private ImageView speeking_iv_tool_back;
    private TextView content_abstract;
    private TextView weibo_title;
    /**
     * Current item; null until a request succeeds or a saved state is restored, and the collect,
     * share and item-click code all read it.
     */
    private Prictice prictice;
    /**
     * Id taken from the "pid" extra in getData; the retry button sends it again.
     */
    private String id;

    /**
     * Intent extra key whose value getData reads into from_class_value.
     */
    public static final String from_key = "from_where";
    private String from_class_value = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_layout);
        setViews();
        // A saved bundle means the item was already loaded before recreation, so it is rebuilt
        // from the bundle rather than fetched again.
        if (savedInstanceState != null)
        {
            prictice = (Prictice)
                    savedInstanceState.getSerializable("weiboModle");
            recoveryData(prictice);
        } else
        {
            getData();
        }
    }

    /**
     * Rebuilds the list and texts from a restored item; unlike initData, it does not reload the
     * background image.
     */
    private void recoveryData(Prictice prictice) {
        if (prictice != null)
        {
            weibo_title.setText(prictice.getTitle());
            content_abstract.setText(prictice.getContent());
            audioslist = prictice.getAudios();
            PriticeAdapter pa = new PriticeAdapter(this, prictice.getAudios());
            listView.setAdapter(pa);
            listView.setOnItemClickListener(this);
            pa.notifyDataSetChanged();
            // The collected state comes from the local database, so it is queried fresh rather
            // than saved with the item.
            if (isCollected())
            {
                collect_icon.setImageResource(R.mipmap.btn_collected_bg);
            } else
            {
                collect_icon.setImageResource(R.mipmap.btn_collect_bg);
            }

        } else
        {
            // 如果为空重新加载数据刷新页面
            getData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads; a null prictice is saved as null, which
        // makes recoveryData call getData.
        outState.putSerializable("weiboModle", prictice);
    }

    private void setViews() {
        play_bottom = (PlayBottomView) findViewById(R.id.play_bottom);
        tryagain = (Button) findViewById(R.id.prictice_tryagain);
        tryagain.setOnClickListener(this);
        weibo_title = (TextView) findViewById(R.id.weibo_title);
        collect = (LinearLayout) findViewById(R.id.collect_layout);
        collect.setOnClickListener(this);
        collect_icon = (ImageView) findViewById(R.id.collect_icon);
        collect_icon.setOnClickListener(this);
        prctice_rl = (RelativeLayout) findViewById(R.id.prictice_rl);
        pb3 = (ProgressBar) findViewById(R.id.pb3);
        listView = (ListView) findViewById(R.id.content_list);
        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(this);
        iv_background = (ImageView) findViewById(R.id.content_bg);
        content_abstract = (TextView) findViewById(R.id.content_abstract);
        speeking_iv_tool_back = (ImageView) findViewById(R.id.speeking_iv_tool_back);
        speeking_iv_tool_back.setOnClickListener(this);
    }

    /**
     * Needs prictice and audioslist to be set first, which updateView does just before calling it.
     */
    private void initData() {
        // Only the collected icon is set here; updateView sets the icon for both states right
        // afterwards.
        if (isCollected())
        {
            collect_icon.setImageResource(R.mipmap.btn_collected_bg);
        }
        listView.setAdapter(new PriticeAdapter(this, audioslist));
        listView.setOnItemClickListener(this);
        content_abstract.setText(prictice.getContent());
        weibo_title.setText(prictice.getTitle());
        // 在给ImageView设置图片时设置
        iv_background.setTag("1");
        new ImageLoad().loadImage(this, iv_background, prictice.getImageUrl(),
                R.mipmap.default_image_big);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.speeking_iv_tool_back:
                finish();
                break;
            case R.id.share:
                // Sharing runs only once the item has loaded, while the analytics event below is
                // logged either way.
                if (prictice != null)
                {
                    String title = "我在学" + prictice.getTitle()
                            + "，每天10分钟，撩到老外so easy！”";
                    String imgUrl = prictice.getImageUrl();
                    String url = "http://www.learning.example/app/kouyujinghua.html";
                    ShareUtils.showShare(baseContext, title, imgUrl,
                            prictice.getContent(), url, new CustomShareListener(PricticeActivity.this));
                }
                MobclickAgent.onEvent(baseContext, "albums_share_onclick");
                break;
            case R.id.collect_icon:

                // A logged-out user is sent to the login screen, and no collection is changed.
                if (!MyApplication.getLoginState())
                {
                    Intent intent = new Intent(PricticeActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                } else
                {
                    // 没有收藏 收藏操作
                    if (!isCollected())
                    {
                        // The success toast and the filled icon follow the insert directly.
                        addCollectToDb();
                        Toast.makeText(PricticeActivity.this, "收藏成功",
                                Toast.LENGTH_SHORT).show();
                        collect_icon.setImageResource(R.mipmap.btn_collected_bg);
                        MobclickAgent.onEvent(PricticeActivity.this,
                                "collect_id");
                    }
                    // 已经收藏 取消收藏操作
                    else
                    {
                        // The DAO is built from the logged-in phone number and type code 2, the
                        // same arguments that isCollected and addCollectToDb use, so all three
                        // work on the same records.
                        CollectionInfoDao collectionInfoDao = new CollectionInfoDao(
                                PricticeActivity.this, MyApplication.getPhone(),
                                2);
                        // Item ids are strings and are parsed with Integer.valueOf, so a
                        // non-numeric id throws NumberFormatException.
                        boolean deleted = collectionInfoDao.deleteDataById(Integer
                                .valueOf(prictice.getID()));
                        // The icon goes back to uncollected only when the delete reports success;
                        // otherwise the collected icon stays.
                        if (deleted)
                        {
                            Toast.makeText(PricticeActivity.this, "取消收藏成功",
                                    Toast.LENGTH_SHORT).show();
                            collect_icon
                                    .setImageResource(R.mipmap.btn_collect_bg);
                        } else
                        {
                            Toast.makeText(PricticeActivity.this, "取消收藏失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                MobclickAgent.onEvent(baseContext, "albums_collect_onclick");
                break;

            case R.id.prictice_tryagain:
                // Retry sends the id from the original intent again; requestPricticeById hides the
                // retry button and shows the spinner itself.
                requestPricticeById(id);
                pb3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish, which also releases the play bar.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MobclickAgent.onEvent(baseContext, "albums_item_onclick");
        Intent intent = new Intent(PricticeActivity.this,
                SpeekingActivity.class);
        // The whole clip list and the tapped position go to SpeekingActivity so it can start at
        // that clip; the cast relies on the list object being Serializable.
        intent.putExtra("audiosList",
                (Serializable) audioslist);
        intent.putExtra("title", prictice.getTitle());
        intent.putExtra("position", position);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Share result listener that holds the activity weakly, so a pending share callback does not
     * keep a finished activity reachable; each callback shows its toast only while the activity is
     * still reachable.
     */
    private class CustomShareListener implements UMShareListener {

        private WeakReference<Context>
                mActivity;

        private CustomShareListener(Context activity) {
            mActivity = (WeakReference<Context>) new WeakReference(activity);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (mActivity.get() != null) {
                MobclickAgent.onEvent(baseContext, "book_share_success");
                Toast.makeText(mActivity.get(), platform + " 分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (mActivity.get() != null) {
                Toast.makeText(mActivity.get(), platform + " 分享失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (mActivity.get() != null) {
                Toast.makeText(mActivity.get(), platform + " 分享取消", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 判断是否已经收藏
     */
    private boolean isCollected() {
        // True when the DAO returns at least one row for this item's id; a null or empty result
        // means not collected.
        boolean flag = false;
        CollectionInfoDao collectionInfoDao = new CollectionInfoDao(
                PricticeActivity.this, MyApplication.getPhone(),
                2);
        List<CollectDbModel> data = collectionInfoDao.getDataById(Integer
                .valueOf(prictice.getID()));
        if (data != null && data.size() > 0)
        {
            flag = true;
        }
        return flag;
    }

    /**
     * Copies the item's fields into a row owned by the current phone number, with data_type 2 to
     * match the DAO's type code, and inserts it.
     */
    public void addCollectToDb() {
        CollectionInfoDao collectionInfoDao = new CollectionInfoDao(
                PricticeActivity.this, MyApplication.getPhone(),
                2);
        String phone_num = MyApplication.getPhone();
        CollectDbModel model = new CollectDbModel();
        model.dataId = Integer.valueOf(prictice.getID());
        model.ownerNumber = phone_num;
        model.data_type = 2;
        model.Title = prictice.getTitle();
        model.CategoryName = prictice.getCategoryName();
        model.Content = prictice.getContent();
        model.ImageUrl = prictice.getImageUrl();
        model.PublishTime = prictice.getPublishTime();
        model.UserName = MyApplication.getNick_name();
        collectionInfoDao.insertData(model);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PricticeActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    private void getData() {
        Intent intent = getIntent();
        prctice_rl.setVisibility(View.GONE);
        pb3.setVisibility(View.VISIBLE);
        // Both extras are null if the launching intent lacks them; id is kept for the retry
        // button.
        id = intent.getStringExtra("pid");
        from_class_value = intent.getStringExtra(from_key);
        requestPricticeById(id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PricticeActivity");
        MobclickAgent.onPause(this);
    }

    public void requestPricticeById(String id) {
        // Hides the retry button and the content and shows the spinner before the request, so only
        // the spinner is visible while it is in flight.
        if (tryagain.getVisibility() != View.GONE)
        {
            tryagain.setVisibility(View.GONE);
        }
        prctice_rl.setVisibility(View.GONE);
        pb3.setVisibility(View.VISIBLE);
        Map<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("Id", id);
        // The request goes out with a ParserObjcet, and onSuccess casts the returned data back to
        // Prictice.
        asyncHttp.get(URLS.PRODUCT_DETAIL, new Prictice(),
                mHashMap, new ParserObjcet(), new AsyncHttpResponseClazz() {

                    @Override
                    public void onSuccess(List<String> cookies, Object data) {
                        Prictice prictice = (Prictice) data;
                        updateView(prictice);
                    }

                    @Override
                    public void onFailer(List<String> cookies, String errorMsg) {
                        // On failure the content stays hidden and the retry button replaces the
                        // spinner.
                        if (prctice_rl.getVisibility() != View.GONE)
                        {
                            prctice_rl.setVisibility(View.GONE);
                        }
                        pb3.setVisibility(View.GONE);
                        tryagain.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Runs on success: it hides the spinner and retry button, shows the content, stores the item
     * and its clips, then lets initData fill the views; the collect icon is then set for either
     * state and made clickable.
     */
    public void updateView(Prictice prictice) {
        if (pb3.getVisibility() != View.GONE)
        {
            pb3.setVisibility(View.GONE);
        }
        if (tryagain.getVisibility() != View.GONE)
        {
            tryagain.setVisibility(View.GONE);
        }
        iv_background.setVisibility(View.VISIBLE);
        prctice_rl.setVisibility(View.VISIBLE);
        this.prictice = prictice;
        audioslist = prictice.getAudios();
        initData();
        if (isCollected())
        {
            collect_icon.setImageResource(R.mipmap.btn_collected_bg);
        } else
        {
            collect_icon.setImageResource(R.mipmap.btn_collect_bg);
        }
        collect_icon.setClickable(true);
    }

    /**
     * 检查语音是否已经下载，并设置离线标记
     */
    private void checkOfflineMark(AudioInfo actionModel) {
        // Marks the clip offline when a file with the same name as its audio file's name exists in
        // the local speech folder; a null clip or one with no audio file is left unchanged.
        if (actionModel != null
                && !TextUtils.isEmpty(actionModel.getAudioFile()))
        {
            String localVoicePath = FileUtil.LOCAL_SPEECH_PATH
                    + File.separator
                    + StringUtil.extractFilename(actionModel.getAudioFile());
            File testFile = new File(localVoicePath);
            actionModel.setOffline(testFile.exists());
        }
    }

    @Override
    public void finish() {
        // The play bar is released before the activity finishes, on every path to finish,
        // including the back button and the back icon.
        if (play_bottom != null)
            play_bottom.onDestory();
        super.finish();
    }
}
